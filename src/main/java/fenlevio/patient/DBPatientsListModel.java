/*
 * Keeps the patients shown in a Swing list and reports each change to the registered listeners as
 * ListDataEvents. addPatient and delPatient change the list one entry at a time and fire interval
 * events. loadPatients swaps in the full list from the injected PatientService and fires one
 * contents-changed event. Listeners are called on the calling thread, in the order they were
 * registered.
 */
package fenlevio.patient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.domain.Patient;
import fenlevio.service.PatientService;

@Component
public class DBPatientsListModel implements PatientsListModel {

	/**
	 * Not final because loadPatients replaces it with a new list.
	 */
	private LinkedList<Patient> patients = new LinkedList<Patient>();

	private final List<ListDataListener> listeners = new ArrayList<ListDataListener>();

	/**
	 * Injected by Spring, and needed before loadPatients is called.
	 */
	@Autowired
	PatientService patientService;

	/**
	 * Appends to the end, so the new index is size minus one; for example, adding to two patients
	 * reports interval 2..2. The event source is the patient, and the result is always true.
	 */
	@Override
	public boolean addPatient(Patient p) {
		patients.add(p);
		for (ListDataListener ldl : listeners) {
			ListDataEvent e = new ListDataEvent(p, ListDataEvent.INTERVAL_ADDED, patients.size() - 1, patients.size() - 1);
			ldl.intervalAdded(e);
		}
		return true;
	}

	@Override
	public void delPatient(Patient p) {
		// Removes the first entry equal to p and tells the listeners which index went.
		int index = patients.indexOf(p);
		if (index < 0)
			return;
		patients.remove(index);
		for (ListDataListener ldl : listeners) {
			ListDataEvent e = new ListDataEvent(p, ListDataEvent.INTERVAL_REMOVED, index, index);
			ldl.intervalRemoved(e);
		}
	}

	@Override
	public int getSize() {
		return patients.size();
	}

	@Override
	public Object getElementAt(int index) {
		return patients.get(index);
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		listeners.add(l);

	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		listeners.remove(l);
	}

	@Override
	public void loadPatients() {
		// Replaces the list instead of clearing it. Views returned earlier by getPatients keep
		// showing the old list; the listeners are told that the whole contents changed.
		int oldSize = patients.size();
		patients = new LinkedList<Patient>();
		patients.addAll(patientService.loadPatients());
		for (ListDataListener ldl : listeners) {
			// The range covers the larger of the old and new sizes, so removed rows are repainted
			// too; with both empty it is 0..-1.
			ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, Math.max(oldSize, patients.size()) - 1);
			ldl.contentsChanged(e);
		}
	}

	/**
	 * Read-only view over the current list, so later adds and deletes show through it.
	 */
	@Override
	public List<Patient> getPatients() {
		return Collections.unmodifiableList(patients);
	}

	/**
	 * Matches by the patient's equals, the same way delPatient finds its entry.
	 */
	@Override
	public int indexOf(Patient patient) {
		return patients.indexOf(patient);
	}
}
