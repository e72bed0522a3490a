/*
 * Runs MCVFilter on a BufferedImage through the AWT image producer chain and paints the result
 * back over the same image.
 */
package fenlevio.filters.median;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;

public class Filter {

	public void mcvFilter(BufferedImage image, int radius) {
		MCVFilter mcvFilter = new MCVFilter(radius);
		FilteredImageSource producer = new FilteredImageSource(image.getSource(), mcvFilter);
		Image img = Toolkit.getDefaultToolkit().createImage(producer);
		image.getGraphics().drawImage(img, 0, 0, null);
	}

}
