/*
 * Modal dialog that shows a patient's details in eight labelled text fields and, on save, copies
 * them into its own Patient object for the caller to read. The constructor copies only the PESEL
 * and id from the given patient into that object; the other values reach it solely through the
 * text fields when save is pressed. Save runs addPatient, which checks the entered PESEL against
 * the previous one and against the main directory, then either sets accepted and posts a
 * window-closing event, or restores the old PESEL and shows a message while the dialog stays open.
 * Callers read isAccepted and getPatient once the modal dialog has closed.
 */
package fenlevio.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.domain.Patient;

/**
 * Dialog for entering or editing patients data.
 */
public class EditPatient extends JDialog {
	/**
	 * Separate from the object passed to the constructor, whose reference is not kept, so this
	 * dialog never calls setters on the caller's patient; getPatient returns this instance.
	 */
	private Patient patient = new Patient();

	private FenlevioButton saveButton;
	private JLabel lblName;
	private JLabel lblSurname;
	private JLabel lblIdNumber;
	private JTextField name;
	private JTextField surname;
	private JTextField pesel;
	private JTextField phoneNumber;
	private JTextField dateOfBirth;
	private JTextField city;
	private JTextField street;
	private JTextField postalCode;
	/**
	 * Stays false until a save passes the PESEL checks; cancel and rejected saves set it back to
	 * false, so closing the dialog by any other means leaves it false.
	 */
	private boolean accepted;

