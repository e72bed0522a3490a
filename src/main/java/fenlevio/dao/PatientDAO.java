/*
 * Declares persistence for patients, examinations, examination data and frames. The
 * interface-level @Transactional covers every method, and most methods repeat it; listPatients
 * instead runs read-only at READ_COMMITTED with SUPPORTS propagation. Deletion is offered both by
 * id and by entity, and saveObject and deleteObject accept any mapped type.
 */
package fenlevio.dao;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

@Transactional
public interface PatientDAO {

	@Transactional 
	public void addPatient(Patient patient);
 
	@Transactional 
	public void updatePatient(Patient patient);
 
	/**
	 * SUPPORTS joins a caller's transaction when one is active and otherwise runs without one, so
	 * the read-only and isolation settings only take effect inside a transaction.
	 */
	@Transactional(readOnly = true, isolation = Isolation.READ_COMMITTED, propagation = Propagation.SUPPORTS)
	public List<Patient> listPatients();
	
	@Transactional 
	public void removePatient(Integer id);
	
	@Transactional
	public Patient getPatientByPesel(String pesel);
	
	@Transactional
	public List<Examination> getExaminationsForPatient(Patient patient);

	@Transactional
	public void deletePatient(Patient patient);

	@Transactional 
	public void saveExamination(Examination examination);
	
	@Transactional 
	public void deleteExamination(Examination exam);

	@Transactional 
	public void updateExaminationData(ExaminationData examData);

	@Transactional 
	public void updateExamination(Examination examination);
	
	@Transactional 
	public void deleteObject(Object dbObject);
	
	@Transactional 
	public void saveObject(Object dbObject);

	@Transactional 
	public List<Frame> getFramesForExaminationData(Long id);
	
	@Transactional
	public Patient getPatientById(long id);

	@Transactional
	public void deleteExaminationData(ExaminationData selectedExamData);

	@Transactional
	public ExaminationData getExaminationDataById(long id);
	
	@Transactional
	public Examination getExaminationById(long id);
}
