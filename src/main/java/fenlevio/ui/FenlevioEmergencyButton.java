/*
 * A non-focusable button that paints itself through FenlevioSpecialButtonPainter (face, left bar
 * and text) and then draws a solid white plus sign over the bar's right edge. The highlighted flag
 * only changes painting and does not trigger a repaint. paintOld is a separate rendering that
 * paint does not call. It puts the text on the left through the shared painter and draws a round
 * red sign with a cross outline on the right.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JButton;
import javax.swing.JLabel;

import resources.FenlevioFonts;

/**
 * Painted by FenlevioSpecialButtonPainter with a white cross on top.
 */
public class FenlevioEmergencyButton extends JButton implements SinButton
{
  private static Color basicColor = new Color(135, 164, 167);
  private static Color basicColorDisabled = Color.GRAY;
  private static Color pressedColor = Color.RED.darker().darker().darker();
  private static Color pressedColorDisabled = basicColorDisabled.darker().darker();
  private static Color borderColor = new Color(135, 164, 167).darker().darker();
  private static Color textColor = new Color(16,168,194).darker();
  private static Color textColorDisabled = basicColorDisabled.darker();
  private boolean highlighted = false;

  @Override
  public boolean isHighlighted()
  {
    return highlighted;
  }

  @Override
  public void setHighlighted(boolean highlighted)
  {
    // No repaint is requested; the new state appears on the next paint.
    this.highlighted = highlighted;
  }

  public FenlevioEmergencyButton(String string)
  {
    super(string);
    setOpaque(false);
    setFocusable(false);
  }

  public FenlevioEmergencyButton()
  {
    setOpaque(false);
    setFocusable(false);
  }

