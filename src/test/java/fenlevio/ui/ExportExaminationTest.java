/*
 * Drives the main frame's export end to end, in three rounds. First a movie from TestRecords is
 * exported with the editor's brightness raised. Then a photo is exported with its own stored
 * brightness while the editor is back at 0. Last, the photo is redrawn as two colour halves and
 * exported with a clip set. The export helper starts the private export action on the event
 * thread, answers the file chooser and then the pane that follows, and returns the one file
 * written beside the chosen name. Channel sums and a red level compare pixels to show each
 * adjustment reached the written file.
 */
package fenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.TestContext;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.frameio.AviReader;
import fenlevio.patient.DataManager;
import fenlevio.patient.TestRecords;
import fenlevio.tools.ImageEditor;

public class ExportExaminationTest {

	@Test
	public void exportWritesProcessedPhotoAndReencodedMovieThenOffersToOpenIt() throws Exception {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			MainFrame frame = context.getBean(MainFrame.class);
			frame.initMainFrameAfterSpringContext();
			DataManager manager = TestRecords.managerWithExamination(context);
			File movie = TestRecords.writeMovie(manager.getSelectedExaminationDataFilePath(), 5);
			// A raise of 40 is expected in the exported movie: the channel sum at pixel 1,1 of its
			// first frame must be more than 30 above the source frame's.
			context.getBean(ImageEditor.class).adjustBrightnessLevel(40);

			File movieCopy = export(frame, new File(movie.getParent(), "movie-copy"));
			// The re-encoded copy must keep all 5 frames that writeMovie was asked to write.
			assertEquals(5, new AviReader(movieCopy, null, "check").getFrames().size());
			assertTrue(sum(new AviReader(movieCopy, null, "check").getFrames().get(0).readImage().getRGB(1, 1))
					> sum(new AviReader(movie, null, "check").getFrames().get(0).readImage().getRGB(1, 1)) + 30);

			File photo = TestRecords.writePhoto(movie.getParent() + "/photo.jpg");
			ImageDataProcessing brighter = new ImageDataProcessing();
			brighter.setBrightness(40);
			// The editor as after a start: the selected photo is exported with its own stored adjustments.
			context.getBean(ImageEditor.class).adjustBrightnessLevel(0);
			// Stores the photo with brightness 40 and selects it, so this export can only be
			// brighter through the stored record.
			manager.saveAndSelectExaminationData(photo.getPath(), null, brighter);
			File photoCopy = export(frame, new File(movie.getParent(), "photo-copy"));
			assertTrue(sum(ImageIO.read(photoCopy).getRGB(1, 1)) > sum(ImageIO.read(photo).getRGB(1, 1)) + 30);

			BufferedImage halves = TestRecords.image(Color.RED);
			java.awt.Graphics g = halves.getGraphics();
			g.setColor(Color.BLUE);
			// Over the red image, a 32-wide band from x 32 is filled blue, and the jpg then
			// overwrites the photo file.
			g.fillRect(32, 0, 32, 48);
			ImageIO.write(halves, "jpg", photo);
			// The rectangle 0.5, 0, 0.5, 1 is expected to keep the right, blue part. The check
			// below needs pixel 1,24 of the export to have red under 100, which the red left half
			// would not give.
			context.getBean(ImageEditor.class).adjustClip(new ProportionalRectangle(0.5, 0, 0.5, 1));
			Color clipped = new Color(ImageIO.read(export(frame, new File(movie.getParent(), "clip-copy"))).getRGB(1, 24));
			assertTrue(clipped.getRed() < 100);
		} finally {
			// Closing in finally releases the context's beans even when an assertion fails.
			context.close();
		}
	}

	/** Runs what the "Save as" button runs, picks dest in the file chooser, takes the offer to open it. */
	private File export(final MainFrame frame, File dest) throws Exception {
		// exportExaminationAs is private, so reflection with setAccessible is the only way to call
		// it from here.
		final Method exportAs = MainFrame.class.getDeclaredMethod("exportExaminationAs");
		exportAs.setAccessible(true);
		// invokeLater rather than invokeAndWait: the action opens a modal chooser, and the test
		// thread must stay free to find and answer it.
		SwingUtilities.invokeLater(() -> {
			try {
				exportAs.invoke(frame);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		final JFileChooser chooser = find(JFileChooser.class);
		// Approving on the event thread closes the chooser and lets the export go on to write the
		// file.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dest);
			chooser.approveSelection();
		});
		JOptionPane offer = find(JOptionPane.class);
		assertTrue(String.valueOf(offer.getMessage()).contains(dest.getName()));
		// The directory is listed straight after answering, so the file has to be on disk by the
		// time the offer appears.
		offer.setValue(offer.getOptions()[0]);
		// The export picks the extension itself, so any file named dest's name plus a dot is
		// matched; exactly one must exist.
		File[] written = dest.getParentFile().listFiles((dir, name) -> name.startsWith(dest.getName() + "."));
		assertEquals(1, written.length);
		return written[0];
	}

	/**
	 * Adds the three 0-255 channels of a packed RGB value, giving 0 to 765; new Color(int) ignores
	 * the alpha byte.
	 */
	private static int sum(int rgb) {
		Color color = new Color(rgb);
		return color.getRed() + color.getGreen() + color.getBlue();
	}

	private static <T extends Component> T find(Class<T> type) {
		// Polls every showing window for up to 20 seconds, yielding between passes, because the
		// component appears only after the queued action runs.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.yield())
			for (Window window : Window.getWindows())
				if (window.isShowing()) {
					T found = find(type, window);
					if (found != null)
						return found;
				}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	private static <T extends Component> T find(Class<T> type, Container container) {
		for (Component child : container.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			// Searches containers depth first; when a subtree holds a match, it is searched again
			// to return that match.
			if (child instanceof Container && find(type, (Container) child) != null)
				return find(type, (Container) child);
		}
		return null;
	}
}
