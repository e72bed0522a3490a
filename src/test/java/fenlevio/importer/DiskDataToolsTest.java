/*
 * Tests the import of patient folders into the database and the DiskPatientsManager that edits
 * those folders. writePatientFolder builds a folder from an info.xml, generated AVIs and a photo.
 * The first test imports twice from the real base directory and once from a missing one. It
 * expects one patient with one examination whose raw data has its description, three frames and
 * two children. The second test adds, edits and deletes disk patients, checking the folders, the
 * list and the order of list events.
 */
package fenlevio.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.TestContext;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.Patient;
import fenlevio.frameio.AviGenerator;
import fenlevio.service.PatientService;
import fenlevio.service.SettingsService;

public class DiskDataToolsTest {

	/**
	 * A patient's folder as the devices leave it: info.xml, a raw movie of 3 frames with its
	 * description, a photo and a version of 2 frames, all of the examination of 01.02.2026 10:30.
	 */
	public static File writePatientFolder(String baseDir, String pesel, String surname) throws IOException {
		// The PESEL is appended directly, so baseDir must end with a separator.
		File folder = new File(baseDir + pesel);
		folder.mkdirs();
		// One patient element whose tags carry Patient's property names. The import test checks
		// that the street, Dluga, reaches the database.
		String info = "<patients><patient><name>Anna</name><surname>" + surname + "</surname><pesel>" + pesel
				+ "</pesel><phoneNumber>600</phoneNumber><dateOfBirth>1990</dateOfBirth><city>Gdansk</city>"
				+ "<postalCode>80-001</postalCode><street>Dluga</street></patient></patients>";
		Files.write(new File(folder, "info.xml").toPath(), info.getBytes(StandardCharsets.UTF_8));
		// Names carry the examination time as dd_MM_yyyy_HH-mm. The import test reads it back as
		// 01_02_2026_10-30, expects this surowka movie as the raw path, and expects the .opis text
		// beside it as the description.
		writeAvi(new File(folder, "surowka_01_02_2026_10-30.avi"), 3);
		Files.write(new File(folder, "surowka_01_02_2026_10-30.avi.opis").toPath(), "opis".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder, "surowka_01_02_2026_10-30_frame1.jpg").toPath(), jpeg());
		writeAvi(new File(folder, "ver1_01_02_2026_10-30.avi"), 2);
		return folder;
	}

	private static void writeAvi(File file, int frames) throws IOException {
		AviGenerator avi = new AviGenerator(file, 8, 8, 25, frames);
		for (int i = 0; i < frames; i++) {
			byte[] data = jpeg();
			avi.addJpgImageData(data, data.length);
		}
		avi.finishAVI();
	}

	private static byte[] jpeg() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A fresh 8x8 image is black; its JPEG gives each AVI frame real image data.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	@Test
	public void importsPatientFoldersOnceIntoPatientsExaminationsRecordsAndFrames() throws Exception {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			PatientService service = context.getBean(PatientService.class);
			String baseDir = context.getBean(SettingsService.class).getBaseDir();
			writePatientFolder(baseDir, "90010112345", "Kowalska");

			DiskDataTools.importPatientsDataToDatabase(baseDir, service);
			// The second import must add nothing, since the patient count below stays 1. The
			// missing directory must be passed over without an error.
			DiskDataTools.importPatientsDataToDatabase(baseDir, service);
			DiskDataTools.importPatientsDataToDatabase(baseDir + "missing" + File.separator, service);

			List<Patient> patients = service.loadPatients();
			assertEquals(1, patients.size());
			assertEquals("Dluga", patients.get(0).getStreet());
			List<Examination> exams = service.getExaminationsForPatient(patients.get(0));
			assertEquals(1, exams.size());
			assertEquals("01_02_2026_10-30", new SimpleDateFormat("dd_MM_yyyy_HH-mm").format(exams.get(0).getDate()));
			ExaminationData raw = exams.get(0).getRawExaminationData();
			// The stored path is relative to the base directory and starts with a separator.
			assertEquals(File.separator + "90010112345" + File.separator + "surowka_01_02_2026_10-30.avi", raw.getPath());
			assertEquals("opis", raw.getDescription());
			assertEquals(3, service.getFramesForExaminationData(raw.getId()).size());
			assertEquals(2, raw.getChilds().size());
		} finally {
			context.close();
		}
	}

	private static DiskPatient diskPatient(String surname, String pesel) {
		DiskPatient patient = new DiskPatient();
		patient.setName("Ewa");
		patient.setSurname(surname);
		patient.setPesel(pesel);
		return patient;
	}

	@Test
	public void diskPatientsAreAddedEditedAndDeletedInTheBaseDirectoryWithListAndTreeInStep() throws Exception {
		// A fresh folder under the working directory, ending in a separator because the test joins
		// PESELs to it directly.
		String mainDir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "disk").toString() + File.separator;
		DiskPatientsManager manager = new DiskPatientsManager(mainDir);
		final List<String> events = new ArrayList<String>();
		manager.getPatientsModel().addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) { events.add("added " + e.getIndex0()); }
			public void intervalRemoved(ListDataEvent e) { events.add("removed " + e.getIndex0()); }
			public void contentsChanged(ListDataEvent e) { events.add("changed"); }
		});
		DiskPatient nowak = diskPatient("Nowak", "85050554321");
		DiskPatient adamska = diskPatient("Adamska", "90010112345");
		assertTrue(manager.addPatient(nowak));
		assertTrue(manager.addPatient(adamska));
		assertEquals(2, manager.getTreeModel().getChildCount(manager.getTreeModel().getRoot()));

		DiskPatient edited = diskPatient("Nowak-Lis", "85050554322");
		assertTrue(manager.editPatient(nowak, edited));
		// Editing to the PESEL Adamska already uses must fail and leave both folders as they were.
		assertFalse(manager.editPatient(edited, diskPatient("Nowak-Lis", "90010112345")));
		List<String> onDisk = new ArrayList<String>();
		// A second manager on the same directory rereads the folders, so the list shows what
		// reached disk, not the first manager's memory.
		for (DiskPatient patient : new DiskPatientsManager(mainDir).getPatientsModel().getPatients())
			onDisk.add(patient.getSurname() + " " + patient.getPesel());
		Collections.sort(onDisk);
		assertEquals(Arrays.asList("Adamska 90010112345", "Nowak-Lis 85050554322"), onDisk);

		assertTrue(manager.delPatient(adamska));
		assertFalse(new File(mainDir + "90010112345").exists());
		assertEquals(Arrays.asList(edited), manager.getPatientsModel().getPatients());
		// Nowak is added at 0 and Adamska at 1. The edit removes row 0 and adds the edited patient
		// at 1, and deleting Adamska then removes row 0. The failed edit fires nothing.
		assertEquals(Arrays.asList("added 0", "added 1", "removed 0", "added 1", "removed 0"), events);

		// A base directory that is not there takes no patient.
		assertFalse(new DiskPatientsManager(mainDir + "missing" + File.separator).addPatient(diskPatient("Nowak", "85050554321")));
	}
}
