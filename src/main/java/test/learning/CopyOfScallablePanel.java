/*
 * Draws the panel and its children into a fixed 1170x700 image and then copies that image, scaled,
 * onto the screen. A pushed event queue maps mouse points in the frame back into the unscaled
 * layout. The resize listener sets the scale, paint creates the image, the paint overrides draw
 * into it, and paintBuffer shows it. Every paint override except paint itself needs the image to
 * exist already, so paint must run first.
 */
package test.learning;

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

public class CopyOfScallablePanel extends JPanel {
	/**
	 * Used until the first resize event replaces it with the fitted scale.
	 */
	private float scale = 0.5f;
	private int xOffset = 0;
	private int yOffset = 0;
	
	private boolean scaleOff = false;
	
	public CopyOfScallablePanel() {
		super();
		if(scaleOff)
			return;
		
		// Pushing the queue is deferred to a later turn of the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// Special EventQueue with translating Mouse Events to Local Component Bounds, only over
				// a panel and with that panel's scale
				EventQueue queue = new EventQueue(){
				    @Override
				    protected void dispatchEvent(AWTEvent event) {
				        CopyOfScallablePanel panel = event instanceof MouseEvent && event.getSource() instanceof JFrame ? panelAt((MouseEvent) event) : null;
				        if (panel != null) {
				            MouseEvent me = (MouseEvent) event;
							JFrame source = (JFrame)event.getSource();
				            Point src = SwingUtilities.convertPoint(source, me.getPoint(), panel);
				            
				            // Example: with scale 0.5 and zero offsets, a point at panel x 200
				            // becomes 400, its place in the 1170-wide layout.
				            int mx = (int)src.getX() - panel.xOffset;
				            int my = (int)src.getY() - panel.yOffset;
				            
				            int cx = (int) (mx / panel.scale);
				            int cy = (int) (my / panel.scale);
				            
				            // Converting back to frame coordinates lets translatePoint move the
				            // event by the difference between the old and new points.
				            Point dst = SwingUtilities.convertPoint(panel, cx, cy, source);
				            me.translatePoint((int)(dst.getX() - me.getX()), (int)(dst.getY() - me.getY()));
				        }
				        // Every event, whether changed or not, then goes through normal dispatch.
				        super.dispatchEvent(event);
				    }
				};
				// one queue serves every panel, so a second panel pushes none
				if (Toolkit.getDefaultToolkit().getSystemEventQueue().getClass() != queue.getClass())
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
			}
		});
		// Registered directly in the constructor, so it hears the first resize even though the
		// queue is pushed later.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);
				
				// Fits the design area inside the panel and keeps its shape. For example, a
				// 585x700 panel gives 0.5 and 1, so the scale is 0.5. The offsets are not changed
				// here and stay zero.
				float scaleX = CopyOfScallablePanel.this.getWidth() / 1170f;
				float scaleY = CopyOfScallablePanel.this.getHeight() / 700f;
				CopyOfScallablePanel.this.scale = Math.min(scaleX, scaleY);
				
				System.out.println(scale + " : " + e);
				CopyOfScallablePanel.this.repaint();
			}
		});
	}
	
	@Override
	protected void paintBorder(Graphics g) {
		System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
		// Draws into the image rather than into g, as the other paint overrides below do.
		final Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		super.paintBorder(g2d);
	}
	@Override
	public void paintImmediately(int x, int y, int w, int h) {
		// super.getGraphics skips the override below, so this clip goes on the panel's own screen
		// graphics.
		final Graphics g = super.getGraphics();
		g.setClip(x, y, w, h);
	}
	
	@Override
	public void paintImmediately(Rectangle r) {
		paintImmediately(r.x, r.y, r.width, r.height);
	}
	
	@Override
	protected void paintChildren(Graphics g) {
		System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
		final java.awt.Graphics g2d = paintToOffscreen.getGraphics().create();
		super.paintChildren(g2d);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
		final java.awt.Graphics g2d = paintToOffscreen.getGraphics().create();
		super.paintComponent(g2d);
	}
	
	@Override
	public void paintAll(Graphics g) {
		System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
		final java.awt.Graphics g2d = paintToOffscreen.getGraphics().create();
		super.paintAll(g2d);
	}
	
	@Override
	public void paintComponents(Graphics g) {
		System.out.println(Thread.currentThread().getStackTrace()[1].getMethodName());
		final java.awt.Graphics g2d = paintToOffscreen.getGraphics().create();
		super.paintComponents(g2d);
	}
	
	@Override
	public Graphics getGraphics() {
		// Before the first paint there is no buffer to draw into.
		if(scaleOff || paintToOffscreen == null)
			return super.getGraphics();
		
		///TODO Don't Draw if Graphics from PaintOffScreen
		final Graphics g = super.getGraphics();
		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
	    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    // The buffer is copied to the screen only on a later turn of the event thread, after the
	    // caller has drawn into the returned graphics.
	    scheduleRepaintFromBuffer(g);
	    return g2d;
	}
	private void scheduleRepaintFromBuffer(final Graphics g) {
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
		if (paintToOffscreen == null) {
			// Sized to the 1170x700 design area that the scale fits into the panel, once.
			paintToOffscreen = new BufferedImage(1170, 700, BufferedImage.TYPE_3BYTE_BGR);//TODO Optimal repaint region should be extracted
			                                                                                            ///TODO and these managed to not erase previously painted region
		}
		Graphics2D g2ptos = (Graphics2D) paintToOffscreen.getGraphics().create();
		// super.paint renders the component, its border and its children into the image, each one
		// through the overrides above.
		super.paint(g2ptos);
		paintBuffer(g);
	}
	
	private void paintBuffer(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Translating before scaling keeps the offsets in screen pixels. The 1170x700 image then
		// covers 1170*scale by 700*scale, for example 585x350 at 0.5.
		g2d.translate(xOffset, yOffset);
		g2d.scale(scale, scale);
		g2d.drawImage(paintToOffscreen, 0, 0, null);
	}

	private boolean isOffscreenGraphics(Graphics g) {
		final int rgb = paintToOffscreen.getRGB(1, 1);
		g.setColor(new Color(0));
		g.setClip(0, 0, getWidth(), getHeight());
		g.fillRect(0, 0, 1, 1);
		final int rgb2 = paintToOffscreen.getRGB(1, 1);
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 1, 1);
		System.out.println(rgb + " : " + rgb2);
		return rgb!=rgb2;
	}

	/** The innermost panel under the point of a frame's mouse event, or null. */
	private static CopyOfScallablePanel panelAt(MouseEvent me) {
		Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
		while (c != null && !(c instanceof CopyOfScallablePanel))
			c = c.getParent();
		return (CopyOfScallablePanel) c;
	}

}
