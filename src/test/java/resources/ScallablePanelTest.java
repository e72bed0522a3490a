/*
 * Expects ScallablePanel to draw its null-layout children scaled to its own size and to send mouse
 * presses to the child drawn under the pointer. The first test resizes a panel with a red child at
 * 600,400 and paints it into an image translated by 100,50. The second test sets up three groups
 * of buttons. Two sit in scaled panels side by side, one is a plain button below them, and one is
 * in a second frame. It posts presses at the drawn positions and records which buttons receive
 * them.
 */
package resources;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ScallablePanelTest {

	private final List<String> pressed = new ArrayList<>();

	@Test
	public void layoutIsDrawnWholeAndScaledAtThePanelsPlace() throws Exception {
		ScallablePanel panel = new ScallablePanel();
		panel.setLayout(null);
		JPanel child = new JPanel();
		child.setBackground(Color.RED);
		child.setBounds(600, 400, 100, 100);
		panel.add(child);
		// first painted small, then enlarged to the layout's own size
		SwingUtilities.invokeAndWait(() -> panel.setSize(585, 350));
		SwingUtilities.invokeAndWait(() -> panel.paint(new BufferedImage(585, 350, BufferedImage.TYPE_INT_RGB).getGraphics()));
		// At 1170x700 the scale is 1, so the child covers 600-700 by 400-500, and panel point
		// 650,450 falls inside it.
		SwingUtilities.invokeAndWait(() -> panel.setSize(1170, 700));
		BufferedImage window = new BufferedImage(1300, 800, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			java.awt.Graphics g = window.getGraphics();
			// The translate places the panel at 100,50, so its pixels are read with that offset;
			// 50,20 lies outside it and stays black.
			g.translate(100, 50);
			panel.paint(g);
		});
		assertEquals(Color.RED.getRGB(), window.getRGB(100 + 650, 50 + 450));
		assertEquals(Color.BLACK.getRGB(), window.getRGB(50, 20));
	}

	@Test
	public void clicksReachWhatIsDrawnUnderThemInEveryPanelAndFrame() throws Exception {
		JFrame frame = new JFrame();
		JFrame other = new JFrame();
		JButton[] buttons = new JButton[4];
		SwingUtilities.invokeAndWait(() -> {
			// Two panels in a 1 by 2 grid share the 1170-wide frame, about 585 each.
			JPanel panels = new JPanel(new GridLayout(1, 2));
			for (int i = 0; i < 2; i++) {
				ScallablePanel panel = new ScallablePanel();
				panel.setLayout(null);
				buttons[i] = button("panel" + i, pressed);
				buttons[i].setBounds(100, 100, 200, 100);
				panel.add(buttons[i]);
				panels.add(panel);
			}
			frame.add(panels, BorderLayout.CENTER);
			frame.add(buttons[2] = button("south", pressed), BorderLayout.SOUTH);
			frame.setBounds(0, 0, 1170, 400);
			frame.setVisible(true);
			other.add(buttons[3] = button("other", pressed));
			other.setBounds(600, 500, 300, 200);
			other.setVisible(true);
		});
		try {
			// Waits for the frames' pending layout and show events before any press is posted.
			SwingUtilities.invokeAndWait(() -> { });
			// each panel is 585 wide, so scaled by 0.5: its button is drawn from 50,50 to 150,100
			press(frame, SwingUtilities.convertPoint(buttons[0].getParent(), 100, 75, frame));
			press(frame, SwingUtilities.convertPoint(buttons[1].getParent(), 100, 75, frame));
			// Points are converted to window coordinates because each event is posted to the
			// window, as real mouse input is.
			press(frame, SwingUtilities.convertPoint(buttons[2], 10, 5, frame));
			press(other, SwingUtilities.convertPoint(buttons[3], 10, 10, other));
			// The recorded order shows each press was handled before the next, since press waits
			// on the event queue.
			assertEquals("[panel0, panel1, south, other]", pressed.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				other.dispose();
			});
		}
	}

	/** A button that adds its name to pressed when pressed. */
	public static JButton button(String name, List<String> pressed) {
		JButton button = new JButton(name);
		button.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Recording happens on mousePressed, so a press counts without a release or click.
				pressed.add(name);
			}
		});
		return button;
	}

	/** Presses and releases the first button at p of a window, as the window's own mouse events. */
	public static void press(Component window, Point p) throws Exception {
		// Posted to the system event queue rather than dispatched directly, so the window's own
		// dispatch finds the component under p.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(window, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(window, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		// The empty invokeAndWait returns only after both events posted ahead of it have been
		// dispatched.
		SwingUtilities.invokeAndWait(() -> { });
	}
}
