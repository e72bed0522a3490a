/*
 * Always-on-top, application-modal popup with two buttons, each of which records an
 * ExaminationType, LARYNX or NASOPHARYNX, marks the choice as accepted and disposes the dialog.
 * Callers read isAccepted and getSelectedExaminationType after setVisible returns; closing the
 * popup any other way leaves them false and null.
 */
package fenlevio.ui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationType;

/**
 * Modal popup letting the user pick the type of examination to start.
 */
public class EmergencyExamimnationTypeDialog extends JDialog {
	/**
	 * Stays null until one of the two buttons is pressed.
	 */
	ExaminationType examinationType = null;
	boolean isAccepted = false;

	public EmergencyExamimnationTypeDialog() {
		setAlwaysOnTop(true);
		// The exclusion keeps this popup from being blocked by other application-modal dialogs
		// that are already open.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setType(Window.Type.POPUP);
		setModal(true);
		setMinimumSize(new Dimension(500, 180));
		setSize(new Dimension(500, 180));
		setPreferredSize(new Dimension(500, 180));
		setResizable(false);
		// This modality type is set last and takes effect: while visible, the popup blocks every
		// other window of the application.
		setModalityType(ModalityType.APPLICATION_MODAL);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Two 180-pixel columns and one 80-pixel row set the base sizes; both buttons have weight
		// 1, so they split spare width and height equally.
		gridBagLayout.columnWidths = new int[] { 180, 180 };
		gridBagLayout.rowHeights = new int[] { 80 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0 };
		gridBagLayout.rowWeights = new double[] { 0.0 };
		getContentPane().setLayout(gridBagLayout);

		JButton larynxExamination = new FenlevioButton();
		larynxExamination.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isAccepted = true;
				examinationType = ExaminationType.LARYNX;
				// The flag and type are set before dispose so they are final when the modal wait
				// ends.
				dispose();
			}
		});
		// The button labels come from the MainFrame bundle keys rather than keys of this dialog.
		larynxExamination.setText(Fenlevio.BUNDLE.getString("MainFrame.newExaminationButton.text"));
		GridBagConstraints gbc_larynxExamination = new GridBagConstraints();
		gbc_larynxExamination.weighty = 1.0;
		gbc_larynxExamination.weightx = 1.0;
		gbc_larynxExamination.fill = GridBagConstraints.BOTH;
		gbc_larynxExamination.insets = new Insets(0, 0, 0, 5);
		gbc_larynxExamination.gridx = 0;
		gbc_larynxExamination.gridy = 0;
		getContentPane().add(larynxExamination, gbc_larynxExamination);

		JButton nasopharynxExamination = new FenlevioButton();
		nasopharynxExamination.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				isAccepted = true;
				examinationType = ExaminationType.NASOPHARYNX;
				dispose();
			}
		});

		nasopharynxExamination.setText(Fenlevio.BUNDLE.getString("MainFrame.newStroboExamination.text"));
		GridBagConstraints gbc_nasopharynxExamination = new GridBagConstraints();
		gbc_nasopharynxExamination.insets = new Insets(0, 0, 0, 5);
		gbc_nasopharynxExamination.weighty = 1.0;
		gbc_nasopharynxExamination.weightx = 1.0;
		gbc_nasopharynxExamination.fill = GridBagConstraints.BOTH;
		gbc_nasopharynxExamination.gridx = 1;
		gbc_nasopharynxExamination.gridy = 0;
		getContentPane().add(nasopharynxExamination, gbc_nasopharynxExamination);
	}

	public ExaminationType getSelectedExaminationType() {
		return examinationType;
	}

	public boolean isAccepted() {
		return isAccepted;
	}
}
