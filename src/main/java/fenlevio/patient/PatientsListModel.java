/*
 * Extends the Swing ListModel with adding and removing patients, a bulk reload and read access by
 * list or index, so one object can feed a JList and the patient logic.
 */
package fenlevio.patient;

import java.util.List;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

import fenlevio.domain.Patient;

public interface PatientsListModel extends ListModel {

	/*
	 * Der Patient wird als freier, neuer Patient hinzugefügt.
	 */
	public boolean addPatient(Patient eingabeNeuerPat);

	public void delPatient(Patient currentPatient);

	@Override
	public int getSize();

	@Override
	public Object getElementAt(int index);

	@Override
	public void addListDataListener(ListDataListener l);

	@Override
	public void removeListDataListener(ListDataListener l);

	void loadPatients();

	List<Patient> getPatients();

	public int indexOf(Patient patient);
}
