/*
 * Records frames to an AVI file for as long as an examination runs, driven by three events.
 * EXAMINATION_IN_PROGRESS creates a new examination and a writer on its data file, then starts
 * recording. FRAME events are queued to that writer only while recording. EXAMINATION_COMPLETED
 * finishes the writer and stores the returned frame list through the data manager.
 */
package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.domain.Frame;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.patient.DataManager;

@Component
public class ImagesSaver implements EventListener {

	@Autowired
	private EventAggregator eventAggregator;

	@Autowired
	private DataManager manager;

	/**
	 * We only save frames when examination is in progress
	 * */
	private boolean start = false;

	/**
	 * Avi output file for saving the frames
	 * */
	private AsynchronousAVIWriter gen;
	private Logger log = LogManager.getLogger();

	/**
	 * Runs after injection, so eventAggregator is set when the listeners are registered.
	 */
	@PostConstruct
	private void init() {
		eventAggregator.addEventListener(Event.FRAME, this);
		eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
		eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
	}

	@Override
	public void onEventOccurred(Event event, Object parameter) {
		if (event == Event.FRAME) {
			if (start) {
				// FRAME payloads are cast to BufferedImage; an add that throws is logged and that
				// frame is dropped.
				BufferedImage frame = (BufferedImage) parameter;
				try {
					gen.addImage(frame);
				} catch (Throwable t) {
					log.error("Can't save frame: " + frame, t);
				}
			}
		} else if (event == Event.EXAMINATION_IN_PROGRESS) {
			manager.createNewExamination();
			File output = new File(manager.getSelectedExaminationDataFilePath());
			gen = new AsynchronousAVIWriter(output.getAbsolutePath());
			start = true;
			log.info("start recording to: " + output.getAbsolutePath());
		} else if (event == Event.EXAMINATION_COMPLETED) {
			try {
				if (gen != null) {
					// finish() blocks until the writer's thread has written every queued frame and
					// closed the file.
					List<Frame> frames = gen.finish();
					manager.saveFramesForSelectedExaminationData(frames);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			start = false;
		}
	}
}
