/*
 * Shows a modal popup with four buttons in a two-by-two grid, one per ExaminationType, and reports
 * which one was pressed. Each button's listener calls examinationChoosen, which stores the type,
 * raises the accepted flag and disposes the dialog. Because the dialog is application-modal, a
 * caller that shows it is blocked until it closes and can then read isAccepted and
 * getExaminationType. Closing the window any other way leaves the flag false and the type null.
 */
package fenlevio.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationType;

public class ExamimnationTypeDialog extends JDialog {

	/**
	 * Labels are looked up through the application's shared bundle; a missing key makes getString
	 * throw while the dialog is being built.
	 */
	private static final ResourceBundle BUNDLE = Fenlevio.BUNDLE;
	/**
	 * Null until a button is pressed, so it only means something when isAccepted returns true.
	 */
	private ExaminationType examinationType = null;
	private boolean isAccepted = false;
	
	public ExamimnationTypeDialog() {
		setAlwaysOnTop(true);
		// Exempts this popup from being blocked by other application-modal windows, so it keeps
		// responding while one of them is open.
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		setType(Type.POPUP);
		setModal(true);

		this.getContentPane().setBackground(FenlevioColors.backgroundColor);

		// The square side scales with the configured font size, e.g. a font size of 12 gives a 240
		// by 240 dialog; minimum, current and preferred size are all set to it and resizing is
		// off, so it keeps that size.
		int bestFit = FenlevioFonts.fontSize*20;
		Dimension size = new Dimension(bestFit, bestFit);
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setResizable(false);
		// Set after setModal, so this is the modality that applies: the application's other
		// windows are blocked while the dialog is open.
		setModalityType(ModalityType.APPLICATION_MODAL);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Each column asks for 180 pixels and rows take their height from the buttons; the equal
		// weights share any space beyond that evenly between both columns and both rows.
		gridBagLayout.columnWidths = new int[]{180, 180};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 1.0};
		gridBagLayout.rowWeights = new double[]{1.0, 1.0};
		this.getContentPane().setLayout(gridBagLayout);
		
		JButton larynxExamination = new FenlevioButton();
		larynxExamination.setText(BUNDLE.getString("MainFrame.newLarynxExaminationButton.text"));
		larynxExamination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				examinationChoosen(ExaminationType.LARYNX);
			}
		});
		GridBagConstraints gbc_larynxExamination = new GridBagConstraints();
		gbc_larynxExamination.weighty = 1.0;
		gbc_larynxExamination.weightx = 1.0;
		gbc_larynxExamination.fill = GridBagConstraints.BOTH;
		// Only the inner sides get an inset (bottom of the top row, right of the left column), so
		// a single 5-pixel gutter separates the cells and the outer edges stay unpadded.
		gbc_larynxExamination.insets = new Insets(0, 0, 5, 5);
		gbc_larynxExamination.gridx = 0;
		gbc_larynxExamination.gridy = 0;
		this.getContentPane().add(larynxExamination, gbc_larynxExamination);
		
		JButton nasopharynxExamination = new FenlevioButton();
		nasopharynxExamination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				examinationChoosen(ExaminationType.NASOPHARYNX);
			}
		});
		nasopharynxExamination.setText(BUNDLE.getString("MainFrame.newStroboExamination.text"));
		GridBagConstraints gbc_nasopharynxExamination = new GridBagConstraints();
		gbc_nasopharynxExamination.insets = new Insets(0, 0, 5, 0);
		gbc_nasopharynxExamination.weighty = 1.0;
		gbc_nasopharynxExamination.weightx = 1.0;
		gbc_nasopharynxExamination.fill = GridBagConstraints.BOTH;
		gbc_nasopharynxExamination.gridx = 1;
		gbc_nasopharynxExamination.gridy = 0;
		this.getContentPane().add(nasopharynxExamination, gbc_nasopharynxExamination);
		
		
		FenlevioButton leftEarExamination = new FenlevioButton();
		leftEarExamination.setText(BUNDLE.getString("ExamimnationTypeDialog.leftEarExamination.text"));
		leftEarExamination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				examinationChoosen(ExaminationType.LEFT_EAR);
			}
		});
		GridBagConstraints gbc_leftEarExamination = new GridBagConstraints();
		gbc_leftEarExamination.weighty = 1.0;
		gbc_leftEarExamination.weightx = 1.0;
		gbc_leftEarExamination.fill = GridBagConstraints.BOTH;
		gbc_leftEarExamination.insets = new Insets(0, 0, 0, 5);
		gbc_leftEarExamination.gridx = 0;
		gbc_leftEarExamination.gridy = 1;
		this.getContentPane().add(leftEarExamination, gbc_leftEarExamination);
		
		FenlevioButton rightEarExamination = new FenlevioButton();
		rightEarExamination.setText(BUNDLE.getString("ExamimnationTypeDialog.rightEarExamination.text"));
		rightEarExamination.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent e) {
				examinationChoosen(ExaminationType.RIGHT_EAR);
			}
		});
		GridBagConstraints gbc_rightEarExamination = new GridBagConstraints();
		gbc_rightEarExamination.weighty = 1.0;
		gbc_rightEarExamination.weightx = 1.0;
		gbc_rightEarExamination.fill = GridBagConstraints.BOTH;
		gbc_rightEarExamination.gridx = 1;
		gbc_rightEarExamination.gridy = 1;
		this.getContentPane().add(rightEarExamination, gbc_rightEarExamination);
		
	}

	public ExaminationType getExaminationType() {
		return examinationType;
	}

	public boolean isAccepted() {
		return isAccepted;
	}

	/**
	 * Flag and type are set before dispose, so when the modal show returns to the caller both
	 * values are already in place.
	 */
	private void examinationChoosen(ExaminationType examinationType) {
		this.isAccepted = true;
		this.examinationType = examinationType;
		this.dispose();
	}

}
