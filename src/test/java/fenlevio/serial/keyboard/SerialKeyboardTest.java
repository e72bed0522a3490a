/*
 * Drives the program over a pseudo-terminal pair as the serial keyboard would: bytes written to
 * KEYS reach the program's COM1, and the program's requests are read back from KEYS. One MainFrame
 * and context serve the whole class; tests press buttons found by field name through reflection,
 * send key reports made of 'B' and a state byte, and poll until the frame reacts. One test drives
 * ButtonFinder and ComponentHighlighter on components it builds itself.
 */
package fenlevio.serial.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import resources.FenlevioDecorations;

import fenlevio.Fenlevio;
import fenlevio.TestContext;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.patient.DataManager;
import fenlevio.ui.ButtonFinder;
import fenlevio.ui.ComponentHighlighter;
import fenlevio.ui.MainFrame;
import fenlevio.ui.MovieCutSlider;
import fenlevio.ui.SearchPatientDialog;

/**
 * The serial keyboard jobs, with the program started as with -Dfenlevio.serial=true: a socat
 * pseudo-terminal pair is linked as COM1, which ComConnector opens, and KEYS, the keyboard's end.
 * The tests run in name order on one frame: the encoder test leaves the edit view, and without a
 * window manager the dialog the key test closes stays the keys' window.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialKeyboardTest {
	/**
	 * State bytes sent after 'B'; the tests follow RIGHT and ENTER presses with RELEASED, while
	 * encoder turns are sent back to back.
	 */
	private static final int RELEASED = 0xF8, RIGHT = 0xD8, ENTER = 0xF0, TURN = 0xFC, TURN_BACK = 0xFA;
	private static Process socat;
	private static ClassPathXmlApplicationContext context;
	private static MainFrame frame;
	/**
	 * Both streams open the KEYS end: writes reach the program on COM1, reads give what it sent.
	 */
	private static FileOutputStream keys;
	private static FileInputStream requests;

	@BeforeClass
	public static void start() throws Exception {
		// Links left from an earlier run are removed so the wait below sees only socat's new ones.
		new File("COM1").delete();
		new File("KEYS").delete();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=COM1", "pty,raw,echo=0,link=KEYS").start();
		// socat makes the links after it starts; the program must not open COM1 before it exists.
		while (!new File("COM1").exists() || !new File("KEYS").exists()) {
			Thread.sleep(50);
		}
		TestContext.cameraFolder();
		Fenlevio.maximized = false;
		Fenlevio.serial = true;
		context = TestContext.start();
		context.getBean(DataManager.class).getPatientsSelectionPanel();
		// The frame is built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame = Fenlevio.createMainFrame();
			frame.setVisible(true);
		});
		keys = new FileOutputStream("KEYS");
		requests = new FileInputStream("KEYS");
	}

	@AfterClass
	public static void stop() {
		// The flag is static, so it is reset for later test classes in the same JVM.
		Fenlevio.serial = false;
		frame.dispose();
		context.close();
		socat.destroy();
	}

	@Test
	public void arrowsLeaveCheckBoxesAloneAndStopAtTheLastTreeRow() throws Exception {
		JButton button = new JButton("button");
		JCheckBox box = new JCheckBox("box");
		JFrame window = new JFrame();
		window.setLayout(null);
		button.setBounds(0, 0, 80, 20);
		box.setBounds(0, 40, 80, 20);
		window.add(button);
		window.add(box);
		// Moving down goes from the button to the check box below it; the box must only be
		// highlighted, not toggled.
		ButtonFinder.highlightDown(Arrays.<AbstractButton>asList(button, box));
		assertFalse(box.isSelected());
		window.dispose();

		// A tree whose rows the arrows move through, Enter having given it the selected border.
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		root.add(new DefaultMutableTreeNode("first"));
		root.add(new DefaultMutableTreeNode("last"));
		JTree tree = new JTree(root);
		tree.setRootVisible(false);
		// With the root hidden, row 1 is the last row; moving down from it must keep row 1
		// selected.
		tree.setSelectionRow(1);
		tree.setBorder(FenlevioDecorations.FOCUS_BORDER_SELECTED);
		ComponentHighlighter.highlightDown(Arrays.<JComponent>asList(tree));
		assertEquals(1, tree.getMinSelectionRow());
	}

	@Test(timeout = 30000)
	public void changeChannelSendsCAndRepliesReachChannelAndBattery() throws Exception {
		final AbstractButton channel = click("btnChangeChannel");
		assertEquals('C', request());
		// The replies: 'C' with channel 3, then 'V' with battery byte 200, which the status panel
		// must show as 64%.
		keys.write(new byte[] { 'C', 3, 'V', (byte) 200 });
		waitUntil(() -> channel.getText().endsWith(":3"));
		assertEquals("Bateria: 64%", get(get(frame, "connectionStatus"), "batteryLevelText"));
	}

	@Test
	public void encoderMovesCutMarksAndAdjustmentSliders() throws Exception {
		Patient patient = new Patient();
		patient.setName("Jan");
		patient.setSurname("Nowak");
		patient.setPesel("80010112345");
		context.getBean(DataManager.class).addPatient(patient);
		final CountDownLatch completed = new CountDownLatch(1);
		context.getBean(EventAggregator.class).addEventListener(Event.EXAMINATION_COMPLETED, (event, parameter) -> completed.countDown());
		Method startExamination = MainFrame.class.getDeclaredMethod("startExamination", ExaminationType.class);
		startExamination.setAccessible(true);
		// The private startExamination is invoked by reflection; the wait of up to 30 s ends at
		// EXAMINATION_COMPLETED, when the edit view is open.
		startExamination.invoke(frame, ExaminationType.LARYNX);
		assertTrue(completed.await(30, TimeUnit.SECONDS));

		// The start mark is highlighted: two turns back, Enter marks it, and the end mark two on.
		final MovieCutSlider slider = get(frame, "movieCutSlider");
		// The marks are compared against the frame shown before any turn.
		final int shown = slider.getCurrentFrame();
		key(TURN_BACK, TURN_BACK, ENTER, RELEASED);
		waitUntil(() -> slider.getCutStartFrame() == shown - 2);
		key(TURN, TURN, ENTER, RELEASED);
		waitUntil(() -> slider.getCutEndFrame() == shown);

		// In the adjustment tools the first button, saturation, takes the turns.
		click("btnImageSettings");
		final JSlider saturation = get(frame, "saturationSlider");
		final int value = saturation.getValue();
		key(TURN_BACK);
		waitUntil(() -> saturation.getValue() == value - 1);
	}

	@Test
	public void keysMoveHighlightAndEnterPressesItAlsoInDialog() throws Exception {
		click("returnToMainViewButton");
		// From "new patient" to "search patient", whose dialog opens.
		key(RIGHT, RELEASED, ENTER, RELEASED);
		// A one-element array lets the lambda hand out the active SearchPatientDialog it finds.
		final SearchPatientDialog[] dialog = new SearchPatientDialog[1];
		waitUntil(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof SearchPatientDialog && window.isActive()) {
					dialog[0] = (SearchPatientDialog) window;
				}
			}
			return dialog[0] != null;
		});
		// In the dialog, from "search" to "cancel".
		key(RIGHT, RELEASED, ENTER, RELEASED);
		waitUntil(() -> !dialog[0].isShowing());
		// Cancel closes the dialog without accepting the search.
		assertFalse(dialog[0].isSearchAccepted());
	}

	@Test(timeout = 30000)
	public void secondConnectKeepsThePortAndSwitchesTheReceiver() throws Exception {
		final byte[] channel = new byte[1];
		// A second connection with its own receiver; the channel reply must now reach this
		// receiver.
		ComCommandExecutor executor = ComConnector.connectToComPort(new ComEventReceiver() {
			public void keyEventOccured(ComKey key, boolean pressed) {
			}

			public void channelEventOccured(byte number) {
				channel[0] = number;
			}

			public void batteryLevelStatusEvent(byte level) {
			}
		});
		executor.changeChannel();
		assertEquals('C', request());
		// The channel reply, 'C' with channel 5.
		keys.write(new byte[] { 'C', 5 });
		waitUntil(() -> channel[0] == 5);
	}

	/**
	 * Sends a key report per state, as the keyboard does, far enough apart to be read one by one.
	 */
	private static void key(int... states) throws Exception {
		for (int state : states) {
			// Each report is two bytes, 'B' and the state; the 150 ms gap lets the program read
			// them one at a time.
			keys.write(new byte[] { 'B', (byte) state });
			Thread.sleep(150);
		}
	}

	/**
	 * The next request the program sent, past the battery requests ('V') it sends every second.
	 */
	private static int request() throws Exception {
		int request;
		do {
			// read blocks until a byte comes, so the callers' test timeouts bound this wait.
			request = requests.read();
		} while (request == 'V');
		return request;
	}

	private static AbstractButton click(String name) throws Exception {
		final AbstractButton button = get(frame, name);
		SwingUtilities.invokeAndWait(() -> button.doClick());
		return button;
	}

	private static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Rechecks every 50 ms and fails the assertion once 10 s have passed.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) throws Exception {
		// Looks through the owner's class and then each superclass, so private fields declared in
		// a parent are found; the first field with the name wins.
		for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return (T) field.get(owner);
				}
			}
		}
	}
}
