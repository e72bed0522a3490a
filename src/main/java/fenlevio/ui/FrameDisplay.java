/*
 * Displays video frames delivered through ImageListener, keeping both the full frame and a
 * thumbnail sized to the panel. processFrame builds the thumbnail and requests a repaint; paint
 * stretches the thumbnail over the panel, first running a copy through the ImageEditor when one
 * was given, and draws a red border when the panel is selected. With no thumbnail, paint just
 * fills the background.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import resources.FenlevioColors;

import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;

public class FrameDisplay extends JPanel implements ImageListener {

	private BufferedImage image;

	private boolean selected;

	private ImageEditor imgProcessor;

	/**
	 * Reused between paints and recreated only when the thumbnail size changes.
	 */
	BufferedImage scratch;
	private BufferedImage thumbnail;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public FrameDisplay(ImageEditor imgProcessor) {
		this.imgProcessor = imgProcessor;
		this.setFocusable(false);
		this.setBackground(FenlevioColors.backgroundColor);
	}

	@Override
	public void paint(Graphics g) {
		BufferedImage img = thumbnail;
		if (img == null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			return;
		}
		if (imgProcessor != null) {
			if ((scratch == null)
					|| (scratch.getWidth() != img.getWidth())
					|| (scratch.getHeight() != img.getHeight())) {
				scratch = new BufferedImage(img.getWidth(), img.getHeight(),
						img.getType());
			}
			// The editor works on this copy, so the thumbnail, which may be the delivered frame
			// itself, is not altered by it.
			scratch.getGraphics().drawImage(img, 0, 0, null);
			img = imgProcessor.processImage(scratch);
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.drawImage(img, 0, 0, getWidth(), getHeight(), this);
		if (selected) {
			// Left and right strips run the full height, top and bottom strips only between them,
			// so on a 100-pixel-wide panel the top strip starts at x = 3 and is 94 pixels wide.
			int borderSize = 3;
			g2d.setColor(Color.RED);
			g2d.fillRect(0, 0, borderSize, getHeight());
			g2d.fillRect(getWidth() - borderSize, 0, borderSize, getHeight());
			g2d.fillRect(borderSize, 0, getWidth() - (borderSize * 2),
					borderSize);
			g2d.fillRect(borderSize, getHeight() - borderSize, getWidth()
					- (borderSize * 2), borderSize);
		}
	}

	/**
	 * Does not repaint; its callers repaint afterwards.
	 */
	void showImage(BufferedImage image, BufferedImage thumbnail) {
		this.thumbnail = thumbnail;
		this.image = image;
	}
	
	void clear() {
		image = null;
		thumbnail = null;
		repaint();
	}

	@Override
	public void processFrame(BufferedImage frame, int frameNum, int totalFrames) {
		// A null frame clears both images and blanks the panel.
		if (frame == null) {
			showImage(null, null);
			repaint();
			return;
		}
		// A frame smaller than the panel in both directions is kept as is and stretched in paint;
		// otherwise it is redrawn at the panel's size, e.g. a 640 by 480 frame on a 200 by 150
		// panel becomes a 200 by 150 thumbnail.
		if ((getWidth() > frame.getWidth()) && (getHeight() > frame.getHeight())) {
			thumbnail = frame;
		} else {
			int width = getWidth();
			int heigth = getHeight();
			// A panel not yet laid out has zero size; the frame is then dropped and the previous
			// images stay.
			if ((width == 0) || (heigth == 0)) {
				return;
			}
			// Drawn before it is published, so paint never shows a half-drawn thumbnail.
			BufferedImage scaled = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
			scaled.getGraphics().drawImage(frame, 0, 0, scaled.getWidth(),
					scaled.getHeight(), null);
			thumbnail = scaled;
		}
		showImage(frame, thumbnail);

		repaint();
	}

	/**
	 * 
	 * @return original image
	 */
	public BufferedImage getImage() {
		return image;
	}
	
	public BufferedImage getThumbnail() {
		return thumbnail;
	}

	public boolean hasimageEditor() {
		return imgProcessor != null;
	}

}
