/*
 * Checks deleting examination records through DataManager: a raw movie gets two child records, a
 * photo and a clip, and each deletion removes only the file of the record deleted. After the raw
 * record itself is deleted it stays in the database with a null path and keeps the photo as its
 * single child. The context is closed in finally so a failed assertion still releases it.
 */
package fenlevio.patient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.TestContext;
import fenlevio.domain.Examination;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.service.PatientService;

public class DeleteExaminationDataTest {

	@Test
	public void deletingRecordsRemovesOnlyTheirFilesAndKeepsChildrenUnderTheExamination() throws Exception {
		ClassPathXmlApplicationContext context = TestContext.start();
		try {
			// Gives a manager with a patient and a new examination selected, whose raw movie
			// folder exists but holds no file yet.
			DataManager manager = TestRecords.managerWithExamination(context);
			ExaminationData raw = manager.getSelectedExaminationData();
			// Three frames are written at the raw record's path; the photo and clip go into the
			// same folder.
			File rawFile = TestRecords.writeMovie(manager.getSelectedExaminationDataFilePath(), 3);
			File photo = TestRecords.writePhoto(rawFile.getParent() + "/photo.jpg");
			File clip = TestRecords.writeMovie(rawFile.getParent() + "/clip.avi", 2);
			// Each save selects the record it makes, so after the second the clip is selected and
			// the next delete takes only it.
			manager.saveAndSelectExaminationData(photo.getPath(), null, new ImageDataProcessing());
			manager.saveAndSelectExaminationData(clip.getPath(), null, new ImageDataProcessing());

			manager.deleteSelectedExaminationData();
			assertFalse(clip.exists());
			assertTrue(photo.exists() && rawFile.exists());

			// The patient argument is null; the selected patient is still read below, so the call
			// leaves it set.
			manager.selectPatientAndExamination(null, raw);
			manager.deleteSelectedExaminationData();
			assertFalse(rawFile.exists());
			assertTrue(photo.exists());
			Examination examination = context.getBean(PatientService.class)
					.getExaminationsForPatient(manager.getSelectedPatient()).get(0);
			// Deleting the raw record clears its path but keeps the record and its remaining
			// child.
			assertNull(examination.getRawExaminationData().getPath());
			assertEquals(1, examination.getRawExaminationData().getChilds().size());
			assertEquals(photo.getName(), new File(examination.getRawExaminationData().getChilds().get(0).getPath()).getName());
		} finally {
			context.close();
		}
	}
}
