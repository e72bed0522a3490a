/*
 * Writes frames with AviGenerator and reads them back with AviReader. The positions the generator
 * reports must match those the reader's scan finds, even for odd lengths padded to even chunks. A
 * file that is not an AVI must be read as a single frame. The second test plays a one-frame range
 * on many freshly opened readers and expects only that frame to be shown.
 */
package fenlevio.frameio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import fenlevio.domain.Frame;
import fenlevio.patient.TestRecords;

public class AviReaderTest {

	@Test
	public void scanFindsEveryGeneratedFrameAndTakesAPhotoAsOneFrame() throws Exception {
		File dir = Files.createTempDirectory("avi").toFile();
		AviGenerator generator = new AviGenerator(new File(dir, "movie.avi"), 8, 8, 20, -1);
		List<Frame> written = new ArrayList<Frame>();
		byte[] buffer = new byte[8];
		// Lengths 5 to 8 include two odd ones, 5 and 7, whose chunks carry a pad byte, so the scan
		// must step by the declared even size.
		for (int length = 5; length <= 8; length++) {
			Arrays.fill(buffer, (byte) length);
			written.add(generator.addJpgImageData(buffer, length));
		}
		generator.finishAVI();

		List<AviFrame> read = new AviReader(new File(dir, "movie.avi"), null, "test").getFrames();
		assertEquals(written.size(), read.size());
		for (int i = 0; i < read.size(); i++) {
			assertEquals(i, written.get(i).getIndex());
			assertEquals(i, read.get(i).getIndex());
			assertEquals(written.get(i).getPosition(), read.get(i).getPosition());
		}
		byte[] seven = new byte[7];
		Arrays.fill(seven, (byte) 7);
		// Frame 2 has length 7, and only its first 7 bytes are compared.
		assertArrayEquals(seven, Arrays.copyOf(read.get(2).getImageData(), 7));

		File photo = new File(dir, "photo.jpg");
		Files.write(photo.toPath(), seven);
		// Seven bytes with no RIFF header are expected back whole as one frame at position 0.
		read = new AviReader(photo, null, "test").getFrames();
		assertEquals(1, read.size());
		assertEquals(0, read.get(0).getPosition());
		assertEquals(7, read.get(0).getLength());
	}

	@Test
	public void aOneFrameRangeIsShownAsThatFrame() throws Exception {
		File movie = TestRecords.writeMovie(Files.createTempDirectory("avi").toFile() + "/movie.avi", 3);
		// Each newly opened movie shows its frame, as the main screen's preview opens one.
		for (int open = 0; open < 20; open++) {
			AviReader reader = new AviReader(movie, null, "test");
			final List<Integer> shown = new CopyOnWriteArrayList<Integer>();
			reader.addAviListener((image, frameNum, frames) -> {
				// Null images are ignored; only painted frames count.
				if (image != null)
					shown.add(frameNum);
			});
			reader.playRange(1, 1);
			// Waits up to 2 s for three painted frames, so a single paint cannot pass. Every one
			// of them must be frame 1.
			for (long end = System.currentTimeMillis() + 2000; shown.size() < 3 && System.currentTimeMillis() < end;)
				Thread.sleep(20);
			reader.dispose();
			assertTrue("opened " + open, shown.size() >= 3);
			for (int frameNum : shown)
				assertEquals(1, frameNum);
		}
	}
}
