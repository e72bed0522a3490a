/*
 * Moves a keyboard-style highlight from the current component to the nearest eligible neighbour in
 * one of four directions, or moves the selection inside a focused table or tree. Four anonymous
 * singletons differ only in their direction test and the Direction they report, and the static
 * highlight methods hand the visible components to one of them. The shared highlightComponent
 * finds component centres in window coordinates, filters them by the direction test and picks the
 * closest, then highlightCandidate swaps the visual state. Borders replaced by the focus border
 * are kept in a static map shared by all finders so they can be put back later.
 */
package fenlevio.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.tree.RowMapper;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import resources.FenlevioDecorations;

/**
 * Utility provider of navigation between sinButtons. 
 */
public abstract class ComponentHighlighter {

	/**
	 * Private, so the only subclasses are the anonymous finders declared inside this class.
	 */
	private ComponentHighlighter() {
	}

	/**
	 * Chooses which table or tree move processJTable and processJTree make.
	 */
	public abstract Direction getDirection();

	/**
	 * The list must not be empty and its first element must be the currently highlighted
	 * component; the other elements are the possible targets.
	 */
	protected void highlightComponent(List<JComponent> visibleButtons) {
		JComponent highlightedComponent = visibleButtons.get(0);

		// The border is compared by reference: only a table or tree already wearing the selected
		// focus border keeps the arrow key for its own rows, so moving inside it takes the place
		// of moving to another component.
		if ((highlightedComponent instanceof JTable || highlightedComponent instanceof JTree) && highlightedComponent.getBorder() == FenlevioDecorations.FOCUS_BORDER_SELECTED) {
			if (highlightedComponent instanceof JTable) {
				processJTable((JTable) highlightedComponent);
				
			}
			if (highlightedComponent instanceof JTree) {
				processJTree((JTree) highlightedComponent);
			}		
			return;
		}

		java.awt.Component window = SwingUtilities.getWindowAncestor(highlightedComponent);

		// Centres are converted into the window's coordinates so components in different
		// containers can be compared; a 100x40 button has local centre (50,20), which is then
		// shifted by its offset in the window.
		Point p = SwingUtilities.convertPoint(highlightedComponent, highlightedComponent.getWidth() / 2, highlightedComponent.getHeight() / 2, window);

		JComponent candidate = null;
		// -1 only marks that no candidate exists yet; the loop tests candidate == null instead.
		double candidateDistance = -1;

		// Starts at 1 to skip the current component itself.
		for (int n = 1; n < visibleButtons.size(); n++) {
			JComponent cmp = visibleButtons.get(n);
			Point c = SwingUtilities.convertPoint(cmp, cmp.getWidth() / 2, cmp.getHeight() / 2, window);
			if (doesApply(p, c)) {
				// Disabled components, empty trees and preview displays without an image are
				// passed over, so the highlight never lands where there is nothing to act on.
				if (!cmp.isEnabled()) {
					continue;
				}
				if (cmp instanceof JTree && ((JTree) cmp).getRowCount() == 0) {
					continue;
				}
				if (cmp instanceof PreviewDisplay && ((PreviewDisplay) cmp).getImage() == null) {
					continue;
				}
				double distance = p.distance(c);
				if (candidate == null) {
					candidate = cmp;
					candidateDistance = distance;
				} else {
					// Strict comparison keeps the earlier list element on equal distance. Example
					// for UP from (100,100): (100,40) is 60 away and (130,60) is 50 away, so
					// (130,60) wins.
					if (distance < candidateDistance) {
						candidate = cmp;
						candidateDistance = distance;
					}
				}
			}
		}
		// With no match the highlight stays where it is.
		if (candidate != null) {
			highlightCandidate(highlightedComponent, candidate);
		}
	}

	/**
	 * Original border of each non-button component that received the focus border, keyed by that
	 * component and restored when the highlight leaves it; static, so shared by every finder and
	 * by highlightComponent(list, button).
	 */
	private static HashMap<JComponent, Border> borders = new HashMap<JComponent, Border>();

	/**
	 * Clears the highlight on the old component in a way that depends on its type, then applies it
	 * to the new one.
	 */
	private static void highlightCandidate(JComponent highlightedComponent, JComponent candidate) {
		if (highlightedComponent instanceof SinButton) {
			((SinButton) highlightedComponent).setHighlighted(false);
		} else {
			if (highlightedComponent instanceof JButton) {
				((JButton) highlightedComponent).setFocusPainted(false);
			} else {
				// Restores the border saved when this component was highlighted, then sends it a
				// synthetic focus-lost event so its focus listeners react.
				highlightedComponent.setBorder(borders.get(highlightedComponent));
				highlightedComponent.dispatchEvent(new FocusEvent(highlightedComponent, FocusEvent.FOCUS_LOST));
			}
		}

		if (candidate instanceof SinButton) {
			((SinButton) candidate).setHighlighted(true);
		}
		// Buttons show the highlight through focus painting and selection; other components get
		// the focus border instead.
		if (candidate instanceof JButton) {
			((JButton) candidate).setFocusPainted(true);
			((JButton) candidate).setSelected(true);
			((JButton) candidate).dispatchEvent(new FocusEvent(candidate, FocusEvent.FOCUS_GAINED));
		} else {
			candidate.setFocusable(true);
			candidate.dispatchEvent(new FocusEvent(candidate, FocusEvent.FOCUS_GAINED));

			Border candidateBorder = candidate.getBorder();
			// Saved before the border is replaced; reversing these steps would store the focus
			// border and later restore it instead of the original.
			borders.put(candidate, candidateBorder);
			candidate.setBorder(FenlevioDecorations.FOCUS_BORDER);

		}

		// Both are repainted so the old highlight disappears and the new one shows.
		highlightedComponent.repaint();
		candidate.repaint();
	}

