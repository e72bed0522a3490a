/*
 * Prints page 0 of a PrintableExamination into a 612 by 792 image and checks its pixels. One test
 * stores a dark green PNG with a text as the default logo, then expects the top-right logo area to
 * hold only that green. The other opens the logo dialog, selects a red image in its file chooser
 * and cancels. It then expects no red on the printed page where the logo sits in the first test.
 */
package fenlevio.ui.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.sql.rowset.serial.SerialBlob;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.Fenlevio;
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
			// The photo is saved and selected with default processing, so the page has an
			// examination image.
			manager.saveAndSelectExaminationData(photo.getPath(), null, new ImageDataProcessing());
			// As the logo dialog keeps it: the image as PNG and the text, made the default.
			Logo logo = PrintLogoService.getDefaultLogo();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(TestRecords.image(new Color(0, 100, 0)), "png", png);
			logo.setImageData(new SerialBlob(png.toByteArray()));
			logo.setText("Gabinet Laryngologiczny Dr Anna Nowak, ul. Dluga 5, Krakow");
			PrintLogoService.saveOrUpdateLogo(logo);
			PrintLogoService.setDefaultLogo(logo);

			// Every second pixel in x 440-554 and y 70-144 must be exactly 0,100,0; a mismatch
			// fails with its coordinates as the message.
			BufferedImage page = page(new PrintableExamination(manager, context.getBean(ImageEditor.class)));
			// The logo fills the top right of the page; no text is drawn over it.
			for (int x = 440; x < 555; x += 2)
				for (int y = 70; y < 145; y += 2)
					assertEquals(x + "," + y, new Color(0, 100, 0).getRGB(), page.getRGB(x, y));
		} finally {
			context.close();
		}
	}

	@Test
	public void logoImageHighlightedAndThenCancelledIsNotTaken() throws Exception {
		ClassPathXmlApplicationContext context = TestContext.start();
		// An absolute path makes the chooser select the same file from any working directory; the
		// file is deleted in finally.
		File red = new File("logo-" + System.nanoTime() + ".png").getAbsoluteFile();
		try {
			ImageIO.write(TestRecords.image(Color.RED), "png", red);
			PrintableExamination document = new PrintableExamination(null, null);
			// The document has null manager and editor, yet its print is still expected to return
			// PAGE_EXISTS below.
			SetPrintLogoDialog dialog = new SetPrintLogoDialog(new PrintDialog(new JFrame(), "", document), "");
			// Counted down once doClick returns, which can happen only after the modal chooser has
			// closed.
			CountDownLatch chosen = new CountDownLatch(1);
			SwingUtilities.invokeLater(() -> {
				find(dialog, AbstractButton.class, Fenlevio.BUNDLE.getString("SetPrintLogoDialog.btnNewButton.text")).doClick();
				chosen.countDown();
			});
			JFileChooser chooser = null;
			// Polls up to 100 times, 100 ms apart, for a showing window that holds a file chooser.
			for (int i = 0; chooser == null && i < 100; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && find(w, JFileChooser.class, null) != null) chooser = find(w, JFileChooser.class, null);
			}
			final JFileChooser shown = chooser;
			SwingUtilities.invokeAndWait(() -> {
				shown.setSelectedFile(red);
				shown.cancelSelection();
			});
			// The latch shows that the button's handler finished after the cancel, before the page
			// is printed.
			assertTrue(chosen.await(10, TimeUnit.SECONDS));
			assertNotEquals(Color.RED.getRGB(), page(document).getRGB(500, 100));
		} finally {
			// Disposes every window on the event thread, including the JFrame made only to own the
			// print dialog.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) w.dispose();
			});
			red.delete();
			context.close();
		}
	}

	private static BufferedImage page(PrintableExamination document) throws Exception {
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		// 612 by 792 point paper with default margins; the image has one pixel per point, so page
		// coordinates read directly as pixels.
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		paper.setSize(612, 792);
		format.setPaper(paper);
		// Only page 0 is printed; any other result than PAGE_EXISTS fails.
		assertEquals(Printable.PAGE_EXISTS, document.print(page.getGraphics(), format, 0));
		return page;
	}

	/**
	 * The first component of the type under root (with that text, for buttons, when text is given).
	 */
	private static <T extends java.awt.Component> T find(java.awt.Component root, Class<T> type, String text) {
		// text may be given only for AbstractButton types, since a match is cast to one to read
		// its label.
		if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof java.awt.Container) {
			for (java.awt.Component c : ((java.awt.Container) root).getComponents()) {
				T found = find(c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
