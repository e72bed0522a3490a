/*
 * Paints a custom button face and its centred HTML label onto a caller's Graphics, and is shared
 * by the Fenlevio button classes. paintFenlevioButton turns on antialiasing, resets the shared
 * border inset to 2, and then draws one of two backgrounds depending on Fenlevio.newUI. One is a
 * pill-shaped rounded rectangle with a radial gradient; the other is a cut-corner polygon rendered
 * offscreen and drawn over a drop shadow. It then calls drawText, which lays the HTML out in a
 * throwaway JTextPane and paints it vertically centred. The new-UI background translates the
 * caller's Graphics and leaves it translated, so the label and anything drawn after it shift with
 * the button face.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.jdesktop.swingx.graphics.ShadowRenderer;
import resources.FenlevioColors;
import resources.FenlevioFonts;

import fenlevio.Fenlevio;

/**
 * Paints the shared button look for all Fenlevio buttons. It draws a background chosen by
 * Fenlevio.newUI, then centred HTML text.
 */
public class FenlevioButtonPainter
{
  private static Color basicColor = new Color(135, 164, 167);
  private static Color basicColorDisabled = Color.GRAY;
  /**
   * Same Color instance as basicColor, so a pressed, enabled button in the old style is overlaid
   * with the flat base colour, which hides the gradient.
   */
  private static Color pressedColor = basicColor;
  private static Color pressedColorDisabled = basicColorDisabled.darker().darker();
  private static Color borderColor = new Color(135, 164, 167).darker().darker();
  
  private static final Color textColor = FenlevioColors.enabledButtonTextColor;
  private static final Color textColorDisabled = FenlevioColors.disabledButtonTextColor;

  /**
   * Insets used by paintBackground2's polygon and by FenlevioSpecialButtonPainter to place its
   * bar; paintBackground uses border instead.
   */
  public final static int marginTop = 7;
  public final static int marginLeft = 7;
  public final static int marginRight = 7;
  public final static int marginBottom = 7;
  
  /**
   * Shared by every button. paintFenlevioButton resets it to 2 on each call, so the initial 5
   * only applies if paintBackground runs before any full paint.
   */
  static int border = 5;

  public static void paintFenlevioButton(Graphics g, int width, int height, boolean enabled, boolean pressed, boolean highlighted,
      String text)
  {
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    border = 2;

    if (!Fenlevio.newUI) {
      paintBackground(g2d, width, height, enabled, pressed, highlighted);
    } else {
      paintBackground2(g2d, width, height, enabled, pressed, highlighted);
    }

    // Uses the same g as the background, so in the new UI the text inherits its translation: up 4
    // px (5 when highlighted) when released, and right 2 px when pressed.
    drawText(g, width, height, enabled, text);
  }

  /**
   * Draws the face into an ARGB image the size of the button so ShadowRenderer can build a shadow
   * from its shape, then draws the shadow and the face onto g.
   */
  private static void paintBackground2(Graphics2D g,
      int width, int height, boolean enabled, boolean pressed, boolean highlighted)
  {
    BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = (Graphics2D) img.getGraphics();
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    Color top, bottom;
    if (enabled) {
      top = new Color(0, 176, 189);
      bottom = new Color(0, 152, 163);
    } else {
      top = basicColorDisabled.brighter();
      bottom = changeBrightness(top, -20);
    }

    // bottom is derived from the unmodified top before top itself is darkened, so this order
    // matters. For enabled, top (0,176,189) gives bottom (0,106,119) and top (0,76,89).
    if (pressed) {
      bottom = changeBrightness(top, -70);
      top = changeBrightness(top, -100);
    }

    // polygon with the lower right corner cut off
    int c = 15;
    // For a 200×60 button the points are (178,53), (7,53), (7,7), (193,7) and (193,38); the edge
    // from (193,38) to (178,53) cuts the lower-right corner at 45°.
    int[] xPoints = { width - c - marginLeft, marginLeft, marginLeft, width - marginLeft, width - marginRight };
    int[] yPoints = { height - marginBottom, height - marginBottom, marginTop, marginTop, height - c - marginBottom };

    // Vertical gradient over the full height: it is solid top above 10% of the height, solid
    // bottom below 70%, and blends in between.
    LinearGradientPaint lgp = new LinearGradientPaint(0, 0, 0, height, new float[] { 0.1f, 0.7f }, new Color[] {
        top,
        bottom });
    g2d.setPaint(lgp);
    g2d.fillPolygon(xPoints, yPoints, xPoints.length);
    // The offscreen graphics must be released before img is read by the shadow renderer and
    // drawImage.
    g2d.dispose();

    int shadow = 8;
    float shadowIntensity = 0.45f;
    Color shadowColor = Color.BLACK;

    if (highlighted) {
      shadowColor = FenlevioColors.SELECTION_COLOR;
      shadowIntensity = 1f;
      shadow = 10;
    }

    // A pressed button gets a small shadow (size 2 or 3) and is shifted right by shadow/4, so it
    // looks pushed in. A released one gets the full shadow drawn at -shadow on both axes, and the
    // face is raised by shadow/2.
    if (pressed) {
      g.translate(shadow / 4, 0);
      ShadowRenderer sr = new ShadowRenderer(shadow / 3, shadowIntensity, shadowColor);
      g.drawImage(sr.createShadow(img), 0, 0, null);
    } else {
      ShadowRenderer sr = new ShadowRenderer(shadow, shadowIntensity, shadowColor);
      g.drawImage(sr.createShadow(img), -shadow, -shadow, null);
      g.translate(0, -shadow / 2);
    }

    g.drawImage(img, 0, 0, null);
  }

