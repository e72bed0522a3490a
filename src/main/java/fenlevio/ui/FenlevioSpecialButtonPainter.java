/*
 * Paints the shared button face without text, fills a barWidth-wide bar of specialButtonBarColor
 * down the left inside the margins, then draws the text shifted right by barWidth in a
 * correspondingly narrower area.
 */
package fenlevio.ui;

import java.awt.Graphics;

import resources.FenlevioColors;

public class FenlevioSpecialButtonPainter
{
  public final static int barWidth = 20;
  
  public static void paintFenlevioButton(Graphics g, int width, int height, boolean enabled, boolean pressed, boolean highlighted,
				      String text)
  {
    FenlevioButtonPainter.paintFenlevioButton(g, width, height, enabled, pressed, highlighted, "");
    g.setColor(FenlevioColors.specialButtonBarColor);
    g.fillRect(FenlevioButtonPainter.marginLeft, FenlevioButtonPainter.marginTop, barWidth, height-FenlevioButtonPainter.marginTop-FenlevioButtonPainter.marginBottom);
    // Uses a copy so the translation does not reach the caller's Graphics; a 200 px button leaves
    // 180 px, of which drawText uses 160 after its gaps.
    Graphics g2 = g.create();
    g2.translate(barWidth, 0);
    FenlevioButtonPainter.drawText(g2, width-barWidth, height, enabled, text);
    g2.dispose();
  }
}
