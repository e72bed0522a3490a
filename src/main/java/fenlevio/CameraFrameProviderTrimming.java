/*
 * Turns raw 3-bytes-per-pixel camera frames into rotated images, copying only a central region and
 * scaling it to fill the output. Colour checks decide whether a real picture is showing, and
 * listeners get either that frame or a placeholder image. CameraService pushes frames into
 * processFrame, which converts them through the synchronized asBufferedImage on the caller's
 * thread, notifies each ImageListener and, while recording, raises FRAME events. A counter raises
 * EXAMINATION_IN_PROGRESS or EXAMINATION_COMPLETED, and a Watchdog thread ends the examination
 * when frames stop. EXAMINATION_CANCELLED additionally hides the picture.
 */
package fenlevio;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.HashSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

import resources.FenlevioImages;

import fenlevio.domain.ExaminationType;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.filters.median.MCMedianFilter;
import fenlevio.frameio.ImageListener;

public class CameraFrameProviderTrimming implements EventListener, RawImageListener {
	/**
	 * Ring of ten reusable output images; each frame takes two slots, so an image given to
	 * listeners is overwritten five frames later.
	 */
	private BufferedImage[] bufImages = new BufferedImage[10]; 
	private Logger log = LogManager.getLogger();
	private HashSet<ImageListener> imageListeners = new HashSet<ImageListener>();
	private Watchdog watchdog;

	/**
	 * Scheduled check that ends a showing examination when no frame has called tick for over
	 * WATCHDOG_MILLIS. It locks the provider, the same monitor asBufferedImage holds, so the
	 * change cannot interleave with frame conversion.
	 */
	class Watchdog implements Runnable {
		private volatile long lastCheck = System.currentTimeMillis();

		@Override
		public void run() {
			long now = System.currentTimeMillis();
			if(now - lastCheck > WATCHDOG_MILLIS) {
				synchronized(CameraFrameProviderTrimming.this) {
					if(isImage) {
						isImage=false;
						backgroundImage = afterExamination;
						eventAggregator.triggerEvent(Event.EXAMINATION_COMPLETED, img);
					}
				}
			}

		}
		public void tick() {
			lastCheck = System.currentTimeMillis();
		}
	}
	public CameraFrameProviderTrimming() {
		watchdog = new Watchdog();
		// Checks run every 3000 ms after an initial 3000 ms delay, so a stall is caught between 3
		// and 6 seconds after the last frame.
		Executors.newSingleThreadScheduledExecutor().scheduleAtFixedRate(watchdog, WATCHDOG_MILLIS, WATCHDOG_MILLIS, TimeUnit.MILLISECONDS);
	}
	private static final int WATCHDOG_MILLIS=3000;

	private BufferedImage beforeExamination =FenlevioImages.getBeforeExamintaionImage();
	/**
	 * Placeholder shown after an examination ends; backgroundImage stays null until an examination
	 * starts or ends.
	 */
	private BufferedImage afterExamination =new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
	private BufferedImage backgroundImage;
	private BufferedImage img;
	/**
	 * Counter kept between 0 and 20: coloured frames raise it and grey frames lower it.
	 */
	private int framesCount = 0;
	private boolean isImage = false;
	private double fps = 0;
	private long lastTime = 0;
	private boolean blockFrameOnNoise = false;
	private FrameProcessor frameProcessor = new FrameProcessor();
	private boolean recording = false;
	int n = 0;

	/**
	 * Reuses the current slot's image when its size matches, otherwise allocates one in that slot;
	 * n advances on every call.
	 */
	private BufferedImage getImage(int width, int heigth) {
		BufferedImage bimg = bufImages[n];
		if ( bimg == null || bimg.getWidth() != width || bimg.getHeight() != heigth){
			bimg = new BufferedImage(width, heigth, BufferedImage.TYPE_INT_RGB);
			bufImages[n] = bimg; // Store result for early use
			System.out.println("new image");
		}
		n = (n + 1) % bufImages.length;
		return bimg;
	}

