/*
 * Exercises recording and editing through one MainFrame built once for the class and never shown.
 * Tests reach the frame's private buttons, sliders and methods by reflection through get, click
 * and call, drive them as the user would, and check stored records through PatientService and
 * movie files through AviReader. record starts a LARYNX examination and waits for
 * EXAMINATION_COMPLETED; tests first add a patient with a PESEL of its own, so that patient's
 * first examination is the one just recorded. Other tests build single components, such as
 * FramesBar, CameraDisplayPanel or the frame providers, on their own.
 */
package fenlevio.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JSlider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.CameraFrameProvider;
import fenlevio.CameraFrameProviderTrimming;
import fenlevio.CameraService;
import fenlevio.Fenlevio;
import fenlevio.TestContext;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviGenerator;
import fenlevio.frameio.AviReader;
import fenlevio.patient.DataManager;
import fenlevio.service.PatientService;
import fenlevio.service.SettingsService;
import fenlevio.tools.ImageEditor;
import fenlevio.ui.imagepanels.PlayableMoviePanel;

/**
 * The recording and edit-view jobs through MainFrame, with the stand-in camera playing 30 colour
 * then 30 grey pictures.
 */
public class ExaminationJobsTest {
	private static ClassPathXmlApplicationContext context;
	private static MainFrame frame;
	private static DataManager manager;
	private static PatientService patients;
	/**
	 * Suffix of newPatient's PESELs, raised on each use: 80010112300, then 80010112301 and so on,
	 * so tests never share a patient.
	 */
	private static int nextPesel = 0;

