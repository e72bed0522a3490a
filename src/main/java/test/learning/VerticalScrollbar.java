/*
 * Paints a vertical scrollbar with triangle arrows at both ends and a bar one twentieth of the
 * panel height. Pressing an arrow starts a Swing timer that calls the facade's up or down
 * repeatedly, firing faster with each step, until the button is released. Dragging turns the pixel
 * distance into a fraction of the track range and passes it to moveToPosition. currentPosition
 * holds each value the facade returns and is drawn as a fraction of the track. Without a facade,
 * presses and drags do nothing.
 */
package test.learning;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;
import javax.swing.Timer;

import resources.FenlevioColors;

public class VerticalScrollbar extends JPanel {

    /**
     * Side of each arrow as a percentage of the width; it also sets the margins used for the track
     * range.
     */
    private final int arrowSizePercentOfWidth = 80;
    private volatile ScrollbarFacade scrollbarFacade;
    /**
     * Drawn by drawPosition as a fraction of the track: 0 puts the bar at the top, 1 at the
     * bottom.
     */
    volatile private double currentPosition = 0;

    public ScrollbarFacade getScrollbarListener() {
        return scrollbarFacade;
    }

    public void setScrollbarListener(ScrollbarFacade scrollbarListener) {
        this.scrollbarFacade = scrollbarListener;
    }

    public VerticalScrollbar() {

        // Shared by the press and drag listeners. A drag resets it after each event, so each step
        // is measured from the previous mouse position.
        final Point mousePressed = new Point(0, 0);

        addMouseListener(new MouseAdapter() {
            volatile private Timer timer = null;

            @Override
            public void mousePressed(MouseEvent e) {
                Point eventPoint = e.getPoint();
                mousePressed.setLocation(eventPoint);
                // The hit areas for the arrows are squares as wide as the panel, one at the top
                // and one at the bottom.
                Rectangle upArrow = new Rectangle(0, 0, getWidth(), getWidth());
                if (upArrow.contains(eventPoint) && scrollbarFacade != null) {
                    up();
                }
                Rectangle downArrow = new Rectangle(
                        0,
                        getHeight() - getWidth(),
                        getWidth(),
                        getHeight()
                );
                if (downArrow.contains(eventPoint) && scrollbarFacade != null) {
                    down();
                }
            }
            // On each tick the delay shrinks by a twentieth of its distance to minDelay. Example:
            // 200 - 199/20 = 191, then 191 - 190/20 = 182.
            final int minDelay = 1;
            final int incRatio = 20;
            final int initialDelay = 200;

            // repeats while the button is held, speeding up with each step
            private void down() {
                timer = new Timer(0, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        currentPosition = scrollbarFacade.down();
                        repaint();
                        timer.setDelay(
                                Math.max(minDelay,
                                timer.getDelay() - (timer.getDelay() - minDelay) / incRatio
                        ));
                    }
                });
                // An initial delay of 0 makes the first step happen on the press itself.
                timer.setInitialDelay(0);
                timer.setDelay(initialDelay);
                timer.start();
            }

            private void up() {
                timer = new Timer(0, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        currentPosition = scrollbarFacade.up();
                        repaint();
                        timer.setDelay(Math.max(minDelay, timer.getDelay() - (timer.getDelay() - minDelay) / incRatio));
                    }
                    int minDelay = 1;
                });
                timer.setInitialDelay(0);
                timer.setDelay(initialDelay);
                timer.start();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // Stopping here ends the repeat; a press outside both arrows leaves the timer
                // null.
                if (timer != null) {
                    timer.stop();
                    timer = null;
                }
            }
        });

        addMouseMotionListener(new MouseMotionListener() {

            @Override
            public void mouseMoved(MouseEvent e) {
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (scrollbarFacade == null)
                    return;
                // Example: with a range of 500 pixels, a 50-pixel drag adds 0.1 to the position
                // before the facade maps it.
                double differenceY = e.getY() - mousePressed.getY();
                currentPosition =
                        scrollbarFacade.moveToPosition(currentPosition + differenceY / getRange());

                mousePressed.setLocation(e.getPoint());
                repaint();
            }
        });
    }


    /**
     * Paints everything itself: the background, the two arrows, then the bar.
     */
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(FenlevioColors.scrollBackground);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        g2d.setColor(FenlevioColors.scrollForeground);
        // Example: width 20 gives an arrowLength of 16 and an arrowMargin of 2. The up triangle's
        // apex is at (10,2) and its base lies along y = 14, from x = 2 to x = 18.
        double arrowLength = getWidth() * arrowSizePercentOfWidth / 100d;
        double arrowMargin = (getWidth() - arrowLength) / 2d;
        GeneralPath upperTriangle = new GeneralPath();
        upperTriangle.moveTo(getWidth() / 2, arrowMargin);
        upperTriangle.lineTo(getWidth() - arrowMargin, arrowLength - arrowMargin);
        upperTriangle.lineTo(arrowMargin, arrowLength - arrowMargin);
        upperTriangle.closePath();
        g2d.fill(upperTriangle);

        GeneralPath lowerTriangle = new GeneralPath();
        lowerTriangle.moveTo(getWidth() / 2, getHeight() - arrowMargin);
        lowerTriangle.lineTo(getWidth() - arrowMargin, getHeight() + arrowMargin - arrowLength);
        lowerTriangle.lineTo(arrowMargin, getHeight() + arrowMargin - arrowLength);
        lowerTriangle.closePath();
        g2d.fill(lowerTriangle);
        drawPosition(g2d, arrowLength, arrowMargin);

    }

    /**
     * The track starts below the up arrow and ends above the down arrow. The bar height is
     * subtracted so that at position 1 the bar's bottom meets the end of the track. Example:
     * height 400 and width 20 give a bar of 20, a margin of 18 and a range of 344; position 0.5
     * puts the bar at y = 190.
     */
    private void drawPosition(Graphics2D g2d, double arrowLength, double arrowMargin) {
        int barHeight = getHeight() / 20;
        int margin = (int) (arrowLength + arrowMargin);
        int range = getHeight() - margin * 2 - barHeight;
        int position = (int) (currentPosition * range) + margin;
        g2d.setColor(FenlevioColors.scrollForeground);
        g2d.fillRect((int) arrowMargin, position, getWidth() - ((int) arrowMargin) * 2, barHeight);
    }

    /**
     * Repeats drawPosition's arithmetic, so drag pixels map to exactly the distance the bar is
     * drawn to move.
     */
    private int getRange() {
        double arrowLength = getWidth() * arrowSizePercentOfWidth / 100d;
        double arrowMargin = (getWidth() - arrowLength) / 2d;
        int barHeight = getHeight() / 20;
        int margin = (int) (arrowLength + arrowMargin);
        return getHeight() - margin * 2 - barHeight;
    }

}
