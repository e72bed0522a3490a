/*
 * Keys of the serial keyboard, each with its bit mask in the key state byte, where a cleared bit
 * means pressed.
 */
package fenlevio.serial.keyboard;

public enum ComKey {
	UP(64), DOWN(16), LEFT(128), RIGHT(32), ENC_UP(2), ENC_DOWN(4), ENTER(8);

	private int code;

	private ComKey(int code) {
		this.code = code;

	}

	public int getCode() {
		return code;
	}
}
