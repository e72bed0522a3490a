/*
 * Watches for a recognised capture device on a daemon thread and, while an examination runs, pulls
 * frames and hands their raw bytes to registered listeners. Each pass of operate scans every
 * device, opens a VideoInput on first detection, grabs one frame when grabFrames is set, sleeps to
 * pace passes to frameRate, and reports loss after a pass with no match. Examination events from
 * the EventAggregator switch grabFrames on and off, and shutdown ends the loop and the session.
 * The listener sets are added to by callers and read on the daemon thread.
 */
package fenlevio;

import com.garvivia.jvideoinput.Device;
import com.garvivia.jvideoinput.VideoFrame;
import com.garvivia.jvideoinput.VideoInput;

import java.util.HashSet;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;

@Component
public class CameraService implements EventListener {
	private Logger log = LogManager.getLogger(); 
	/**
	 * Notified on found and gone transitions; as a HashSet it ignores a listener that is already
	 * added and gives no notification order.
	 */
	private HashSet<CameraAvailabilityListener> cameraAvailabilitylisetners = new HashSet<>();
	private HashSet<RawImageListener> rawImageListeners = new HashSet<>();
	/**
	 * Written by event callbacks and shutdown, read by the daemon loop; volatile so the loop sees
	 * the change on its next pass.
	 */
	private volatile boolean grabFrames = false;
	/**
	 * True from the first pass that matches a recognised device until a whole pass matches none.
	 */
	private volatile boolean detected = false;
	/**
	 * Sets the pass budget: 1000 / 25 gives 40 ms per pass.
	 */
	private int frameRate = 25;
	/**
	 * Width and height go to VideoInput and to every frame listener; they become 720x480 once a
	 * name containing "SMI" is opened and are not reset afterwards.
	 */
	private int frameWidth = 640;
	private int frameHeigth = 480;

	@Autowired
	private EventAggregator eventAggregator;
	private volatile boolean shutdown = false;
	private VideoFrame vf;
	private VideoInput videoInput;
	/**
	 * Each entry is matched as a substring of the trimmed device name.
	 */
	private String[] recognizableCameras = { "USB 2861 Device", "WebCam SCB-1100N" };

	@PostConstruct
	private void initialize() {
		eventAggregator.addEventListener(Event.EXAMINATION_STARTED, this);
		eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
		eventAggregator.addEventListener(Event.EXAMINATION_CANCELLED, this);
		// Each Throwable from a pass is logged and the loop goes on with the next pass; it ends
		// only on shutdown or interruption.
		Thread cameraServiceDaemonThread = new Thread("USB 2861 Device camera service daemon thread") {
			@Override
			public void run() {
				while (!shutdown && !isInterrupted()) {
					try {
						operate();
					} catch (Throwable e) {
						log.error("can't operate", e);
					}
				}
				log.info("Video grabber thread shutdown completed");
			}
		};
		// Daemon, so this thread does not keep the JVM alive.
		cameraServiceDaemonThread.setDaemon(true);
		cameraServiceDaemonThread.setPriority(Thread.MAX_PRIORITY);
		cameraServiceDaemonThread.start();

	}

	private void operate() throws Throwable {
		long start = System.currentTimeMillis();
		boolean presented = false;
		for (Device device : VideoInput.getVideoDevices()) {
			String deviceName = "" + device.getNameStr().trim();
			for (String camName : recognizableCameras) {
				if (deviceName.contains(camName)) {
					presented = true;
					// Only the first match while undetected opens a VideoInput; later matches, in
					// this pass or later ones, only mark the device as present.
					if (!detected) {
						detected = true;
						webcamFound();
						if (deviceName.contains("SMI")) {
							frameWidth = 720;
							frameHeigth = 480;
						}
						videoInput = new VideoInput(frameWidth, frameHeigth, frameRate, device);
					}
				}
			}
		}
		if (detected && grabFrames) {
			// The previous frame is passed back in; a null result skips the listeners for this
			// pass.
			vf = videoInput.getNextFrame(vf);
			System.out.print(".");
			 if(vf!=null) frameReceived(vf.getRawData());
		}
		try {
			long time = (System.currentTimeMillis() - start);
			// Example: a 12 ms pass gives 40 - (12 + 5) = 23 ms of sleep; a pass of 35 ms or more
			// gives no sleep.
			long timeToWait = (1000 / frameRate) - (time + 5);
			if (timeToWait > 0)
				Thread.currentThread().sleep(timeToWait);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Gone is reported once per detection, only after a whole pass found no recognized device.
		// Its session is stopped then, as the device's return opens a new one.
		if (!presented && detected) {
			detected = false;
			webcamGone();
			videoInput.stopSession();
		}
	}

	protected void webcamGone() {
		log.info("WEBCAM GONE");
		for (CameraAvailabilityListener listener : cameraAvailabilitylisetners) {
			listener.webcamGone();
		}
	}

	private void webcamFound() {
		log.info("WEBCAM FOUND");
		for (CameraAvailabilityListener listener : cameraAvailabilitylisetners) {
			listener.webcamFound();
		}
	}

	/**
	 * A listener added after detection is told at once, on the caller's thread, so it does not
	 * miss the found event.
	 */
	public void addCameraAvailabilityListener(CameraAvailabilityListener listener) {
		cameraAvailabilitylisetners.add(listener);
		if (detected)
			listener.webcamFound();
	}

	/**
	 * Every listener gets the same byte array together with the current frame size.
	 */
	private void frameReceived(byte[] bs) {
		for (RawImageListener listener : rawImageListeners) {
			listener.processFrame(bs, frameWidth, frameHeigth);
		}
	}

	public void addRawImageListener(RawImageListener imageListener) {
		rawImageListeners.add(imageListener);
	}

	@Override
	public void onEventOccurred(Event event, Object parameter) {
		// Any other event is ignored.
		switch (event) {
		case EXAMINATION_STARTED:
			grabFrames = true;
			break;
		case EXAMINATION_COMPLETED:
		case EXAMINATION_CANCELLED:
			grabFrames = false;
			break;
		}
	}

	/**
	 * The loop exits after its current pass; any failure from stopSession is swallowed, including
	 * the exception when no device was ever opened and videoInput is still null.
	 */
	public void shutdown() {
		log.info("Shutting down video grabber");
		grabFrames = false;
		shutdown = true;
		try {
			videoInput.stopSession();
		} catch (Throwable e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		shutdown();
		super.finalize();
	}
}