  /**
   * Adds value to each RGB channel and clamps to 0..255, so (128,128,128) with -20 gives
   * (108,108,108). The result is always opaque.
   */
  private static Color changeBrightness(Color color, int value)
  {
    int r = color.getRed() + value;
    int g = color.getGreen() + value;
    int b = color.getBlue() + value;
    if (r < 0)
      r = 0;
    if (r > 255)
      r = 255;
    if (g < 0)
      g = 0;
    if (g > 255)
      g = 255;
    if (b < 0)
      b = 0;
    if (b > 255)
      b = 255;
    return new Color(r, g, b);
  }

  /**
   * Old-style face: a rounded rectangle inset by border with arc equal to height, filled with a
   * radial gradient, then optionally a flat pressed overlay and a highlight outline.
   */
  public static void paintBackground(Graphics2D g, int width, int height,
      boolean enabled, boolean pressed, boolean highlighted)
  {
    Color color;
    if (enabled) {
      color = basicColor;
    } else {
      color = basicColorDisabled;
    }

    Graphics2D g2d = g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    double p = height / 2;
    double p3 = width;
    double p4 = Math.hypot(p, p3);
    // r equals (p²+width²)/(2p). For 200×60, p=30 gives r≈681.7, a large circle centred at (100,
    // r) whose top just touches y=0.
    float r = (float) (p4 / (2 * p / p4));
    // Keeping r at least height keeps f1 at 0.1 or more and below f2, as RadialGradientPaint
    // requires increasing fractions within 0..1.
    if (r < height)
      r = height;
    // Along the centre line a fraction maps to y = r·(1−fraction). So f1 sits at y=0.9·height
    // (base colour) and f2 at y=0.2·height (brighter colour), which makes the top glow.
    float f1 = (r - height + height * 0.1f) / r;
    float f2 = (r - height + height * 0.8f) / r;
    float[] fractions = { f1, f2 };
    Color ledColor = color;
    Color ledReflectionColor = color.brighter();
    Color[] colors = { ledColor, ledReflectionColor };
    RadialGradientPaint rdp = new RadialGradientPaint(width / 2f, r, r,
        fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    g2d.setPaint(rdp);

    g2d.fillRoundRect(border, border, width - border * 2, height - border * 2, height, height);

    if (pressed) {
      if (enabled) {
        g2d.setColor(pressedColor);
      } else {
        g2d.setColor(pressedColorDisabled);
      }
      g2d.fillRoundRect(border, border, width - border * 2, height - border * 2, height, height);
    }

    // The 4 px stroke stays set on the caller's Graphics after return.
    if (highlighted) {
      g2d.setColor(FenlevioColors.SELECTION_COLOR);
      g2d.setStroke(new BasicStroke(4f));
      g2d.drawRoundRect(border, border, width - border * 2, height - border * 2, height, height);
    }
  }

  /**
   * Lays out the HTML text in a JTextPane that is hGap narrower on each side than width, then
   * paints it centred vertically on a copy of g.
   */
  public static void drawText(Graphics g, int width, int height, boolean enabled, String text)
  {
    Graphics2D g2d = (Graphics2D) g.create();

    JTextPane label = new JTextPane();

    Font font = FenlevioFonts.FENLEVIO_BUTTON_FONT;
    label.setFont(font);
    label.setAlignmentX(JTextPane.CENTER_ALIGNMENT);
    label.setAlignmentY(JTextPane.CENTER_ALIGNMENT);

    HTMLEditorKit kit = new MyEditorKit();
    HTMLDocument hdoc = new HTMLDocument();
    label.setEditorKit(kit);
    label.setDocument(hdoc);
    try {
      // If insertion throws, the trace is printed and painting continues with whatever the
      // document holds.
      kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
    } catch (Exception e) {
      e.printStackTrace();
    }

    label.setOpaque(true);
    // The pane stays opaque but its background is fully transparent, so filling it leaves the
    // button face visible.
    label.setBackground(new Color(0, 0, 0, 0));
    label.setBorder(null);

    StyledDocument doc = label.getStyledDocument();
    SimpleAttributeSet center = new SimpleAttributeSet();
    StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
    doc.setParagraphAttributes(0, doc.getLength(), center, false);

    if (enabled) {
      label.setForeground(textColor);
    } else {
      label.setForeground(textColorDisabled);
    }

    int hGap = 10;

    // Fixing the width first makes getPreferredSize report the wrapped height. For a 200×60 button
    // the text is 180 wide; a 20 px tall text gets offset (60−20)/2 = 20, and the offset goes
    // negative if the text is taller than the button.
    label.setSize(width - 2 * hGap, Short.MAX_VALUE);
    int textHeigth = label.getPreferredSize().height;
    Graphics2D copy = g2d;
    g2d = (Graphics2D) g2d.create();
    copy.dispose();
    g2d.translate(hGap, (height - textHeigth) / 2);

    label.paint(g2d);
    g2d.dispose();
  }
}
