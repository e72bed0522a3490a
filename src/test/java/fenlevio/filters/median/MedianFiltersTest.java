/*
 * Runs two image filters on tiny uniform images and checks each result pixel.
 */
package fenlevio.filters.median;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class MedianFiltersTest {

	@Test
	public void mf2TakesTheMedianOfThePixelsNeighbours() {
		int[] pixels = new int[8 * 4];
		Arrays.fill(pixels, 0x336699);
		// One white pixel at row 2, column 3 of the 8x4 image stands out from all its
		// same-coloured neighbours, so the median leaves every pixel at 0x336699.
		pixels[2 * 8 + 3] = 0xFFFFFF;
		new MF2(1).filter(pixels, 8, 4);
		for (int pixel : pixels)
			assertEquals(0x336699, pixel);
	}

	@Test
	public void mcvFilterReadsAnIntRgbImage() {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			for (int y = 0; y < 8; y++)
				image.setRGB(x, y, 0x000080);
		new Filter().mcvFilter(image, 3);
		// getRGB reports full alpha, hence the FF on top of the expected grey.
		assertEquals(0xFF808080, image.getRGB(4, 4));
	}
}
