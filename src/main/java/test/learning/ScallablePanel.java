/*
 * Draws its children into a fixed 1170x700 off-screen image and paints that image scaled to fit
 * the panel, keeping the aspect ratio and centering it between filled bars. A resize listener
 * computes scale, xOffset and yOffset. The paint overrides draw into the buffer and then
 * paintBuffer draws it scaled onto the screen. A pushed EventQueue maps frame mouse events back
 * into layout coordinates, reading those same three fields. The setup runs on a later
 * event-dispatch turn, so until then scale is 1 and both offsets are 0.
 */
package test.learning;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import resources.FenlevioColors;

public class ScallablePanel extends JPanel {
    /**
     * Fixed layout size; the buffer image is created at this size and scale is measured against
     * it.
     */
    private int prefferdWidth = 1170;
    private int prefferedHeigth = 700;
    /**
     * Written only by the resize listener and read by paintBuffer and the event queue, which both
     * run on the event dispatch thread.
     */
    private float scale = 1;
    private int xOffset = 0;
    private int yOffset = 0;
    /**
     * When true, every override falls through to plain JPanel behaviour and the constructor
     * installs neither the queue nor the resize listener.
     */
    private boolean scaleOff = false;

    public ScallablePanel() {
        setOpaque(true);
        if (scaleOff)
            return;
        // Deferred so the listener and the queue are set up after the constructor has returned.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // maps mouse coordinates from the scaled view back into unscaled panel coordinates
                EventQueue queue = new EventQueue() {
                    @Override
                    protected void dispatchEvent(AWTEvent event) {
                        // Only mouse events of a JFrame over a panel are rewritten, with that
                        // panel's scale. Each is mapped into panel space, has the offset removed,
                        // is divided by scale and mapped back. Example: scale 0.5, xOffset 100,
                        // panel x 300 becomes (300-100)/0.5 = 400.
                        ScallablePanel panel = event instanceof MouseEvent && event.getSource() instanceof JFrame ? panelAt((MouseEvent) event) : null;
                        if (panel != null) {

                            JFrame source = (JFrame) event.getSource();
                            MouseEvent me = (MouseEvent) event;
                            Point src = SwingUtilities.convertPoint(source, me.getPoint(), panel);
                            int mx = (int) src.getX() - panel.xOffset;
                            int my = (int) src.getY() - panel.yOffset;
                            int cx = (int) (mx / panel.scale);
                            int cy = (int) (my / panel.scale);
                            Point dst = SwingUtilities.convertPoint(panel, cx, cy, source);
                            // The event's point stays relative to the frame; it is shifted by the
                            // difference so that it lands on the unscaled spot.
                            me.translatePoint((int) (dst.getX() - me.getX()), (int) (dst.getY() - me.getY()));

                        }
                        super.dispatchEvent(event);
                    }
                };
                // The pushed queue replaces the system queue for the whole application, so events
                // of every frame pass through it; one serves every panel, so a second pushes none.
                if (Toolkit.getDefaultToolkit().getSystemEventQueue().getClass() != queue.getClass())
                    Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);

