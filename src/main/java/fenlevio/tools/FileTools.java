/*
 * Provides file helpers for recursive deletion and for reading a whole file into a byte array.
 */
package fenlevio.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileTools 
{
	/**
	 * Recurses depth-first so that each directory is emptied before its own delete is attempted.
	 * The boolean results of delete are ignored.
	 */
	public static void delete(File toDelete) {
		if (toDelete.isFile()) {
			toDelete.delete();
		}

		if (toDelete.isDirectory()) {
			File[] directoryContent = toDelete.listFiles();
			for (File file : directoryContent) {
				delete(file);
			}

			toDelete.delete();
		}
	}
	
	public static byte[] readFileAsBytes(File file) throws FileNotFoundException, IOException
	{
		// The array is sized from the file length taken before reading, and then exactly that many
		// single-byte reads are made.
		int toRead = (int) file.length();

		byte[] jpegData = new byte[toRead];

		try (FileInputStream fis = new FileInputStream(file)) {
			for (int readed = 0; readed < toRead; readed++) {
				int b = fis.read();
				jpegData[readed] = (byte) b;
			}
		}
		return jpegData;
	}
	
	
	
}
