/*
 * Draws its photo stretched over the panel's whole current size, and draws nothing when no photo
 * is set.
 */
package test;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ImagePanel extends JPanel {
	private BufferedImage photo;
	public ImagePanel() {
	}
	/**
	 * Overriding paint skips background, border and children; setPhoto only stores the image,
	 * which shows on the next paint.
	 */
	@Override
	public void paint(Graphics g) {
		if (photo != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.drawImage(photo, 0, 0, getWidth(), getHeight(), null);
		}
	}
	/**
	 * @return the photo
	 */
	public BufferedImage getPhoto() {
		return photo;
	}
	/**
	 * @param photo the photo to set
	 */
	public void setPhoto(BufferedImage photo) {
		this.photo = photo;
	}

}
