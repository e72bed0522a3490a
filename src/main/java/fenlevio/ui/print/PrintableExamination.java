/*
 * Builds a one-page examination report and paints it on whatever Graphics print receives, such as
 * the preview panel of PrintDialog. The constructor pulls the selected examination, patient,
 * description and processed photo from a DataManager, plus the default logo, and the logo setters
 * replace that logo before the next print call. print scales the sheet to a fixed 595 × 819
 * template and lays out a logo with its text at the top, the photo in the left half with three
 * titled boxes beside it, a description box beneath, and a product logo with a footer at the
 * bottom. Swing text components are rendered under a temporarily switched look and feel, which is
 * restored before returning.
 */
package fenlevio.ui.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import resources.FenlevioColors;
import resources.FenlevioFonts;
import resources.FenlevioImages;

import fenlevio.Fenlevio;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Logo;
import fenlevio.domain.Patient;
import fenlevio.patient.DataManager;
import fenlevio.service.PrintLogoService;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.jpg.JPEGTools;

/**
 * Klasa ze wzorcem wydruku. Stworzony na podstawie {@link Examination},
 * {@link Patient} i {@link ExaminationData}.
 */
public class PrintableExamination implements Printable {

	/**
	 * Labels are read from the resource bundle once, when the class is loaded.
	 */
	private static final String EXAM_DATE_UNKNOWN = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.date.unknown");

	private static final String PATIENT_NAME = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.patient.name");

	private static final String PATIENT_SURNAME = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.patient.surname");

	private static final String EXAMINATION_DATE = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.date");

	private static final String FOOTER = Fenlevio.BUNDLE
			.getString("PrintableExamination.footer");

	private static final String EXAMINATION_DESCRIPTION = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.description");
	private static final String PLACE_FOR_SIGN_AND_STAMP = Fenlevio.BUNDLE
			.getString("PrintableExamination.place.for.stamp.and.sign");
	private static final String PATIENT_DATA = Fenlevio.BUNDLE
			.getString("PrintableExamination.patient.data");
	private static final String EXAMINATION_DATA = Fenlevio.BUNDLE
			.getString("PrintableExamination.examination.data");
	private ExaminationData examinationData;
	private BufferedImage photo;
	private String description;
	private Patient patient;
	/**
	 * Product logo drawn centred near the page bottom; it is loaded in the constructor.
	 */
	private BufferedImage endoMasterLogo;
	/*
	 * Dane używane do tworzenia logo.
	 */
	private BufferedImage logoImg;
	private String logoText;
	private Examination examination;

