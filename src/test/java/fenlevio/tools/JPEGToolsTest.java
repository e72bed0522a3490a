/*
 * Compresses an 8 by 8 image and then a 64 by 48 one into JPEGTools' shared buffer, and decodes as
 * many bytes as the second call returned, which must give back width 64.
 */
package fenlevio.tools;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class JPEGToolsTest {

	@Test
	public void aLargerImageAfterASmallerOneIsCompressed() {
		JPEGTools.compressJpegToBuffer(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
		int size = JPEGTools.compressJpegToBuffer(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));
		assertEquals(64, JPEGTools.decompressJpeg(Arrays.copyOf(JPEGTools.getBuffer(), size)).getWidth());
	}
}
