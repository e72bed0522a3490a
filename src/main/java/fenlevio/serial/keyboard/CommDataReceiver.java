/*
 * Callback that receives each byte from the serial connection, set on TwoWaySerialComm through
 * setCommDataReceiver.
 */
package fenlevio.serial.keyboard;

public interface CommDataReceiver {

	void processByte(byte b);

}
