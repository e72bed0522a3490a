/*
 * Contract for decoding JPEG bytes into images and compressing images into a retrievable buffer.
 */
package fenlevio.tools.jpg;

import java.awt.image.BufferedImage;

public interface JpegService {
	
	public BufferedImage decompressJpeg(byte[] jpgData);

	public int compressJpegToBuffer(BufferedImage img);

	public BufferedImage decompressJpeg(byte[] jpgData, BufferedImage destImg);

	public byte[] getBuffer();

}
