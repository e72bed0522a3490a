/*
 * Empty JPanel subclass that adds nothing to JPanel.
 */
package fenlevio.ui;

import javax.swing.JPanel;

public class AspectRatioPanel extends JPanel {
}
