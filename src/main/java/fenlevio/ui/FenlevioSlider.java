/*
 * A panel that draws a wedge-shaped slider: a light gray right-triangle track, a cyan triangle
 * filled up to selected/size, and a red 3 px marker at that position. Dragging or releasing the
 * mouse maps its x to a value in 0..size through calcSelected and repaints.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JPanel;

public class FenlevioSlider extends JPanel
{
  @Override
  public void paint(Graphics g)
  {
    Graphics2D g2d = (Graphics2D) g;
    int width = getWidth();
    int height = getHeight();
    g2d.setColor(getParent().getBackground());
    g2d.fillRect(0, 0, width, height);

    g2d.setColor(Color.LIGHT_GRAY);
    g2d.fillPolygon(new int[] { 0 + margin, width - margin, width - margin }, new int[] { height - margin,
        height - margin,
        margin }, 3);

    // The product is computed before the division. With width 220, margin 10, selected 50 and size
    // 100, pos = 50·200/100+10 = 110.
    double pos = (double) (selected * (width - 2 * margin)) / size + margin;
    g2d.setColor(Color.CYAN.darker());
    g2d.fillPolygon(
        new int[] { 0 + margin, (int) pos, (int) pos },
        new int[] { height - margin, height - margin,
            margin + (height - 2 * margin) - (height - 2 * margin) * selected / size },
        3);
    g2d.setColor(Color.RED);
    g2d.translate((int) pos, 0);
    g2d.fillRect(0, margin / 2, 3, height - margin);
  }
  
  public FenlevioSlider()
  {
    addMouseListener(new MouseClickListener());
    addMouseMotionListener(new TouchAndDragListener());
  }
  
  /**
   * selected ranges from 0 to size and is only changed by the mouse listeners; margin insets the
   * track on every side.
   */
  int size = 100;
  int selected = 50;
  int margin = 10;
  
  private class TouchAndDragListener extends MouseMotionAdapter
  {
    @Override
    public void mouseDragged(MouseEvent e)
    {
      selected = calcSelected(e.getX());
      repaint();
    }
  }
  
  private class MouseClickListener extends MouseAdapter
  {
    @Override
    public void mouseReleased(MouseEvent e)
    {
      selected = calcSelected(e.getX());
      repaint();
    }
  }
  
  /**
   * Clamps to 0 left of the margin and to size right of it, else scales linearly; with width 220
   * and x=110 the result is 100·100/200 = 50.
   */
  private int calcSelected(int x) {
    if (x < margin) {
      return 0;
    }
    if (x > getWidth() - margin) {
      return size;
    }
    return size * (x - margin) / (getWidth() - 2 * margin);
  }
}
