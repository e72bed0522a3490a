/*
 * Builds a modal question dialog whose message label uses the title font and theme colors. The
 * constructor measures the message in that font before laying out, so the window can widen for
 * long text. Each button then sets result to its option index and posts a window-closing event;
 * result stays -1 when the frame's close control is used. Callers read response() after the modal
 * setVisible(true) returns.
 */
package fenlevio.ui.dialog;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LayoutStyle.ComponentPlacement;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

/**
 * Same buttons and response() codes as SaveChangesDialog, with FenlevioColors styling and a
 * width fitted to the message.
 */
public class SaveChangesDialogTemplate extends JDialog {

	/**
	 * The index into options of the pressed button: 2 for cancel (options[2]), 1 for options[1], 0
	 * for options[0]; -1 before any press.
	 */
	private int result;
	private Patient patient;
	private boolean accepted;

	public SaveChangesDialogTemplate(JFrame parent, String title, String text, int yesNoCancelOption, int questionMessage,
							         Object object, Object[] options, Object options2) {
		super(parent, title, true);
		result = -1;
		patient = new Patient();
		// The background is set on the dialog first and then copied to the content pane, because
		// the content pane is what shows behind the label and buttons.
		setBackground(FenlevioColors.backgroundColor);
        setResizable(false);
		initComponents();
		getContentPane().setBackground(getBackground());
		JButton cancel = new FenlevioButton();
		// options must hold at least three Strings; otherwise this cast or one of the later ones
		// throws.
		cancel.setText((String) options[2]);
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				result = 2;
				closeWindow();
			}
		});

		JLabel lblNewLabel = new JLabel(text);
		lblNewLabel.setForeground(FenlevioColors.headerTextColor);
		lblNewLabel.setFont(FenlevioFonts.TITTLES_FONT);
		// size the dialog to fit the message text
		FontMetrics labelMetrics = lblNewLabel.getFontMetrics(lblNewLabel.getFont());
		// The label is measured after setFont on the lines above, so the width reflects the title
		// font rather than the default label font. For example, a 500-pixel message gives a
		// 540-wide dialog, and a 300-pixel one stays at 460.
		int stringWidth = labelMetrics.stringWidth(lblNewLabel.getText());
		// Width is the message's pixel width in the title font with 20px on each side, but at
		// least the 460 of SaveChangesDialog that the three 108px buttons need; height is fixed
		// at 180. setSize is needed too, because pack() already ran in initComponents before this
		// preferred size was set.
		int width = Math.max(stringWidth + 40, 460);
		this.setPreferredSize(new Dimension(width, 180));
		setSize(new Dimension(width, 180));
		FenlevioButton fenlevioButton = new FenlevioButton();
		fenlevioButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = 1;
				closeWindow();
			}
		});
		fenlevioButton.setText((String) options[1]);

		FenlevioButton fenlevioButton_1 = new FenlevioButton();
		fenlevioButton_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				result = 0;
				closeWindow();
			}
		});
		fenlevioButton_1.setText((String) options[0]);
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// The buttons are right-aligned in a row of three 108-pixel slots with options[0]
		// leftmost, and the growing leading gap takes up the extra width when the dialog widens
		// for a long message. The label row starts 20 pixels in and stretches.
		groupLayout.setHorizontalGroup(groupLayout
				.createParallelGroup(Alignment.TRAILING)
				.addGroup(
						groupLayout
								.createSequentialGroup()
								.addContainerGap(48, Short.MAX_VALUE)
								.addComponent(fenlevioButton_1,
										GroupLayout.PREFERRED_SIZE, 108,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(fenlevioButton,
										GroupLayout.PREFERRED_SIZE, 108,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(cancel,
										GroupLayout.PREFERRED_SIZE, 108,
										GroupLayout.PREFERRED_SIZE)
								.addContainerGap())
				.addGroup(
						groupLayout
								.createSequentialGroup()
								.addGap(20)
								.addComponent(lblNewLabel,
										GroupLayout.DEFAULT_SIZE, 274,
										Short.MAX_VALUE)));
		// The label is on top with a 73-pixel preferred height, and the buttons sit below it at a
		// fixed 51.
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(
				Alignment.TRAILING).addGroup(
				groupLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(lblNewLabel, GroupLayout.DEFAULT_SIZE,
								73, Short.MAX_VALUE)
						.addPreferredGap(ComponentPlacement.RELATED)
						.addGroup(
								groupLayout
										.createParallelGroup(Alignment.LEADING)
										.addComponent(cancel,
												GroupLayout.PREFERRED_SIZE, 51,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(fenlevioButton,
												GroupLayout.PREFERRED_SIZE, 51,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(fenlevioButton_1,
												GroupLayout.PREFERRED_SIZE, 51,
												GroupLayout.PREFERRED_SIZE))
						.addContainerGap()));
		getContentPane().setLayout(groupLayout);

		setLocationRelativeTo(parent);

	}

	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Posts WINDOW_CLOSING onto the event queue so the close goes through DISPOSE_ON_CLOSE rather
	 * than disposing inside the button's listener.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	/**
	 * The Patient made in the constructor; this class never alters it.
	 */
	public Patient getPatient() {
		return patient;
	}
	
	public int response(){
		return result;
	}
}
