/*
 * Holds the application's shared colour palette as static fields. Most public fields can be
 * reassigned at runtime. Several public names are aliases set at class load from private base
 * colours or from other fields. Because each alias copies the reference only once, reassigning a
 * base field later does not change the alias. aplhaColor builds a copy of any colour with a new
 * transparency.
 */
package resources;

import java.awt.Color;

public class FenlevioColors {
	/**
	 * brighter() is evaluated once, at class load.
	 */
	public static final Color SELECTION_COLOR = Color.GREEN.brighter();

	public static Color logoDark = new Color(23, 23, 23);
	public static Color logoRed = new Color(227, 32, 39);
	public static Color otherDarkBlue = new Color(0, 175, 188);
	public static Color otherLightBlue = new Color(214, 233, 235);
	public static Color otherLightGray = new Color(88, 92, 93);

	public static Color basicColor = new Color(135, 164, 167);
	public static Color lightGary = new Color(236, 236, 236);
	public static Color darkBlueColor = new Color(57, 105, 138);
	public static Color borderColor = new Color(16, 168, 194);

	/**
	 * Even and odd history rows both start white, so they look the same until one is reassigned.
	 */
	public static Color patinetHistoryEvenBackgroundColor = Color.WHITE;
	public static Color patinetHistoryOddBackgroundColor = Color.WHITE;
	public static Color patientListBackgroundSelectedTextColor = Color.WHITE;
	/**
	 * Takes the Color object darkBlueColor holds at class load; changing darkBlueColor later
	 * leaves this one alone.
	 */
	public static Color patientListBackgroundSelectedColor = darkBlueColor;
	/**
	 * Alpha 200 of 255 gives a mostly opaque grey layer for covering disabled elements.
	 */
	public static Color elementDisableMistColor = new Color(128, 128, 128, 200);

	private static Color darkGrayColor = new Color(26, 26, 24);
	private static Color lightGrayColor = new Color(216, 216, 211);
	private static Color lightBlueColor = new Color(203, 232, 239);
	private static Color orangeColor = new Color(230, 49, 13);
	private static Color grayColor = new Color(156, 157, 157);

	public static Color headerBorderColor = Color.WHITE;
	public static Color headerTextColor = lightGrayColor;

	public static Color enabledButtonTextColor = darkGrayColor;
	public static Color disabledButtonTextColor = darkGrayColor;

	public static Color backgroundColor = darkGrayColor;
	public static Color selectionColor = lightBlueColor;
	public static Color specialButtonBarColor = orangeColor;

	public static Color scrollBackground = lightGrayColor;
	public static Color scrollForeground = grayColor;

	public static Color textColor = darkGrayColor;

	/**
	 * Keeps the RGB channels of c and replaces alpha; for example logoRed with 128 gives (227, 32,
	 * 39, 128). The Color constructor rejects alpha outside 0 to 255.
	 */
	public static Color aplhaColor(Color c, int alpha){
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}

}
