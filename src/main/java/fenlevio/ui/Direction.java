/*
 * Names the four arrow directions that each highlighter finder reports.
 */
package fenlevio.ui;

public enum Direction {
	UP,
	DOWN,
	LEFT,
	RIGHT
}
