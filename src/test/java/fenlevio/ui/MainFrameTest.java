/*
 * Each test starts with the Spring test context and a visible main frame. Afterwards every window
 * is disposed, the language is reset to pl_PL and the camera directory property is cleared, so no
 * test leaks state into the next. Tests drive the frame and its dialogs through Swing: components
 * are found by class and button text. Clicks that open a modal window are scheduled with
 * invokeLater, and await polls until the expected window or value appears. The tests cover the
 * start-up layout and camera status, the free-space bar, start-up without a database directory,
 * the language and base directory settings, and F11 fullscreen.
 */
package fenlevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.Fenlevio;
import fenlevio.TestContext;
import fenlevio.domain.Patient;
import fenlevio.patient.DataManager;
import fenlevio.service.SettingsService;
import fenlevio.ui.dialog.SettingsDialog;

public class MainFrameTest {

	private ClassPathXmlApplicationContext context;
	private MainFrame frame;

	@Before
	public void start() throws Exception {
		context = TestContext.start();
		// The frame is created and shown on the event thread, where Swing components are meant to
		// be built.
		SwingUtilities.invokeAndWait(() -> {
			frame = Fenlevio.createMainFrame();
			frame.setVisible(true);
		});
	}

	@After
	public void stop() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) w.dispose();
		});
		// BUNDLE is a static field, so a language chosen in one test would otherwise carry into
		// the next.
		Fenlevio.BUNDLE.setLanguage("pl_PL");
		System.clearProperty("fenlevio.camera.dir");
		context.close();
	}

	@Test
	public void startShowsButtonsListsAndCameraStatus() throws Exception {
		DataManager manager = context.getBean(DataManager.class);
		assertTrue(find(frame, PatientsPanel.class, null).isShowing());
		assertTrue(SwingUtilities.isDescendingFrom(manager.getExaminationsTreePanel(), frame));
		assertTrue(find(frame, AbstractButton.class, "Nowy pacjent").isShowing());
		AbstractButton emergency = find(frame, AbstractButton.class, "Badanie bez pacjenta");
		// The button held as emergency starts disabled while no camera directory is set.
		assertFalse(emergency.isEnabled());

		// A uniquely named directory holding one 8x8 png is named through fenlevio.camera.dir. The
		// button must become enabled, and once the directory is renamed away it must become
		// disabled again.
		File cam = new File("cam-" + System.nanoTime()).getAbsoluteFile();
		cam.mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(cam, "f.png"));
		System.setProperty("fenlevio.camera.dir", cam.getPath());
		// await makes 100 tries 100 ms apart, so the frame has about 10 seconds to react.
		await(() -> emergency.isEnabled());
		assertTrue(cam.renameTo(new File(cam.getPath() + "-gone")));
		await(() -> !emergency.isEnabled());
	}

	@Test
	public void freeSpaceTextIsDrawnAlsoWhenTheBarIsUnderAPixel() throws Exception {
		// Creates the main directory so the panel is given a path that exists on disk.
		new File(Fenlevio.getMainDirectory()).mkdirs();
		// At 1 px wide the free part of the bar is under a pixel, as on an almost full disk.
		FreeSpaceOnDiskPanel panel = new FreeSpaceOnDiskPanel();
		panel.setSize(1, 40);
		BufferedImage image = new BufferedImage(300, 40, BufferedImage.TYPE_INT_RGB);
		// Painted at width 1 into a 300-wide black image, any non-black pixel from x 2 onward can
		// only come from text reaching past the bar.
		panel.paint(image.getGraphics());
		boolean drawn = false;
		for (int x = 2; x < 300; x++)
			for (int y = 0; y < 40; y++)
				drawn |= image.getRGB(x, y) != 0xFF000000;
		assertTrue(drawn);
	}

	@Test
	public void mainWithoutBaseDirectoryShowsTheWindow() throws Exception {
		// Points the database at a directory that does not exist yet, inside a fresh context
		// assigned to the static Fenlevio.context. finally restores the shared context so that
		// stop closes the right one.
		System.setProperty("mainDbDirectory", new File("run-" + System.nanoTime(), "db").getAbsolutePath());
		ClassPathXmlApplicationContext fresh = new ClassPathXmlApplicationContext("applicationContext.xml");
		Fenlevio.context = fresh;
		try {
			SwingUtilities.invokeAndWait(() -> {
				// The test's own frame is disposed first, so shown can only find the frame that
				// main builds.
				frame.dispose();
				MainFrame.main(new String[0]);
			});
			assertTrue(find(await(() -> shown(MainFrame.class, null)), PatientsPanel.class, null).isShowing());
		} finally {
			Fenlevio.context = context;
			fresh.close();
		}
	}

	@Test
	public void languageChosenInSettingsRebuildsWindowAndIsKept() throws Exception {
		SettingsDialog dialog = openSettings();
		SwingUtilities.invokeAndWait(() -> {
			// Both clicks run in one event-thread task. The frame is then expected to be rebuilt
			// with an English title and the setting kept as en_GB.
			find(dialog, FenlevioLanguageButton.class, null).doClick();
			find(dialog, AbstractButton.class, "OK").doClick();
		});
		MainFrame rebuilt = await(() -> shown(MainFrame.class, "Patients and examinations"));
		assertTrue(find(rebuilt, AbstractButton.class, "Settings").isShowing());
		assertEquals("en_GB", context.getBean(SettingsService.class).getLang());
		// A dialog built after the change must show the new language too.
		assertNotNull(find(new ExamimnationTypeDialog().getContentPane(), AbstractButton.class, "Larynx examination"));
	}

	@Test
	public void baseDirectoryChosenInSettingsIsStoredAndUsed() throws Exception {
		File dir = new File("base-" + System.nanoTime()).getAbsoluteFile();
		dir.mkdirs();
		SettingsDialog dialog = openSettings();
		// invokeLater, because the button opens a modal chooser that blocks its caller until
		// answered.
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "Zmie\u0144").doClick());
		JFileChooser cancelled = await(() -> shown(JFileChooser.class, null));
		SwingUtilities.invokeAndWait(() -> {
			cancelled.setSelectedFile(dir.getParentFile());
			// A selection made and then cancelled must leave the dialog's directory null.
			cancelled.cancelSelection();
		});
		// An empty task waits until the events already queued have run, so the cancel is handled
		// before the check.
		SwingUtilities.invokeAndWait(() -> {});
		assertNull(dialog.getMainDirectory());
		SwingUtilities.invokeLater(() -> find(dialog, AbstractButton.class, "Zmie\u0144").doClick());
		JFileChooser chooser = await(() -> shown(JFileChooser.class, null));
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(dir);
			chooser.approveSelection();
		});
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, "OK").doClick());
		SettingsService settings = context.getBean(SettingsService.class);
		// The stored base directory is expected to be dir's path with File.separator appended.
		await(() -> (dir.getPath() + File.separator).equals(settings.getBaseDir()));

		DataManager manager = context.getBean(DataManager.class);
		Patient patient = new Patient();
		patient.setPesel("80010112345");
		SwingUtilities.invokeAndWait(() -> {
			manager.addPatient(patient);
			manager.createNewExamination();
		});
		// New examinations are expected in a folder named after the patient's PESEL inside the
		// chosen base directory.
		assertEquals(new File(dir, "80010112345"), new File(manager.getSelectedExaminationDataFilePath()).getParentFile());
	}

	@Test
	public void f11TogglesFullscreenAndEscapeReturns() throws Exception {
		SwingUtilities.invokeAndWait(() -> press(KeyEvent.VK_F11));
		// F11 makes the frame undecorated and always on top; Escape must undo both and leave the
		// frame showing.
		assertTrue(frame.isUndecorated() && frame.isAlwaysOnTop());
		SwingUtilities.invokeAndWait(() -> press(KeyEvent.VK_ESCAPE));
		assertFalse(frame.isUndecorated() || frame.isAlwaysOnTop());
		assertTrue(frame.isShowing());
	}

	private void press(int key) {
		// Sent through the current keyboard focus manager rather than to the frame, so the event
		// takes the same route as a real key press.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchKeyEvent(
				new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	private SettingsDialog openSettings() throws Exception {
		SwingUtilities.invokeLater(() -> find(frame, AbstractButton.class, "Ustawienia").doClick());
		return await(() -> shown(SettingsDialog.class, null));
	}

	/**
	 * The first component of the type under root (with that text, for buttons, when text is given).
	 */
	private static <T extends Component> T find(Component root, Class<T> type, String text) {
		// text may be given only for AbstractButton types, since a match is cast to one to read
		// its label.
		if (type.isInstance(root) && (text == null || text.equals(((AbstractButton) root).getText()))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			for (Component c : ((Container) root).getComponents()) {
				T found = find(c, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static <T extends Component> T shown(Class<T> type, String title) {
		for (Window w : Window.getWindows()) {
			T found = w.isShowing() ? find(w, type, null) : null;
			// title is checked only for a window holding a match, and that window is then cast to
			// Frame, so a title may be given only when a Frame is expected.
			if (found != null && (title == null || title.equals(((java.awt.Frame) w).getTitle()))) return found;
		}
		return null;
	}

	private static <T> T await(Callable<T> probe) throws Exception {
		for (int i = 0; i < 100; i++) {
			T value = probe.call();
			// null and Boolean.FALSE both mean not yet; any other value, TRUE or a component, ends
			// the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
