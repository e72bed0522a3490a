/*
 * Reuses SavePhotoDialog unchanged and passes every argument through, so the layout, buttons and
 * response() codes are identical.
 */
package fenlevio.ui.dialog;

import javax.swing.JFrame;

public class SaveMovieDialog extends SavePhotoDialog{

	public SaveMovieDialog(JFrame parent, String title, String text, int yesNoCancelOption, int questionMessage, Object object, Object[] options, Object options2) {
		super(parent, title, text, yesNoCancelOption, questionMessage, object, options, options2);
	}
}
