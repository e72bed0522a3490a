/*
 * Checks, by reading painted pixels and sending synthetic presses, that the scaling panels draw a
 * 1170x700 layout shrunk to their size, that presses reach components where they are drawn, and
 * that the print panel prints the patient inside the page margins. Its static helpers are shared
 * with LearningPanelsTest. Swing work goes through invokeAndWait, so each step has finished before
 * the next assertion.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static resources.ScallablePanelTest.button;
import static resources.ScallablePanelTest.press;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import fenlevio.domain.Patient;
import resources.FenlevioColors;

public class ScaledPanelsTest {

	/** A panel of the 1170x700 layout, all red. */
	public static JPanel redLayout() {
		JPanel layout = new JPanel();
		layout.setBackground(Color.RED);
		// These bounds stay as set only because every panel this layout is added to uses a null
		// layout.
		layout.setBounds(0, 0, 1170, 700);
		return layout;
	}

	public static BufferedImage paint(JPanel panel) throws Exception {
		// BufferedImage rejects a zero width or height, so the panel must be sized before this
		// call.
		BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> panel.paint(image.getGraphics()));
		return image;
	}

	@Test
	public void copyPanelDrawsItsWholeLayoutScaledToItsSize() throws Exception {
		CopyOfScallablePanel panel = new CopyOfScallablePanel();
		panel.setLayout(null);
		panel.add(redLayout());
		SwingUtilities.invokeAndWait(() -> panel.setSize(585, 350));
		// 1170x700 halves exactly to 585x350, so a pixel 5 from the bottom-right corner is red
		// only if the whole layout is scaled in rather than clipped.
		assertEquals(Color.RED.getRGB(), paint(panel).getRGB(580, 345));
	}

	@Test
	public void panelSizedWhenMadeDrawsItsLayoutScaled() throws Exception {
		ScallablePanel[] panel = new ScallablePanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new ScallablePanel();
			panel[0].setLayout(null);
			panel[0].add(redLayout());
			panel[0].setSize(585, 400);
		});
		// An empty task returns only after the events queued by the block above have been handled,
		// so painting sees the final size.
		SwingUtilities.invokeAndWait(() -> { });
		// scaled by 0.5 and centred: 25 rows of margin above and below
		BufferedImage image = paint(panel[0]);
		assertEquals(Color.RED.getRGB(), image.getRGB(580, 370));
		assertEquals(FenlevioColors.backgroundColor.getRGB(), image.getRGB(580, 390));
	}

	@Test
	public void clicksBesideThePanelAndInOtherFramesKeepTheirPlace() throws Exception {
		List<String> pressed = new ArrayList<>();
		JFrame frame = new JFrame();
		JFrame other = new JFrame();
		JButton[] buttons = new JButton[3];
		SwingUtilities.invokeAndWait(() -> {
			ScallablePanel panel = new ScallablePanel();
			panel.setLayout(null);
			panel.add(buttons[0] = button("panel", pressed));
			buttons[0].setBounds(100, 100, 200, 100);
			frame.add(panel, BorderLayout.CENTER);
			frame.add(buttons[1] = button("east", pressed), BorderLayout.EAST);
			buttons[1].setPreferredSize(new Dimension(100, 350));
			frame.getContentPane().setPreferredSize(new Dimension(1170, 350));
			frame.pack();
			frame.setVisible(true);
			other.add(buttons[2] = button("other", pressed));
			other.setBounds(600, 500, 300, 200);
			other.setVisible(true);
		});
		try {
			SwingUtilities.invokeAndWait(() -> { });
			// the panel is 1070x350, so scaled by 0.5 and 242 from the left: its button is drawn
			// from 292,50 to 392,100
			press(frame, SwingUtilities.convertPoint(buttons[0].getParent(), 342, 75, frame));
			// Presses beside the panel and in a second frame must still reach the component under
			// them.
			press(frame, SwingUtilities.convertPoint(buttons[1], 10, 10, frame));
			press(other, SwingUtilities.convertPoint(buttons[2], 10, 10, other));
			assertEquals("[panel, east, other]", pressed.toString());
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				other.dispose();
			});
		}
	}

	@Test
	public void printPanelPrintsThePatientInsideTheMargins() throws Exception {
		PrintPanel panel = new PrintPanel(null, "opis", "zalecenia", patient());
		assertTrue(labels(panel).toString(), labels(panel).containsAll(PATIENT_LABELS));
		BufferedImage page = printWithMargins(panel);
		// 30,30 lies in the 36-point margin and must stay white; 40,40 lies inside the imageable
		// area.
		assertEquals(Color.WHITE.getRGB(), page.getRGB(30, 30));
		assertEquals(panel.getBackground().getRGB(), page.getRGB(40, 40));
	}

	/**
	 * These must match the labels built from the values set in patient() exactly.
	 */
	public static final List<String> PATIENT_LABELS = Arrays.asList("Imi\u0119: Anna", "Nazwisko: Nowak", "Pesel: 80010112345");

	public static Patient patient() {
		Patient patient = new Patient();
		patient.setName("Anna");
		patient.setSurname("Nowak");
		patient.setPesel("80010112345");
		return patient;
	}

	/** A white letter page printed with margins of 36. */
	public static BufferedImage printWithMargins(Printable printable) throws Exception {
		// Filling the page white first makes every pixel the print leaves untouched read white.
		BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		PageFormat format = new PageFormat();
		Paper paper = new Paper();
		// Only the imageable area is set, leaving 36 on every side of the default letter page:
		// 36+540+36=612 and 36+720+36=792.
		paper.setImageableArea(36, 36, 540, 720);
		format.setPaper(paper);
		printable.print(g, format, 0);
		return page;
	}

	public static List<String> labels(java.awt.Container c) {
		List<String> texts = new ArrayList<>();
		// Depth-first; JLabel is itself a Container, so children of labels are searched too.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JLabel)
				texts.add(((JLabel) child).getText());
			if (child instanceof java.awt.Container)
				texts.addAll(labels((java.awt.Container) child));
		}
		return texts;
	}
}
