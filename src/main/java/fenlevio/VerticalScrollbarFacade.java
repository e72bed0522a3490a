package fenlevio;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import test.learning.ScrollbarFacade;

/**
 * Scrolls a JScrollPane from code. Positions are pixel offsets of the view; percents are fractions
 * from 0 to 1 of maximumPosition.
 */
public class VerticalScrollbarFacade implements ScrollbarFacade {
	
	private int rowHeight;
	private JViewport sc;
	private JScrollPane scrollPane;
	
	/**
	 *  apply vertical scrollbar functionality for scrollable object as JScrollPane,
	 *  replacing its vertical scrollbar with an invisible one
	 * @param scrollPane 
	 * @param rowHeight how high is each row, and how high is move after clicking up and down buttons  
	 */
	public VerticalScrollbarFacade(JScrollPane scrollPane, int rowHeight){
		this.scrollPane = scrollPane;
		this.rowHeight = rowHeight;
		this.sc = scrollPane.getViewport();
		
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// The replacement bar reports zero size, so it takes no space; horizontal scrolling is
		// switched off entirely.
		scrollPane.setVerticalScrollBar(invisibleVerticalScrollbar());
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	}
	
	/**
	 * move position up one row
	 * @return new position percent
	 */
	@Override
	public double up(){
		double maximumPosition = maximumPosition();
		double minimumPosition = minimumPosition();
		// Moves one rowHeight in pixels and is then clamped to the range 0 to maximum.
		double newPosition = currentPosition()-rowHeight;
		newPosition = normalize(minimumPosition, newPosition, maximumPosition);
		
		moveTo(newPosition);
		
		return positionPercent(maximumPosition,newPosition);
	}

	/**
	 * move position down one row
	 * @return new position percent
	 */
	@Override
	public double down(){
		double maximumPosition = maximumPosition();
		double minimumPosition = minimumPosition();
		double newPosition = currentPosition()+rowHeight;
		newPosition = normalize(minimumPosition, newPosition, maximumPosition);
		
		moveTo(newPosition);
		
		return positionPercent(maximumPosition,newPosition);
	}

	/**
	 *  move position to argument percent of maximum position
	 * @param positionPercent desired, new position as a percentage of maximun possible position<br>
	 *  from min - 0 to max - 1
	 * @return new position in percent value
	 * 
	 */ 
	@Override
	public double moveToPosition(double positionPercent){
		double minimumPosition = minimumPosition();
		double maximumPosition = maximumPosition();
		// Example: maximum 500 and 0.3 give 150; fractions outside 0..1 are clamped to the ends.
		double newPosition = maximumPosition*positionPercent;
		
		newPosition = normalize(minimumPosition, newPosition, maximumPosition);
		
		moveTo(newPosition);
		
		return positionPercent(maximumPosition,newPosition);
	}

	private double positionPercent(double maximumPosition, double newPosition) {
		// Content no taller than the viewport gives maximum 0; returning 0 avoids dividing by
		// zero.
		if(maximumPosition == 0) return 0;
		return newPosition/maximumPosition;
	}

	/**
	 * move position by argument percent of maximum position
	 * @param changePercent how much to change position
	 * @return new position in percent value
	 * 
	 */
	@Override
	public double changeBy(double changePercent){
		double currentPosintion = currentPosition();
		double minimumPosition = minimumPosition();
		double maximumPosition = maximumPosition();
		// Relative move: current 100, maximum 500, change 0.1 give 150.
		double newPosition = currentPosintion + (maximumPosition*changePercent);
		newPosition = normalize(minimumPosition, newPosition, maximumPosition);		
		
		moveTo(newPosition);
		
		return positionPercent(maximumPosition,newPosition);
	}

	private void moveTo(double newPosition) {
		// The cast truncates, so 150.7 becomes 150; x is always 0, so any horizontal offset is
		// reset.
		sc.setViewPosition(new Point(0, (int)newPosition));
	}
	
	@Override
	public double currentPositionPercent() {
		return positionPercent(maximumPosition(), currentPosition());
	}
	
	@Override
	public double currentPosition() {
		return sc.getViewPosition().getY();
	}

	@Override
	public double minimumPosition() {
		return 0;
	}

	/**
	 * returns maximum position to scroll
	 * @return maximum position for current setup
	 */
	@Override
	public double maximumPosition(){
		Dimension visibleSize = sc.getExtentSize();
        Dimension virtualSize = sc.getViewSize();
		// Example: a view 1200 high in an extent 400 high gives 800.
		return virtualSize.getHeight()-visibleSize.getHeight();
	}
	
	private double normalize(double minimumPosition, double newPosition, double maximumPosition) {
		// Below the minimum gives the minimum; above the maximum gives the maximum.
		return Math.min(Math.max(minimumPosition, newPosition), maximumPosition);
	}
	
	private JScrollBar invisibleVerticalScrollbar() {
		return new JScrollBar(JScrollBar.VERTICAL){
			private final Dimension zeroSize = new Dimension(0,0);
			{
				// This unit increment belongs to the invisible bar and is separate from rowHeight.
				setUnitIncrement(20);
			}
			
			public Dimension getSize(){ return zeroSize; }
			public Dimension getPreferredSize(){ return zeroSize; }
			public Dimension getMaximumSize(){ return zeroSize; }
			public Dimension getMinimumSize(){ return zeroSize; }
			
		};
	}
}
