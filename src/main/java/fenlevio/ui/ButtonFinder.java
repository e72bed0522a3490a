/*
 * Moves a highlight among on-screen buttons in one of four directions. Each public helper passes
 * the visible buttons to one of four shared finders. The first list element is taken as the
 * current button, and the finder picks the nearest other button whose center lies in its
 * direction, in window coordinates. The old button loses the highlight and the new one gains it,
 * through setHighlighted on SinButton or focus painting otherwise.
 */
package fenlevio.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

public abstract class ButtonFinder {
	
	/**
	 * Private constructor limits subclasses to the nested anonymous finders below.
	 */
	private ButtonFinder() {
	}
	

	/**
	 * visibleButtons must be non-empty, with the currently highlighted button at index 0; an empty
	 * list makes get(0) throw.
	 */
	protected void highlightButton(List<AbstractButton> visibleButtons) {
		//Obtengo el boton actual.
		AbstractButton highlightedButton = visibleButtons.get(0);
		
		//Obtengo el componente padre
		Component window = SwingUtilities.getWindowAncestor(highlightedButton);
		
		//Convierto punto de boton a punto en la ventana padre
		Point p = SwingUtilities.convertPoint(highlightedButton, highlightedButton.getWidth()/2, highlightedButton.getHeight()/2, window);
		
		//Funcion distancia 
		AbstractButton candidate=null;
		// Read only after candidate is set, so the starting -1 never wins a comparison.
		double candidateDistance=-1;
		for(int n=1;n<visibleButtons.size();n++){
			AbstractButton btn = visibleButtons.get(n);
			Point c = SwingUtilities.convertPoint(btn, btn.getWidth()/2, btn.getHeight()/2, window);
			// Example for the up finder: from center (100,100), a button at (110,40) qualifies
			// since 10 <= 60, while one at (160,90) fails since 60 > 10.
			if(doesApply(p,c)) {
				double distance = p.distance(c);
				if(candidate==null || distance<candidateDistance) {
					candidate=btn;
					candidateDistance=distance;
				}
			}
		}

		// When no button lies in that direction, nothing changes and the current highlight stays.
		if(candidate!=null) {
			//si encontre una mejor candidado quito y repaint al anterior
			if(highlightedButton instanceof SinButton) {
				((SinButton) highlightedButton).setHighlighted(false);
			}else {
				highlightedButton.setFocusPainted(false);
			}
			//y pongo y repaint al nuevo.
			if(candidate instanceof SinButton) {
				((SinButton) candidate).setHighlighted(true);
			}else {
				candidate.setFocusPainted(true);
				// Only a plain button is marked selected; on a check box or toggle button that
				// would change the user's choice.
				if(candidate instanceof JButton) {
					candidate.setSelected(true);
				}
				// Delivers a FOCUS_GAINED event to the candidate so its focus listeners react.
				candidate.dispatchEvent(new FocusEvent(candidate, FocusEvent.FOCUS_GAINED));
			}
			highlightedButton.repaint();
			candidate.repaint();
		}
	}

	protected abstract boolean doesApply(Point p, Point c);

	static ButtonFinder upButtonFinder=new ButtonFinder() {
		@Override
		public boolean doesApply(Point p,Point c) {
			int distX = p.x-c.x;
			int distY = p.y-c.y;
			// Both tests use <= or >=, so a button exactly on a 45-degree diagonal matches the up
			// or down finder and the left or right finder, and one at the same center matches all
			// four.
			if(c.y<=p.y && Math.abs(distX)<=Math.abs(distY)) {
				return true;
			}
			return false;
		}
	};
	
	static ButtonFinder downButtonFinder=new ButtonFinder() {
		@Override
		public boolean doesApply(Point p,Point c) {
			int distX = p.x-c.x;
			int distY = p.y-c.y;
			if(c.y>=p.y && Math.abs(distX)<=Math.abs(distY)) {
				return true;
			}
			return false;
		}
	};
	
	static ButtonFinder leftButtonFinder=new ButtonFinder() {
		@Override
		public boolean doesApply(Point p,Point c) {
			int distX = p.x-c.x;
			int distY = p.y-c.y;
			if(c.x<=p.x && Math.abs(distX)>=Math.abs(distY)) {
				return true;
			}
			return false;
		}
	};
	
	static ButtonFinder rightButtonFinder=new ButtonFinder() {
		@Override
		public boolean doesApply(Point p,Point c) {
			int distX = p.x-c.x;
			int distY = p.y-c.y;
			if(c.x>=p.x && Math.abs(distX)>=Math.abs(distY)) {
				return true;
			}
			return false;
		}
	};
	
	public static void highlightUp(List<AbstractButton> visibleButtons) {
		upButtonFinder.highlightButton(visibleButtons);
	}
	
	public static void highlightDown(List<AbstractButton> visibleButtons) {
		downButtonFinder.highlightButton(visibleButtons);
	}
	
	public static void highlightleft(List<AbstractButton> visibleButtons) {
		leftButtonFinder.highlightButton(visibleButtons);
	}
	
	public static void highlightRight(List<AbstractButton> visibleButtons) {
		rightButtonFinder.highlightButton(visibleButtons);
	}

}
