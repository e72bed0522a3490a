/*
 * Repeats the copy panel's scaling check and the print check from ScaledPanelsTest through its
 * shared helpers. It adds two checks on CopyOfScallablePanel: that it hands out a Graphics once
 * its frame is packed but before anything is painted, and that presses in two side-by-side copies
 * each reach the button drawn under them, while a button outside both still gets its own press.
 */
package test.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static resources.ScallablePanelTest.button;
import static resources.ScallablePanelTest.press;
import static test.ScaledPanelsTest.PATIENT_LABELS;
import static test.ScaledPanelsTest.labels;
import static test.ScaledPanelsTest.paint;
import static test.ScaledPanelsTest.patient;
import static test.ScaledPanelsTest.printWithMargins;
import static test.ScaledPanelsTest.redLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class LearningPanelsTest {

	@Test
	public void copyPanelDrawsItsWholeLayoutScaledToItsSize() throws Exception {
		CopyOfScallablePanel panel = new CopyOfScallablePanel();
		panel.setLayout(null);
		panel.add(redLayout());
		SwingUtilities.invokeAndWait(() -> panel.setSize(585, 350));
		assertEquals(Color.RED.getRGB(), paint(panel).getRGB(580, 345));
	}

	@Test
	public void copyPanelGivesGraphicsBeforeItsFirstPaint() throws Exception {
		JFrame frame = new JFrame();
		CopyOfScallablePanel panel = new CopyOfScallablePanel();
		frame.add(panel);
		// pack makes the frame displayable without showing it, so no paint has happened when
		// getGraphics is called.
		frame.pack();
		try {
			assertNotNull(panel.getGraphics());
		} finally {
			frame.dispose();
		}
	}

	@Test
	public void copyPanelClicksReachWhatIsDrawnUnderThemInEveryPanel() throws Exception {
		List<String> pressed = new ArrayList<>();
		JFrame frame = new JFrame();
		JButton[] buttons = new JButton[3];
		SwingUtilities.invokeAndWait(() -> {
			JPanel panels = new JPanel(new GridLayout(1, 2));
			for (int i = 0; i < 2; i++) {
				CopyOfScallablePanel panel = new CopyOfScallablePanel();
				panel.setLayout(null);
				panel.add(buttons[i] = button("panel" + i, pressed));
				buttons[i].setBounds(100, 100, 200, 100);
				panels.add(panel);
			}
			frame.add(panels, BorderLayout.CENTER);
			frame.add(buttons[2] = button("south", pressed), BorderLayout.SOUTH);
			// The 50-high south button leaves 1170x350 to the grid, which splits it into two
			// 585x350 panels, each exactly half the 1170x700 layout, so there is no margin.
			buttons[2].setPreferredSize(new Dimension(1170, 50));
			frame.getContentPane().setPreferredSize(new Dimension(1170, 400));
			frame.pack();
			frame.setVisible(true);
		});
		try {
			SwingUtilities.invokeAndWait(() -> { });
			// each panel is 585x350, so scaled by 0.5: its button is drawn from 50,50 to 150,100
			press(frame, SwingUtilities.convertPoint(buttons[0].getParent(), 100, 75, frame));
			press(frame, SwingUtilities.convertPoint(buttons[1].getParent(), 100, 75, frame));
			press(frame, SwingUtilities.convertPoint(buttons[2], 10, 10, frame));
			assertEquals("[panel0, panel1, south]", pressed.toString());
		} finally {
			// The frame is disposed on the dispatch thread, and in a finally block so it goes away
			// even when an assertion fails.
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	@Test
	public void printPanelPrintsThePatientInsideTheMargins() throws Exception {
		PrintPanel panel = new PrintPanel(null, "opis", "zalecenia", patient());
		assertTrue(labels(panel).toString(), labels(panel).containsAll(PATIENT_LABELS));
		BufferedImage page = printWithMargins(panel);
		assertEquals(Color.WHITE.getRGB(), page.getRGB(30, 30));
		assertEquals(panel.getBackground().getRGB(), page.getRGB(40, 40));
	}
}
