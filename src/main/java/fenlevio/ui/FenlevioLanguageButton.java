/*
 * A non-focusable button that paints the old-style shared face with no text, draws its own text in
 * a JLabel on the left, and draws the current language's flag on the right. The flag file name
 * comes from a properties map, loaded once when the class initialises and keyed by
 * Fenlevio.BUNDLE's locale string. getFlagImage rereads the image from the classpath on each call,
 * and paint calls it twice per repaint.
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
import java.awt.image.BufferedImage;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;

import resources.FenlevioFonts;

import fenlevio.Fenlevio;
import fenlevio.dao.LanguageMappingsDao;

public class FenlevioLanguageButton extends JButton implements SinButton
{
  /**
   * Static and shared by all instances; lookups use Locale.toString() of the bundle's locale as
   * the key.
   */
  public static Properties localeFlagMap = LanguageMappingsDao.getLanguageMappings();
  private static Color basicColor = new Color(135, 164, 167);
  private static Color basicColorDisabled = Color.GRAY;
  private static Color pressedColor = Color.RED.darker().darker().darker();
  private static Color pressedColorDisabled = basicColorDisabled.darker().darker();
  private static Color borderColor = new Color(135, 164, 167).darker().darker();
  private static Color textColor = Color.WHITE;
  private static Color textColorDisabled = basicColorDisabled.darker();
  private boolean highlighted = false;
  /**
   * Holds the last image that was read successfully; a failed read leaves it unchanged, so the
   * previous flag, or null, is returned.
   */
  private BufferedImage flagImage;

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

  public FenlevioLanguageButton(String string)
  {
    super(string);
    setOpaque(false);
    setFocusable(false);
  }

  public FenlevioLanguageButton()
  {
    setOpaque(false);
    setFocusable(false);
  }

  private BufferedImage getFlagImage()
  {
    String languageCocde = Fenlevio.BUNDLE.getLocale().toString();
    System.out.println(languageCocde);
    String flagName = localeFlagMap.getProperty(languageCocde);
    System.out.println(flagName);

    String flagFileName = "/resources/flags/" + flagName;
    try {
      System.out.println(flagFileName);
      // A missing resource gives a null URL, which ImageIO.read rejects with an exception, caught
      // below.
      flagImage = ImageIO.read(getClass().getResource(flagFileName));
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return flagImage;
  }

  @Override
  public void paint(Graphics g)
  {
    boolean pressed = getModel().isPressed();
    // The background gets empty text so that the label below alone draws the caption.
    FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), pressed, isHighlighted(),
        "");
    Graphics2D g2d = (Graphics2D) g;

    JLabel label = new JLabel(getText(), JLabel.CENTER);
    label.setForeground(basicColor.darker().darker().darker());
    if (Fenlevio.serial) {
      textColor = Color.WHITE;
    }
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

    // Draw the flag of the current language
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    isEnabled();

    int signSize = 50;
    // Same placement as the emergency sign: a 50 px box 12 px in from the right edge, centred
    // vertically.
    g2d.translate(getWidth() - signSize - signSize / 4, (getHeight() - signSize) / 2);
    int h = signSize;
    int w = signSize;
    getText();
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

    int ll = (int) (w * sizeFactor);
    int hh = (int) (h * sizeFactor);
    g2d.setStroke(new BasicStroke(border));
    int l2 = (int) (ll * proportionsFactor);
    int h2 = (int) (hh * proportionsFactor);

    if (getFlagImage() != null) {
      g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      // With w=h=50 (ll=hh=15), the flag is scaled into a 37×22 area at (7,15) inside the
      // translated box, using bilinear interpolation.
      g2d.drawImage(getFlagImage(), w / 2 - ll - ll / 4, h / 2 - hh + hh / 3, ll + ll + ll / 2, hh + hh / 2, null);
    }
  }

  /**
   * Same radial geometry as FenlevioButtonPainter.paintBackground, using this button's width and
   * height; bottom lies at y≈0.9·height and top at y≈0.2·height.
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
