/*
 * A transparent round play/pause button whose state flips on each mouse release and is reported to
 * a PlayableListener. A release while paused sets playing and calls play(); the next release calls
 * pause(). Entering the panel raises the sign colour's alpha from 80 to 160 and leaving lowers it
 * again, each followed by a repaint. Each paint builds a fresh 80 px sign image from the current
 * state and colour, so hover and state changes show on the next repaint. stop() resets the state
 * to paused without notifying the listener or repainting.
 */
package fenlevio.ui.imagepanels;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PlayPauseSignPanel extends JPanel {

	private BufferedImage playSign;
	private PlayableListener playableListener;
	private boolean playing = false;
	private BufferedImage pauseSign;
	/**
	 * The alpha of 80 here is the resting level; the mouse handlers swap this field for an
	 * alpha-160 colour while hovered.
	 */
	private Color signColor = new Color(16, 168, 194, 80 );
	
	public PlayPauseSignPanel(final PlayableListener playableListener) {
		this.playableListener = playableListener;
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				PlayPauseSignPanel.this.signColor = new Color(16, 168, 194, 160 );
				PlayPauseSignPanel.this.repaint();				
			}
			@Override
			public void mouseExited(MouseEvent e) {
				PlayPauseSignPanel.this.signColor = new Color(16, 168, 194, 80 );
				PlayPauseSignPanel.this.setOpaque(false);
				PlayPauseSignPanel.this.repaint();
			}
			public void mouseReleased(java.awt.event.MouseEvent e) {
				PlayPauseSignPanel.this.playing = !PlayPauseSignPanel.this.playing;
				if(PlayPauseSignPanel.this.playing){
					playableListener.play();
				}else{
					playableListener.pause();
				}
				PlayPauseSignPanel.this.repaint();
			};
		});	
	}
	
	/**
	 * Always paints own sign 
	 */
	@Override
	public void paint(Graphics g) {
		
		final Graphics2D g2d = (Graphics2D) g;
		BufferedImage sign = null ;
		if(playing){
			sign = getPauseSign(80);		
		}else{
			sign = getPlaySign(80);
		} 
		// The sign sits at the panel's bottom-right, offset by 1.2 times its size: in a 100 by 100
		// panel an 80 px sign is drawn at (4, 4).
		g2d.drawImage(sign, getWidth()-((int)(1.2f*sign.getWidth())), (int)(getHeight()-1.2f*sign.getHeight()), sign.getWidth(), sign.getHeight(), null);
	}

	/**
	 * @param size in pixels
	 */
	private BufferedImage getPlaySign(int size) {
		playSign = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB );
		final int width = playSign.getWidth();
		final int height = playSign.getHeight();
		final Graphics2D g2d = (Graphics2D) playSign.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(signColor);
		g2d.fillOval(0, 0, width, height);
		// With SRC the inner disc replaces the pixels already drawn rather than blending with
		// them, so it keeps exactly the sign colour's alpha.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
		// The inner disc is inset by a tenth of the size, 8 px for an 80 px sign.
		final int n = size/10;
		g2d.fillOval(n,n,width-n*2,height-n*2);
		// SRC_OVER blends the symbol over the disc in the same colour, so the symbol shows
		// denser.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		// For size 80 the triangle's corners are (26, 16), (64, 40) and (26, 64), pointing right.
		g2d.fillPolygon(new int[]{width/3, width-width/5, width/3},new int[]{height/5, height/2,height-height/5}, 3);
		
		
		return playSign;
	}
	
	/**
	 * @param size in pixels
	 */
	private BufferedImage getPauseSign(int size) {
		
		pauseSign = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB );
		final int width = pauseSign.getWidth();
		final int height = pauseSign.getHeight();
		final Graphics2D g2d = (Graphics2D) pauseSign.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(signColor);
		g2d.fillOval(0, 0, width, height);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
		final int n = size/10;
		g2d.fillOval(n,n,width-n*2,height-n*2);
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
		// Each bar is width/8 wide and spans the middle three fifths of the height; for size 80
		// the left bar covers x 26 to 36 and the right bar x 44 to 54, both from y 16 to 64.
		g2d.fillPolygon(new int[]{width/3, width/3+width/8, width/3+width/8,width/3},new int[]{height/5, height/5,height-height/5, height-height/5}, 4);
		g2d.fillPolygon(new int[]{width-width/3-width/8, width-width/3, width-width/3,width-width/3-width/8},new int[]{height/5, height/5,height-height/5, height-height/5}, 4);
		
		
		return pauseSign;
	}

	/**
	 * Only the flag changes, so the listener is not told and the shown sign updates on the next
	 * repaint.
	 */
	public void stop() {
		this.playing = false;
	}
	
}
