/*
 * Sends single-byte commands to the serial device through the stream of the connection it was
 * given. Each write is flushed at once; errors are printed and not passed to the caller.
 */
package fenlevio.serial.keyboard;

import java.io.OutputStream;

public class ComCommandExecutor {

	private OutputStream out;

	private TwoWaySerialComm comm;

	public ComCommandExecutor(TwoWaySerialComm comm) {
		// The stream is taken once here, so it must be the one of the open connection.
		this.out = comm.getOutputStream();
		this.comm = comm;
	}

	public void changeChannel() {
		try {
			out.write('C');
			out.flush();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void requestBatteryStatus() {
		try {
			out.write('V');
			out.flush();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