	/**
	 * Moves the single-row selection by one; LEFT and RIGHT leave it unchanged but still scroll.
	 */
	private void processJTable(JTable table) {
		switch (getDirection()) {
		case DOWN: {
			int srow = table.getSelectedRow();
			// With no selection getSelectedRow is -1, so DOWN selects row 0; at the last row the
			// clamp keeps it there: with 10 rows, row 9 becomes 10, then 9 again.
			srow++;
			if (srow > table.getRowCount() - 1) {
				srow = table.getRowCount() - 1;
			}
			table.getSelectionModel().setSelectionInterval(srow, srow);
			break;
		}
		case UP: {
			int srow = table.getSelectedRow();
			if (srow < 0) {
				srow = 0;
			}
			// Selects the row above: row 3 becomes row 2.
			table.getSelectionModel().setSelectionInterval(srow - 1, srow - 1);
			break;
		}

		default:
			break;
		}
		// The rectangle assumes every row has the table's rowHeight: row 4 at height 20 starts at
		// y 80.
		table.scrollRectToVisible(new Rectangle(0, table.getSelectedRow() * table.getRowHeight(), table.getWidth(), table.getRowHeight()));
		SwingUtilities.getWindowAncestor(table).repaint();
	}

	/**
	 * UP and DOWN step through visible rows, LEFT collapses and RIGHT expands the selected node,
	 * and the selection is then scrolled into view.
	 */
	private void processJTree(JTree tree) {
		switch (getDirection()) {
		case DOWN: {
			TreePath path = tree.getSelectionModel().getSelectionPath();
			// With nothing selected, either direction selects the root's first child, path {root,
			// child}.
			if (path == null) {
				// select first one

				Object child = tree.getModel().getChild(tree.getModel().getRoot(), 0);
				System.out.println(child);

				Object[] firstExamPath = { tree.getModel().getRoot(), child };
				TreePath treePath = new TreePath(firstExamPath);
				tree.getSelectionModel().setSelectionPath(treePath);

				break;
			}
			
			// The next row is found by row number, then turned back into a node path.
			TreePath treePath = getNextPathToSelected(tree);
			tree.getSelectionModel().setSelectionPath(treePath);
			break;
		}
		case UP: {
			TreePath path = tree.getSelectionModel().getSelectionPath();
			if (path == null) {
				// select first one

				Object child = tree.getModel().getChild(tree.getModel().getRoot(), 0);
				System.out.println(child);

				Object[] firstExamPath = { tree.getModel().getRoot(), child };
				TreePath treePath = new TreePath(firstExamPath);
				tree.getSelectionModel().setSelectionPath(treePath);

				break;
			}
			
			TreePath treePath = getPrevPathToSelected(tree);
			tree.getSelectionModel().setSelectionPath(treePath);
			break;
		}
		case LEFT: {
			TreePath path = tree.getSelectionModel().getSelectionPath();
			if (path != null) {
				tree.collapsePath(path);
			}
			break;
		}
		case RIGHT: {
			TreePath path = tree.getSelectionModel().getSelectionPath();
			if (path != null) {
				tree.expandPath(path);
			}
			break;
		}
		default:
			break;
		}

		tree.scrollPathToVisible(tree.getSelectionModel().getSelectionPath());
	}

	/**
	 * Row numbers come from the selection model and only the first selected row counts. Example:
	 * with 5 visible rows and row 4 selected, 5 is clamped back to 4, so the last row stays
	 * selected.
	 */
	private TreePath getNextPathToSelected(JTree tree) {
		int[] rows = tree.getSelectionModel().getSelectionRows();
		int selectedRow = rows[0];
		selectedRow++;
		// From the last row the selection stays where it is.
		if(selectedRow>tree.getRowCount()-1) {
			selectedRow = tree.getRowCount()-1;
		}
		
		// The search starts from the root alone, so any returned path begins with the root.
		RowMapper mapper = tree.getSelectionModel().getRowMapper();
		TreeNode[] path = { (TreeNode) tree.getModel().getRoot() };
		TreeNode[] newPath = getPathForRowNum(path, mapper, selectedRow);
		return new TreePath(newPath);
	}
	
