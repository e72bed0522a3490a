package test;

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

/**
 * Lays out and paints its children at the fixed design size prefferdWidth x prefferedHeigth into
 * an offscreen image, then draws that image scaled to fit the panel, keeping the aspect ratio and
 * centering it between background-colored margins.
 */
public class ScallablePanel extends JPanel {
	/**
	 * Design size: the offscreen image is created at this size and the scale is measured against
	 * it.
	 */
	private int prefferdWidth = 1170;
	private int prefferedHeigth = 700;
	
	private float scale = 1.f;
	private int xOffset = 0;
	private int yOffset = 0;
	
	private boolean scaleOff = false;

	public ScallablePanel() {
		super();
		this.setOpaque(true);
		if(scaleOff)
			return;
		
		// Runs later on the event dispatch thread, so the queue and the resize listener are
		// installed only after construction returns.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				// Special EventQueue with translating Mouse Events to Local Component Bounds
				EventQueue queue = new EventQueue(){
				    @Override
				    protected void dispatchEvent(AWTEvent event) {
				        // Only mouse events of a JFrame over a panel are rewritten, with that panel's
				        // scale. The point goes from frame to panel, has the offset removed and the
				        // scale undone, then goes back to frame coordinates, so children are
				        // hit-tested in design coordinates. Example: scale 0.5, xOffset 100, panel x
				        // 300 gives (300-100)/0.5 = 400.
				        ScallablePanel panel = event instanceof MouseEvent && event.getSource() instanceof JFrame ? panelAt((MouseEvent) event) : null;
				        if (panel != null) {
				        	JFrame source = (JFrame)event.getSource();
				            MouseEvent me = (MouseEvent) event;
				            Point src = SwingUtilities.convertPoint(source, me.getPoint(), panel);
				            
				            int mx = (int)src.getX() - panel.xOffset;
				            int my = (int)src.getY() - panel.yOffset;
				            
				            int cx = (int) (mx / panel.scale);
				            int cy = (int) (my / panel.scale);
				            
				            Point dst = SwingUtilities.convertPoint(panel, cx, cy, source);
				            me.translatePoint((int)(dst.getX() - me.getX()), (int)(dst.getY() - me.getY()));
				        }
				        super.dispatchEvent(event);
				    }
				};
				// The pushed queue dispatches every event of the application; one serves every
				// panel, so a second panel pushes none.
				if (Toolkit.getDefaultToolkit().getSystemEventQueue().getClass() != queue.getClass())
					Toolkit.getDefaultToolkit().getSystemEventQueue().push(queue);
				
				addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						int width = e.getComponent().getWidth();
						int heigth = e.getComponent().getHeight();
						
						super.componentResized(e);
						
						// The smaller ratio wins so the whole design fits, and the other axis is
						// centered. Example: a 1755x700 panel gives scaleX 1.5 and scaleY 1.0, so
						// scale is 1.0 and xOffset is (1755-1170)/2 = 292.
						float scaleX = width / (float)ScallablePanel.this.prefferdWidth;
						float scaleY = heigth / (float)ScallablePanel.this.prefferedHeigth;
						if(scaleX< scaleY ){
							ScallablePanel.this.scale = scaleX;
							ScallablePanel.this.yOffset = (int) ((ScallablePanel.this.getHeight() - (ScallablePanel.this.prefferedHeigth * scaleX)) / 2f);
							ScallablePanel.this.xOffset = 0;
						}else{
							ScallablePanel.this.scale = scaleY;
							ScallablePanel.this.xOffset = (int) ((ScallablePanel.this.getWidth() - (ScallablePanel.this.prefferdWidth * scaleY)) / 2f);
							ScallablePanel.this.yOffset = 0;
						}
						
						ScallablePanel.this.repaint();
					}
				});
				// the panel may have had its size before the listener came
				dispatchEvent(new ComponentEvent(ScallablePanel.this, ComponentEvent.COMPONENT_RESIZED));
			}
		});
	}
	
	@Override
	public void paintImmediately(int x, int y, int w, int h) {
		// The requested rectangle is ignored and the whole panel is repainted through paint.
		Graphics g = super.getGraphics();
		if (g == null)
			return;
		paint(g);
		g.dispose();
	}
	
	protected void paintChildren(Graphics g) {
		if(scaleOff){
			super.paintChildren(g);
			return;
		}
		
		// Children draw into the design-size image, and the image is then copied scaled to the
		// real graphics.
		final java.awt.Graphics g2d = OffscreenImage.getGraphics().create();
		super.paintChildren(g2d);
		this.paintBuffer(g);
	};
	
	@Override
	protected void paintComponent(Graphics g) {
		if(scaleOff){
			super.paintComponent(g);
			return;
		}
		
		final java.awt.Graphics g2d = OffscreenImage.getGraphics().create();
		super.paintComponent(g2d);
		this.paintBuffer(g);
	};
	
	@Override
	public void paintAll(Graphics g) {//FIXME Raczej Bez sensu
		if(scaleOff){
			super.paintAll(g);
			return;
		}
		
		final java.awt.Graphics g2d = OffscreenImage.getGraphics().create();
		super.paintAll(g2d);
		this.paintBuffer(g);
	};
	
	@Override
	public void paintComponents(Graphics g) {
		if(scaleOff){
			super.paintComponents(g);
			return;
		}
		
		final java.awt.Graphics g2d = OffscreenImage.getGraphics().create();
		super.paintComponents(g2d);
		this.paintBuffer(g);
	};
	
	@Override
	public Graphics getGraphics() {
		// Before the first paint there is no image to draw into.
		if(scaleOff || OffscreenImage == null)
			return super.getGraphics();
		
		final Graphics g = super.getGraphics();
		// Callers draw into the offscreen image, and the screen graphics receives the buffer on a
		// later event dispatch turn.
		Graphics2D g2d = (Graphics2D) OffscreenImage.getGraphics().create();
	    g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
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

	/**
	 * Only paint creates this, so it must be non-null before the other paint methods run.
	 */
	private BufferedImage OffscreenImage = null;
	@Override
	public void paint(Graphics g) {
		if(scaleOff){
			super.paint(g);
			return;
		}
		
		if (OffscreenImage == null) {
			// TYPE_INT_RGB has no alpha, so the buffer is always opaque.
			OffscreenImage = new BufferedImage(prefferdWidth, prefferedHeigth, BufferedImage.TYPE_INT_RGB);
		}
		Graphics2D g2ptos = (Graphics2D) OffscreenImage.getGraphics().create();
		super.paintChildren(g2ptos);
		this.paintBuffer(g);
	}
	
	private void paintBuffer(Graphics g) {
		Graphics2D g2d = (Graphics2D)g.create();
		// The clip is widened to the whole panel so the margins and the image are drawn even when
		// the incoming clip is a small dirty area.
		g2d.setClip(0, 0, getWidth(), getHeight());
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setColor(FenlevioColors.backgroundColor);
		// fill the margins left around the scaled image
		if(xOffset!=0){
			g2d.fillRect(0, 0, xOffset, getHeight());
			g2d.fillRect(getWidth()-xOffset, 0, xOffset, getHeight());
		}
		if(yOffset!=0){
			g2d.fillRect(0, 0, getWidth(), yOffset);
			g2d.fillRect(0, getHeight()-yOffset, getWidth(), yOffset);
		}
		
		// Example: at scale 1.0 the image is drawn at 1170x700, starting at the offsets.
		int width = (int) (prefferdWidth * scale);
		int heigth = (int) (prefferedHeigth * scale);
		g2d.drawImage(OffscreenImage, xOffset, yOffset, width, heigth, null);
	}

	/** The innermost panel under the point of a frame's mouse event, or null. */
	private static ScallablePanel panelAt(MouseEvent me) {
		Component c = SwingUtilities.getDeepestComponentAt(me.getComponent(), me.getX(), me.getY());
		while (c != null && !(c instanceof ScallablePanel))
			c = c.getParent();
		return (ScallablePanel) c;
	}

}
