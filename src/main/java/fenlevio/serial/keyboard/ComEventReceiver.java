/*
 * Callbacks for what ComKeyboardProcessor decodes from the serial device: key changes, channel
 * bytes and battery levels.
 */
package fenlevio.serial.keyboard;

public interface ComEventReceiver {

	void keyEventOccured(ComKey key, boolean pressed);
	
	void channelEventOccured(byte channel);
	
	void batteryLevelStatusEvent(byte level);

}
