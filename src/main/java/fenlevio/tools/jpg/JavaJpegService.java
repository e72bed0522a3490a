/*
 * JpegService built on the standard ImageIO readers and writers. Decoding picks the first reader
 * that recognizes the bytes and reads image 0 into destImg, or into a new RGB image of the
 * stream's size. Compressing uses the default JPEG writer into a reused output stream, and keeps
 * those bytes as the array getBuffer returns.
 */
package fenlevio.tools.jpg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JavaJpegService implements JpegService {
	
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private byte[] buffer;

	@Override
	public BufferedImage decompressJpeg(byte[] jpgData) {
		return decompressJpeg(jpgData, null);
	}
	
    @Override
	public BufferedImage decompressJpeg(byte[] jpgData,BufferedImage destImg) {
		try {
			
			ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(jpgData));
	        Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
	        
	        // No registered reader recognizes the data, so the caller gets null rather than an
	        // exception.
	        if(!iter.hasNext()) {
	            return null;
	        }
	        
	        ImageReader reader = iter.next();

	        ImageReadParam param = reader.getDefaultReadParam();
	        // seekForwardOnly and ignoreMetadata are both true, so only the pixel data is read.
	        reader.setInput(stream, true, true);
	        if(destImg==null) {
	        	destImg = new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_RGB);
	        }
	        param.setDestination(destImg);

	        BufferedImage bi;
	        
	        try {
	            bi = reader.read(0, param);
	        } finally {
	            reader.dispose();
	            stream.close();
	        }

	        return bi;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
    }

	private byte[] compressImage(BufferedImage img) {
		// reset empties the shared stream so bytes of the previous image are not kept in front of
		// the new ones.
		baos.reset();
		try {
			ImageIO.write(img, "jpg", baos);
			baos.close();
		} catch (IOException e) {
			throw new RuntimeException("can't compress image",e);
		}
		
		// toByteArray returns an array sized exactly to the encoded data, so its length is the
		// compressed size.
		return baos.toByteArray();
	}

	@Override
	public int compressJpegToBuffer(BufferedImage img) {
		
		buffer=compressImage(img);
		
		return buffer.length;
	}
	
	@Override
	public byte[] getBuffer() {
		return buffer;
	}
	
}
