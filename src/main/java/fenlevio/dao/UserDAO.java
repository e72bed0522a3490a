/*
 * Declares user operations backed by Patient entities. Both read methods run read-only at
 * READ_COMMITTED and join a transaction only when one is active, while savePatient runs in a
 * transaction.
 */
package fenlevio.dao;

import java.util.List;

import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

import fenlevio.domain.Patient;

public interface UserDAO {

	@Transactional(readOnly = true, isolation = Isolation.READ_COMMITTED, propagation = Propagation.SUPPORTS)
	public List<Patient> getUsers();

	@Transactional 
	public void savePatient(Patient user);

	@Transactional(readOnly = true, isolation = Isolation.READ_COMMITTED, propagation = Propagation.SUPPORTS)
	public Patient getPatientByName(String username);

}
