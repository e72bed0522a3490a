/*
 * Builds a save-changes dialog with a short message and three options on the event thread, then
 * checks that every content-pane component lies inside the pane and is at least its preferred
 * width.
 */
package fenlevio.ui.dialog;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SaveChangesDialogTemplateTest {

	@Test
	public void shortMessageLeavesRoomForTheWholeMessageAndTheThreeButtons() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			SaveChangesDialogTemplate dialog = new SaveChangesDialogTemplate(null, "", "Zapisa\u0107?", 0, 0, null,
					new Object[] { "Tak", "Nie", "Anuluj" }, null);
			// validate lays out the pane so the bounds checked below are set.
			dialog.validate();
			Container pane = dialog.getContentPane();
			for (Component c : pane.getComponents()) {
				assertTrue(c.toString(), c.getX() >= 0 && c.getX() + c.getWidth() <= pane.getWidth());
				assertTrue(c.toString(), c.getWidth() >= c.getPreferredSize().width);
			}
			dialog.dispose();
		});
	}
}
