/*
 * Backs a JTable of patients with a private copy of the given list, so later changes to the
 * caller's list do not show here. addPatient appends a row. updatePatient and removePatient find
 * the row by id and do nothing when no row matches. Each fires only the matching row event, so the
 * table redraws just that row. Column headers come from the program's resource bundle.
 */
package fenlevio.ui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import fenlevio.Fenlevio;
import fenlevio.domain.Patient;

/**
 * The patient list: surname, name and PESEL. Patients are found by id, so an instance handed
 * back by EditPatient or reloaded from the database replaces the one in the list.
 */
public class PatientsTableModel extends AbstractTableModel {

	/**
	 * Bundle keys of the EditPatient labels, reused as headers. Their order must follow the cases
	 * in getValueAt.
	 */
	private static final String[] COLUMN_KEYS = { "EditPatient.lblSurname.text", "EditPatient.lblName.text", "EditPatient.lblIdNumber.text" };

	private final List<Patient> patients;

	public PatientsTableModel(List<Patient> patients) {
		this.patients = new ArrayList<Patient>(patients);
	}

	public Patient get(int index) {
		return patients.get(index);
	}

	@Override
	public int getRowCount() {
		return patients.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	@Override
	public String getColumnName(int column) {
		return Fenlevio.BUNDLE.getString(COLUMN_KEYS[column]);
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Patient patient = patients.get(rowIndex);
		switch (columnIndex) {
		case 0:
			return patient.getSurname();
		case 1:
			return patient.getName();
		// Any column past 1 gives the PESEL; only three columns exist.
		default:
			return patient.getPesel();
		}
	}

	public void addPatient(Patient patient) {
		patients.add(patient);
		fireTableRowsInserted(patients.size() - 1, patients.size() - 1);
	}

	public void updatePatient(Patient patient) {
		int index = indexOf(patient);
		if (index >= 0) {
			patients.set(index, patient);
			fireTableRowsUpdated(index, index);
		}
	}

	public void removePatient(Patient patient) {
		int index = indexOf(patient);
		if (index >= 0) {
			patients.remove(index);
			fireTableRowsDeleted(index, index);
		}
	}

	public int indexOf(Patient patient) {
		for (int i = 0; i < patients.size(); i++) {
			// equals is called on the listed patient's id, so a listed patient must have an id. An
			// argument with a null id simply matches no row.
			if (patients.get(i).getId().equals(patient.getId()))
				return i;
		}
		return -1;
	}
}
