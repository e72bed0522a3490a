/*
 * A Spring component that plays a file through an AviReader and shows its frames, with a
 * play/pause button at the bottom-right. openFile disposes any earlier reader, creates a new one
 * with this panel as its listener and resets the button to paused. Each frame is copied into a
 * reusable buffer, passed through the optional ImageEditor and handed to showImage. The button is
 * laid out and painted by hand in paint, and its clicks come back through play and pause, which
 * forward to the reader.
 */
package fenlevio.ui.imagepanels;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.springframework.stereotype.Component;

import fenlevio.domain.Frame;
import fenlevio.frameio.AviReader;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;
import fenlevio.ui.ProportionalRectangle;

@SuppressWarnings("serial")
@Component
public class PlayableMoviePanel extends FenlevioImagePanel implements ImageListener, PlayableListener {

	private volatile AviReader aviReader;
	/**
	 * Passing this registers the panel as the button's PlayableListener.
	 */
	private PlayPauseSignPanel playPauseSignPanel = new PlayPauseSignPanel(this);
	private BufferedImage tmpImage;
	
	public PlayableMoviePanel() {
		super(null);
		init();
	}
	
	public PlayableMoviePanel(ImageEditor imageEditor) {
		super(imageEditor);
		init();
	}
	
	private void init() {
		// A null layout lets paint place the button with setBounds without a layout manager moving
		// it.
		setLayout(null);
		playPauseSignPanel.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		playPauseSignPanel.setSize(100,100);
		add(playPauseSignPanel);
	}
	
	/**
	 * 
	 * @param path The path to open the avi file
	 * @throws IOException
	 */
	public void openFile(String path, List<Frame> frameFilter, String customText) throws IOException {
		disposeReader();
		
		try{
			aviReader = new AviReader(new File(path), frameFilter, customText);
			aviReader.addAviListener(this);
			aviReader.playRange(0, 0);
			playPauseSignPanel.stop();
		}catch(Throwable ex){
			// Any Throwable clears the picture; an IOException from reading the file is rethrown to
			// the caller.
			showImage(null);
			if(ex instanceof IOException)throw (IOException)ex;
		}
	}
	
	private void disposeReader(){
		if(aviReader != null){
			aviReader.dispose();
			aviReader = null;
		}
	}

	@Override
	public void processFrame(BufferedImage frame, int frameCount, int totalCount) {
		
		if(frame == null)return;
		
		// The buffer is reused while size and type match, e.g. a 640x480 stream keeps one image; a
		// frame of another size or type replaces it.
		if(tmpImage == null || 
				tmpImage.getWidth() != frame.getWidth() ||
					tmpImage.getHeight() != frame.getHeight() ||
						tmpImage.getType() != frame.getType()){
			tmpImage = new BufferedImage(frame.getWidth(), frame.getHeight(), frame.getType());
		}
		
		// The pixels are copied, so the panel shows its own image rather than the frame object it
		// was handed.
		frame.copyData(tmpImage.getRaster());
		
		if(imageEditor != null){
			// The editor's result becomes the buffer for the next frame too, if its size and type
			// match.
			tmpImage = imageEditor.processImage(tmpImage);
		}
		
		showImage(tmpImage);
	}

	@Override
	public void paint(Graphics g) {
		
		super.paint(g);
		
		if(isPlayable()){
			playPauseSignPanel.setSize(100,100);
			int w = playPauseSignPanel.getWidth();
			int h = playPauseSignPanel.getHeight();
			// The button is placed 1.2 times its size from the bottom-right corner: in an 800 by
			// 600 panel it goes to (680, 480).
			int x = getWidth()-((int)(1.2f*w));
			int y = getHeight()-((int)(1.2f*h));
			playPauseSignPanel.setBounds(x,y,w,h);
			// The child is painted straight into this panel's Graphics, so the origin is first
			// moved to the button's position.
			g.translate(playPauseSignPanel.getX(),playPauseSignPanel.getY());
			playPauseSignPanel.paint(g);	
		}
		
		
	}
	
	private boolean isPlayable() {
		if(aviReader == null)return false;
		
		// The check ignores case, so a name such as "SCAN.JPG" also hides the button.
		if(aviReader.getAviFile().getName().toLowerCase().endsWith("jpg"))return false;
		
		return true;
	}
	
	@Override
	public void play() {
		if(aviReader != null)aviReader.playFullFromCurrentPos();
	}

	@Override
	public void pause() {
		if(aviReader != null)aviReader.pause();
		// The repaint lets the panel show the paused state at once.
		repaint();
	}

	public void setClip(ProportionalRectangle loadClipRect) {
	}

	public ProportionalRectangle getClip() {
		return null;
	}
}
