/*
 * Paints the panel's content into a fixed 1170x700 off-screen image and then draws that image
 * scaled down to fit the panel, shifted by xOffset and yOffset. On each resize the scale is
 * recomputed as the smaller of width/1170 and height/700, starting from 0.5. To keep mouse input
 * in line with the scaled drawing, the constructor later installs an application-wide EventQueue
 * that maps frame-level mouse points back into unscaled panel coordinates. The painting overrides
 * draw borders, children and the component into the buffer. paint then copies the buffer to the
 * screen, and getGraphics hands out buffer graphics while queueing a later screen copy.
 */
package test;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

@SuppressWarnings({"serial","unused"})
public class CopyOfScallablePanel extends JPanel {

    // Factor from buffer pixels to panel pixels; for a 585x350 panel it becomes min(585/1170,
    // 350/700) = 0.5.
    private float scale = 0.5f;
    // Panel-pixel position of the scaled buffer's origin; the event queue subtracts it from mouse
    // points before undoing the scale.
    private int xOffset = 0;
    private int yOffset = 0;
    // When true, the constructor installs neither the queue nor the resize listener, and
    // getGraphics returns the panel's own graphics.
    private boolean scaleOff = false;

    public CopyOfScallablePanel() {
        if (scaleOff)
            return;
        // The queue is set up later on the event dispatch thread rather than during construction.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run()
            {
                // This replacement queue rewrites the coordinates of mouse events whose source is
                // a JFrame, over a panel and with that panel's scale, before normal dispatch.
                EventQueue queue = new EventQueue() {

                    @Override
                    protected void dispatchEvent(AWTEvent event)
                    {
                        CopyOfScallablePanel panel = event instanceof MouseEvent ? panelAt((MouseEvent) event) : null;
                        if (panel != null)
                            if (event.getSource() instanceof JFrame) {
                                MouseEvent me = (MouseEvent) event;
                                JFrame source = (JFrame) event.getSource();
                                // repackage from frame to component...
                                Point src = SwingUtilities.convertPoint(
                                                                        source,
                                                                        me.getPoint(),
                                                                        panel);
                                // Example: a click at panel point (300,150) with zero offsets and
                                // scale 0.5 maps to (600,300) in buffer coordinates; that point is
                                // converted back to the frame, and the event is moved by the
                                // difference.
                                int mx = (int) src.getX()
                                         - panel.xOffset;
                                int my = (int) src.getY()
                                         - panel.yOffset;
                                // Dividing by the scale undoes the drawing scale, and the int cast
                                // truncates, e.g. 101 / 0.3 = 336.67 becomes 336.
                                int cx = (int) (mx / panel.scale);
                                int cy = (int) (my / panel.scale);
                                // back to frame again...
                                Point dst = SwingUtilities.convertPoint(
                                                                        panel,
                                                                        cx,
                                                                        cy,
                                                                        source);
                                // re-translate
                                me.translatePoint((int) (dst.getX() - me.getX()),
                                                  (int) (dst.getY() - me.getY()));
                            }
                        super.dispatchEvent(event);
                    }
                };
                // push replaces the system event queue for the whole application, not just this
                // panel's frame; one serves every panel, so a second panel pushes none.
                if (Toolkit.getDefaultToolkit().getSystemEventQueue().getClass() != queue.getClass())
                    Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
            }
        });
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent e) {
                super.componentResized(e);
                // 1170x700 is the buffer size, and taking the minimum keeps its aspect ratio; a
                // 1170x350 panel gives scaleX 1 and scaleY 0.5, so the scale is 0.5.
                float scaleX = CopyOfScallablePanel.this.getWidth() / 1170f;
                
                float scaleY = CopyOfScallablePanel.this.getHeight() / 700f;
                CopyOfScallablePanel.this.scale = Math.min(scaleX, scaleY);
                
                System.out.println(CopyOfScallablePanel.this.scale + " : " + e);
                CopyOfScallablePanel.this.repaint();
            }
        });
    }

    @Override
    protected void paintBorder(Graphics g) {
        // Like the other painting overrides, this prints its own method name, then paints into
        // fresh graphics from the off-screen buffer instead of the graphics passed in; the screen
        // sees the result only through paintBuffer.
        System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paintBorder(g2d);
    }

    @Override
    public void paintImmediately(int x, int y, int w, int h) {
        // Uses JComponent's graphics, not this class's override, and only sets a clip on them; no
        // painting happens here.
        Graphics g = super.getGraphics();
        g.setClip(x, y, w, h);

    }

    @Override
    public void paintImmediately(Rectangle r) {
        paintImmediately(r.x, r.y, r.width, r.height);
    }

    @Override
    protected void paintChildren(Graphics g) {
        System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paintChildren(g2d);
    }

    @Override
    protected void paintComponent(Graphics g) {
        System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paintComponent(g2d);
    }

    

    @Override
    public void paintAll(Graphics g) {
        System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paintAll(g2d);
    }

    @Override
    public void paintComponents(Graphics g) {
        System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paintComponents(g2d);
    }
    
    @Override
    public Graphics getGraphics(){
        // Before the first paint there is no buffer to draw into.
        if (scaleOff || paintToOffscreen == null)
            return super.getGraphics();
        // The caller draws into the buffer, while the screen graphics g are kept for the queued
        // task that copies the buffer onto them afterwards.
        Graphics g = super.getGraphics();
        Graphics2D g2d = (Graphics2D)paintToOffscreen.getGraphics().create();
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        
        scheduleRepaintFromBuffer(g);
        return g2d;
    }
    
    private void scheduleRepaintFromBuffer(final Graphics g){
        // The copy runs in a later event, so it happens after the caller has finished drawing into
        // the returned buffer graphics.
        SwingUtilities.invokeLater(new Runnable() {
            
            @Override
            public void run() {
                paintBuffer(g);
            }
        });
    }

    private BufferedImage paintToOffscreen = null;
    @Override
    public void paint(Graphics g) {
        // The buffer is created once, at the 1170x700 design area that the scale fits into the
        // panel. TYPE_3BYTE_BGR has no alpha channel.
        if (paintToOffscreen == null)
            paintToOffscreen = new BufferedImage(1170, 700, BufferedImage.TYPE_3BYTE_BGR);
        // Swing paints the whole tree here, and each override draws into the buffer; the finished
        // buffer is then copied to the screen graphics.
        Graphics2D g2ptos = (Graphics2D)paintToOffscreen.getGraphics().create();
        super.paint(g2ptos);
        paintBuffer(g);
    }
    
    // Translating and then scaling maps buffer point p to offset + p*scale; with scale 0.5 and
    // offset (10,0), point (200,100) lands at (110,50).
    private void paintBuffer(Graphics g){
        Graphics2D g2d = (Graphics2D)g.create();
        
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        
        
        
        g2d.translate(xOffset, yOffset);
        g2d.scale(scale, scale);
        
        // A null observer is enough because a BufferedImage is fully loaded.
        g2d.drawImage(paintToOffscreen, 0, 0, null);
        
    }
    
    private boolean isOffscreenGraphics(Graphics g){
        // Reads buffer pixel (1,1) before and after g fills its pixel (0,0) with black, then fills
        // (0,0) again with the color read first; returns true when the two readings differ.
        int rgb = paintToOffscreen.getRGB(1, 1);
        g.setColor(new Color(0));
        g.setClip(0,0, getWidth(), getHeight());
        g.fillRect(0, 0, 1, 1);
        int rgb2 = paintToOffscreen.getRGB(1, 1);
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 1, 1);
        System.out.println(rgb + " : " + rgb2);
        return !(rgb == rgb2);
    }

    /** The innermost panel under the point of a frame's mouse event, or null. */
    private static CopyOfScallablePanel panelAt(MouseEvent me) {
        Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
        // Climbing the parents finds the nearest enclosing panel, so a click on a child button
        // still maps through its panel; null when no such panel encloses the point.
        while (c != null && !(c instanceof CopyOfScallablePanel))
            c = c.getParent();
        return (CopyOfScallablePanel) c;
    }
}
