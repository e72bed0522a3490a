/*
 * Stand-in for the camera library's VideoInput: it touches no native code and no real camera.
 * While the system property fenlevio.camera.dir names a folder, one camera called
 * "USB 2861 Device" is listed; it plays the image files of that folder in file-name order,
 * looping, each scaled to the requested size, at the requested frame rate.
 */
package com.garvivia.jvideoinput;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class VideoInput {
	private static final String DIR_PROPERTY = "fenlevio.camera.dir";
	private final int width;
	private final int height;
	private final long nanosPerFrame;
	private final BufferedImage scaled;
	private volatile File[] files;
	private int next = 0;
	private long nextFrameTime = System.nanoTime();

	public static DeviceList getVideoDevices() {
		DeviceList devices = new DeviceList();
		String dir = System.getProperty(DIR_PROPERTY);
		if (dir != null && new File(dir).isDirectory())
			devices.add(new Device("USB 2861 Device"));
		return devices;
	}

	public VideoInput(int width, int height, int fps, Device device) {
		this.width = width;
		this.height = height;
		this.nanosPerFrame = 1000000000L / fps;
		scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		files = new File(System.getProperty(DIR_PROPERTY)).listFiles();
		Arrays.sort(files);
	}

	/**
	 * Waits for the next frame time, then fills the given frame (or a new one) with the next
	 * readable image. Gives null after stopSession or when no file of the folder is readable.
	 */
	public VideoFrame getNextFrame(VideoFrame frame) {
		try {
			long wait = nextFrameTime - System.nanoTime();
			if (wait > 0)
				Thread.sleep(wait / 1000000, (int) (wait % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
		nextFrameTime = Math.max(nextFrameTime + nanosPerFrame, System.nanoTime());
		File[] files = this.files;
		for (int tries = 0; files != null && tries < files.length; tries++) {
			BufferedImage image = null;
			try {
				image = ImageIO.read(files[next]);
			} catch (IOException e) {
			}
			next = (next + 1) % files.length;
			if (image == null)
				continue;
			Graphics2D g = scaled.createGraphics();
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			if (frame == null || frame.getRawData().length != width * height * 3)
				frame = new VideoFrame(new byte[width * height * 3]);
			byte[] data = frame.getRawData();
			int[] rgb = ((DataBufferInt) scaled.getRaster().getDataBuffer()).getData();
			for (int i = 0; i < rgb.length; i++) {
				data[i * 3] = (byte) (rgb[i] >> 16);
				data[i * 3 + 1] = (byte) (rgb[i] >> 8);
				data[i * 3 + 2] = (byte) rgb[i];
			}
			return frame;
		}
		return null;
	}

	public void stopSession() {
		files = null;
	}
}