	/**
	 * Create the dialogue with patients data prefilled in.
	 * 
	 * @param parent
	 *            parent window
	 * @param title
	 *            title of dialogue
	 */
	public EditPatient(JFrame parent, Patient patient, String title) {
		// The true flag makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is disposed.
		super(parent, title, true);

		// Preferred size is 70% of FenlevioFonts.width and height, truncated to int; e.g. 1920 x
		// 1080 gives 1344 x 756.
		setPreferredSize(new Dimension((int) (FenlevioFonts.width * 0.7), (int) (FenlevioFonts.height * 0.7)));
		setSize(getPreferredSize());
		setResizable(false);
		getContentPane().setSize(new Dimension(500, 650));
		// Only PESEL and id are carried over here; addPatient compares the form's PESEL with this
		// copy to tell whether it was changed.
		this.patient.setPesel(patient.getPesel());
		this.patient.setId(patient.getId());
		System.out.println(patient);
		// closeWindow relies on this setting: the WINDOW_CLOSING event it posts disposes the
		// dialog and ends the modal wait.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// pack uses the preferred size set explicitly above, so the window size does not depend on
		// the components added afterwards.
		pack();

		getContentPane().setBackground(FenlevioColors.backgroundColor);

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Ten rows are used: row 0 stays empty, rows 1 to 8 hold the label and field pairs with
		// weight 1 so they share spare height, and row 9 holds the buttons with weight 0; column
		// 1, holding the fields, takes all spare width while column 0 keeps its width.
		gridBagLayout.columnWidths = new int[] { 202, 214, 10 };
		gridBagLayout.rowHeights = new int[] { 20, 20, 20, 20, 35, 35, 35, 35, 35 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 0.0 };
		getContentPane().setLayout(gridBagLayout);

		lblName = new JLabel();
		lblName.setHorizontalAlignment(SwingConstants.RIGHT);
		lblName.setForeground(FenlevioColors.headerTextColor);
		lblName.setFont(FenlevioFonts.TITTLES_FONT);
		lblName.setText(Fenlevio.BUNDLE.getString("EditPatient.lblName.text"));
		GridBagConstraints gbc_lblName = new GridBagConstraints();
		gbc_lblName.anchor = GridBagConstraints.EAST;
		gbc_lblName.fill = GridBagConstraints.VERTICAL;
		gbc_lblName.insets = new Insets(0, 0, 5, 5);
		gbc_lblName.gridx = 0;
		gbc_lblName.gridy = 1;
		getContentPane().add(lblName, gbc_lblName);

		name = new JTextField();
		name.setFont(FenlevioFonts.TITTLES_FONT);

		// Prefilled from the passed patient; these values reach this.patient only when save is
		// pressed.
		name.setText(patient.getName());
		name.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_name = new GridBagConstraints();
		gbc_name.fill = GridBagConstraints.BOTH;
		gbc_name.insets = new Insets(0, 0, 5, 5);
		gbc_name.gridx = 1;
		gbc_name.gridy = 1;
		getContentPane().add(name, gbc_name);

		lblSurname = new JLabel();
		lblSurname.setHorizontalAlignment(SwingConstants.RIGHT);
		lblSurname.setForeground(FenlevioColors.headerTextColor);
		lblSurname.setFont(FenlevioFonts.TITTLES_FONT);
		lblSurname.setText(Fenlevio.BUNDLE.getString("EditPatient.lblSurname.text"));
		GridBagConstraints gbc_lblSurname = new GridBagConstraints();
		gbc_lblSurname.anchor = GridBagConstraints.EAST;
		gbc_lblSurname.fill = GridBagConstraints.VERTICAL;
		gbc_lblSurname.insets = new Insets(0, 0, 5, 5);
		gbc_lblSurname.gridx = 0;
		gbc_lblSurname.gridy = 2;
		getContentPane().add(lblSurname, gbc_lblSurname);

		surname = new JTextField();
		surname.setFont(FenlevioFonts.TITTLES_FONT);

		surname.setText(patient.getSurname());
		surname.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_surname = new GridBagConstraints();
		gbc_surname.fill = GridBagConstraints.BOTH;
		gbc_surname.insets = new Insets(0, 0, 5, 5);
		gbc_surname.gridx = 1;
		gbc_surname.gridy = 2;
		getContentPane().add(surname, gbc_surname);

		lblIdNumber = new JLabel();
		lblIdNumber.setHorizontalAlignment(SwingConstants.RIGHT);
		lblIdNumber.setForeground(FenlevioColors.headerTextColor);
		lblIdNumber.setFont(FenlevioFonts.TITTLES_FONT);
		lblIdNumber.setText(Fenlevio.BUNDLE.getString("EditPatient.lblIdNumber.text"));
		GridBagConstraints gbc_lblIdNumber = new GridBagConstraints();
		// Unlike the EAST anchor of the other labels, this aligns the label to the trailing edge
		// and just below the row's baseline.
		gbc_lblIdNumber.anchor = GridBagConstraints.BELOW_BASELINE_TRAILING;
		gbc_lblIdNumber.insets = new Insets(0, 0, 5, 5);
		gbc_lblIdNumber.gridx = 0;
		gbc_lblIdNumber.gridy = 3;
		getContentPane().add(lblIdNumber, gbc_lblIdNumber);

		pesel = new JTextField();
		pesel.setFont(FenlevioFonts.TITTLES_FONT);

		// Shows the passed patient's PESEL, the same value copied into this.patient, so an
		// unchanged field counts as an unchanged PESEL in addPatient.
		pesel.setText(patient.getPesel());
		pesel.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_pesel = new GridBagConstraints();
		gbc_pesel.fill = GridBagConstraints.BOTH;
		gbc_pesel.insets = new Insets(0, 0, 5, 5);
		gbc_pesel.gridx = 1;
		gbc_pesel.gridy = 3;
		getContentPane().add(pesel, gbc_pesel);

		JLabel lblPhone = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblPhone.text"));
		lblPhone.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPhone.setForeground(FenlevioColors.headerTextColor);
		lblPhone.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_lblPhone = new GridBagConstraints();
		gbc_lblPhone.anchor = GridBagConstraints.EAST;
		gbc_lblPhone.insets = new Insets(0, 0, 5, 5);
		gbc_lblPhone.gridx = 0;
		gbc_lblPhone.gridy = 4;
		getContentPane().add(lblPhone, gbc_lblPhone);

		phoneNumber = new JTextField();
		phoneNumber.setColumns(10);
		phoneNumber.setText(patient.getPhoneNumber());
		phoneNumber.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_phoneNumber = new GridBagConstraints();
		gbc_phoneNumber.fill = GridBagConstraints.BOTH;
		gbc_phoneNumber.insets = new Insets(0, 0, 5, 5);
		gbc_phoneNumber.gridx = 1;
		gbc_phoneNumber.gridy = 4;
		getContentPane().add(phoneNumber, gbc_phoneNumber);

		JLabel lblDateOfBirth = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblDateOfBirth.text"));
		lblDateOfBirth.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDateOfBirth.setForeground(FenlevioColors.headerTextColor);
		lblDateOfBirth.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_lblDateOfBirth = new GridBagConstraints();
		gbc_lblDateOfBirth.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDateOfBirth.anchor = GridBagConstraints.SOUTH;
		gbc_lblDateOfBirth.insets = new Insets(0, 0, 5, 5);
		gbc_lblDateOfBirth.gridx = 0;
		gbc_lblDateOfBirth.gridy = 5;
		getContentPane().add(lblDateOfBirth, gbc_lblDateOfBirth);

		dateOfBirth = new JTextField();
		dateOfBirth.setColumns(10);
		dateOfBirth.setText(patient.getDateOfBirth());
		dateOfBirth.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_dateOfBirth = new GridBagConstraints();
		gbc_dateOfBirth.fill = GridBagConstraints.BOTH;
		gbc_dateOfBirth.insets = new Insets(0, 0, 5, 5);
		gbc_dateOfBirth.gridx = 1;
		gbc_dateOfBirth.gridy = 5;

		getContentPane().add(dateOfBirth, gbc_dateOfBirth);

		JLabel lblCity = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblCity.text"));
		lblCity.setHorizontalAlignment(SwingConstants.RIGHT);
		lblCity.setForeground(FenlevioColors.headerTextColor);
		lblCity.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_lblCity = new GridBagConstraints();
		gbc_lblCity.anchor = GridBagConstraints.SOUTHEAST;
		gbc_lblCity.insets = new Insets(0, 0, 5, 5);
		gbc_lblCity.gridx = 0;
		gbc_lblCity.gridy = 6;
		getContentPane().add(lblCity, gbc_lblCity);

		city = new JTextField();
		city.setColumns(10);
		city.setText(patient.getCity());
		city.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_city = new GridBagConstraints();
		gbc_city.fill = GridBagConstraints.BOTH;
		gbc_city.insets = new Insets(0, 0, 5, 5);
		gbc_city.gridx = 1;
		gbc_city.gridy = 6;
		getContentPane().add(city, gbc_city);

		JLabel lblStreet = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblStreet.text"));
		lblStreet.setHorizontalAlignment(SwingConstants.RIGHT);
		lblStreet.setForeground(FenlevioColors.headerTextColor);
		lblStreet.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_lblStreet = new GridBagConstraints();
		gbc_lblStreet.anchor = GridBagConstraints.SOUTHEAST;
		gbc_lblStreet.insets = new Insets(0, 0, 5, 5);
		gbc_lblStreet.gridx = 0;
		gbc_lblStreet.gridy = 7;
		getContentPane().add(lblStreet, gbc_lblStreet);

		street = new JTextField();
		street.setColumns(10);
		street.setText(patient.getStreet());
		street.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_street = new GridBagConstraints();
		gbc_street.fill = GridBagConstraints.BOTH;
		gbc_street.insets = new Insets(0, 0, 5, 5);
		gbc_street.gridx = 1;
		gbc_street.gridy = 7;
		getContentPane().add(street, gbc_street);

		JLabel lblPostalCode = new JLabel(Fenlevio.BUNDLE.getString("EditPatient.lblPostalCode.text"));
		lblPostalCode.setHorizontalAlignment(SwingConstants.RIGHT);
		lblPostalCode.setVerticalTextPosition(SwingConstants.BOTTOM);
		lblPostalCode.setForeground(FenlevioColors.headerTextColor);
		lblPostalCode.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_lblPostalCode = new GridBagConstraints();
		gbc_lblPostalCode.anchor = GridBagConstraints.EAST;
		gbc_lblPostalCode.insets = new Insets(0, 0, 5, 5);
		gbc_lblPostalCode.gridx = 0;
		gbc_lblPostalCode.gridy = 8;
		getContentPane().add(lblPostalCode, gbc_lblPostalCode);

		postalCode = new JTextField();
		postalCode.setColumns(10);
		postalCode.setText(patient.getPostalCode());
		postalCode.setFont(FenlevioFonts.TITTLES_FONT);
		GridBagConstraints gbc_postalCode = new GridBagConstraints();
		gbc_postalCode.fill = GridBagConstraints.BOTH;
		gbc_postalCode.insets = new Insets(0, 0, 5, 5);
		gbc_postalCode.gridx = 1;
		gbc_postalCode.gridy = 8;
		getContentPane().add(postalCode, gbc_postalCode);

		saveButton = new FenlevioButton();
		// Both buttons get the same 180 x 77 minimum and preferred size; with fill VERTICAL the
		// height can still stretch to the row while the width stays fixed.
		saveButton.setMaximumSize(new Dimension(32768, 32768));
		saveButton.setMinimumSize(new Dimension(180, 77));
		// The mnemonic lets the keyboard shortcut of the look-and-feel, commonly Alt+S, press
		// save.
		saveButton.setMnemonic('s');
		saveButton.setPreferredSize(new Dimension(180, 77));
		saveButton.setText(Fenlevio.BUNDLE.getString("EditPatient.saveButton.text"));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Save is routed to addPatient, which decides whether the dialog closes.
				jButton1ActionPerformed(evt);
			}
		});
		GridBagConstraints gbc_saveButton = new GridBagConstraints();
		gbc_saveButton.anchor = GridBagConstraints.WEST;
		gbc_saveButton.fill = GridBagConstraints.VERTICAL;
		gbc_saveButton.insets = new Insets(0, 0, 0, 5);
		gbc_saveButton.gridx = 0;
		gbc_saveButton.gridy = 9;
		getContentPane().add(saveButton, gbc_saveButton);

		JButton cancel = new FenlevioButton();
		cancel.setMaximumSize(new Dimension(32768, 32768));
		cancel.setMinimumSize(new Dimension(180, 77));
		cancel.setPreferredSize(new Dimension(180, 77));
		cancel.setText(Fenlevio.BUNDLE.getString("EditPatient.cancel.text"));
		cancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cleared before closing so a caller never sees an accepted result from a cancel.
				accepted = false;
				closeWindow();
			}
		});
		GridBagConstraints gbc_cancel = new GridBagConstraints();
		gbc_cancel.insets = new Insets(0, 0, 0, 5);
		gbc_cancel.anchor = GridBagConstraints.EAST;
		gbc_cancel.fill = GridBagConstraints.VERTICAL;
		gbc_cancel.gridx = 1;
		gbc_cancel.gridy = 9;
		getContentPane().add(cancel, gbc_cancel);
	}

	/**
	 * Create the dialogue when entering data of newly added patient.
	 * 
	 * @param parent
	 *            parent window
	 * @param title
	 *            title of th dialogue
	 */
	public EditPatient(JFrame parent, String title) {
		// Delegates with a fresh Patient, whose values prefill the fields and whose PESEL becomes
		// the baseline addPatient compares against.
		this(parent, new Patient(), title);
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
		addPatient();
	}

	/**
	 * All fields are written into this.patient before the PESEL checks, so after a rejected save
	 * they keep the form values and only the PESEL is rolled back by notAccepted.
	 */
	private void addPatient() {
		patient.setName(name.getText());
		patient.setSurname(surname.getText());
		// Captured before the overwrite; it is the PESEL copied in by the constructor or the one
		// restored after the last rejected save.
		String oldPesel = patient.getPesel();
		patient.setPesel(pesel.getText());
		patient.setPhoneNumber(phoneNumber.getText());
		patient.setDateOfBirth(dateOfBirth.getText());
		patient.setCity(city.getText());
		patient.setStreet(street.getText());
		patient.setPostalCode(postalCode.getText());

		// A non-blank PESEL is accepted unless it was changed and a file or folder named after it
		// already exists in the base directory.
		if (!patient.getPesel().trim().isEmpty()) {
			// Example: editing a patient with PESEL A and saving A again skips the existence
			// check, so the patient's own entry does not block the save; changing it to B is
			// rejected when the path formed by the main directory string followed by B exists.
			if (!patient.getPesel().equals(oldPesel)
					&& Files.exists(Paths.get(Fenlevio.getMainDirectory() + patient.getPesel()))) {
				notAccepted(oldPesel, Fenlevio.BUNDLE.getString("EditPatient.message.peselOrIdNoAlreadyExists"));
				// Returning here keeps the dialog open so the user can correct the PESEL.
				return;
			}

			// The flag is set before the close event is posted, because the caller reads it only
			// after the event has disposed the dialog.
			accepted = true;
			closeWindow();
		} else {
			// A blank form PESEL with no earlier PESEL is replaced by a fixed prefix followed by
			// the current time in milliseconds, so the saved patient still has a non-blank PESEL.
			if (patient.getPesel().trim().isEmpty() && (oldPesel == null || oldPesel.trim().isEmpty())) {
				patient.setPesel("BRAK_PESELU_" + System.currentTimeMillis());
				accepted = true;
				closeWindow();
				return;
			}

			System.out.println(patient.getPesel() + " : " + oldPesel);
			if (patient.getPesel().equals(oldPesel)) {
				accepted = true;
				closeWindow();
				return;
			}

			// Reached when the form PESEL is blank but a non-blank PESEL existed before; that one
			// is restored and the user is told the entry is invalid.
			notAccepted(oldPesel, Fenlevio.BUNDLE.getString("EditPatient.message.enteredPeselOrIdNoIsInvalid"));
		}
	}

	/**
	 * Clears the flag, puts the previous PESEL back so the next attempt compares against the same
	 * baseline, and shows the reason in an information box; the dialog itself stays open.
	 */
	private void notAccepted(String oldPesel, String reason) {
		accepted = false;
		patient.setPesel(oldPesel);

		String tittle = Fenlevio.BUNDLE.getString("EditPatient.message.tittle");
		JOptionPane.showMessageDialog(null, reason, tittle, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Posts a WINDOW_CLOSING event instead of calling dispose, so the dialog closes through the
	 * same path as the title-bar close control, handled by DISPOSE_ON_CLOSE; the event is
	 * processed later on the event dispatch thread.
	 */
	private void closeWindow() {
		WindowEvent wev = new WindowEvent(this, WindowEvent.WINDOW_CLOSING);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(wev);
	}

	/**
	 * Provides operator entered data
	 * 
	 * @return new or edited patient object with data entered in form
	 */
	public Patient getPatient() {
		// Holds the PESEL and id from the passed patient and, after any save attempt, the other
		// values from the form; after a rejected save the PESEL is the previous one.
		return patient;
	}

	/**
	 * Returns true when user exit the dialogue with 'Ok' button, false when
	 * dialogue was closed without accepting eg. by 'x' or 'Cancel' button.
	 * 
	 * @return true when user accepted the dialog, false if otherwise.
	 */
	public boolean isAccepted() {
		return accepted;
	}
}
