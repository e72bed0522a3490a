/*
 * Callback with no arguments, sent after images have been adjusted.
 */
package fenlevio.ui;

public interface ImageAdjustmentListener 
{
	public void imageAdjusted();
}