	@BeforeClass
	public static void start() throws Exception {
		TestContext.cameraFolder();
		System.setProperty("fenlevio.maximized", "false");
		context = TestContext.start();
		manager = context.getBean(DataManager.class);
		patients = context.getBean(PatientService.class);
		manager.getPatientsSelectionPanel();
		// Built but never made visible; events are sent to it and its parts directly.
		frame = Fenlevio.createMainFrame();
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void newExaminationRecordsColourFramesAndOpensMovie() throws Exception {
		Patient patient = newPatient();
		ExaminationData data = record();
		File avi = new File(manager.getSelectedExaminationDataFilePath());
		// The raw movie lies in the base folder, in a folder named by the patient's PESEL.
		assertEquals(new File(context.getBean(SettingsService.class).getBaseDir(), patient.getPesel()), avi.getParentFile());
		Examination examination = patients.getExaminationsForPatient(patient).get(0);
		assertEquals(ExaminationType.LARYNX, examination.getExaminationType());
		assertEquals(data.getId(), examination.getRawExaminationData().getId());
		// Reading the file afresh; its frame count must match what the manager and the frame's
		// reader hold.
		List<AviFrame> frames = new AviReader(avi, null, "test").getFrames();
		assertEquals(frames.size(), manager.getFrames().size());
		assertEquals(frames.size(), this.<AviReader>get(frame, "aviReader").getFrames().size());
		// Pixel (240, 320) of the first frame must be strongly red, from the colour pictures
		// recorded first.
		Color first = new Color(frames.get(0).readImage().getRGB(240, 320));
		assertTrue(first.getRed() > 180 && first.getBlue() < 90);
	}

	@Test
	public void emergencyExaminationRecordsForNewEmergencyPatient() throws Exception {
		call("createAndSelectEmergencyPatient");
		record();
		// The emergency patient's PESEL is DataManager.EMERGENCY, which also names its movie
		// folder.
		assertEquals(DataManager.EMERGENCY, manager.getSelectedPatient().getPesel());
		assertEquals(DataManager.EMERGENCY, new File(manager.getSelectedExaminationDataFilePath()).getParentFile().getName());
		assertFalse(manager.getFrames().isEmpty());
	}

	@Test
	public void cancelledExaminationStoresNothing() throws Exception {
		Patient patient = newPatient();
		call("startExamination", ExaminationType.LARYNX);
		call("cancelExamination");
		// The 2 s pause gives work still running after the cancel time to end before the records
		// are read.
		Thread.sleep(2000);
		assertTrue(patients.getExaminationsForPatient(patient).isEmpty());
		// Cancelling returns the frame to the administration panel.
		assertTrue(this.<java.awt.Component>get(frame, "administrationPanel").isVisible());
	}

	@Test
	public void wheelKeysFramesBarAndCutSliderMoveTheFrame() throws Exception {
		newPatient();
		record();
		MovieCutSlider slider = get(frame, "movieCutSlider");
		int shown = slider.getCurrentFrame();
		// One wheel unit moves one frame on; the two left keys then move two back, to shown - 1.
		frame.dispatchEvent(new MouseWheelEvent(frame, MouseEvent.MOUSE_WHEEL, 0, 0, 5, 5, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
		assertEquals(shown + 1, slider.getCurrentFrame());
		key(KeyEvent.VK_LEFT);
		key(KeyEvent.VK_LEFT);
		assertEquals(shown - 1, slider.getCurrentFrame());
		FramesBar bar = get(frame, "framesDisplayPreview");
		// A press at x 300 on the frames bar and a drag to x 10 must bring the slider back to
		// shown.
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 5, 1, false, MouseEvent.BUTTON1));
		bar.dispatchEvent(new MouseEvent(bar, MouseEvent.MOUSE_DRAGGED, 0, 0, 10, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(shown, slider.getCurrentFrame());
		showFirstFrame();
		assertEquals(0, slider.getCurrentFrame());
	}

	@Test
	public void cutMakesChildMovieOfTheMarkedFrames() throws Exception {
		Patient patient = newPatient();
		record();
		List<AviFrame> source = this.<AviReader>get(frame, "aviReader").getFrames();
		// Start mark, back selection, one frame left, start mark set, two frames right, end mark:
		// the marked range runs from start to start + 2, three frames.
		click("movieStartBtn");
		click("backSelectionBtn");
		key(KeyEvent.VK_LEFT);
		click("movieStartBtn");
		key(KeyEvent.VK_RIGHT);
		key(KeyEvent.VK_RIGHT);
		click("movieEndBtn");
		MovieCutSlider slider = get(frame, "movieCutSlider");
		int start = slider.getCutStartFrame();
		assertEquals(start + 2, slider.getCutEndFrame());
		click("cutMovieRangeWithoutProcessing");
		// The loop ends once the cut button is disabled; the child record is read after that.
		while (this.<AbstractButton>get(frame, "cutMovieRangeWithoutProcessing").isEnabled())
			Thread.sleep(50);
		// The cut is the raw record's first child, read with the frame list stored for it.
		ExaminationData cut = patients.getExaminationsForPatient(patient).get(0).getRawExaminationData().getChilds().get(0);
		List<AviFrame> frames = new AviReader(new File(Fenlevio.getMainDirectory() + cut.getPath()),
				patients.getFramesForExaminationData(cut.getId()), "test").getFrames();
		assertEquals(3, frames.size());
		// Frames are compared as raw JPEG bytes, so the cut must copy them unchanged.
		for (int i = 0; i < 3; i++)
			assertArrayEquals(source.get(start + i).getImageData(), frames.get(i).getImageData());
	}

	@Test
	public void savePhotoMakesChildJpgOfTheCurrentFrame() throws Exception {
		Patient patient = newPatient();
		record();
		int current = this.<MovieCutSlider>get(frame, "movieCutSlider").getCurrentFrame();
		click("saveSelectedImage");
		ExaminationData photo = patients.getExaminationsForPatient(patient).get(0).getRawExaminationData().getChilds().get(0);
		assertTrue(photo.getPath().endsWith(".jpg"));
		// The photo file must hold exactly the current frame's stored JPEG bytes.
		assertArrayEquals(this.<AviReader>get(frame, "aviReader").getFrames().get(current).getImageData(),
				Files.readAllBytes(new File(Fenlevio.getMainDirectory() + photo.getPath()).toPath()));
		// A photo that cannot be written makes no record.
		File folder = new File(manager.getSelectedExaminationDataFilePath()).getParentFile();
		// Renaming the examination folder away leaves the next photo no folder to be written into.
		assertTrue(folder.renameTo(new File(folder.getPath() + "-gone")));
		call("saveSelectedImage");
		assertEquals(1, patients.getExaminationsForPatient(patient).get(0).getRawExaminationData().getChilds().size());
	}

	@Test(timeout = 30000)
	public void framesBarShowsVisibleFramesLargerThanItsBuffer() throws Exception {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
		// A valid 8 by 8 JPEG padded with zeros to 1,000,000 bytes, stored 20 times, makes a movie
		// of very large frames.
		byte[] data = Arrays.copyOf(jpeg.toByteArray(), 1000000);
		File avi = new File(Files.createTempDirectory("big").toFile(), "big.avi");
		AviGenerator generator = new AviGenerator(avi, 8, 8, 20, -1);
		for (int i = 0; i < 20; i++)
			generator.addJpgImageData(data, data.length);
		generator.finishAVI();
		// previewSideSize is static, so its value is saved here and put back in finally.
		Field side = FramesBar.class.getDeclaredField("previewSideSize");
		side.setAccessible(true);
		Object shared = side.get(null);
		JFrame window = new JFrame();
		try {
			// 1000 px at 70 px a frame makes 6 a side, so 14 frames of 1 MB are read at once.
			FramesBar bar = new FramesBar(null);
			bar.setPreferredSize(new Dimension(1000, 110));
			window.add(bar);
			window.pack();
			bar.fileChoosen(new AviReader(avi, null, "test"), 10);
			LinkedList<FrameDisplay> shown = get(bar, "previewFrames");
			// Frame 10 with six a side gives frames 4 to 16, thirteen previews; the last must have
			// its image loaded.
			assertEquals(13, shown.size());
			assertNotNull(shown.getLast().getImage());
		} finally {
			window.dispose();
			side.set(null, shared);
		}
	}

	@Test
	public void framesPreviewAdjustedBeforeAFileAndNarrowerThanAFrameKeepsItsCentre() throws Exception {
		ImageEditor editor = new ImageEditor();
		MovieFramesPreview preview = new MovieFramesPreview(editor);
		editor.addAdjustmentListener(preview);
		// Brightness is adjusted before any file is loaded, then the preview is laid out only 30
		// px wide.
		editor.adjustBrightnessLevel(60);
		preview.setSize(30, 110);
		preview.doLayout();
		((java.awt.Container) preview.getComponent(0)).doLayout();
		assertNotNull(preview.getCenterFrame());
	}

	@Test
	public void clipSelectionDraggedUpLeftIsPositiveAndAClickDropsIt() throws Exception {
		CameraDisplayPanel panel = new CameraDisplayPanel(new ImageEditor());
		panel.setSize(400, 300);
		List<ProportionalRectangle> clips = new ArrayList<ProportionalRectangle>();
		panel.setClipListener(clips::add);
		// A scroll drag, then with selection on a click without a drag.
		mouse(panel, MouseEvent.MOUSE_PRESSED, 300, 200);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, 300, 100);
		mouse(panel, MouseEvent.MOUSE_RELEASED, 300, 100);
		panel.setClipping(true);
		mouse(panel, MouseEvent.MOUSE_PRESSED, 200, 150);
		mouse(panel, MouseEvent.MOUSE_RELEASED, 200, 150);
		// Neither the plain drag nor the click without a drag may report a clip.
		assertTrue(clips.isEmpty());
		// A selection dragged up and to the left.
		mouse(panel, MouseEvent.MOUSE_PRESSED, 300, 200);
		mouse(panel, MouseEvent.MOUSE_DRAGGED, 100, 50);
		mouse(panel, MouseEvent.MOUSE_RELEASED, 100, 50);
		ProportionalRectangle clip = clips.get(0);
		// The drag ran from (300, 200) to (100, 50), yet the proportional rectangle must start at
		// non-negative values and have positive width and height; the message shows it on failure.
		assertTrue(clip.toString(), clip.fx >= 0 && clip.fy >= 0 && clip.fw > 0 && clip.fh > 0);
	}

	private static void mouse(java.awt.Component c, int id, int x, int y) {
		// One left-button event with click count 1 at (x, y), sent straight to the component.
		c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void adjustmentsChangeTheFrameAndAreStoredWithTheRecord() throws Exception {
		Patient patient = newPatient();
		record();
		showFirstFrame();
		// Brightness, contrast and saturation set to 60 must each change the edit preview's pixel;
		// the speed slider is set to 10 and checked through the reader's frame rate.
		for (String slider : new String[] { "brightnessSlider", "contrastSlider", "saturationSlider", "previewSpeedSlider" }) {
			int shown = shownPixel("editPreviewPanel");
			this.<JSlider>get(frame, slider).setValue(slider.startsWith("preview") ? 10 : 60);
			if (!slider.startsWith("preview"))
				assertNotEquals(slider, shown, shownPixel("editPreviewPanel"));
		}
		assertEquals(10, this.<AviReader>get(frame, "aviReader").getFramesPerSec());
		// With strobe filtering on, the contrast tool is chosen and reset; the reset must change
		// the shown pixel and leave contrast 0 in the stored record.
		click("stroboFilter");
		click("btnContrast");
		int shown = shownPixel("editPreviewPanel");
		click("resetSelectedFunctionButton");
		assertNotEquals(shown, shownPixel("editPreviewPanel"));
		click("returnToMainViewButton");
		// The stored record is read after returning to the main view.
		ExaminationData stored = patients.getExaminationsForPatient(patient).get(0).getRawExaminationData();
		assertEquals(60, stored.getImageDataProcessing().getBrightness());
		assertEquals(0, stored.getImageDataProcessing().getContrast());
		assertTrue(stored.getImageDataProcessing().isStroboFiltering());
		assertEquals(10, (int) stored.getImageDataProcessing().getFramesPerSec());
		// Reopening the examination loads the stored settings back into the sliders.
		call("openSelectedExamination");
		assertEquals(60, this.<JSlider>get(frame, "saturationSlider").getValue());
		assertEquals(10, this.<JSlider>get(frame, "previewSpeedSlider").getValue());
	}

	@Test
	public void previewShowsSelectedMovieAndPlaysAndPauses() throws Exception {
		newPatient();
		record();
		click("returnToMainViewButton");
		Object preview = get(frame, "examinationPreviewPanel");
		AviReader reader = get(preview, "aviReader");
		assertEquals(new File(manager.getSelectedExaminationDataFilePath()), reader.getAviFile());
		java.awt.Component sign = get(preview, "playPauseSignPanel");
		// A release on the play/pause sign starts playback; after 500 ms more than two frames must
		// have passed.
		sign.dispatchEvent(new MouseEvent(sign, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		Thread.sleep(500);
		int played = reader.currentFrameNum();
		assertTrue(played > 2);
		// A second release pauses; 100 ms later the frame number must then hold for 500 ms.
		sign.dispatchEvent(new MouseEvent(sign, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		Thread.sleep(100);
		played = reader.currentFrameNum();
		Thread.sleep(500);
		assertEquals(played, reader.currentFrameNum());
	}

	@Test
	public void previewSignShowsPlayThenPauseAndAnUnreadableMovieFailsToOpen() throws Exception {
		PlayableMoviePanel preview = new PlayableMoviePanel();
		try {
			// An empty temporary folder is given as the movie, and openFile must throw
			// IOException.
			preview.openFile(Files.createTempDirectory("movie").toString(), null, "preview");
			fail("an unreadable movie opened");
		} catch (IOException expected) {
		}
		java.awt.Component sign = get(preview, "playPauseSignPanel");
		// signPixels lists the 100 by 100 picture row by row, index y * 100 + x: 4419 is (19, 44),
		// 4444 is (44, 44) and 4434 is (34, 44).
		int[] play = signPixels(sign);
		sign.dispatchEvent(new MouseEvent(sign, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		int[] pause = signPixels(sign);
		// Along y 44: the bare disc at x 19, the triangle or the gap between the bars at x 44, a bar at x 34.
		assertNotEquals(play[4419], play[4444]);
		assertEquals(play[4419], pause[4444]);
		assertNotEquals(pause[4419], pause[4434]);
	}

	private static int[] signPixels(java.awt.Component sign) {
		BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
		sign.paint(image.getGraphics());
		return image.getRGB(0, 0, 100, 100, null, 0, 100);
	}

	@Test
	public void framesBeforeTheTypeIsSetAreShownMedianFiltered() throws Exception {
		CameraFrameProvider provider = new CameraFrameProvider();
		set(provider, "eventAggregator", new EventAggregator());
		CameraFrameProviderTrimming trimming = new CameraFrameProviderTrimming();
		set(trimming, "eventAggregator", new EventAggregator());
		final BufferedImage[] shown = new BufferedImage[2];
		provider.addImageListner((image, frameNum, frames) -> shown[0] = image);
		trimming.addImageListner((image, frameNum, frames) -> shown[1] = image);
		byte[] data = colourFrame();
		// One white pixel at row 24, column 30 of the 64-wide RGB frame, whose first byte is at
		// (24 * 64 + 30) * 3.
		Arrays.fill(data, (24 * 64 + 30) * 3, (24 * 64 + 31) * 3, (byte) 255);
		// medianFilter is static and is reset in finally so other tests run unfiltered.
		Fenlevio.medianFilter = 2;
		try {
			for (int i = 0; i < 21; i++) {
				provider.processFrame(data, 64, 48);
				trimming.processFrame(data, 64, 48);
			}
		} finally {
			Fenlevio.medianFilter = 0;
		}
		// Each output must show the frame colour (200, 100, 60) at the point checked.
		assertEquals(new Color(200, 100, 60).getRGB(), shown[0].getRGB(24, 33));
		assertEquals(new Color(200, 100, 60).getRGB(), shown[1].getRGB(24, 38));
	}

	@Test
	public void cancellingWhileTheTrimmedLiveImageIsShownCompletesNoExamination() throws Exception {
		CameraFrameProviderTrimming provider = new CameraFrameProviderTrimming();
		EventAggregator events = new EventAggregator();
		set(provider, "eventAggregator", events);
		set(provider, "cameraService", new CameraService());
		Method register = CameraFrameProviderTrimming.class.getDeclaredMethod("initialize");
		register.setAccessible(true);
		// The private initialize is invoked by reflection before any frame is fed.
		register.invoke(provider);
		final List<Event> completed = new CopyOnWriteArrayList<Event>();
		events.addEventListener(Event.EXAMINATION_COMPLETED, (event, parameter) -> completed.add(event));
		for (int i = 0; i < 21; i++)
			provider.processFrame(colourFrame(), 64, 48);
		// After the cancel, lastCheck is zeroed and the watchdog is run directly on this thread;
		// no EXAMINATION_COMPLETED may follow.
		events.triggerEvent(Event.EXAMINATION_CANCELLED, null);
		Runnable watchdog = get(provider, "watchdog");
		set(watchdog, "lastCheck", 0L);
		watchdog.run();
		assertTrue(completed.isEmpty());
	}

	private static byte[] colourFrame() {
		// 64 by 48 pixels of three bytes each, every pixel 200, 100, 60.
		byte[] data = new byte[64 * 48 * 3];
		for (int i = 0; i < data.length; i += 3) {
			data[i] = (byte) 200;
			data[i + 1] = 100;
			data[i + 2] = 60;
		}
		return data;
	}

	private static Patient newPatient() {
		Patient patient = new Patient();
		patient.setName("Jan");
		patient.setSurname("Nowak");
		patient.setPesel("8001011230" + nextPesel++);
		manager.addPatient(patient);
		return patient;
	}

	/**
	 * Starts an examination as the type dialog does and waits until MainFrame has opened the
	 * recorded movie.
	 */
	private ExaminationData record() throws Exception {
		final CountDownLatch completed = new CountDownLatch(1);
		EventListener listener = new EventListener() {
			@Override
			public void onEventOccurred(Event event, Object parameter) {
				completed.countDown();
			}
		};
		// The listener is removed after the wait so each later recording counts only its own
		// completion.
		context.getBean(EventAggregator.class).addEventListener(Event.EXAMINATION_COMPLETED, listener);
		call("startExamination", ExaminationType.LARYNX);
		assertTrue(completed.await(30, TimeUnit.SECONDS));
		context.getBean(EventAggregator.class).removeEventListener(listener);
		return manager.getSelectedExaminationData();
	}

	private void showFirstFrame() throws Exception {
		MovieCutSlider slider = get(frame, "movieCutSlider");
		// A left release at x 5 on the cut slider; the tests expect frame 0 afterwards.
		slider.dispatchEvent(new MouseEvent(slider, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
	}

	private int shownPixel(String panel) throws Exception {
		// Pixel (240, 320) of the named panel's currentImage field.
		return this.<BufferedImage>get(get(frame, panel), "currentImage").getRGB(240, 320);
	}

	private void key(int code) throws Exception {
		// Key presses go straight to the frame's KeyEventPostProcessor, so no focus is needed.
		this.<java.awt.KeyEventPostProcessor>get(frame, "keyEventPostProcessor")
				.postProcessKeyEvent(new KeyEvent(frame, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
	}

	private void click(String button) throws Exception {
		// doClick runs on the calling thread, not on the event thread.
		this.<AbstractButton>get(frame, button).doClick();
	}

	private static void call(String name, Object... args) throws Exception {
		// Every declared method with the name and argument count is invoked, so overloads with
		// equal counts would each run.
		for (Method method : MainFrame.class.getDeclaredMethods())
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				method.invoke(frame, args);
			}
	}

	private static void set(Object owner, String name, Object value) throws Exception {
		// getDeclaredField looks only in the owner's own class, unlike get below.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	@SuppressWarnings("unchecked")
	private <T> T get(Object owner, String name) throws Exception {
		// Searches the owner's class, then each superclass, so fields declared in a parent are
		// found; the first with the name wins.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return (T) field.get(owner);
				}
	}
}