  /**
   * Overriding paint rather than paintComponent replaces all look-and-feel painting, including the
   * border.
   */
  @Override
  public void paint(Graphics g)
  {
    boolean pressed = getModel().isPressed();
    FenlevioSpecialButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed,
        isHighlighted(),
        getText());
    Graphics2D g2d = (Graphics2D) g;
    drawCross(g2d);
  }

  /**
   * Fixed coordinates regardless of size, in g's current transform. With c=24 the vertical bar is
   * 8×24 at (23,14) and the horizontal bar is 24×8 at (15,22), so the cross is centred at (27,26),
   * the right edge of the 20 px bar that starts at x=7.
   */
  private void drawCross(Graphics2D g2d)
  {
    int c = 24;
    g2d.setColor(Color.white);
    int marginLeft = 27 - c / 6, marginTop = 14;
    g2d.fillRect(marginLeft, marginTop, c / 3, c);
    g2d.fillRect(marginLeft - c / 3, marginTop + c / 3, c, c / 3);
  }

  /**
   * Draws the text in a JLabel over all but the rightmost 50 px, then a 50 px red sign with a
   * white cross outline near the right edge.
   */
  public void paintOld(Graphics g)
  {
    boolean pressed = getModel().isPressed();
    FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(),
        "");
    Graphics2D g2d = (Graphics2D) g;

    JLabel label = new JLabel(getText(), JLabel.CENTER);
    label.setForeground(basicColor.darker().darker().darker());
    // textColor is static, so this changes the enabled text colour for every instance.
    textColor = Color.WHITE;
    if (isEnabled()) {
      label.setForeground(textColor);
    } else {
      label.setForeground(textColorDisabled);
    }

    Font font = FenlevioFonts.FENLEVIO_BUTTON_FONT;
    label.setFont(font);

    Rectangle lblBounds = new Rectangle(getWidth() - 50, getHeight());
    label.setBounds(lblBounds);
    label.paint(g2d);

    // Draw the round sign
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Color ledColor = Color.RED;
    Color ledReflectionColor = new Color(255, 128, 128);
    isEnabled();

    int signSize = 50;
    // Places the 50 px sign 12 px in from the right edge and centres it vertically; for a width of
    // 300 the origin moves to x=238.
    g2d.translate(getWidth() - signSize - signSize / 4, (getHeight() - signSize) / 2);
    int h = signSize;
    int w = signSize;
    getText();
    float[] fractions = { 0f, 0.8f };
    Color[] colors = { ledReflectionColor, ledColor };
    // Gradient centred at (25,5) with radius 35: light red at the top, full red from 80% outward.
    RadialGradientPaint rdp = new RadialGradientPaint(w / 2, h / 10, h / 2 + h / 5, fractions, colors,
        MultipleGradientPaint.CycleMethod.NO_CYCLE);
    g2d.setPaint(rdp);
    g2d.fillOval(0, 0, w, h);
    g2d.setPaint(ledColor.darker().darker().darker());

    // While pressed, the cross outline is dimmed from white to Color.WHITE.darker().
    if (pressed) {
      g2d.setPaint(createRadialPaint(Color.WHITE.darker().darker(),
          Color.WHITE.darker().darker().darker().darker().darker()));
      g2d.setColor(Color.WHITE.darker());
    } else {
      g2d.setPaint(createRadialPaint(Color.WHITE, Color.WHITE.darker().darker().darker()));
      g2d.setColor(Color.WHITE);
    }

    int border = 10;
    float sizeFactor = 0.3f;
    float proportionsFactor = 0.1f;

    // outline of a cross
    int ll = (int) (w * sizeFactor);
    int hh = (int) (h * sizeFactor);
    g2d.setStroke(new BasicStroke(border));
    int l2 = (int) (ll * proportionsFactor);
    int h2 = (int) (hh * proportionsFactor);
    g2d.drawLine(w / 2 - l2, h / 2 - h2, w / 2 - ll, h / 2 - h2);
    g2d.drawLine(w / 2 - l2, h / 2 + h2, w / 2 - ll, h / 2 + h2);
    g2d.drawLine(w / 2 - ll, h / 2 + h2, w / 2 - ll, h / 2 - h2);
    g2d.drawLine(w / 2 + l2, h / 2 - h2, w / 2 + ll, h / 2 - h2);
    g2d.drawLine(w / 2 + l2, h / 2 + h2, w / 2 + ll, h / 2 + h2);
    g2d.drawLine(w / 2 + ll, h / 2 + h2, w / 2 + ll, h / 2 - h2);
    g2d.drawLine(w / 2 - l2, h / 2 - h2, w / 2 - l2, h / 2 - hh);
    g2d.drawLine(w / 2 - l2, h / 2 - hh, w / 2 + l2, h / 2 - hh);
    g2d.drawLine(w / 2 + l2, h / 2 - hh, w / 2 + l2, h / 2 - h2);

    g2d.drawLine(w / 2 - l2, h / 2 + h2, w / 2 - l2, h / 2 + hh);
    g2d.drawLine(w / 2 - l2, h / 2 + hh, w / 2 + l2, h / 2 + hh);
    g2d.drawLine(w / 2 + l2, h / 2 + hh, w / 2 + l2, h / 2 + h2);
  }

  /**
   * Same circle and fraction geometry as FenlevioButtonPainter.paintBackground, computed from this
   * component's size: bottom lies at y≈0.9·height and top at y≈0.2·height.
   */
  private RadialGradientPaint createRadialPaint(Color top, Color bottom)
  {
    int h = getHeight();
    int w = getWidth();
    double p = h / 2;
    double p3 = w;
    double p4 = Math.hypot(p, p3);
    float r = (float) (p4 / (2 * p / p4));
    if (r < h)
      r = h;
    float f1 = (r - h + h * 0.1f) / r;
    float f2 = (r - h + h * 0.8f) / r;
    Color ledColor = bottom;
    Color ledReflectionColor = top;
    float[] fractions = { f1, f2 };
    Color[] colors = { ledColor, ledReflectionColor };
    return new RadialGradientPaint(w / 2f, r, r,
        fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
  }
}
