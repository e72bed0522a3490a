/*
 * Decodes bytes from the serial device, read as pairs: a prefix byte selects a Function, and the
 * next byte is its payload. Key state bytes are compared with the previous state, and each changed
 * key is queued on a daemon dispatcher thread. That thread delivers queued events and repeats held
 * arrow keys. Channel and battery bytes reach the receiver directly on the reading thread. All
 * state is static, so every instance shares one receiver, one key state and one dispatcher.
 */
package fenlevio.serial.keyboard;

import java.util.concurrent.ConcurrentLinkedQueue;

public class ComKeyboardProcessor implements CommDataReceiver {

	/**
	 * Null while waiting for a prefix byte; otherwise it tells how to read the next byte.
	 */
	public static Function function;

	public static Byte lastKeys = null;

	private static ComEventReceiver comEventReceiver;

	private static long lastKeysReceived;

	private static EventDispatcher dispatcher;

	/**
	 * The values 67 and 86 equal the characters 'C' and 'V' written by ComCommandExecutor; any
	 * other prefix byte is dropped.
	 */
	@Override
	public void processByte(byte b) {
		if (dispatcher == null) {
			dispatcher = new EventDispatcher();
		}
		if (function == null) {
			if (b == 66) {
				// A key prefix arriving within 5 ms of the previous one selects
				// IGNORE_SINGLE_KEYS, which reports only the encoder bits.
				if (System.currentTimeMillis() - lastKeysReceived < 5) {
					System.out.println(System.currentTimeMillis() - lastKeysReceived);
					function = Function.IGNORE_SINGLE_KEYS;
				} else {
					function = Function.KEYS;
				}
				lastKeysReceived = System.currentTimeMillis();
			} else if (b == 67) {
				function = Function.CHANNEL;
			} else if (b == 86) {
				function = Function.BATTERY_STATUS;
			}
		} else {
			switch (function) {
			case KEYS: {
				if (lastKeys == null) {
					// As a byte, -8 is 0xF8, so all five upper key bits start as released.
					lastKeys = -8;
				}
				// The masked XOR marks changed bits. For example, 0xF8 followed by 0xB8 gives
				// change 0x40, so UP is reported as pressed, since its bit is now 0.
				int change = (lastKeys ^ b) & 0xFF;
				// Pressed is read from the byte as it arrived, not from the masked one below.
				final byte keys = b;

				for (ComKey key : ComKey.values()) {
					if ((key.getCode() & change) > 0) {
						broadcastKeyEvent(key, (key.getCode() & keys) == 0);
						// Clears the low three bits, including ENC_UP and ENC_DOWN, in the state
						// kept for the next byte, so those bits are then compared against 0.
						b = (byte) (b & 0xF8);
					}
				}
				lastKeys = b;
				break;
			}
			case CHANNEL:
				comEventReceiver.channelEventOccured(b);
				break;
			case BATTERY_STATUS:
				comEventReceiver.batteryLevelStatusEvent(b);
				break;
			case IGNORE_SINGLE_KEYS: {
				if (lastKeys == null) {
					lastKeys = -8;
				}
				int change = (lastKeys ^ b) & 0xFF;
				final byte keys = b;

				for (ComKey key : new ComKey[]{ComKey.ENC_DOWN,ComKey.ENC_UP}) {
					if ((key.getCode() & change) > 0) {
						broadcastKeyEvent(key, (key.getCode() & keys) == 0);
						b = (byte) (b & 0xF8);
					}
				}
				lastKeys = b;
				break;
			}
			default:
				break;
			}
			// Every payload byte, whatever its Function, ends the pair, so the next byte is read
			// as a prefix.
			function = null;
		}
	}

	public void broadcastKeyEvent(ComKey key, boolean pressed) {
		dispatcher.addEvent(key, pressed);

	}

	public void setComEventReceiver(ComEventReceiver eventReceiver) {
		comEventReceiver = eventReceiver;
	}

	/**
	 * Started by its constructor as a daemon thread, so it never keeps the JVM running.
	 */
	class EventDispatcher extends Thread {

		ConcurrentLinkedQueue<KeyEvent> events = new ConcurrentLinkedQueue<ComKeyboardProcessor.EventDispatcher.KeyEvent>();

		private KeyEvent lastEvent;

		public EventDispatcher() {
			super("ComKeyboardProcessor EventDispatcher");
			this.setDaemon(true);
			this.start();
		}

		@Override
		public void run() {
			while (true) {
				try {
					// Polls every 10 ms and delivers at most one queued event each round.
					EventDispatcher.sleep(10);
					if (!events.isEmpty()) {
						lastEvent = events.poll();
						if (comEventReceiver != null) {
							comEventReceiver.keyEventOccured(lastEvent.key, lastEvent.pressed);
							continue;
						}
					}

					// repeat held arrow keys
					if (lastEvent != null && lastEvent.pressed) {
						switch (lastEvent.key) {
						case DOWN:
						case LEFT:
						case RIGHT:
						case UP:

							// The first repeat comes 500 ms after the press, and setting the time
							// to 400 ms back spaces later repeats about 100 ms apart, each sent as
							// a release then a press.
							if (System.currentTimeMillis() - lastEvent.eventTime > 500) {
								lastEvent.eventTime = System.currentTimeMillis() - 400;
								comEventReceiver.keyEventOccured(lastEvent.key, false);
								comEventReceiver.keyEventOccured(lastEvent.key, true);
							}
							break;
						default:
							break;
						}
					}
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}

		public void addEvent(ComKey key, boolean pressed) {
			events.add(new KeyEvent(key, pressed));
		}

		public class KeyEvent {
			public ComKey key;
			public boolean pressed;
			public long eventTime;

			public KeyEvent(ComKey key, boolean pressed) {
				this.key = key;
				this.pressed = pressed;
				eventTime = System.currentTimeMillis();
			}
		}
	}

}
