/*
 * Declares listing and adding of patients and their removal by an Integer id.
 */
package fenlevio.service;

import java.util.List;

import fenlevio.domain.Patient;

public interface MovieService {
 
    public List<Patient> listPatients();
     
    public void addPatient(Patient patient);
     
	public void removePatient(Integer id);
 
}
