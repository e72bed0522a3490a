/*
 * A non-focusable toggle button drawn by FenlevioButtonPainter, which shows the pressed look while
 * it is selected or while the mouse holds it down.
 */
package fenlevio.ui;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;

public class FenlevioToggleButton extends JToggleButton implements SinButton
{
  private boolean highlighted = false;

  @Override
  public boolean isHighlighted()
  {
    return highlighted;
  }

  @Override
  public void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }
  
  /**
   * Set by processMouseEvent, but paint overwrites it from the model before use, so only the
   * model's state decides how the button is drawn.
   */
  private boolean pressed = false;
  
  public FenlevioToggleButton(String string)
  {
    super(string);
    setOpaque(false);
    setFocusable(false);
  }
  
  public FenlevioToggleButton()
  {
    setOpaque(false);
    setFocusable(false);
  }

  @Override
  protected void processMouseEvent(MouseEvent e)
  {
    if (e.getID() == MouseEvent.MOUSE_PRESSED) {
      pressed = true;
    }

    if (e.getID() == MouseEvent.MOUSE_RELEASED) {
      pressed = false;
    }
    super.processMouseEvent(e);
  }

  @Override
  public void paint(Graphics g)
  {
    // The non-short-circuit | evaluates both getters; a selected button that is not held still
    // paints as pressed.
    pressed = getModel().isSelected() | getModel().isPressed();
    String text = getText();
    FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(), text);
  }
}
