/*
 * Supplies the application's bitmaps. Some are read from the classpath under /fenlevio/images, and
 * others are drawn in memory from palette colours, fonts and text from the resource bundle. Most
 * loaders read the file again on every call. Only the scissors image is cached, in a volatile
 * field, and the cache is set only after a successful read, so a failed read is tried again next
 * time. When reading fails, the stack trace is printed. The file loaders then return null, while
 * the drawn images are still returned with whatever was painted before the failure. imgNoFilm
 * hands its text to drawText. drawText lays out HTML text in an off-screen JTextPane and paints it
 * centred onto the given graphics.
 */
package resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import fenlevio.CameraFrameProvider;
import fenlevio.Fenlevio;
import fenlevio.tools.GraphicsTools;
import fenlevio.ui.MyEditorKit;

public class FenlevioImages {
	private static volatile  BufferedImage scissors;

	public static  BufferedImage getBeforeExamintaionImage () {
		// Fixed 700x1100 portrait canvas, filled white first so any area the viewer image does not
		// cover stays white.
		BufferedImage beforeExamination = new BufferedImage(700, 1100, BufferedImage.TYPE_INT_RGB);

		Graphics2D g2d = (Graphics2D) beforeExamination.getGraphics();
		g2d.setColor(Color.WHITE);
		g2d.fillRect(0, 0, beforeExamination.getWidth(), beforeExamination.getHeight());
		try {
			BufferedImage viewer = ImageIO.read(CameraFrameProvider.class.getResourceAsStream("/fenlevio/images/EndoViewer.png"));
			// Scales the viewer to the canvas width and keeps its aspect ratio; a 1400x800 viewer
			// gives 700/1400*800 = 400.
			int heigth = (int) ((float) beforeExamination.getWidth() / viewer.getWidth() * viewer.getHeight());

			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

			// For heigth 400 the viewer is drawn at y = 133 + 50 = 183, and the wrapped title text
			// below is placed at y = 200.
			g2d.drawImage(viewer, 0, (heigth / 3) + heigth / 8, beforeExamination.getWidth(), heigth, null);
			g2d.setFont(FenlevioFonts.TITTLES_FONT);

			GraphicsTools.drawWrappedText(g2d, beforeExamination.getWidth(), heigth / 2, Fenlevio.BUNDLE.getString("pickUpSpatula"), FenlevioColors.headerTextColor);



		} catch (IOException e) {
			e.printStackTrace();
		}
		return beforeExamination;
	}

	public static BufferedImage getScissors() {
		try{
			// Caches only after a successful read; a failed read leaves null, so the next call
			// tries again.
			if (scissors == null){
				scissors = ImageIO.read(CameraFrameProvider.class.getResourceAsStream("/fenlevio/images/scissors.png"));
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return scissors;
	}

	public static BufferedImage getEndomasterLogo(){

		try {
			BufferedImage logo = ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/logo.png"));
			// ARGB copy at the logo's size, so the version text can be drawn over the logo with
			// transparency kept.
			BufferedImage logoWithVersion = new BufferedImage(logo.getWidth(), logo.getHeight(), BufferedImage.TYPE_INT_ARGB);
		
			Graphics2D g2d = (Graphics2D) logoWithVersion.getGraphics();
			g2d.drawImage(logo, 0, 0, null);
			g2d.setFont(FenlevioFonts.FENLEVIO_LOGO_FONT);
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setColor(FenlevioColors.borderColor);
			// Baseline of the version text is 25 px from the left and 56 px from the top of the
			// logo.
			g2d.drawString("EndoMaster 1.1", 25,56);
			
			return logoWithVersion;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	public static BufferedImage getFenlevioLogo(){
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/fenlevio_logo.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static BufferedImage getFenlevioLogoDark(){
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/fenlevio.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static BufferedImage getEndoViewerImage(){
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/EndoViewer.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static BufferedImage splash() {
		try {
			return ImageIO.read(FenlevioImages.class.getResource("/fenlevio/images/splash.png"));
		}catch(IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static BufferedImage imgNoFilm() {

		// 300x500 placeholder with the background colour and the localised no-film message centred
		// on it.
		BufferedImage imgNoFilm = new BufferedImage(300, 500, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = (Graphics2D) imgNoFilm.getGraphics();
		g2d.setColor(FenlevioColors.backgroundColor);
		g2d.fillRect(0, 0, imgNoFilm.getWidth(), imgNoFilm.getHeight());
		drawText(g2d, imgNoFilm.getWidth(), imgNoFilm.getHeight(), false, Fenlevio.BUNDLE.getString("MainFrame.noFilmPreview"));
		return imgNoFilm;
	}
	/**
	 * Builds an off-screen JTextPane so the HTML text wraps and centres, then paints it into a
	 * copy of g.
	 */
	private static void drawText(Graphics g, int width, int height,boolean enabled,String text){
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.setColor(Color.LIGHT_GRAY);
		JTextPane label = new JTextPane();
		label.setAlignmentX(0.5f);
		label.setAlignmentY(0.5f);

		HTMLEditorKit kit = new MyEditorKit();
		HTMLDocument hdoc = new HTMLDocument();

		label.setEditorKit(kit);
		label.setDocument(hdoc);
		try {
			kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		label.setOpaque(true);
		label.setBackground(new Color(0,0,0,0));
		label.setBorder(null);

		StyledDocument doc = label.getStyledDocument();
		SimpleAttributeSet center = new SimpleAttributeSet();
		StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
		doc.setParagraphAttributes(0, doc.getLength(), center, false);
		Font font = FenlevioFonts.FENLEVIO_BUTTON_FONT;

		label.setFont(font);
		int hGap = 10;
		// Width is the target width less 10 px on each side; the near-unlimited height lets the
		// preferred height report the full wrapped text height.
		label.setSize(width - hGap*2, Short.MAX_VALUE);
		int textHeigth = label.getPreferredSize().height;

		g2d = (Graphics2D) g2d.create();
		// Centres the text vertically; with height 500 and text 100 px tall it is drawn from y =
		// 200, 10 px in from the left.
		g2d.translate(hGap, ((height - textHeigth)/2));
		label.paint(g2d);
	}
}
