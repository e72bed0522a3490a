package fenlevio.tools;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.libjpegturbo.turbojpeg.TJ;
import org.libjpegturbo.turbojpeg.TJCompressor;
import org.libjpegturbo.turbojpeg.TJDecompressor;

/**
 * JPEG compression, decompression wrapper for libjpeg-turbo, falling back to ImageIO
 */
public class JPEGTools
{
	private static Logger log = LogManager.getLogger();
	private static boolean usingTurboJpeg;
	private static int quality = 95;
	private static int flag = TJ.FLAG_ACCURATEDCT;
	private static int subsamp = TJ.SAMP_422;
	private static TJCompressor tjcomp; // also indicates turboJpeg is used, otherwise set to null
	private static TJDecompressor tjdecomp;
	/**
	 * Shared output buffer. The turbo path reuses it, growing it when an image may not fit. The
	 * ImageIO path replaces it with an exact-length array each call.
	 */
	private static byte[] buffer;
	private static ByteArrayOutputStream baos = new ByteArrayOutputStream();

	static
	{
		initTurboJpeg();
	}

	private static void initTurboJpeg()
	{
		// Throwable is caught because a native library that fails to load throws an Error, not an
		// Exception.
		try
		{
			tjcomp = new TJCompressor();
			tjcomp.setSubsamp(subsamp);
			tjcomp.setJPEGQuality(quality);
			tjdecomp = new TJDecompressor();

			usingTurboJpeg = true;
			log.info("TurboJpeg initialized successfully");
		}
		catch(Throwable e)
		{
			// if the library was not initialized, 
			// decompressor and compressor will use default java's routines
			usingTurboJpeg = false;
			log.error("Cannot initialize libTurboJpeg, using java deafult, reason:", e);
		}
	}

	public static boolean isUsingTurboJpeg()
	{
		return usingTurboJpeg;
	}

