/*
 * Opens the serial connection on COM1 with a ComKeyboardProcessor reading the incoming bytes.
 * connectToComPort reuses a single static connection, hands the receiver to the processor and
 * returns an executor writing to the same connection.
 */
package fenlevio.serial.keyboard;

public class ComConnector {

	private static TwoWaySerialComm comm;

	// connect to COM1
	public static void main(String[] args) {
		try {
			TwoWaySerialComm comm = new TwoWaySerialComm();
			comm.setCommDataReceiver(new ComKeyboardProcessor());
			comm.connect("COM1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ComCommandExecutor connectToComPort(ComEventReceiver eventReceiver) throws Exception {
		if (comm == null) {
			comm = new TwoWaySerialComm();
		}
		ComKeyboardProcessor comKeyboardProcessor = new ComKeyboardProcessor();
		comm.setCommDataReceiver(comKeyboardProcessor);

		// The receiver is set before connect, so bytes arriving right after connecting already
		// reach it.
		comKeyboardProcessor.setComEventReceiver(eventReceiver);
		
		comm.connect("COM1");
		return new ComCommandExecutor(comm);
	}
}
