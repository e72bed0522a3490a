/*
 * Offers patient, examination, examination-data and frame persistence as a Spring service, with
 * every call that reaches a DAO going to the injected PatientDAO. Entity-specific DAO methods
 * handle add, update and delete of patients and examinations. Examination data and frames are
 * stored through the DAO's generic saveObject, and frames are removed through its generic
 * deleteObject. Frame lookup takes an examination-data id rather than the entity.
 */
package fenlevio.service;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import fenlevio.dao.PatientDAO;
import fenlevio.dao.UserDAO;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

@Service
public class PatientService {
	
    @Autowired PatientDAO patientDAO;
    
    @Autowired UserDAO userDAO;
	
	
	public void savePatient(Patient patient) {
		this.patientDAO.addPatient(patient);
	}
	
	public void updatePatient(Patient patient) {
		this.patientDAO.updatePatient(patient);
	}
	
	public List<Patient> loadPatients() {
		return this.patientDAO.listPatients();
	}
	
	public Patient getPatientByName(String name) {
		return null;		
	}
	

	/**
	 * Looks up a single patient by the PESEL value as given, with no normalisation of the string.
	 */
	public Patient getPatientByPesel(String pesel) {

		return this.patientDAO.getPatientByPesel(pesel);
	}
	
	public void deletePatinet(Patient patient) {
		this.patientDAO.deletePatient(patient);
	}
	
	public List<Examination> getExaminationsForPatient(Patient patient) {
		return patientDAO.getExaminationsForPatient(patient);		
	}
	
	
    public void saveExamination(Examination examination) {
    	this.patientDAO.saveExamination(examination);
	}	    
    
    public void deleteExamination(Examination examination) {
    	this.patientDAO.deleteExamination(examination);
	}
    
	public void updateExamination(Examination exam) {
		this.patientDAO.updateExamination(exam);		
	}

	public void updateExaminationData(ExaminationData examData) {
		this.patientDAO.updateExaminationData(examData);		
	}

	/**
	 * Accepts any mapped object and leaves type handling to the DAO's generic delete.
	 */
	public void deleteObject(Object dbObject) {
		this.patientDAO.deleteObject(dbObject);
	}

	/**
	 * Examination data is stored through the generic saveObject, not a dedicated DAO method.
	 */
	public void saveExaminationData(ExaminationData newExaminationData) {
		this.patientDAO.saveObject(newExaminationData);
		
	}
	
	public void saveFrame(Frame frame) {
		this.patientDAO.saveObject(frame);		
	}
		
	public void deleteFrame(Frame frame) {
		this.patientDAO.deleteObject(frame);
	}
	
	/**
	 * Takes the examination data's id rather than the entity, so callers can query frames without
	 * loading the examination data itself.
	 */
	public List<Frame> getFramesForExaminationData(Long examinationDataId) {
		return patientDAO.getFramesForExaminationData(examinationDataId);
	}

	public void deleteExaminationData(ExaminationData selectedExamData) {
		this.patientDAO.deleteExaminationData(selectedExamData);
	}
}
