/*
 * Same check as for JPEGTools, on one TurboJpegService: after an 8 by 8 image, a 64 by 48 one
 * compressed into its buffer must decode from the returned size back to width 64.
 */
package fenlevio.tools.jpg;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.Test;

public class TurboJpegServiceTest {

	@Test
	public void aLargerImageAfterASmallerOneIsCompressed() {
		TurboJpegService service = new TurboJpegService();
		service.compressJpegToBuffer(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));
		int size = service.compressJpegToBuffer(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB));
		assertEquals(64, service.decompressJpeg(Arrays.copyOf(service.getBuffer(), size)).getWidth());
	}
}
