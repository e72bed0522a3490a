/*
 * Builds the application fonts at class load, all sized from the default screen's display mode.
 * Static fields start in declaration order, so gd, width, height and fontSize are set before any
 * font that uses them. fontSize is min(width/50, height/30); on a 1920x1080 screen this is min(38,
 * 36) = 36. The static block then sets the two fonts declared without a value. It gives the logo
 * font tighter tracking and kerning. Without a screen device, the first line of class loading
 * throws, as it does in a headless AWT environment.
 */
package resources;

import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

public class FenlevioFonts {

	static GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

	public static int width = gd.getDisplayMode().getWidth();
	public static int height = gd.getDisplayMode().getHeight();
	public static int fontSize = Math.min(width / 50, (height / 30));

	public final static Font BASE_CONNECTION_STATUS_FONT = FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, fontSize);
	public final static Font EXAMINATION_TREE_FONT = new Font("Arial", Font.PLAIN, fontSize);
	public static final Font PATIENT_LIST_FONT = new Font("Arial", Font.PLAIN, fontSize);
	public static final Font TITTLES_FONT ;
	public static final Font BEFORE_EXAMINATION_FONT = FenlevioFontsSource.OPENSANS_REGULAR.createFont(Font.BOLD, fontSize);

	public static final Font FREE_DISK_SPACE_FONT = FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, fontSize);
	public static final Font FENLEVIO_BUTTON_FONT = FenlevioFontsSource.OPENSANS_REGULAR.createFont(Font.BOLD, fontSize);

	public static final Font FENLEVIO_LOGO_FONT;
	static{
		Map<TextAttribute,Object> attributes = new HashMap<>();
		// Tracking of -0.03 pulls the logo letters slightly closer together.
		attributes.put(TextAttribute.TRACKING, -0.03);
		attributes.put(TextAttribute.KERNING, TextAttribute.KERNING_ON);

		Font logoFont =FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, fontSize).deriveFont(attributes);

		TITTLES_FONT =  new Font("Arial", Font.BOLD, fontSize);
		// deriveFont keeps the tracking and kerning attributes and only resets the style to plain
		// and the size to fontSize.
		FENLEVIO_LOGO_FONT = logoFont.deriveFont(Font.PLAIN, fontSize);
	}


}
