/*
 * Callback that receives each clip given to setClip, as panel fractions.
 */
package fenlevio.ui;

public interface ClipListener {
  void clipSelected(ProportionalRectangle clip);
}
