/*
 * Stand-in for the camera library's Device: no native code, only the name of the stand-in camera
 * that VideoInput lists (see VideoInput).
 */
package com.garvivia.jvideoinput;

public class Device {
	private final String name;

	Device(String name) {
		this.name = name;
	}

	public String getNameStr() {
		return name;
	}
}
