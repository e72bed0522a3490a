/*
 * Writes two copies of one red JPEG through AsynchronousAVIWriter. It checks that finish returns
 * one entry per frame and that the header carries the frame rate the writer was given.
 */
package fenlevio.frameio;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

import fenlevio.patient.TestRecords;

public class AsynchronousAVIWriterTest {

	@Test
	public void jpegDataIsWrittenAtTheWritersFrameRate() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(TestRecords.image(java.awt.Color.RED), "jpg", jpeg);
		File movie = new File(Files.createTempDirectory("avi").toFile(), "movie.avi");
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(movie.getPath(), 2, 10);
		writer.addJpgImageData(jpeg.toByteArray());
		writer.addJpgImageData(jpeg.toByteArray());
		assertEquals(2, writer.finish().size());
		try (RandomAccessFile avi = new RandomAccessFile(movie, "r")) {
			// Offset 32 follows eight 4-byte header fields (RIFF, size, AVI, LIST, size, hdrl,
			// avih, size) and lands on the microseconds-per-frame field.
			avi.seek(32);
			// AVI fields are little-endian and readInt reads big-endian, hence reverseBytes. 10
			// frames per second gives 1000000 / 10 = 100000.
			assertEquals(1000000 / 10, Integer.reverseBytes(avi.readInt()));
		}
	}
}
