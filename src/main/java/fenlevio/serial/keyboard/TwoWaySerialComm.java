package fenlevio.serial.keyboard;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Serial link to the keyboard at 9600 baud, 8N1. Bytes read go one by one to the current
 * receiver on a daemon thread. The port stays open once connected, so a later connect only keeps
 * it and later bytes go to the receiver set last.
 */
public class TwoWaySerialComm {

	private volatile CommDataReceiver commDataReceiver;

	private SerialPort port;

	public void setCommDataReceiver(CommDataReceiver commDataReceiver) {
		this.commDataReceiver = commDataReceiver;
	}

	public void connect(String portName) throws IOException {
		if (port != null && port.isOpen()) {
			return;
		}
		SerialPort serialPort = SerialPort.getCommPort(portName);
		if (!serialPort.openPort()) {
			throw new IOException("Can't open port " + portName);
		}
		serialPort.setComPortParameters(9600, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		// A read waits for the next byte however long it takes.
		serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, 0, 0);
		port = serialPort;

		final InputStream in = serialPort.getInputStream();
		Thread reader = new Thread("TwoWaySerialComm reader " + portName) {
			@Override
			public void run() {
				try {
					int b;
					while ((b = in.read()) != -1) {
						try {
							commDataReceiver.processByte((byte) b);
						} catch (Throwable t) {
							t.printStackTrace();
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public OutputStream getOutputStream() {
		return port.getOutputStream();
	}
}
