/*
 * Callbacks for when a webcam becomes available or goes away.
 */
package fenlevio;

public interface CameraAvailabilityListener {
	public void webcamFound();
	public void webcamGone();
	
}
