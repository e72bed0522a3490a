/*
 * Static entry point for JPEG work that forwards every call to one shared JpegService, chosen at
 * class load: the libjpeg-turbo service when it can be built, else the ImageIO one. switchMode
 * toggles between them at run time, and the volatile field lets other threads see the switch.
 * compressJpegToBuffer and getBuffer read one service's buffer, so both must run on the same
 * active service.
 */
package fenlevio.tools.jpg;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import fenlevio.tools.FileTools;

public class JPEGTools {
	
	private static Logger log=LogManager.getLogger();
	
	private static volatile JpegService jpegService;
	private static JpegService turboJpegService;
	private static JpegService javaJpegService;
	
	static {
		// Catching Throwable also covers native-library load errors, which are Errors, not
		// Exceptions; on failure turboJpegService stays null.
		try {
			turboJpegService=new TurboJpegService();
		}catch(Throwable t) {
			log.error(t);
		}
		javaJpegService=new JavaJpegService();
		if(turboJpegService!=null) {
			jpegService=turboJpegService;
		}else {
			jpegService=javaJpegService;
		}
	}
	
	public static boolean isUsingTurboJpeg() {
		return jpegService==turboJpegService;
	}
	
	public static BufferedImage decompressJpeg(byte[] jpgData) {
		return jpegService.decompressJpeg(jpgData);
	}
	
	public static BufferedImage decompressJpeg(byte[] jpgData,int end,BufferedImage destImg) {
		return jpegService.decompressJpeg(jpgData, destImg);
	}
	
	public static int compressJpegToBuffer(BufferedImage img) {
		return jpegService.compressJpegToBuffer(img);
	}

	public static byte[] getBuffer() {
		return jpegService.getBuffer();
	}
	
	public static void switchMode() {
		if(turboJpegService==null) {
			System.out.println("NO TURBO JPEG AVAILABLE");
			return;
		}
		if(jpegService==turboJpegService) {
			jpegService=javaJpegService;
			System.out.println("DISABLED TURBO JPEG");
		}else {
			jpegService=turboJpegService;
			System.out.println("ENABLED TURBO JPEG");
		}
	}

	public static BufferedImage readJpegFromFile(File file) throws IOException {
		byte[] jpegData = FileTools.readFileAsBytes(file);
		return JPEGTools.decompressJpeg(jpegData);
	}
}
