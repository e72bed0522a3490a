/*
 * Loads each font file from the classpath folder /resources/ once, when its enum constant is
 * created. The loaded font is then kept as the base for createFont, which derives a style and size
 * from it on every call. If loading fails, the stack trace is printed and the base font stays
 * null.
 */
package resources;

import java.awt.Font;
import java.io.InputStream;

public enum FenlevioFontsSource {

	OBLIK_BOLD("Oblik_Bold.otf"),
	OPENSANS_LIGHT("OpenSans-Light.ttf"),
	OPENSANS_REGULAR("OpenSans-Regular.ttf");

	private static final String resourcesPath = "/resources/";
	private Font font;

	public Font createFont(int style, float size){
		return font.deriveFont(style, size);
	}

	FenlevioFontsSource(String fontName){
		font = loadFont(fontName);
	}

	/**
	 * Catches any exception, including a missing resource, and returns null.
	 */
	private static Font loadFont(String fontName){
		Font font = null;
		try {
			InputStream myStream = getStream(fontName);
			font = Font.createFont(Font.TRUETYPE_FONT, myStream);
			myStream.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return font;
	}

	private static InputStream getStream(String name) {

		return FenlevioFontsSource.class.getResourceAsStream(resourcesPath + name);
	}

	/**
	 * Prints one derived font so resource loading can be checked by hand.
	 */
	public static void main(String[] args) {
		System.out.println(OBLIK_BOLD.createFont(Font.BOLD, 10));
	}

}
