/*
 * Shows each frame delivered through ImageListener on the panel exactly as received, with no copy
 * or editing, while the ImageEditor passed in goes to the base class for its overlay.
 */
package fenlevio.ui.imagepanels;

import java.awt.image.BufferedImage;

import fenlevio.event.EventAggregator;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;

public class CameraPanel extends FenlevioImagePanel implements ImageListener {

	public CameraPanel(EventAggregator eventAggregator, ImageEditor imageEditor) {
		super(imageEditor);
	}

	public void setImageProcessor(ImageEditor processor) {
//DO NOT USE
	}
	
	@Override
	public void processFrame(BufferedImage frame, int frameCount, int totalCount) {
		showImage(frame);
	}
}
