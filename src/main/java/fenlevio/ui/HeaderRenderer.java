/*
 * A JLabel styled as a header, with padding inside any existing border and, optionally, a 1px
 * rectangle drawn after the label paints.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import resources.FenlevioColors;
import resources.FenlevioFonts;

public class HeaderRenderer extends JLabel
{
	private final boolean paintBorder;

	public HeaderRenderer()
	{
		this(true);
	}
	
	public HeaderRenderer(boolean paintBorder)
	{
		// Styling is applied before paintBorder is assigned; the field is read only in paint.
		initilaize();
		this.paintBorder = paintBorder;
	}
	
	private void initilaize()
	{
		setBackground(FenlevioColors.backgroundColor);
		setForeground(FenlevioColors.headerTextColor);
		setFont(FenlevioFonts.TITTLES_FONT);
		setVerticalTextPosition(SwingConstants.CENTER);
		Border paddingBorder = BorderFactory.createEmptyBorder(5, 15, 5, 15);
		// Padding is 5px top and bottom and 15px left and right, inside the label's current
		// border.
		setBorder(BorderFactory.createCompoundBorder(getBorder(), paddingBorder));
		setOpaque(true);

	}
	
	@Override
	public void paint(Graphics g) 
	{
		super.paint(g);
		if (paintBorder)
		{
			paintBorder((Graphics2D) g, 0, 0, getWidth(), getHeight());
		}
	}
	
	/**
	 * Draws a 1px rectangle starting one pixel in from the top-left corner at x, y.
	 */
	public static void paintBorder(Graphics2D g2d, int x, int y, int w, int h)
	{
		g2d.setStroke(new BasicStroke(1f));
		g2d.setColor(FenlevioColors.headerBorderColor);
		// Example: a 100x30 area at 0,0 gives drawRect(1,1,96,26), which covers x 1..97, so the
		// right and bottom edges keep a 2px margin.
		g2d.drawRect(x+1, y+1, w-4, h-4);
	
	}
}
