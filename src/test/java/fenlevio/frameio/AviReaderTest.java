package fenlevio.frameio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import fenlevio.domain.Frame;

public class AviReaderTest {

	@Test
	public void scanFindsEveryGeneratedFrameAndTakesAPhotoAsOneFrame() throws Exception {
		File dir = Files.createTempDirectory("avi").toFile();
		AviGenerator generator = new AviGenerator(new File(dir, "movie.avi"), 8, 8, 20, -1);
		List<Frame> written = new ArrayList<Frame>();
		byte[] buffer = new byte[8];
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
		assertArrayEquals(seven, Arrays.copyOf(read.get(2).getImageData(), 7));

		File photo = new File(dir, "photo.jpg");
		Files.write(photo.toPath(), seven);
		read = new AviReader(photo, null, "test").getFrames();
		assertEquals(1, read.size());
		assertEquals(0, read.get(0).getPosition());
		assertEquals(7, read.get(0).getLength());
	}
}
