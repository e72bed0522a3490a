/*
 * Tests DataManager against a Spring test context whose base folder gets two patient folders,
 * Kowalska and Nowak, imported into the database before each test. Patient editing goes through
 * real EditPatient dialogs: fill types into their fields by position, save presses the save button
 * and expects acceptance, and refusal presses it off this thread and reads the message box that
 * rejects the input. Assertions check both what the manager has selected and what PatientService
 * then gives back from the database. The last test listens to the patients' list model and checks
 * the events it sends.
 */
package fenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.Fenlevio;
import fenlevio.TestContext;
import fenlevio.dao.UserDAO;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Patient;
import fenlevio.importer.DiskDataTools;
import fenlevio.importer.DiskDataToolsTest;
import fenlevio.service.PatientService;
import fenlevio.service.SettingsService;
import fenlevio.ui.EditPatient;
import fenlevio.ui.FenlevioButton;

public class DataManagerTest {

	/**
	 * Started afresh before each test and closed after it.
	 */
	private ClassPathXmlApplicationContext context;
	private DataManager manager;
	private PatientService service;
	/**
	 * Paths below join this directly with a PESEL and file name, so it has to end with a
	 * separator.
	 */
	private String baseDir;

	@Before
	public void start() throws Exception {
		context = TestContext.start();
		manager = context.getBean(DataManager.class);
		service = context.getBean(PatientService.class);
		baseDir = context.getBean(SettingsService.class).getBaseDir();
		// These PESELs and surnames are the ones the tests later search for and look up.
		DiskDataToolsTest.writePatientFolder(baseDir, "90010112345", "Kowalska");
		DiskDataToolsTest.writePatientFolder(baseDir, "85050554321", "Nowak");
		// Stores the folders through PatientService, so lookups by PESEL find both patients.
		DiskDataTools.importPatientsDataToDatabase(baseDir, service);
		// The returned panel is dropped; the call only makes the manager build its selection panel
		// before any test adds or selects a patient.
		manager.getPatientsSelectionPanel();
	}

	@After
	public void stop() {
		context.close();
	}

	/**
	 * Fills the dialog's fields in their order (name, surname, PESEL, ...) and gives its save
	 * button.
	 */
	private FenlevioButton fill(EditPatient dialog, String... fields) {
		List<JTextField> texts = new ArrayList<JTextField>();
		FenlevioButton save = null;
		// Text fields are collected in the order the content pane holds them, and the first
		// FenlevioButton met is taken as save.
		for (Component c : dialog.getContentPane().getComponents()) {
			if (c instanceof JTextField)
				texts.add((JTextField) c);
			else if (c instanceof FenlevioButton && save == null)
				save = (FenlevioButton) c;
		}
		// fields[i] goes to the i-th text field; passing more values than there are fields throws
		// IndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i++)
			texts.get(i).setText(fields[i]);
		return save;
	}

	/**
	 * Presses save as the user does.
	 */
	private Patient save(EditPatient dialog, String... fields) {
		// doClick runs on this thread, so acceptance is known when it returns; a refusal opens a
		// message box, which is why refusal queues its click instead.
		fill(dialog, fields).doClick();
		assertTrue(dialog.isAccepted());
		return dialog.getPatient();
	}

