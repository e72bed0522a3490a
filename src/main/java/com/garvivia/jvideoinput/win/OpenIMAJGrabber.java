/*
 * Binds the native C++ grabber through BridJ to the VideoGrabber interface, for the native library
 * of the same name. It loads the same embedded library root in its static block. The two data
 * accessors read and write the native object's first field, and the setter returns this concrete
 * type so calls can be chained. Here native nextFrame returns an int, and loadNextFrame passes
 * that value through unchanged, so callers get the native frame status.
 */
package com.garvivia.jvideoinput.win;

import com.garvivia.jvideoinput.Device;
import com.garvivia.jvideoinput.DeviceList;
import com.garvivia.jvideoinput.VideoGrabber;

import org.bridj.BridJ;
import org.bridj.Platform;
import org.bridj.Pointer;
import org.bridj.ann.Field;
import org.bridj.ann.Library;
import org.bridj.cpp.CPPObject;
import org.bridj.cpp.CPPRuntime;

@Library("OpenIMAJGrabber")
@org.bridj.ann.Runtime(CPPRuntime.class)
public class OpenIMAJGrabber extends CPPObject implements VideoGrabber {

	static {
        // Must run before register so BridJ can find the native library among the jar resources
        // when it binds the methods.
        Platform.addEmbeddedLibraryResourceRoot("com/garvivia/jvideoinput/nativelib/");
        BridJ.register();
	}

    public OpenIMAJGrabber() {}

    /**
     * Adopts an existing native instance at this address rather than allocating one.
     */
    public OpenIMAJGrabber(Pointer pointer) {
        super(pointer);
    }

    @Override  
    public native Pointer<DeviceList> getVideoDevices();

    @Override 
    public native Pointer<Byte> getImage();

    public native int nextFrame();

    @Override 
    public native boolean startSession(int width, int height, double fps);

    @Override 
    public native boolean startSession(int width, int height, double fps, Pointer<Device> device);
    
    @Override 
    public native void stopSession();

    @Override 
    public native int getWidth();
    
    @Override 
    public native int getHeight();

    @Field(0)
    protected Pointer<?> data() {
        return this.io.getPointerField(this, 0);
    }

    @Field(0)
    protected OpenIMAJGrabber data(Pointer<?> data) {
        this.io.setPointerField(this, 0, data);
        return this;
    }

    @Override
	public int loadNextFrame() {
		// The native result is returned as is; this class gives its values no meaning.
		return this.nextFrame();
	}
}
