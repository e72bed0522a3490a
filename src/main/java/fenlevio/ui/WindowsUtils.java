package fenlevio.ui;

import java.io.File;

public class WindowsUtils {

	/**
	 * The Desktop folder in the user's home directory.
	 */
	public static String getCurrentUserDesktopPath() {
		return System.getProperty("user.home") + File.separator + "Desktop";
	}
}
