package resources;

import java.awt.AWTEvent;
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

/**
 * A JPanel that lays out and paints its content at a fixed design size of prefferdWidth x
 * prefferedHeigth (1170x700). It shows the result scaled to its real size. paint draws the whole
 * panel into an off-screen RGB buffer of the design size, then paintBuffer stretches that buffer
 * onto the real graphics by scale. The other paint methods and getGraphics also draw into the
 * buffer. scale is recomputed on each resize. A custom EventQueue, pushed once on the event
 * thread, maps mouse points from the scaled view back to design coordinates, so child components
 * hit-test as if unscaled. scaleOff turns all of this off; nothing in the class sets it to true.
 */
public class ScallablePanel extends JPanel {
	/**
	 * Design-to-screen factor; starts at 1 and is set only by the resize listener.
	 */
	private float scale = 1;
	/**
	 * Subtracted in mouse mapping before dividing by scale; nothing in this class changes either
	 * offset from 0.
	 */
	private int xOffset = 0;
	private int yOffset = 0;
	private boolean scaleOff = false;


	/**
	 * Design layout size; it sets the buffer size and the reference for scale.
	 */
	protected int prefferdWidth =1170;
	protected int prefferedHeigth=700;

	public ScallablePanel() {


		if (scaleOff)
			return;

		// Maps mouse coordinates from the scaled view back to unscaled component coordinates
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// A subclass instance, so the class check below tells whether such a queue is
				// already installed.
				EventQueue eventQueue = new EventQueue() {
					@Override
					protected void dispatchEvent(AWTEvent event) {
						// Only points over a panel are mapped, with that panel's scale.
						ScallablePanel panel = event instanceof MouseEvent
								&& event.getSource() instanceof JFrame ? panelAt((MouseEvent) event) : null;
						if (panel != null) {
							MouseEvent me = (MouseEvent) event;
							JFrame source = (JFrame) event.getSource();

							Point src = SwingUtilities.convertPoint(source,
									me.getPoint(), panel);

							// Maps a scaled point back to design space; at scale 0.5 a point at
							// (100, 50) in the panel becomes (200, 100).
							int mx = (int) src.getX() - panel.xOffset;
							int my = (int) src.getY() - panel.yOffset;
							int cx = (int) (mx / panel.scale);
							int cy = (int) (my / panel.scale);

							Point dst = SwingUtilities.convertPoint(
									panel, cx, cy, source);
							// Shifts the event by the difference between the original and the
							// mapped frame point, so later listeners see design coordinates.
							me.translatePoint((int) (dst.getX() - me.getX()),
									(int) (dst.getY() - me.getY()));
						}
						// Every event is still dispatched; non-mouse events and points outside any
						// panel pass unchanged.
						super.dispatchEvent(event);
					}
				};
				// One such queue serves every panel, so a second panel pushes none.
				if (Toolkit.getDefaultToolkit().getSystemEventQueue().getClass() != eventQueue.getClass())
					Toolkit.getDefaultToolkit().getSystemEventQueue()
							.push(eventQueue);
			}
		});

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				super.componentResized(e);

				// Uses the smaller ratio so the layout keeps its aspect; at 585x700 the ratios are
				// 0.5 and 1.0, so scale is 0.5.
				float scaleX =(float)  getWidth() / prefferdWidth;
				float scaleY = (float) getHeight() / prefferedHeigth;
				scale = Math.min(scaleX, scaleY);

				// Logs every resize to standard output.
				System.out.println(scale + " : "+e);
				repaint();
			}
		});

	}

	@Override
	protected void paintBorder(Graphics g) {
		super.paintBorder(g);
	}
	/**
	 * Replaces synchronous painting with repaint, so every paint goes through paint() and the
	 * buffer.
	 */
	@Override
	public void paintImmediately(int x, int y, int w, int h) {
		repaint();
	}

	@Override
	public void paintImmediately(Rectangle r) {
		paintImmediately(r.x, r.y, r.width, r.height);
	}

	@Override
	protected void paintChildren(Graphics g) {
		if (scaleOff) {
			super.paintChildren(g);
			return;
		}
		// Children draw into the buffer, not into g; the screen shows them only when paintBuffer
		// runs next.
		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		super.paintChildren(g2d);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		if (scaleOff) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		super.paintComponent(g2d);
	}

	public void paintAll(Graphics g) {
		if (scaleOff) {
			super.paintAll(g);
			return;
		}

		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		super.paintAll(g2d);
	}

	public void paintComponents(Graphics g) {
		if (scaleOff) {
			super.paintComponents(g);
			return;
		}
		
		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		super.paintComponents(g2d);
	}

	public Graphics getGraphics() {
		// Before the first paint there is no buffer to draw into.
		if (scaleOff || paintToOffscreen == null)
			return super.getGraphics();
		// Drawing done on the returned graphics goes into the buffer, and a copy to the real
		// screen graphics is queued on the event thread to run after the current task.
		Graphics2D g2d = (Graphics2D) paintToOffscreen.getGraphics().create();
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		scheduleRepaintFromBuffer(super.getGraphics());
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
	/**
	 * Created on first paint at the fixed design size and never resized, so it does not follow
	 * panel size changes.
	 */
	private BufferedImage paintToOffscreen = null;
	@Override
	public void paint(Graphics g) {
		if (scaleOff) {
			super.paint(g);
			return;
		}
		
		// The buffer holds the prefferdWidth x prefferedHeigth layout, whatever the panel size.
		if (paintToOffscreen == null)
			paintToOffscreen = new BufferedImage(prefferdWidth, prefferedHeigth,
					BufferedImage.TYPE_INT_RGB);

		Graphics2D g2ptos = (Graphics2D) paintToOffscreen.getGraphics().create();
		// super.paint calls the overridden paintComponent and paintChildren, which also draw into
		// this buffer.
		super.paint(g2ptos);		
		paintBuffer(g);
	}

	private void paintBuffer(Graphics g) {
		
		// Logs the target graphics font name on every buffer copy.
		System.out.println(g.getFont().getName());
		
		Graphics2D g2d = (Graphics2D) g;
		// Drawn at the panel's origin in the target's own transform; at scale 0.5 it is 585x350.
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Casting to int truncates, so the drawn area can be up to one pixel smaller than the
		// exact scaled size.
		int width = (int) (prefferdWidth  * scale);
		int heigth = (int) (prefferedHeigth * scale);
		g2d.drawImage(paintToOffscreen, 0, 0, width, heigth,  null);
	}

	/** The innermost panel under the point of a frame's mouse event, or null. */
	private static ScallablePanel panelAt(MouseEvent me) {
		// Finds the deepest component under the point, then walks up its parents to the nearest
		// ScallablePanel.
		Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
		while (c != null && !(c instanceof ScallablePanel))
			c = c.getParent();
		return (ScallablePanel) c;
	}
	
	

}
