/*
 * Paints the most recently supplied BufferedImage stretched to fill the whole panel, then the
 * border on top of it. showImage may be called from any thread: it only stores the image in a
 * volatile field and asks Swing for a repaint. paint reads that field once per pass, so a frame
 * arriving mid-paint cannot be half drawn. With no image yet, or after showImage(null), the panel
 * is filled with a brightened background colour instead.
 */
package fenlevio.ui.imagepanels;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.ui.AspectRatioPanel;

public class ImagePanel extends AspectRatioPanel {

	private volatile BufferedImage currentImage;

	private volatile int yOffset;
	private volatile int xOffset;
	protected int startYOffset;
	protected int startXOffset;
	protected Point startPoint;
	private final boolean plainFit =true;	
	private Image scaled;

	public ImagePanel() {
	}
	
	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		
		// read the volatile field once so the whole paint uses the same image
		final BufferedImage currentImageSnapshot = this.currentImage;
		doPaintImage(g2d, currentImageSnapshot);	
		paintBorder(g2d);
	}

	private void doPaintImage(Graphics2D g2d, BufferedImage currentImageSnapshot) {
		
		if(currentImageSnapshot == null){
			g2d.setColor(FenlevioColors.backgroundColor.brighter());
			g2d.fillRect(0, 0, getWidth(), getHeight());	
			return;
		}
		
		// The image is scaled to the panel's current width and height, so its own proportions are
		// not kept by this call.
		g2d.drawImage(currentImageSnapshot, 0, 0, getWidth(), getHeight(), null);
	}
	
	@SuppressWarnings("unused")
	private void demo(Graphics2D g2d) {
        // Draw demo text
		g2d.setColor(Color.red);
		g2d.setFont(FenlevioFonts.TITTLES_FONT.deriveFont(64.0f));
		g2d.drawString("DEMO", getWidth()/2, getHeight()/2);
	}

	/**
	 * @param image
	 *            image to show in the video view pane
	 */
	public void showImage(BufferedImage image) {
		this.currentImage = image;
		// repaint(30) lets Swing merge repaint requests arriving within 30 ms, so a fast frame
		// stream does not queue one paint per frame.
		repaint(30);
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
		repaint(30);
	}
	
}
