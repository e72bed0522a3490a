/*
 * Stand-in for the camera library's DeviceList: no native code, a plain list of the devices
 * VideoInput.getVideoDevices() finds (see VideoInput).
 */
package com.garvivia.jvideoinput;

import java.util.ArrayList;

public class DeviceList extends ArrayList<Device> {
}
