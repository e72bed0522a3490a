/*
 * Stand-in for the camera library's VideoFrame: no native code, one picture of the stand-in camera
 * as width x height x 3 bytes, R, G, B, rows from the top (see VideoInput).
 */
package com.garvivia.jvideoinput;

public class VideoFrame {
	private final byte[] rawData;

	VideoFrame(byte[] rawData) {
		this.rawData = rawData;
	}

	public byte[] getRawData() {
		return rawData;
	}
}