	/**
	 * Mirrors getNextPathToSelected one row up, clamped at row 0.
	 */
	private TreePath getPrevPathToSelected(JTree tree) {
		int[] rows = tree.getSelectionModel().getSelectionRows();
		int selectedRow = rows[0];
		selectedRow--;
		if(selectedRow<0) {
			selectedRow = 0;
		}
		RowMapper mapper = tree.getSelectionModel().getRowMapper();
		TreeNode[] path = { (TreeNode) tree.getModel().getRoot() };
		TreeNode[] newPath = getPathForRowNum(path, mapper, selectedRow);
		return new TreePath(newPath);
	}

	/**
	 * Depth-first search below the last node of the given path for the node
	 * shown at the given row; returns its full path or null.
	 */
	private TreeNode[] getPathForRowNum(TreeNode[] path, RowMapper mapper, int selectedRow) {

		// newPath is one node longer than path; its last slot is overwritten with each child in
		// turn, and the mapper is asked which row that path occupies.
		TreeNode currNode = path[path.length - 1];
		Enumeration childrens = currNode.children();
		TreeNode[] newPath = new TreeNode[path.length + 1];
		System.arraycopy(path, 0, newPath, 0, path.length);
		
		while (childrens.hasMoreElements()) {
			TreeNode nnode = (TreeNode) childrens.nextElement();
			newPath[newPath.length - 1] = nnode;
			TreePath treePath = new TreePath(newPath);
			int[] rows = mapper.getRowsForPaths(new TreePath[] { treePath });
			if (rows[0] == selectedRow) {
				return newPath;
			}
			// Recurses into each child before trying its next sibling, so nodes are checked in
			// display order; collapsed nodes are searched too, so a late match can visit every
			// node in the model.
			TreeNode[] subPath = getPathForRowNum(newPath,mapper,selectedRow);
			if(subPath != null) {
				return subPath;
			}
		}
		return null;
	}

	/**
	 * Tells whether centre c lies in this finder's direction from centre p; screen y grows
	 * downward.
	 */
	protected abstract boolean doesApply(Point p, Point c);

	static ComponentHighlighter upButtonFinder = new ComponentHighlighter() {

		@Override
		public boolean doesApply(Point p, Point c) {
			int distX = p.x - c.x;
			int distY = p.y - c.y;

			// Up means c is not lower than p and the vertical offset is at least the horizontal
			// one, a 90-degree cone. Example: p=(100,100), c=(130,60) gives 30 ≤ 40 and applies;
			// c=(150,60) gives 50 > 40 and is rejected.
			if (c.y <= p.y && Math.abs(distX) <= Math.abs(distY)) {
				return true;
			}

			return false;
		}

		@Override
		public Direction getDirection() {
			return Direction.UP;
		}

	};

	static ComponentHighlighter downButtonFinder = new ComponentHighlighter() {

		@Override
		public boolean doesApply(Point p, Point c) {
			int distX = p.x - c.x;
			int distY = p.y - c.y;

			// The same cone facing down; a candidate on an exact diagonal also passes the left or
			// right test.
			if (c.y >= p.y && Math.abs(distX) <= Math.abs(distY)) {
				return true;
			}

			return false;
		}

		@Override
		public Direction getDirection() {
			return Direction.DOWN;
		}

	};

	static ComponentHighlighter leftButtonFinder = new ComponentHighlighter() {

		@Override
		public boolean doesApply(Point p, Point c) {
			int distX = p.x - c.x;
			int distY = p.y - c.y;

			// The left cone: the horizontal offset is at least the vertical one.
			if (c.x <= p.x && Math.abs(distX) >= Math.abs(distY)) {
				return true;
			}

			return false;
		}

		@Override
		public Direction getDirection() {
			return Direction.LEFT;
		}

	};

	static ComponentHighlighter rightButtonFinder = new ComponentHighlighter() {

		@Override
		public boolean doesApply(Point p, Point c) {
			int distX = p.x - c.x;
			int distY = p.y - c.y;

			// The right cone; a candidate whose centre equals p passes all four tests.
			if (c.x >= p.x && Math.abs(distX) >= Math.abs(distY)) {
				return true;
			}

			return false;
		}

		@Override
		public Direction getDirection() {
			return Direction.RIGHT;
		}

	};

	/**
	 * Each static entry point delegates to one finder; the list head must be the current
	 * component.
	 */
	public static void highlightUp(List<JComponent> visibleButtons) {
		upButtonFinder.highlightComponent(visibleButtons);
	}

	public static void highlightDown(List<JComponent> visibleButtons) {
		downButtonFinder.highlightComponent(visibleButtons);
	}

	public static void highlightleft(List<JComponent> visibleButtons) {
		leftButtonFinder.highlightComponent(visibleButtons);
	}

	public static void highlightRight(List<JComponent> visibleButtons) {
		rightButtonFinder.highlightComponent(visibleButtons);
	}

	/**
	 * Jumps straight from the list head to the given component, with no direction test or distance
	 * search.
	 */
	public static void highlightComponent(List<JComponent> visibleButtons, JComponent movieStartBtn) {

		highlightCandidate(visibleButtons.get(0), movieStartBtn);

	}
}
