/*
 * Callback invoked by AWTEventQueue for each event whose class exactly matches the registered
 * type.
 */
package fenlevio.tools;

import java.awt.AWTEvent;

public interface AWTEventListener {

	public void onAWTEvent(AWTEvent event);
	
}
