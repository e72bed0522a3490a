/*
 * Holds shared Swing borders; both focus borders are created once, and standardBorder starts as
 * null.
 */
package resources;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

public class FenlevioDecorations {
	public static final Border FOCUS_BORDER = new LineBorder(FenlevioColors.SELECTION_COLOR,6);
	public static final Border FOCUS_BORDER_SELECTED = new LineBorder(Color.RED,5);
	public static Border standardBorder = null;

}