	/**
	 * Presses save and gives the message that refuses it, closing the message as the user does.
	 */
	private String refusal(EditPatient dialog, String... fields) throws Exception {
		// The click is queued on the event thread so this thread stays free to find and close the
		// message box it opens.
		SwingUtilities.invokeLater(fill(dialog, fields)::doClick);
		// Up to 100 tries 50 ms apart, about five seconds; null is returned if no message box
		// shows by then.
		for (int tries = 0; tries < 100; tries++) {
			for (Window window : Window.getWindows()) {
				// A showing JDialog whose first content component is a JOptionPane is taken as the
				// refusal.
				if (window instanceof JDialog && window.isShowing() && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					String message = (String) ((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage();
					// Disposing it on the event thread closes the message as the user would; the
					// edit dialog must then still be unaccepted.
					SwingUtilities.invokeAndWait(window::dispose);
					assertFalse(dialog.isAccepted());
					return message;
				}
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void addedPatientWithBlankPeselIsSelectedAndStoredWithPlaceholder() {
		// A blank PESEL is accepted when adding: the patient gets a generated PESEL beginning
		// BRAK_PESELU_ and is selected.
		manager.addPatient(save(new EditPatient(null, "new"), "Ewa", "Adamska", ""));

		Patient selected = manager.getSelectedPatient();
		assertEquals("Adamska", selected.getSurname());
		assertTrue(selected.getPesel().startsWith("BRAK_PESELU_"));
		// Finding the generated PESEL through the service shows the record reached the database,
		// not only the list.
		assertEquals("Ewa", service.getPatientByPesel(selected.getPesel()).getName());
	}

	@Test
	public void editedPatientChangesInListAndDatabase() {
		// Lower-case nowak selects Nowak, as the PESEL check below shows.
		manager.searchAndChoosePatient("nowak");
		// Only name and surname are typed, so the PESEL field keeps the patient's own and the
		// record is still found by it.
		manager.editPatient(save(new EditPatient(null, manager.getSelectedPatient(), "edit"), "Jan", "Nowak-Lis"));

		assertEquals("Nowak-Lis", manager.getSelectedPatient().getSurname());
		assertEquals("Nowak-Lis", service.getPatientByPesel("85050554321").getSurname());
	}

	@Test
	public void clearedPeselOrPeselOfAnExistingFolderIsRefused() throws Exception {
		manager.searchAndChoosePatient("nowak");
		Patient nowak = manager.getSelectedPatient();
		// Unlike adding, editing with an emptied PESEL field gets the invalid-number message.
		assertEquals(Fenlevio.BUNDLE.getString("EditPatient.message.enteredPeselOrIdNoIsInvalid"), refusal(new EditPatient(null, nowak, "edit"), "Jan", "Nowak", ""));
		// Kowalska's PESEL, whose folder already exists, gets the already-exists message.
		assertEquals(Fenlevio.BUNDLE.getString("EditPatient.message.peselOrIdNoAlreadyExists"), refusal(new EditPatient(null, nowak, "edit"), "Jan", "Nowak", "90010112345"));
	}

	@Test
	public void searchSelectsPartOfSurnameOrReportsNoMatch() {
		// owal lies inside Kowalska, so a part of the surname is enough; the method returns
		// whether a patient was chosen.
		assertTrue(manager.searchAndChoosePatient("owal"));
		assertEquals("Kowalska", manager.getSelectedPatient().getSurname());
		assertFalse(manager.searchAndChoosePatient("xyz"));
	}

	@Test
	public void deletedPatientLeavesListDatabaseAndExaminationFiles() {
		manager.searchAndChoosePatient("kowal");
		manager.deletePatient(manager.getSelectedPatient());

		// After deletion the search fails, the PESEL lookup gives null and both movie files in the
		// patient's folder are gone.
		assertFalse(manager.searchAndChoosePatient("kowal"));
		assertNull(service.getPatientByPesel("90010112345"));
		assertFalse(new File(baseDir + "90010112345/surowka_01_02_2026_10-30.avi").exists());
		assertFalse(new File(baseDir + "90010112345/ver1_01_02_2026_10-30.avi").exists());
	}

	@Test
	public void selectedRecordShowsInTreeAndKeepsEditedDescription() {
		Patient patient = service.getPatientByPesel("90010112345");
		// The imported patient's first examination; its raw record is selected together with the
		// patient.
		ExaminationData raw = service.getExaminationsForPatient(patient).get(0).getRawExaminationData();
		manager.selectPatientAndExamination(patient, raw);

		// The tree root has one child once the record is selected.
		assertEquals(1, manager.getExaminationsTreePanel().getTree().getModel().getChildCount(manager.getExaminationsTreePanel().getTree().getModel().getRoot()));
		assertEquals("opis", manager.getSelectedExaminationData().getDescription());
		// Both sides are made absolute, so the check does not depend on how either path is
		// written.
		assertEquals(new File(baseDir + "90010112345/surowka_01_02_2026_10-30.avi").getAbsolutePath(), new File(manager.getSelectedExaminationDataFilePath()).getAbsolutePath());
		manager.updateExaminationDescription("nowy opis");
		// The new description is read back from the stored record through the service.
		assertEquals("nowy opis", service.getExaminationsForPatient(patient).get(0).getRawExaminationData().getDescription());
	}

	@Test
	public void storedPatientsAreListedAndTheListModelTellsItsViewOfReloadAndDelete() {
		// The test database is expected to hold two users.
		assertEquals(2, context.getBean(UserDAO.class).getUsers().size());
		DBPatientsListModel list = context.getBean(DBPatientsListModel.class);
		final List<String> events = new ArrayList<String>();
		list.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { events.add("added " + e.getIndex0()); }
			public void intervalRemoved(ListDataEvent e) { events.add("removed " + e.getIndex0()); }
			public void contentsChanged(ListDataEvent e) { events.add("changed " + e.getIndex0() + "-" + e.getIndex1()); }
		});
		// Reloading sends one contents change over rows 0 to 1 for the two patients; deleting the
		// second sends a removal at row 1, leaving one row.
		list.loadPatients();
		list.delPatient(list.getPatients().get(1));
		assertEquals(Arrays.asList("changed 0-1", "removed 1"), events);
		assertEquals(1, list.getSize());
	}
}
