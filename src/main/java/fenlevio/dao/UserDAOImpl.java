/*
 * Implements UserDAO over Patient rows through the current Hibernate session, treating a patient's
 * name as the user name.
 */
package fenlevio.dao;

import java.util.List;

import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

import fenlevio.domain.Patient;

@Repository
public class UserDAOImpl implements UserDAO {
	@Autowired
	private SessionFactory sessionFactory;

	public List<Patient> getUsers() {
		// Returns every patient, in no particular order.
		return sessionFactory.getCurrentSession().createQuery("from Patient").list();
	}

	public void savePatient(Patient user) {
		sessionFactory.getCurrentSession().save(user);
	}
	
	@Override
	public Patient getPatientByName(String username) {
		System.out.println("---------------------------- running query");
		// Matches the name exactly; returns null when none matches, and uniqueResult throws when
		// several patients share the name.
		return (Patient) sessionFactory.getCurrentSession().createQuery("from Patient p where p.name = ?").setParameter(0, username).uniqueResult();
	}
}
