/*
 * JpegService over the libjpeg-turbo Java bindings, using one compressor and one decompressor made
 * in the constructor and reused on each call. Compression uses quality 95 with 4:2:2 chroma
 * subsampling, and both directions pass the accurate-DCT flag. Output lands in a reused buffer, so
 * after compressJpegToBuffer only its first returned-count bytes are valid.
 */
package fenlevio.tools.jpg;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import org.libjpegturbo.turbojpeg.TJ;
import org.libjpegturbo.turbojpeg.TJCompressor;
import org.libjpegturbo.turbojpeg.TJDecompressor;

public class TurboJpegService implements JpegService{

	private int quality=95;
	private int flag=TJ.FLAG_ACCURATEDCT;
	private int subsamp=TJ.SAMP_422;
	private TJCompressor compressor;
	private TJDecompressor decompressor;
	private byte[] buffer;
	private ByteArrayOutputStream baos = new ByteArrayOutputStream();

	public TurboJpegService() {
		try {
			compressor=new TJCompressor();
			compressor.setSubsamp(subsamp);
			compressor.setJPEGQuality(quality);
			
			decompressor=new TJDecompressor();
		}catch(Exception e) {
			throw new RuntimeException("can't initialize turbo jpeg",e);
		}
	}

	@Override
	public BufferedImage decompressJpeg(byte[] jpgData) {	
		return decompressJpeg(jpgData,null);
	}

	@Override
	public synchronized BufferedImage decompressJpeg(byte[] jpgData,BufferedImage destImg) {
		try {
			decompressor.setJPEGImage(jpgData,jpgData.length);
			if(destImg==null) {
				destImg = new BufferedImage(decompressor.getWidth(), decompressor.getHeight(), BufferedImage.TYPE_INT_RGB);
			}
			decompressor.decompress(destImg, flag);
			return destImg;
		}catch(Exception e) {
			throw new RuntimeException("can't decode");
		}
	}

	private int getBufferSize(BufferedImage img) throws Exception {
		// TJ.bufSize gives the worst-case JPEG size for these dimensions and subsampling, so any
		// compressed output fits.
		return TJ.bufSize(img.getWidth(), img.getHeight(), subsamp);
	}

	@Override
	public int compressJpegToBuffer(BufferedImage img) {
		try {
			// The buffer is reused, and allocated anew when this image may not fit in it.
			if(buffer==null || buffer.length<getBufferSize(img)) {
				int size = getBufferSize(img);
				buffer=new byte[size];
			}
			compressor.compress(img,buffer,flag);
			// Only this many leading bytes of buffer belong to this image; later bytes may be left
			// from a larger earlier one.
			return compressor.getCompressedSize();
		} catch (Exception e) {
			throw new RuntimeException("can't compress");
		}
	}
	
	@Override
	public byte[] getBuffer() {
		return buffer;
	}

}
