/*
 * Binds a native C++ grabber object through BridJ, so Java can list capture devices, run a capture
 * session and read frame pixels through the VideoGrabber interface. The static block runs once per
 * class load, before any native method is bound. Each interface method except loadNextFrame maps
 * straight to a native method of the same name. loadNextFrame wraps the void native nextFrame and
 * has no native status to return.
 */
package com.garvivia.jvideoinput;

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
        // Adds a classpath folder where BridJ looks for embedded native libraries; it must run
        // before register, which binds the native methods.
        Platform.addEmbeddedLibraryResourceRoot("com/garvivia/jvideoinput/nativelib/");
        BridJ.register();
	}

    public OpenIMAJGrabber() {}

    /**
     * Wraps a native object that already exists at this pointer instead of creating a new one.
     */
    public OpenIMAJGrabber(Pointer pointer) {
        super(pointer);
    }

    @Override  
    public native Pointer<DeviceList> getVideoDevices();

    @Override 
    public native Pointer<Byte> getImage();

    public native void nextFrame();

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

    /**
     * Reads the first field of the native object as a raw pointer.
     */
    @Field(0)
    protected Pointer<?> data() {
        return this.io.getPointerField(this, 0);
    }

    @Field(0)
    protected VideoGrabber data(Pointer<?> data) {
        this.io.setPointerField(this, 0, data);
        return this;
    }

    @Override
	public int loadNextFrame() {
		this.nextFrame();
		// Native nextFrame returns nothing, so 1 is reported whether or not a frame arrived.
		return 1;
	}
}
