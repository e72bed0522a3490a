/*
 * Hibernate implementation of PatientDAO using the session bound to the current Spring
 * transaction. Lookups by id or PESEL use HQL with one positional parameter and uniqueResult, so
 * they return null when nothing matches. Delete methods that take an entity first re-query it by
 * id and delete that session-attached instance, so callers may pass an object loaded in an earlier
 * session.
 */
package fenlevio.dao;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Frame;
import fenlevio.domain.Patient;

@Repository
public class PatientDAOImpl implements PatientDAO {
	@Autowired
	private SessionFactory sessionFactory;


	@Override
	public void addPatient(Patient patient) {
		sessionFactory.getCurrentSession().save(patient);
	}


	@Override
	public void updatePatient(Patient patient) {
		sessionFactory.getCurrentSession().update(patient);
	}


	@Override
	public List<Patient> listPatients() {

		// Sorts by surname, then by name. The asc and NULLS LAST clauses apply to name only;
		// surname uses the default ascending order.
		return sessionFactory.getCurrentSession().createQuery("from Patient p order by p.surname,p.name asc NULLS LAST").list();
	}


	@Override
	public void removePatient(Integer id) {
		// load issues no query at once and hands back a proxy for the id; the row is fetched when
		// delete needs it.
		Patient patient = (Patient) sessionFactory.getCurrentSession().load(Patient.class, id);
		if (null != patient) {
			sessionFactory.getCurrentSession().delete(patient);
		}
		
	}

	@Override
	public Patient getPatientByPesel(String pesel) {
		// uniqueResult throws if two patients share the same PESEL.
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.pesel = ?").setParameter(0, pesel).uniqueResult();
	}


	@Override
	public Patient getPatientById(long id) {
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.id = ?").setParameter(0, id).uniqueResult();
	}

	@Override
	public void deletePatient(Patient patient) {
		// Deletes the instance attached to this session, found by id, rather than the caller's
		// object, which may be detached.
		sessionFactory.getCurrentSession().delete(getPatientById(patient.getId()));	
	}

	@Override
	public List<Examination> getExaminationsForPatient(Patient patient) {
		// Matches on the examination's patientId value and returns the newest dates first.
		return sessionFactory.getCurrentSession().createQuery("from Examination e where e.patientId = ? order by e.date desc").setParameter(0, patient.getId()).list();
	}

	@Override
	public Examination getExaminationById(long id) {
		return (Examination) sessionFactory.getCurrentSession().createQuery("from Examination e where e.id = ?").setParameter(0, id).uniqueResult();
	}


	@Override
	public void saveExamination(Examination examination) {
		sessionFactory.getCurrentSession().save(examination);
	}


	@Override
	public void deleteExamination(Examination examination) {
		// Same re-fetch by id as deletePatient, so a detached examination can be passed in.
		sessionFactory.getCurrentSession().delete(getExaminationById(examination.getId()));	
	}


	@Override
	public void updateExaminationData(ExaminationData examData) {
		sessionFactory.getCurrentSession().update(examData);
	}
	
	@Override
	public void updateExamination(Examination examination) {
		sessionFactory.getCurrentSession().update(examination);
	}
	
	@Override
	public void deleteObject(Object dbObject) {
		sessionFactory.getCurrentSession().delete(dbObject);
	}
	
	@Override
	public void saveObject(Object dbObject) {
		sessionFactory.getCurrentSession().save(dbObject);
	}	
	

	@Override
	public List<Frame> getFramesForExaminationData(Long examinationDataId) {
		// Frames come back in ascending index order, so callers receive them in sequence.
		return sessionFactory.getCurrentSession().createQuery("from Frame f where f.examinationDataId= ? order by f.index asc").setParameter(0, examinationDataId).list();	
	}


	@Override
	public void deleteExaminationData(ExaminationData selectedExamData) {
		// Deletes the session-attached copy found by id, matching the other entity-taking deletes.
		sessionFactory.getCurrentSession().delete(getExaminationDataById(selectedExamData.getId()));
	}


	@Override
	public ExaminationData getExaminationDataById(long id) {
		return (ExaminationData) sessionFactory.getCurrentSession().createQuery("from ExaminationData ed where ed.id = ?").setParameter(0, id).uniqueResult();
	}
}
