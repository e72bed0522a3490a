package fenlevio.ui.print;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.TestContext;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Logo;
import fenlevio.patient.DataManager;
import fenlevio.patient.TestRecords;
import fenlevio.service.PrintLogoService;
import fenlevio.tools.ImageEditor;

public class PrintableExaminationTest {

	@Test
	public void photoPageShowsTheDefaultLogoWithItsTextBesideIt() throws Exception {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			DataManager manager = TestRecords.managerWithExamination(context);
			File photo = TestRecords.writePhoto(new File(manager.getSelectedExaminationDataFilePath()).getParent() + "/photo.jpg");
			manager.saveAndSelectExaminationData(photo.getPath(), null, new ImageDataProcessing());
			// As the logo dialog keeps it: the image as PNG and the text, made the default.
			Logo logo = PrintLogoService.getDefaultLogo();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(TestRecords.image(new Color(0, 100, 0)), "png", png);
			logo.setImageData(new SerialBlob(png.toByteArray()));
			logo.setText("Gabinet Laryngologiczny Dr Anna Nowak, ul. Dluga 5, Krakow");
			PrintLogoService.saveOrUpdateLogo(logo);
			PrintLogoService.setDefaultLogo(logo);

			PrintableExamination document = new PrintableExamination(manager, context.getBean(ImageEditor.class));
			BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
			PageFormat format = new PageFormat();
			Paper paper = new Paper();
			paper.setSize(612, 792);
			format.setPaper(paper);
			assertEquals(Printable.PAGE_EXISTS, document.print(page.getGraphics(), format, 0));
			// The logo fills the top right of the page; no text is drawn over it.
			for (int x = 440; x < 555; x += 2)
				for (int y = 70; y < 145; y += 2)
					assertEquals(x + "," + y, new Color(0, 100, 0).getRGB(), page.getRGB(x, y));
		} finally {
			context.close();
		}
	}
}
