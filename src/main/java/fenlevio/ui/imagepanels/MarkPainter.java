/*
 * Declares a class with no members.
 */
package fenlevio.ui.imagepanels;

public class MarkPainter {
	
}
