/*
 * Tells ComKeyboardProcessor how to read the byte after a prefix: as key state, channel, battery
 * level, or key state that reports only the encoder bits.
 */
package fenlevio.serial.keyboard;

public enum Function {

	KEYS, CHANNEL, BATTERY_STATUS, IGNORE_SINGLE_KEYS
}
