package fenlevio.frameio;

import java.awt.image.BufferedImage;
import java.util.List;

import fenlevio.domain.Frame;

/**
 * addImage returns before writing. Only the list from finish tells which frames reached the file.
 */
public interface AsynchronousWriter {
    /**
     * Save the given image to file
     * 
     * @param img
     */
    void addImage(BufferedImage img);

    /**
     * Stops the writer and returns the list of frames (indexes) that have been added into the output file
     * 
     * @return List of Frame instances
     */
    List<Frame> finish();
}