	// to może null, przy wywołaniach tylko do print preview
	public PrintableExamination(DataManager dataManager, ImageEditor imageEditor) {
		// With a null DataManager only the logos are loaded, so print draws the logos, the sign
		// box and the footer but no photo, examination, patient or description. imageEditor is
		// used only in this branch.
		if (dataManager != null) {
			examination = dataManager.getSelectedExamination();
			patient = dataManager.getSelectedPatient();
			description = dataManager.getSelectedExaminationData()
					.getDescription();
			examinationData = dataManager.getSelectedExaminationData();
			// A failed photo read is logged and leaves photo null. That drops the photo and
			// collapses every box whose size comes from its height.
			try {
				photo = imageEditor.processImage(JPEGTools
						.readJpegFromFile(new File(dataManager
								.getSelectedExaminationDataFilePath())));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		endoMasterLogo = FenlevioImages.getFenlevioLogo();
		Logo defLogo = PrintLogoService.getDefaultLogo();
		logoText = defLogo.getText();
		logoImg = defLogo.loadImage();
	}

	/**
	 * Drukuje układ badania na jednej stronie.
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// The imageable area of the caller's PageFormat is reset to the whole sheet, and the
		// change stays on the passed object. The white fill and the margins below are measured
		// from the sheet edge.
		int pageWidth = (int) pageFormat.getPaper().getWidth();
		int pageHeigth = (int) pageFormat.getPaper().getHeight();
		Paper paper = pageFormat.getPaper();
		paper.setImageableArea(0, 0, pageWidth, pageHeigth);
		pageFormat.setPaper(paper);

		Graphics2D g2d = (Graphics2D) graphics;

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, pageWidth, pageHeigth);

		// With PrintDialog's A4 paper, truncated to 594 × 841, the margins are 45 and 64.
		int marginX = pageWidth / 13;
		int marginY = pageHeigth / 13;

		// skalowanie strony do stałego rozmiaru wzorca
		int desiredWidth = 595;
		int desiredHeigth = 819;

		g2d.translate(marginX, marginY);
		g2d.setColor(Color.black);
		// Maps the sheet onto the fixed 595 × 819 template, then re-expresses the content size in
		// template units without the margins. This gives (594 − 90) / (594 / 595) ≈ 504 and (841 −
		// 128) / (841 / 819) ≈ 694, the sizes used by the layout below.
		double sx = (double) pageWidth / desiredWidth;
		double sy = (double) pageHeigth / desiredHeigth;
		g2d.scale(sx, sy);
		pageWidth = (int) ((pageWidth - 2 * marginX) / sx);
		pageHeigth = (int) ((pageHeigth - 2 * marginY) / sy);

		// wydruk ma tylko jedną stronę
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}

		// Saves the current look and feel and switches to Motif, so the text areas below are
		// painted under Motif. If Motif cannot be loaded, the error is logged and the current look
		// and feel stays. The saved one is restored at the end.
		LookAndFeel origLDF = UIManager.getLookAndFeel();

		final LineBorder border = new LineBorder(FenlevioColors.darkBlueColor,
				1);

		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");

		} catch (Exception e2) {
			e2.printStackTrace();
		}
		// The logo box height is a seventh of the content height (694 / 7 = 99), and its width
		// follows the image's aspect ratio, so a 400 × 100 image gives 396. A wider result is
		// clamped to the page width and the height is recomputed. The logo is right-aligned at the
		// top.
		int logoHeigth = pageHeigth / 7;
		int logoWidth = 0;
		if (logoImg != null) {
			logoWidth = (int) ((float) logoHeigth / logoImg.getHeight() * logoImg
					.getWidth());

			if (logoWidth > pageWidth) {
				logoWidth = pageWidth;
				logoHeigth = (int) ((float) logoWidth / logoImg.getWidth() * logoImg
						.getHeight());
			}
			// rysuje logo
			g2d.drawImage(logoImg, pageWidth - logoWidth, 0, 
					logoWidth, logoHeigth, null);
		}

		// Sized from the font before it is changed below, at 80 % of that size.
		Font innerFont = new Font("Monospaced", Font.BOLD,
				(int) (g2d.getFont().getSize() * 0.8f));
		// The font size is a fiftieth of the content height, 694 / 50 ≈ 13.9, and drawText copies
		// this size for the logo text.
		g2d.setFont(g2d.getFont().deriveFont(pageHeigth / 50f));
		// The logo text gets the width left of the logo image, or the whole width when there is no
		// image.
		drawText(g2d, pageWidth - logoWidth, logoHeigth, logoText);

		int photoHeigth = 0;
		int photoWidth = 0;
		int photoX = 0;
		// The photo row starts 20 units below the logo.
		int photoY = logoHeigth + 20;

		// rysuje zdjęcie
		if (photo != null) {
			// The width is taken as 7/11 of the height rather than from the image, then scaled to
			// half the page. With pageWidth 504, a 1100-pixel-high photo becomes 252 × 396, so the
			// image is stretched into a 7:11 box.
			photoHeigth = photo.getHeight();
			photoWidth = (7 * photoHeigth) / 11;
			int width = pageWidth / 2;
			double scale = (double) width / (double) photoWidth;
			int height = (int) ((double) photoHeigth * scale);
			photoHeigth = height;
			photoWidth = width;
			g2d.drawImage(photo, photoX, photoY, width, height, null);

			// The border width is integer division, so 504 / 200 = 2.
			g2d.setStroke(new BasicStroke(pageWidth / 200));
			g2d.setColor(border.getLineColor());
			g2d.drawRect(photoX, photoY, width, height);
		}

		// Right of the photo, starting 9 units past it, the examination box and the patient box
		// each take a quarter of the photo height and the sign-and-stamp box takes the rest. The
		// three boxes therefore stack to the photo's height. Without a photo all three are
		// zero-high and span the full width less 9.
		int examDataAreaHeigth = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		if (examinationData != null) {
			g2d.setColor(Color.BLACK);
			String examinationDate;
			// examination is set together with examinationData in the constructor. A missing date
			// prints the unknown-date label.
			if (examination.getDate() != null) {
				examinationDate = dateFormat.format(examination.getDate());
			} else {
				examinationDate = EXAM_DATE_UNKNOWN;
			}

			examDataAreaHeigth = photoHeigth / 4;
			JTextArea textArea = new JTextArea();

			TitledBorder titledBorder = new TitledBorder(EXAMINATION_DATA);
			titledBorder.setBorder(border);
			titledBorder.setTitleFont(g2d.getFont());
			textArea.setBorder(titledBorder);
			textArea.setOpaque(false);
			textArea.setSize(pageWidth - photoWidth - 9, examDataAreaHeigth - 1);
			textArea.setVisible(true);
			textArea.setLineWrap(true);
			textArea.setFont(innerFont);
			String exameData = "\n  " + EXAMINATION_DATE + examinationDate;
			textArea.setText(exameData);
			// JTextArea.print renders the sized component onto the translated copy without it
			// being shown on screen.
			Graphics2D tmpG2d = (Graphics2D) g2d.create();
			tmpG2d.translate(photoWidth + 9.0, photoY);

			textArea.print(tmpG2d);
		}

		int patientAreaHeigth = 0;
		if (patient != null) {
			patientAreaHeigth = photoHeigth / 4;
			JTextArea textArea = new JTextArea();

			TitledBorder titledBorder = new TitledBorder(PATIENT_DATA);
			titledBorder.setTitleFont(g2d.getFont());
			titledBorder.setBorder(border);
			textArea.setBorder(titledBorder);
			textArea.setOpaque(false);
			textArea.setSize(pageWidth - photoWidth - 9, patientAreaHeigth - 1);
			textArea.setVisible(true);
			textArea.setLineWrap(true);
			textArea.setFont(innerFont);
			// Null values become empty and are trimmed. A PESEL that starts with "BRAK" is printed
			// blank.
			String pesel = patient.getPesel();
			if (pesel == null) {
				pesel = "";
			}

			if (pesel.startsWith("BRAK")) {
				pesel = "";
			}
			pesel = pesel.trim();
			String name = patient.getName();
			if (name == null) {
				name = "";
			}
			name = name.trim();
			String surname = patient.getSurname();
			if (surname == null) {
				surname = "";
			}
			surname = surname.trim();
			String patientData = "\n  " + PATIENT_NAME + name + "\n  "
					+ PATIENT_SURNAME + surname + "\n  PESEL   : " + pesel;

			textArea.setText(patientData);
			// Each text area is printed on a clipped copy, which keeps it inside its own box
			// region.
			textArea.print(g2d.create(photoWidth + 9, photoY + examDataAreaHeigth, pageWidth
					- (photoWidth + 9), patientAreaHeigth));
		}

		// With a photo height of 396 the two quarters are 99 each, which leaves 198 for the sign
		// box. Its clip is 8 units taller.
		int heigth = photoHeigth - (examDataAreaHeigth + patientAreaHeigth);
		JTextArea textArea = new JTextArea();

		TitledBorder titledBorder = new TitledBorder(PLACE_FOR_SIGN_AND_STAMP);
		titledBorder.setTitleFont(g2d.getFont());
		titledBorder.setBorder(border);
		textArea.setBorder(titledBorder);
		textArea.setOpaque(false);
		textArea.setSize(pageWidth - photoWidth - 9, heigth);
		textArea.setVisible(true);
		textArea.setLineWrap(true);
		textArea.setFont(innerFont);
		textArea.print(g2d.create(photoWidth + 9, photoY + examDataAreaHeigth
				+ patientAreaHeigth, pageWidth - (photoWidth + 9), heigth + 8));

		int sinutroniclogoHeight = 0;
		if (endoMasterLogo != null) {
			// The product logo is a sixth of the page width (84 units for 504), with its height
			// taken from its aspect ratio. It is centred horizontally, with its top 10 units below
			// pageHeigth minus its height. The footer baseline sits at that height, and 20 more
			// units are reserved so the description box size ends above them.
			int sinutroniclogoWidth = pageWidth / 6;
			double scale = (double) sinutroniclogoWidth
					/ (double) endoMasterLogo.getWidth();
			sinutroniclogoHeight = (int) ((double) endoMasterLogo.getHeight() * scale);
			// rysuje logo Fenlevio
			g2d.drawImage(endoMasterLogo, (pageWidth - sinutroniclogoWidth) / 2,
					pageHeigth - sinutroniclogoHeight + 10, sinutroniclogoWidth, sinutroniclogoHeight,
					null);

			g2d.setColor(Color.BLACK);
			g2d.setFont(FenlevioFonts.FENLEVIO_BUTTON_FONT
					.deriveFont(Font.ITALIC, 8f));
			g2d.drawString(FOOTER, 140, pageHeigth - sinutroniclogoHeight);
			sinutroniclogoHeight += 20;
		}

		if (description != null) {
			JTextArea textArea1 = new JTextArea();
			textArea1.setLineWrap(true);
			TitledBorder titledBorder1 = new TitledBorder(
					EXAMINATION_DESCRIPTION);
			titledBorder1.setBorder(border);
			textArea1.setBorder(titledBorder1);
			textArea1.setOpaque(false);
			// The description box spans the full width from the photo's bottom. Its size stops
			// above the reserved logo area, while its clip extends to the content bottom.
			textArea1.setSize(pageWidth, pageHeigth
					- (photoY + photoHeigth + sinutroniclogoHeight));
			textArea1.setVisible(true);
			textArea1.setText(description);
			textArea1.setFont(FenlevioFonts.FENLEVIO_BUTTON_FONT
					.deriveFont(Font.PLAIN, 10f));
			textArea1.print(g2d.create(0, photoY + photoHeigth, pageWidth,
					pageHeigth - (photoY + photoHeigth)));
		}

		try {
			// Restores the saved look and feel. Any Throwable is only logged, so print still
			// reports the page.
			UIManager.setLookAndFeel(origLDF);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return PAGE_EXISTS;
	}

	public void setLogoImg(BufferedImage logoImg) {
		this.logoImg = logoImg;
	}

	public void setLogoText(String logoText) {
		this.logoText = logoText;
	}

	/*
	 * Rysuje tekst jako HTML; zachowany jest rozmiar czcionki z Graphics.
	 */
	private static int drawText(Graphics g, final int width, final int height,
			String text) {
		// tekst traktowany jest jak HTML, więc trzeba ręcznie łamać linie.
		if (text != null) {
			// The text is parsed as HTML, so newlines become <br/>. Null becomes an empty string.
			text = text.replaceAll("\n", "<br/>");
		} else {
			text = "";
		}
		Graphics2D g2d = (Graphics2D) g.create();

		final JTextPane label = new JTextPane();
		label.setAlignmentX(Component.CENTER_ALIGNMENT);
		label.setAlignmentY(Component.CENTER_ALIGNMENT);
		HTMLEditorKit kit = new HTMLEditorKit();
		HTMLDocument hdoc = new HTMLDocument();
		label.setEditorKit(kit);
		label.setDocument(hdoc);
		try {
			// insertHTML appends at the document end. A failure is only logged.
			kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		label.setOpaque(true);
		// The pane is opaque but its colour has zero alpha, so nothing visible is painted behind
		// the text.
		label.setBackground(new Color(0, 0, 0, 0));
		label.setBorder(null);
		StyledDocument doc = label.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();

		doc.setParagraphAttributes(0, doc.getLength(), center, false);

		// The size comes from the Graphics font, which print set just before calling this method.
		Font font = FenlevioFonts.FENLEVIO_BUTTON_FONT
				.deriveFont(Font.PLAIN, g.getFont().getSize());
		label.setFont(font);

		final int hGap = 10;

		// The width is reduced by a 10-unit gap on each side and the height is left unbounded.
		// getPreferredSize then yields the height the wrapped text needs, and that height is
		// returned.
		label.setSize(width - hGap * 2, Short.MAX_VALUE);
		final boolean centerVeritically = false;
		int textHeigth = label.getPreferredSize().height;
		if (centerVeritically) {
			g2d = (Graphics2D) g2d.create();
			g2d.translate(hGap, (height - textHeigth) / 2);
		}

		// The pane is printed at the Graphics origin, which is the top-left of the content area
		// set up in print.
		label.print(g2d);

		return textHeigth;
	}
}
