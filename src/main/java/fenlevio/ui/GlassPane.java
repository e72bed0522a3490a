/*
 * A transparent overlay that paints one chosen component at a given point; drawElement sets both
 * and repaints.
 */
package fenlevio.ui;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class GlassPane extends JPanel
{
	private JComponent elementToDraw;
	private Point pointToDrawElementTo;

	public GlassPane()
	{
		setOpaque(false);
		setLayout(null);
	}
	
	@Override
	public void paint(Graphics g) 
	{
		if (elementToDraw !=null && pointToDrawElementTo!=null)
		{
			// The element is painted here rather than added as a child, so its origin is moved to
			// the point.
			g.translate(pointToDrawElementTo.x, pointToDrawElementTo.y);
			elementToDraw.paint(g);
		}
	}

	public void drawElement(JComponent elem, Point p)
	{
		elementToDraw = elem;
		pointToDrawElementTo = p;
		repaint();
	}
	public JComponent getElement() 
	{
		return elementToDraw;
	}
	public Point getElementPosition() {
		return pointToDrawElementTo;
	}
}
