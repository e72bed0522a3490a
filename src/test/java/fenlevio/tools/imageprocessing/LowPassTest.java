/*
 * Filters a 4 by 4 image holding one white pixel with a new LowPass at delta 0 and expects that
 * pixel back as opaque white.
 */
package fenlevio.tools.imageprocessing;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class LowPassTest {

	@Test
	public void aFirstCallWithDeltaZeroFilters() {
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		image.setRGB(1, 1, 0xFFFFFF);
		assertEquals(0xFFFFFFFF, new LowPass().filter(image, 0f, 1).getRGB(1, 1));
	}
}
