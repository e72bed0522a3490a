/*
 * Adds an examination overlay on top of the picture that ImagePanel paints: a centred header text,
 * "R" and "L" corner labels and a triangular position mark, picked by the editor's examination
 * type. Nothing is drawn beyond the picture while the local flag stays false, and never when no
 * ImageEditor was given.
 */
package fenlevio.ui.imagepanels;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;

import resources.FenlevioColors;

import fenlevio.tools.ImageEditor;

public class FenlevioImagePanel extends ImagePanel {
	
	protected ImageEditor imageEditor;
	
	public FenlevioImagePanel(ImageEditor imageEditor) {
		this.imageEditor = imageEditor;
	}

	@Override
	@SuppressWarnings("null")
	public void paint(Graphics g) {
		super.paint(g);
		
		// the examination overlay is currently switched off
		final boolean drawLeftRight = false;
		
		// Returning here leaves the output of super.paint unchanged, so the switch below is not
		// reached.
		if(!drawLeftRight)return;
		
		if(imageEditor != null){
			
			// Font size scales with panel height, e.g. 500 px tall gives 20-point text.
			g.setFont(new Font("Monospace", Font.BOLD, getHeight()/25));
				
			// Any examination type other than LARYNX and NASOPHARYNX gets no overlay at all.
			switch (imageEditor.getExaminationType()) {
			case LARYNX:
				drawLarynx((Graphics2D) g);
				drawPL(g);
				drawPositionMark((Graphics2D) g);
				break;
			case NASOPHARYNX:
				drawNasopharynx((Graphics2D) g);
				drawPL(g);
				drawPositionMark((Graphics2D) g);
				break;
			default:
				
			}
		}
	

	}

	private void drawPL(Graphics g) {
		// Both labels share a baseline 40 px above the bottom edge, with "R" 20 px in from the
		// left and "L" 40 px in from the right.
		drawtext((Graphics2D) g, "R", 20, getHeight()-40);
		drawtext((Graphics2D) g, "L", getWidth()-40, getHeight()-40);
	}
	

	private void drawLarynx(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(FenlevioColors.otherLightBlue);
		
		drawHeaderText(g2d, " ");

	}

	private void drawNasopharynx(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(FenlevioColors.otherLightBlue);
		drawHeaderText(g2d, " ");
	}
	
	private void drawPositionMark(Graphics2D g2d) {
		g2d.setColor(FenlevioColors.otherLightBlue);
		// The mark is an upward triangle at the bottom centre, 2z wide and z tall: with height
		// 400, z is 20, so its corners are (w/2-20, 400), (w/2, 380) and (w/2+20, 400).
		final int z = getHeight()/20;
		g2d.fillPolygon(new int[] { getWidth()/2-z, getWidth()/2, getWidth()/2+z }, new int[] {getHeight(),getHeight()-z,getHeight()}, 3);
	}
	
	private void drawtext(Graphics2D g2d, String text, int x, int y) {
		 TextLayout textTl = new TextLayout(text, g2d.getFont(), g2d.getFontRenderContext());
		 Shape outline = textTl.getOutline(null);
		 outline.getBounds();
		 // Drawing goes through a copy of the Graphics, so the translation, stroke and colour set
		 // here do not leak into the caller's context; x and y become the text's baseline origin.
		 Graphics2D gtmp = (Graphics2D) g2d.create();
         gtmp.translate(x, y);
         gtmp.setColor(FenlevioColors.borderColor.darker());
         // The outline is stroked 4 px wide in a darker border colour before the fill, giving the
         // letters a dark rim that stays readable on any picture.
         gtmp.setStroke(new BasicStroke(4));
         gtmp.draw(outline);
         gtmp.setColor(FenlevioColors.otherLightBlue);
         gtmp.fill(outline); 
	}
	
	private void drawHeaderText(Graphics2D g2d, String s) {
		// Centres the text using its measured width, e.g. panel 640 wide and text 40 wide gives x
		// = 300, with the baseline fixed 39 px below the top.
		drawtext(g2d, s, (getWidth()-g2d.getFontMetrics().stringWidth(s))/2, 39);
	}
}
