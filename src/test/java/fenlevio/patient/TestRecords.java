/*
 * Builds the records and files the examination-data tests work on. managerWithExamination gives a
 * DataManager with a patient added and a LARYNX examination created and selected, and makes the
 * folder of its raw movie path. writeMovie and writePhoto then put real AVI and JPEG files at
 * given paths, made of single-colour 64 by 48 images.
 */
package fenlevio.patient;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.springframework.context.support.ClassPathXmlApplicationContext;

import fenlevio.domain.ExaminationType;
import fenlevio.domain.Patient;
import fenlevio.frameio.AsynchronousAVIWriter;

/**
 * Makes records as the program does: a patient added and selected, a new examination started
 * for it (selected), and the files its records point at.
 */
public class TestRecords {

	public static DataManager managerWithExamination(ClassPathXmlApplicationContext context) {
		DataManager manager = context.getBean(DataManager.class);
		manager.getPatientsSelectionPanel();
		Patient patient = new Patient();
		patient.setName("Jan");
		patient.setSurname("Nowak");
		patient.setPesel("80010112345");
		manager.addPatient(patient);
		manager.setNewExaminationType(ExaminationType.LARYNX);
		manager.createNewExamination();
		// The examination only names its raw movie path; its parent folder is made here so files
		// can be written there.
		new File(manager.getSelectedExaminationDataFilePath()).getParentFile().mkdirs();
		return manager;
	}

	public static BufferedImage image(Color color) {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		return image;
	}

	public static File writeMovie(String path, int frames) {
		// The frame count and 25 frames per second are given up front; finish ends the writing
		// before the File is returned.
		AsynchronousAVIWriter writer = new AsynchronousAVIWriter(path, frames, 25);
		for (int i = 0; i < frames; i++)
			writer.addImage(image(new Color(i * 20, 100, 200)));
		writer.finish();
		return new File(path);
	}

	public static File writePhoto(String path) throws IOException {
		File file = new File(path);
		ImageIO.write(image(Color.GRAY), "jpg", file);
		return file;
	}
}