                addComponentListener(new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        int width = e.getComponent().getWidth();
                        int heigth = e.getComponent().getHeight();
                        super.componentResized(e);
                        float scaleX = width / (float) prefferdWidth;
                        float scaleY = heigth / (float) prefferedHeigth;
                        // Picks the smaller factor so the whole layout fits. Example: a 585x700
                        // panel gives scaleX 0.5 and scaleY 1, so scale is 0.5 and yOffset is (700
                        // - 350) / 2 = 175.
                        if (scaleX < scaleY) {
                            scale = (scaleX);
                            yOffset = (int) ((getHeight() - prefferedHeigth * scaleX) / 2f);
                            xOffset = 0;
                        } else {
                            scale = (scaleY);
                            xOffset = (int) ((getWidth() - prefferdWidth * scaleY) / 2f);
                            yOffset = 0;
                        }

                        repaint();

                    }

                });
                // the panel may have had its size before the listener came
                dispatchEvent(new ComponentEvent(ScallablePanel.this, ComponentEvent.COMPONENT_RESIZED));
            }
        });

    }

    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        // Uses super.getGraphics because this class's getGraphics returns the buffer's graphics.
        // The whole panel is repainted, not only the given region.
        Graphics g = super.getGraphics();
        if (g == null)
            return;
        paint(g);
        g.dispose();
    }

    @Override
    protected void paintChildren(Graphics g) {
        if (scaleOff) {
            super.paintChildren(g);
            return;
        }
        // Children are drawn into the buffer in layout coordinates, then the whole buffer is drawn
        // scaled onto g. This relies on paint having created OffscreenImage first.
        Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
        super.paintChildren(g2d);
        paintBuffer(g);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (scaleOff) {
            super.paintComponent(g);
            return;
        }
        // Same pattern for the panel's own background: draw into the buffer, then copy it scaled.
        Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
        super.paintComponent(g2d);
        paintBuffer(g);
    }

    @Override
    public void paintAll(Graphics g) {
        if (scaleOff) {
            super.paintAll(g);
            return;
        }
        Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
        super.paintAll(g2d);
        paintBuffer(g);
    }

    @Override
    public void paintComponents(Graphics g) {
        if (scaleOff) {
            super.paintComponents(g);
            return;
        }
        Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
        super.paintComponents(g2d);

        paintBuffer(g);
    }

    @Override
    public Graphics getGraphics() {
        // Before the first paint there is no image to draw into.
        if (scaleOff || OffscreenImage == null) {
            return super.getGraphics();
        }
        Graphics g = super.getGraphics();
        // Whatever a caller draws with the returned graphics goes into the buffer in layout
        // coordinates. It reaches the screen only when the scheduled paintBuffer runs.
        Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        scheduleRepaintFromBuffer(g);

        return g2d;
    }


    /**
     * Waits for a later event-dispatch turn, so the caller's drawing into the buffer is done
     * before the buffer is copied to g.
     */
    private void scheduleRepaintFromBuffer(final Graphics g) {
        SwingUtilities.invokeLater(
                new Runnable() {

                    @Override
                    public void run() {
                        paintBuffer(g);

                    }

                }
        );

    }

    /**
     * Null until the first paint, then created once at layout size and not recreated on resize.
     */
    private BufferedImage OffscreenImage = null;

    @Override
    public void paint(Graphics g) {
        if (scaleOff) {
            super.paint(g);
            return;
        }
        if (OffscreenImage == null) {
            OffscreenImage = new BufferedImage(prefferdWidth, prefferedHeigth, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D g2ptos = (Graphics2D) OffscreenImage.getGraphics().create();
        // Only the children are drawn into the buffer here; super.paint is not called.
        super.paintChildren(g2ptos);

        paintBuffer(g);

    }

    /**
     * Fills the margin bars, then stretches the buffer to the layout size times scale at the
     * offsets. Example: scale 0.5 and yOffset 175 on a 585x700 panel draw the image as 585x350 at
     * (0,175), with a 175-pixel bar at the top and another at the bottom.
     */
    private void paintBuffer(final Graphics g) {
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setClip(0, 0, getWidth(), getHeight());
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2d.setColor(FenlevioColors.backgroundColor);
        // After a resize, at least one of the two offsets is 0, so only one pair of bars is
        // filled.
        if (xOffset != 0) {
            g2d.fillRect(0, 0, xOffset, getHeight());
            g2d.fillRect(getWidth() - xOffset, 0, xOffset, getHeight());
        }
        if (yOffset != 0) {
            g2d.fillRect(0, 0, getWidth(), yOffset);
            g2d.fillRect(0, getHeight() - yOffset, getWidth(), yOffset);
        }
        int width = (int) (prefferdWidth * scale);
        int heigth = (int) (prefferedHeigth * scale);
        g2d.drawImage(OffscreenImage, xOffset, yOffset, width, heigth, null);

    }

    /** The innermost panel under the point of a frame's mouse event, or null. */
    private static ScallablePanel panelAt(MouseEvent me) {
        Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
        // Walks up from the deepest component to the nearest enclosing ScallablePanel, so nested
        // children still find their panel.
        while (c != null && !(c instanceof ScallablePanel))
            c = c.getParent();
        return (ScallablePanel) c;
    }
}
