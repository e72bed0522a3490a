/*
 * Declares the operations the patient screens work through: adding, editing and deleting patients,
 * searching and selecting one, managing the examinations and examination data of the selection,
 * and reading and saving frames. It also hands out the Swing panels for the examination tree and
 * patient selection.
 */
package fenlevio.patient;

import java.util.List;

import javax.swing.JPanel;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;

public interface Manager {

	/*
	 * Den Patienten als neuen, freien Patienten hinzufügen.
	 */
	boolean addPatient(Patient p);

	void deletePatient(Patient p);

	JPanel getExaminationsTreePanel();

	JPanel getPatientsSelectionPanel();

	boolean searchAndChoosePatient(String searchText);

	Patient getSelectedPatient();

	void deleteSelectedExaminationData();

	ExaminationData getSelectedExaminationData();

	String getSelectedExaminationDataFilePath();

	void editPatient(Patient p);

	void createNewExamination();

	void updateExaminationDescription(String examinationDescription);

	List<Frame> getFrames();

	void saveFramesForSelectedExaminationData(List<Frame> frames);

	Examination getSelectedExamination();

	void saveAndSelectExaminationData(String absoluteFilename, List<Frame> allSelectedFrames, ImageDataProcessing imageDataProcessing);

	void reloadExaminations();
}
