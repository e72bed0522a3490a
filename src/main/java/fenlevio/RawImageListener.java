/*
 * Receives each raw frame's bytes with the frame width and height.
 */
package fenlevio;

public interface RawImageListener {

	public void processFrame(byte [] rawImageData, int frameWidth, int frameHeight);
	
}
