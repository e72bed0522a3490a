/*
 * Callbacks fired when the user asks to start or halt playback.
 */
package fenlevio.ui.imagepanels;

public interface PlayableListener {
	public void play();
	public void pause();
}
