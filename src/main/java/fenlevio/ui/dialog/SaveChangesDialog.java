/*
 * Shows a modal question dialog with a one-line message above three buttons labelled options[0],
 * options[1] and options[2]. Each button stores its index, 0, 1 or 2, in result and closes the
 * dialog by posting a window-closing event. The caller reads response() once setVisible(true)
 * returns. Closing through the window frame leaves result at -1.
 */
package fenlevio.ui.dialog;

import java.awt.Color;
import java.awt.Dimension;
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

import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

public class SaveChangesDialog extends JDialog {

	/**
	 * -1 until a button is pressed, then the index into options of the pressed button.
	 */
	private int result;
	private Patient patient;
	private final Color backColor = new Color(224, 238, 241);
	private boolean accepted;

	public SaveChangesDialog(JFrame parent, String title, String text, int yesNoCancelOption,
			                 int questionMessage, Object object, Object[] options, Object options2) {
		// The dialog is modal, so setVisible(true) blocks the caller until the dialog is disposed.
		super(parent, title, true);
		result = -1;
		patient = new Patient();
        setResizable(false);
        // The 460x180 preferred size is set before pack() runs in initComponents, so pack() sizes
        // the window to it and replaces the 300x100 set on the next line.
        this.setPreferredSize(new Dimension(460, 180));
		setSize(new Dimension(300, 100));
		initComponents();
		this.getContentPane().setBackground(backColor);

		JButton cancel = new FenlevioButton();
		// options needs at least three String entries; otherwise this cast or one of the later
		// ones throws.
		cancel.setText((String) options[2]);
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				result = 2;
				closeWindow();
			}
		});

		JLabel lblNewLabel = new JLabel(text);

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
		// The buttons sit right-aligned in one row, left to right options[0], options[1], cancel,
		// each 108 wide, and the leading gap starts at 48 and absorbs any extra width. The label
		// row is indented 20 pixels.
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
	 * Posting WINDOW_CLOSING instead of calling dispose() routes the close through
	 * DISPOSE_ON_CLOSE and any window listeners, after the current button action finishes.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	/**
	 * Returns the Patient created in the constructor; nothing in this class changes it.
	 */
	public Patient getPatient() {
		return patient;
	}
	
	public int response(){
		return result;
	}
}
