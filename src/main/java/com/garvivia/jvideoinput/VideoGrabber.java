/*
 * Declares the capture operations a grabber offers: listing devices, starting and stopping
 * sessions, loading frames and reading the image.
 */
package com.garvivia.jvideoinput;

import org.bridj.Pointer;

public interface VideoGrabber {
    Pointer<DeviceList> getVideoDevices();
    Pointer<Byte> getImage();
    boolean startSession(int width, int height, double fps);
    boolean startSession(int width, int height, double fps, Pointer<Device> device);
    void stopSession();
    int getWidth();
    int getHeight();
    int loadNextFrame();
}
