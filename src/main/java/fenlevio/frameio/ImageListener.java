/*
 * Callback for each played frame, its index and the frame count.
 */
package fenlevio.frameio;

import java.awt.image.BufferedImage;

public interface ImageListener {

	public void processFrame(BufferedImage imageData, int frameNum, int sizeOfAnimation);
}
