/*
 * Shows a modal three-button question dialog whose message sits in a read-only text pane, so the
 * text can span more than one line within a 443-pixel column. Each button records its option
 * index, 0, 1 or 2, in result and posts a window-closing event. result stays -1 when the frame's
 * close control is used, and callers read response() after setVisible(true) returns.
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
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;

import fenlevio.domain.Patient;
import fenlevio.ui.FenlevioButton;

public class SavePhotoDialog extends JDialog {

	private int result;
	private Patient patient;
	private final Color backColor = new Color(224, 238, 241);
	private boolean accepted;

	public SavePhotoDialog(JFrame parent, String title, String text, int yesNoCancelOption,
			                       int questionMessage, Object object, Object[] options, Object options2) {
		super(parent, title, true);
		result = -1;
		patient = new Patient();
        setResizable(false);
        // pack() in initComponents applies the 500x220 preferred size, which overrides the 300x100
        // setSize below.
        this.setPreferredSize(new Dimension(500, 220));
		setSize(new Dimension(300, 100));
		initComponents();
		this.getContentPane().setBackground(backColor);

		JButton cancel = new FenlevioButton();
		// options[0] to options[2] must all be Strings; an array with fewer than three entries
		// throws here.
		cancel.setText((String) options[2]);
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				result = 2;
				closeWindow();
			}
		});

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
		
		JTextPane textPane = new JTextPane();
		// A fully transparent color together with setOpaque(false) lets the dialog's background
		// show through the pane.
		textPane.setBackground(new Color(0, 0, 0, 0));
		textPane.setBorder(null);
		textPane.setText(text);
		textPane.setVerifyInputWhenFocusTarget(false);
		textPane.setRequestFocusEnabled(false);
		// The pane is neither focusable nor editable, so it works as a static message and never
		// takes keyboard focus from the buttons.
		textPane.setFocusable(false);
		textPane.setFocusTraversalKeysEnabled(false);
		textPane.setFocusCycleRoot(false);
		textPane.setEditable(false);
		textPane.setAutoscrolls(false);
		textPane.setOpaque(false);
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// The first two buttons get fixed widths of 150 and 155 after a 20-pixel indent. Cancel
		// has no fixed width and may stretch so the button row matches the 28-plus-443-pixel text
		// row in the shared non-resizable group.
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING, false)
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addGap(20)
							.addComponent(fenlevioButton_1, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(fenlevioButton, GroupLayout.PREFERRED_SIZE, 155, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(cancel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
						.addGroup(Alignment.LEADING, groupLayout.createSequentialGroup()
							.addGap(28)
							.addComponent(textPane, GroupLayout.PREFERRED_SIZE, 443, GroupLayout.PREFERRED_SIZE)))
					.addContainerGap(23, Short.MAX_VALUE))
		);
		// The text pane is fixed at 70 pixels tall and placed 24 pixels below the top; the buttons
		// share the remaining height, preferring 81.
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addGap(24)
					.addComponent(textPane, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
						.addComponent(cancel, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
						.addComponent(fenlevioButton, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
						.addComponent(fenlevioButton_1, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE))
					.addContainerGap())
		);
		getContentPane().setLayout(groupLayout);

		setLocationRelativeTo(parent);

	}

	private void initComponents() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		pack();
	}

	/**
	 * Posts WINDOW_CLOSING so DISPOSE_ON_CLOSE disposes the dialog once the button action returns.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	/**
	 * Returns the Patient created in the constructor; nothing here changes it.
	 */
	public Patient getPatient() {
		return patient;
	}
	
	public int response(){
		return result;
	}
}