	/**
	 * run drains the images queue with 10 ms sleeps when idle, while addImage processes a frame
	 * directly on the calling thread.
	 */
	private class FrameProcessor extends Thread {
		private ConcurrentLinkedQueue<byte[]> images = new ConcurrentLinkedQueue<byte[]>();
		private int frameWidth;
		private int frameHeigth;
		@Override
		public void run() {
			while(true) {
				if(!images.isEmpty()) {
					byte[] bs = images.poll();
					processFrame(bs, frameWidth, frameHeigth);
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			}
		}

		/**
		 * Ticks the watchdog first, so any frame arrival keeps the examination alive.
		 */
		private void processFrame(byte[] imageData, int frameWidth, int frameHeigth) {
			watchdog.tick();
			long start = System.currentTimeMillis();
			BufferedImage img = asBufferedImage(imageData, frameWidth, frameHeigth);
			// The second argument is -1 for the placeholder and 0 for a live frame.
			for (ImageListener imageListener : imageListeners)
				imageListener.processFrame(img, (img == backgroundImage)?-1:0, -1);
			if (recording)
				eventAggregator.triggerEvent(Event.FRAME, img);

		}
		public void addImage(byte[] image, int frameWidth, int frameHeigth) {
			processFrame(image,frameWidth, frameHeigth);
		}
	}

	@Autowired
	private CameraService cameraService;

	@Autowired
	private EventAggregator eventAggregator;


	private ExaminationType examinationType = ExaminationType.UNKNOWN;

	@PostConstruct
	private void initialize() {
		cameraService.addRawImageListener(this);
		eventAggregator.addEventListener(Event.EXAMINATION_STARTED, this);
		eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
		eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
		eventAggregator.addEventListener(Event.EXAMINATION_CANCELLED, this);
	}


	public void addImageListner(ImageListener imageListener) {
		imageListeners.add(imageListener);

	}

	/**
	 * Data is row-major with 3 bytes per pixel and a stride of width*3. Null data returns the
	 * placeholder without touching the counter.
	 */
	private synchronized BufferedImage asBufferedImage(byte[] data, int width, int height) {
		if(data == null) return backgroundImage;
		int checkPercent = 5;
		boolean thereAreOnlyBlackAndWhiteOrTotalBlue = true;
		int size = (height) * (width);
		int step = 100/checkPercent;	
		// Samples every 20th column and row inside a 10% margin, stopping at the first pixel that
		// is neither grey, green-band nor blue.
		checkLoop:
		for (int x = width/10; x < width-width/10; x+=step) {
			for (int y = height/10; y < height-height/10; y+=step) {
				int b = (x*3+(y*width*3));
				if(!isBlackWhiteOrGreyOrTotalBlue(data[b] & 0xFF, data[b + 1] & 0xFF, data[b + 2] & 0xFF)) {
					thereAreOnlyBlackAndWhiteOrTotalBlue = false;
					break checkLoop;
				}
			}
		}
		BufferedImage prevImage = img;
		// Swapped dimensions give a height-wide, width-tall output, a quarter-turn rotation.
		img = getImage(height , width);
		DataBufferInt buff = (DataBufferInt) img.getRaster().getDataBuffer();
		int imgdata[] = buff.getData();

		// Only the middle third of the columns and middle half of the rows are converted; for
		// 640x480, x runs from 213 to 425 and y from 120 to 359.
		int xStart = 0 + width/3;
		int xEnd = xStart + width/3;
		int yStart = 0 + height/4;
		int yEnd = yStart + height/2;
		for (int x = xStart; x < xEnd; x++) {
			for (int y = yStart; y < yEnd; y++) {
				int b = (x*3+(y*width*3));
				// The output row is width-x-1; the column is y by default, or height-y-1 for
				// NASOPHARYNX, which mirrors the picture.
				int rgb = (data[b] & 0xFF) << 16 | (data[b + 1] & 0xFF) << 8 | (data[b + 2] & 0xFF) | (0xFF000000);
				// Until EXAMINATION_STARTED sets examinationType, frames take the default case.
				switch (examinationType) {
				case NASOPHARYNX:
					imgdata[height-y-1+(width-x-1)*height] = rgb;
					break;
				default:
					imgdata[(y)+(width-x-1)*height] = rgb;
					break;
				}
			}
		}
		// The source rectangle spans output columns yStart..yEnd and rows xStart..xEnd, roughly
		// the filled region. Scaling it to the full image enlarges it about 2x across and 3x down,
		// since it covers half the output's width and a third of its height; for 640x480 a 240x213
		// region fills 480x640.
		BufferedImage img2 = getImage(height , width);
		img2.getGraphics().drawImage(img, 0, 0, img.getWidth(), img.getHeight(), yStart, xStart, yEnd, xEnd, null);
		System.out.println(yStart + " : " + xStart + " : " + yEnd + " : " + xEnd);
		img = img2;
		// Filters the enlarged pixels in place when Fenlevio.medianFilter is positive, using that
		// value as the filter setting.
		if(Fenlevio.medianFilter > 0) {
			if(medianFilter == null) {
				medianFilter = new MCMedianFilter();
			}
			long start = System.nanoTime();
			medianFilter.filter(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), img.getWidth(), img.getHeight(), Fenlevio.medianFilter);
			long end = System.nanoTime();
			System.out.println("Median filter took: " + (end-start)/1000000 +" ms");
		}
		// Starting from 0, the 21st coloured frame declares a picture and raises IN_PROGRESS. Once
		// the counter has reached 20, it takes 20 grey frames plus one more to raise COMPLETED.
		if(thereAreOnlyBlackAndWhiteOrTotalBlue) {
			if(thereAreOnlyBlackAndWhiteOrTotalBlue && blockFrameOnNoise)
				img = prevImage;
			if(framesCount>0) {
				framesCount--;
			} else {
				if(isImage) {
					isImage=false;
					backgroundImage = afterExamination;
					eventAggregator.triggerEvent(Event.EXAMINATION_COMPLETED, img);
				}
			}
		} else {
			if(framesCount<20) {
				framesCount++;
			} else {
				if(!isImage) {
					isImage=true;
					eventAggregator.triggerEvent(Event.EXAMINATION_IN_PROGRESS, img);
				}
			}
		}



