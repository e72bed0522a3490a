/*
 * Shows a modal message box: a label in the title font above an OK button at the lower right,
 * sized by pack to fit the message and centred on its owner. OK posts a window-closing event
 * instead of calling dispose, so it takes the same path as the close box and DISPOSE_ON_CLOSE
 * frees the dialog. Because the dialog is modal, setVisible(true) blocks the caller until it
 * closes.
 */
package fenlevio.ui.dialog;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.ui.FenlevioButton;

/**
 * Modal message with one OK button, styled as SaveChangesDialogTemplate and as wide as the
 * message.
 */
public class WelcomeAndBeginDialog extends JDialog {

	public WelcomeAndBeginDialog(Frame owner, String title, String message) {
		super(owner, title, true);
		setBackground(FenlevioColors.backgroundColor);
		// The content pane paints over the dialog's own background, so it is given the same
		// colour.
		getContentPane().setBackground(getBackground());
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JLabel label = new JLabel(message);
		label.setForeground(FenlevioColors.headerTextColor);
		label.setFont(FenlevioFonts.TITTLES_FONT);

		FenlevioButton okButton = new FenlevioButton();
		okButton.setText("OK"); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closeWindow();
			}
		});

		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// Across, the label spans the width between 20 px margins and may stretch without limit.
		// The OK button is 108 px wide at the trailing edge.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
						.addGap(20)
						.addComponent(label, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGap(20))
				.addGroup(groupLayout.createSequentialGroup()
						.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
						.addContainerGap()));
		// Down, the label prefers 73 px and may grow, while the button stays fixed at 51 px.
		groupLayout.setVerticalGroup(groupLayout.createSequentialGroup()
				.addContainerGap()
				.addComponent(label, GroupLayout.DEFAULT_SIZE, 73, Short.MAX_VALUE)
				.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(okButton, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
				.addContainerGap());
		getContentPane().setLayout(groupLayout);

		// pack sizes the window from the layout's preferred sizes, so a long message widens the
		// dialog. It must run before setLocationRelativeTo, which centres the window by its
		// current size.
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * A posted WINDOW_CLOSING closes and disposes the dialog as the close box would.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}
}
