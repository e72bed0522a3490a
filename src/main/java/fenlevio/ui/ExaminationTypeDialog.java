/*
 * Lets the user pick one of four examination types from a modal popup laid out as a two-by-two
 * grid of buttons. Pressing a button runs examinationChoosen, which stores the chosen
 * ExaminationType, sets the accepted flag and disposes the dialog. Being application-modal,
 * showing the dialog blocks the caller until it closes; the caller then checks isAccepted before
 * reading getExaminationType. If the window is closed without a button, isAccepted stays false and
 * the type stays null.
 */
package fenlevio.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationType;

public class ExaminationTypeDialog extends JDialog {

	/**
	 * Stays null unless a button was pressed.
	 */
	private ExaminationType examinationType = null;
	private boolean isAccepted = false;
	
	public ExaminationTypeDialog() {
		setAlwaysOnTop(true);
		// This popup is not blocked by other application-modal windows, so it keeps responding
		// while one is open.
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		setType(Type.POPUP);
		setModal(true);

		this.getContentPane().setBackground(FenlevioColors.backgroundColor);

		// Side length grows with the configured font size; a font size of 10 gives a 200 by 200
		// dialog, and because minimum, current and preferred size match and resizing is off, it
		// stays that size.
		int bestFit = FenlevioFonts.fontSize*20;
		Dimension size = new Dimension(bestFit, bestFit);
		setMinimumSize(size);
		setSize(size);
		setPreferredSize(size);
		setResizable(false);
		// This call comes after setModal and decides the final modality: other windows of the
		// application are blocked while the dialog shows.
		setModalityType(ModalityType.APPLICATION_MODAL);
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Both columns ask for 180 pixels, row heights come from the buttons, and equal weights
		// split extra space evenly across both rows and columns.
		gridBagLayout.columnWidths = new int[]{180, 180};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, 1.0};
		gridBagLayout.rowWeights = new double[]{1.0, 1.0};
		this.getContentPane().setLayout(gridBagLayout);
		
		JButton larynxExamination = new FenlevioButton();
		// Labels come from the application's shared resource bundle; a missing key makes getString
		// throw while the dialog is built.
		larynxExamination.setText(Fenlevio.BUNDLE.getString("ExaminationTypeDialog.newLarynxExamination.text"));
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
		// Only the inner sides get a 5-pixel inset, bottom of the top row and right of the left
		// column, leaving one gutter between cells and none at the outer edges.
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
		nasopharynxExamination.setText(Fenlevio.BUNDLE.getString("ExaminationTypeDialog.newNasopharynxExamination.text"));
		GridBagConstraints gbc_nasopharynxExamination = new GridBagConstraints();
		gbc_nasopharynxExamination.insets = new Insets(0, 0, 5, 0);
		gbc_nasopharynxExamination.weighty = 1.0;
		gbc_nasopharynxExamination.weightx = 1.0;
		gbc_nasopharynxExamination.fill = GridBagConstraints.BOTH;
		gbc_nasopharynxExamination.gridx = 1;
		gbc_nasopharynxExamination.gridy = 0;
		this.getContentPane().add(nasopharynxExamination, gbc_nasopharynxExamination);
		
		
		FenlevioButton leftEarExamination = new FenlevioButton();
		leftEarExamination.setText(Fenlevio.BUNDLE.getString("ExamimnationTypeDialog.leftEarExamination.text"));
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
		rightEarExamination.setText(Fenlevio.BUNDLE.getString("ExamimnationTypeDialog.rightEarExamination.text"));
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
	 * Flag and type are assigned before dispose, so when the modal show returns the caller already
	 * finds both set.
	 */
	private void examinationChoosen(ExaminationType examinationType) {
		this.isAccepted = true;
		this.examinationType = examinationType;
		this.dispose();
	}

}