		// Shows 1000 divided by the milliseconds since the last frame, so a 40 ms gap prints 25.
		if(Fenlevio.DEBUG) {
			long now = System.currentTimeMillis();
			long diff = now - lastTime;
			lastTime = now;
			Graphics2D g2d = (Graphics2D)img.getGraphics();
			g2d.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
			g2d.drawString("Camera FPS: " + (1000/diff), 20, 20);
		}

		// Outside debug mode, the placeholder is returned until a picture has been detected.
		if(isImage || Fenlevio.DEBUG) {
			return img;
		} else {
			return backgroundImage;
		}
	}

	private MCMedianFilter medianFilter;
	private void removeInterferenceBands(byte[] data, int width, int height) {
		for (int x = 0; x < width; x+=1) {
			for (int y = 0; y < height; y+=1) {
				getPixel(data, width, x, y);
				int[] rgbc = getPixel(data, width, x, y);
				int[] rgbc2 = getPixel(data, width, x, y);

				int tres = 10;
				if(sum(rgbc)>(255*3)-tres) {
				}
				if(sum(rgbc)<tres) {
				}
			}
		}
	}

	private int sum(int[] toSum) {
		int sum = 0;
		for (int i : toSum) {
			sum += i;
		}
		return sum;
	}

	private int[] getPixel(byte[] data, int cols, int x, int y) {
		return new int[]{
				data[x*3+(y*cols*3)] & 0xFF,
				data[x*3+1+(y*cols*3)] & 0xFF,
				data[x*3+2+(y*cols*3)] & 0xFF
		};
	}

	/**
	 * A pixel counts as grey when each channel is within 1 of the integer mean: (100,101,102)
	 * passes, while (100,100,103) fails on blue. Pure green with g from 131 to 139, and strong
	 * blue with r and g below 20, also count as empty.
	 */
	private boolean isBlackWhiteOrGreyOrTotalBlue(int r, int g, int b) {
		final int deltaMax = 1;
		int avg = (r+g+b)/3;
		int dR = avg - r;
		int dG = avg - g;
		int dB = avg - b;
		// dark green check
		if(g>130 && g<140 && r==0 && b==0)
			return true;
		if(r<20 && g<20 && b>120)
			return true;
		if(Math.abs(dR)>deltaMax)
			return false;
		if(Math.abs(dG)>deltaMax)
			return false;
		if(Math.abs(dB)>deltaMax)
			return false;
		return true;
	}

	@Override
	public void onEventOccurred(Event event, Object parameter) {
		// EXAMINATION_STARTED must carry a non-null ExaminationType, which the switch in
		// asBufferedImage depends on.
		switch(event) {
		case EXAMINATION_STARTED:
			examinationType = (ExaminationType) parameter;
			backgroundImage = beforeExamination;
			isImage=false;
			break;
		case EXAMINATION_COMPLETED:
			setRecording(false);
			break;
		case EXAMINATION_IN_PROGRESS:
			setRecording(true);
			break;
		// Hides the picture without raising COMPLETED or changing backgroundImage or framesCount.
		// If the counter is at 20, the next coloured frame raises IN_PROGRESS again.
		case EXAMINATION_CANCELLED:
			isImage=false;
			break;
		}

	}
	private void setRecording(boolean b) {
		recording = b;

	}
	@Override
	public void processFrame(byte[] bs, int frameWidth, int frameHeigth) {
		// Processing happens synchronously on the camera service's thread.
		frameProcessor.addImage(bs, frameWidth, frameHeigth);
	}

}