	/**
	 *
	 * @param jpgData: input byte[], JPEG unsigned bytes
	 * @return decoded RGB image, or null on failure
	 */
	public static BufferedImage decompressJpeg(byte[] jpgData)
	{
		if(tjdecomp != null)
		{
			synchronized(tjdecomp)
			{
				return decomressJpeg(jpgData, null);
			}
		}
		//using ImageIO.read()
		try
		{
			ImageInputStream stream = ImageIO.createImageInputStream(new ByteArrayInputStream(jpgData));
			Iterator<ImageReader> iter = ImageIO.getImageReaders(stream);
			if(!iter.hasNext())
			{
				return null;
			}
			ImageReader reader = iter.next();
			ImageReadParam param = reader.getDefaultReadParam();
			reader.setInput(stream, true, true);
			// A TYPE_INT_RGB destination keeps this path's result the same type as the turbo
			// path's, which the ImageProcessor filter requires.
			param.setDestination(new BufferedImage(reader.getWidth(0), reader.getHeight(0), BufferedImage.TYPE_INT_RGB));
			BufferedImage bi;
			try
			{
				bi = reader.read(0, param);
			}
			finally
			{
				// Released even when read throws.
				reader.dispose();
				stream.close();
			}
			return bi;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Compresses the image into the shared buffer, see getBuffer()
	 *
	 * @param img: source RGB image
	 * @return number of compressed bytes, -1 on failure
	 */
	public static int compressJpegToBuffer(BufferedImage img)
	{
		if(tjcomp != null)
		{
			return tjCompress(img);
		}
		else
		{
			buffer = writeImageToBytes(img);
			return buffer.length;
		}
	}
	
	
	/**
	 * After turbo compression the array is longer than the data, so use only the count returned by
	 * compressJpegToBuffer.
	 */
	public static byte[] getBuffer()
	{
		return buffer;
	}

	/**
	 *
	 * @param img: source RGB image
	 * @param out: output JPEG stream
	 * @return number of bytes compressed
	 */

	private static int compressJpegToStream(BufferedImage img, OutputStream out) throws Exception
	{
		if(buffer == null || buffer.length < getBufferSize(img))
		{
			int size = getBufferSize(img);
			buffer = new byte[size];
		}
		tjcomp.compress(img, buffer, flag);
		out.write(buffer, 0, tjcomp.getCompressedSize());
		return tjcomp.getCompressedSize();
	}

	/**
	 *
	 * @param img: source RGB image
	 * @return returns array size to safely allocate destination array for compressed image
	 */
	public static int getBufferSize(BufferedImage img) throws Exception
	{
		// Worst-case compressed size for these dimensions and subsampling.
		return TJ.bufSize(img.getWidth(), img.getHeight(), subsamp);
	}

	/**
	 *
	 * @param img: RGB image
	 */
	private static byte[] writeImageToBytes(BufferedImage img)
	{
		// The shared stream is reset first. After an IOException, whatever was written so far,
		// possibly nothing, is returned.
		baos.reset();
		try
		{
			ImageIO.write(img, "jpg", baos);
			baos.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	private static int tjCompress(BufferedImage img)
	{
		try
		{
			if(buffer == null || buffer.length < getBufferSize(img))
			{
				int size = getBufferSize(img);
				buffer = new byte[size];
			}
			tjcomp.compress(img, buffer, flag);

			return tjcomp.getCompressedSize();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	private static synchronized BufferedImage decomressJpeg(byte[] jpgData, BufferedImage destImg)
	{
		try
		{
			if(tjdecomp == null)
			{
				return ImageIO.read(new ByteArrayInputStream(jpgData));
			}
			tjdecomp.setJPEGImage(jpgData, jpgData.length);
			if(destImg == null)
			{
				// Sized from the JPEG header. A caller-supplied destImg must already match.
				destImg = new BufferedImage(tjdecomp.getWidth(), tjdecomp.getHeight(), BufferedImage.TYPE_INT_RGB);
			}
			tjdecomp.decompress(destImg, flag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return destImg;
	}

	public static synchronized BufferedImage decompressJpeg(byte[] jpgData, int end, BufferedImage destImg)
	{
		try
		{
			if(tjdecomp == null)
			{
				// This fallback ignores end and destImg, returns whatever image type ImageIO
				// picks, and returns null if no reader fits.
				return ImageIO.read(new ByteArrayInputStream(jpgData));
			}
			// Only the first end bytes are parsed, so a larger reused array can be passed.
			tjdecomp.setJPEGImage(jpgData, end);
			if(destImg == null)
			{
				destImg = new BufferedImage(tjdecomp.getWidth(), tjdecomp.getHeight(), BufferedImage.TYPE_INT_RGB);
			}
			tjdecomp.decompress(destImg, flag);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return destImg;
	}

	/**
	 * Copies the bundled turbojpeg library into the working directory.
	 */
	private static void loadLibrary(String inPath, String libname) throws IOException
	{
		InputStream in = JPEGTools.class.getResourceAsStream("/turbojpeg/turbojpeg_64.dll");
		byte[] buffer = new byte[1024];
		int read = -1;
		File temp = new File(System.getProperty("user.dir"), "libturbojpeg.dll");
		FileOutputStream fos = new FileOutputStream(temp);
		while((read = in.read(buffer)) != -1)
		{
			fos.write(buffer, 0, read);
		}
		fos.close();
		in.close();
	}

	/**
	 * Change turboJpg to original JDefault and vice versa
	 */
	public static void switchMode()
	{
		// Re-enabling runs the full init again. If that fails, ImageIO stays in use.
		if(tjcomp != null)
		{
			tjcomp = null;
			tjdecomp = null;
			usingTurboJpeg = false;
			System.out.println("DISABLED TURBO JPEG");
		}
		else
		{
			initTurboJpeg();
			System.out.println("ENABLED TURBO JPEG");
		}

	}

	public static BufferedImage readJpegFromFile(File file) throws IOException
	{
		int toRead = (int)file.length();
		byte[] jpegData = new byte[toRead];
		int readed;
		FileInputStream fis = new FileInputStream(file);

		for(readed = 0; readed < toRead; readed++)
		{
			jpegData[readed] = (byte)fis.read();
		}
		fis.close();

		// Decompress the JPEG into an uncompressed image in a BufferedImage
		return JPEGTools.decompressJpeg(jpegData);
	}
}
