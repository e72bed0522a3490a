package test.learning;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Paints only a stored image, stretched to the panel's full size. With no image nothing is drawn,
 * not even a background, because paint is replaced outright.
 */
public class ImagePanel extends JPanel {
	
	private BufferedImage photo;
	
	@Override
	public void paint(final Graphics g) {
		if (photo != null) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.drawImage(photo, 0, 0, getWidth(), getHeight(), null);
		}
	}

	public BufferedImage getPhoto() {
		return photo;
	}

	public void setPhoto(BufferedImage photo) {
		this.photo = photo;
	}

}
