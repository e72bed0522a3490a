/*
 * Displays a horizontal strip of consecutive AVI frames centred on a selected frame and lets the
 * user scroll it by dragging. A full redraw reads the bytes from the first to the last visible
 * frame in one block through a FileChannel into a shared direct buffer, then decodes each JPEG
 * into its slot. A drag step instead shifts the images one slot and loads only the newly exposed
 * frame. After either path, registered ImageListeners receive the centre image. The layout derives
 * the slot count from the strip's size, and a change in that count rebuilds every component.
 */
package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import resources.FenlevioColors;
import resources.FenlevioFontsSource;

import fenlevio.Fenlevio;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviReader;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.jpg.JPEGTools;

/**
 * Implements ImageAdjustmentListener so that an edit to the images re-decodes the visible frames.
 */
public class FramesBar extends JComponent implements ImageAdjustmentListener
{
	private int photoWidth, photoHeigth, spaceBeetwenPhotos;
	private Logger log = LogManager.getLogger();

	private int selectedFrame;
	/**
	 * Number of frames on each side of the centre, so the strip has 2*previewSideSize+1 slots. It
	 * is static, so every FramesBar shares it, and reinitialize changes it.
	 */
	private static Integer previewSideSize = 3;
	/**
	 * Slots in left-to-right order; index previewSideSize is the centre (selected) slot.
	 */
	private LinkedList<FrameDisplay> previewFrames = new LinkedList<>();
	private HashSet<ImageListener> listeners = new HashSet<>();
	private JPanel framesPanel;
	private AviReader aviReader;
	private ImageEditor imgProcessor;
	/**
	 * Drag distance not yet turned into whole-frame steps; the drag handler keeps it within one
	 * photo step in either direction.
	 */
	private volatile int xOffset = 0;
    int width;
    int height;
	/**
	 * Shared direct buffer, 10 MiB at first, that receives the visible frames' bytes in one read.
	 * It is replaced by a larger one when the span from the first to the last visible frame does
	 * not fit.
	 */
	private static ByteBuffer jpegData;

	
	public FramesBar(ImageEditor imgProcessor)
	{
		// Allocated only by the first instance, because the buffer is static.
		if (jpegData == null) jpegData = ByteBuffer.allocateDirect(10*1024*1024);
		this.imgProcessor = imgProcessor;
		initComponents();
		
		MouseAdapter mouseAdapter = new MouseAdapter() {
			private volatile Point mousePressedPoint = null;
			@Override
			public void mousePressed(MouseEvent e) {
				mousePressedPoint = e.getPoint();
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				Point currentPos = e.getPoint();
				// mousePressedPoint is reset on every drag event, so only the movement since the
				// previous event is added.
				xOffset += (int) (currentPos.getX() - mousePressedPoint.getX());
				mousePressedPoint = e.getPoint();
				int photoMove = photoWidth + spaceBeetwenPhotos;
				// Example: photoWidth 70 and spacing 10 give a step of 80. A rightward drag
				// reaching xOffset 85 leaves 5 and calls rotate(-1), showing an earlier frame. At
				// most one step is taken per event.
				if (xOffset > photoMove)
				{
					xOffset = xOffset - photoMove;
					rotate(-1);
				}
				else if (xOffset < -photoMove)
				{
					xOffset = xOffset + photoMove;
					rotate(1);
				}
				repaint();
			}				
		};
		addMouseListener(mouseAdapter);
		addMouseMotionListener(mouseAdapter);
	}

	/**
	 * Closing the channel makes the next redraw open the new reader's file; a failure while
	 * closing is printed and ignored.
	 */
	public void fileChoosen(AviReader aviReader, int selectedFrame)
	{
		try
		{
			if (fc != null)
			{
				fc.close();
				fc = null;
			}
		} catch (Throwable e) {e.printStackTrace();}
		this.aviReader = aviReader;
		frameChoosen(selectedFrame);
	}	
	
	
	/**
	 * -1 means no frame: the strip is disabled and greyed, and a repaint is requested only if it
	 * was enabled before. Any other index enables it and redraws every slot.
	 */
	public void frameChoosen(int selectedFrame)
	{
		if (selectedFrame == -1)
		{
			if (isEnabled())
			{
				setEnabled(false);
				repaint(20);
			}
			return;
		}
		setEnabled(true);
		this.selectedFrame = selectedFrame;
		redrawAllFrames();
	}
	@Override
	public void paint(Graphics g) 
	{
		super.paintComponent(g);
		super.paintChildren(g);
		g.setColor(FenlevioColors.borderColor);
		// Centre slot bounds in this component's coordinates; the bars below frame it with 2px
		// sides, a 1px bottom and a filled band above carrying the caption.
		java.awt.Rectangle rect = SwingUtilities.convertRectangle(getCenterFrame(), new java.awt.Rectangle(getCenterFrame().getSize()), this);
		int border = 1;
		Graphics2D g2d = (Graphics2D) g;
		g.fillRect(rect.x - 3*border, 0, rect.width + border*6, rect.y - border);
		g.fillRect(rect.x - 3*border, rect.y - border, border*2, rect.height + border*2);
		g.fillRect(rect.x + rect.width + border, rect.y - border, border*2, rect.height + border*2);
		g.fillRect(rect.x - 3*border, rect.y + rect.height + border, rect.width + border*6, border);
		Graphics gc = g.create();
		// drawText is called with height 0 and shifts up by half the text height, so the caption
		// is vertically centred on y=9.
		gc.translate(rect.x, 9);
		gc.setFont(new Font("Tahoma", Font.BOLD, 8));
		gc.setColor(FenlevioColors.backgroundColor);
		drawText(gc, rect.width, 0, Fenlevio.BUNDLE.getString("selected.frame"));
		
		if (!isEnabled())
		{
			g.setColor(FenlevioColors.elementDisableMistColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}
	
	/**
	 * Renders text as HTML in an off-screen JTextPane, centred within width minus 10px per side
	 * and vertically around height/2, and returns the text height. Newlines become <br/> and null
	 * becomes empty.
	 */
	private static int drawText(Graphics g, int width, int height, String text) {
		if (text != null)
		{
			text = text.replaceAll("\n", "<br/>");
		}
		else
		{
			text = "";
		}
		Graphics2D g2d = (Graphics2D) g.create();
		JTextPane label = new JTextPane();
		label.setAlignmentX(0.5f);
		label.setAlignmentY(0.5f);		

        HTMLEditorKit kit = new HTMLEditorKit();
        HTMLDocument hdoc = new HTMLDocument();

        label.setEditorKit(kit);
        label.setDocument(hdoc);
        try
        {
            kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		label.setOpaque(true);
		// Fully transparent background, so only the text is drawn over the band.
		label.setBackground(new Color(0, 0, 0, 0));
		label.setForeground(g.getColor());
		label.setBorder(null);
		StyledDocument doc = label.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
        center.addAttribute("vertical-align", "middle");
        doc.setParagraphAttributes(0, doc.getLength(), center, false);
        
		label.setFont(g.getFont());
		int hGap = 10;
		// Fixed width with a very large height, so the preferred height measures the wrapped text.
		label.setSize(width - hGap * 2, Short.MAX_VALUE);
		
		boolean centerVeritically = true;
		int textHeigth = label.getPreferredSize().height; 
		if (centerVeritically)
		{
			g2d = (Graphics2D) g2d.create();
			g2d.translate(hGap, (height-textHeigth)/2);
		}
		label.print(g2d);
		return textHeigth;
	}

	
	
	private void redrawAllFrames()
	{
		redrawAllFramesV2();
	}

	private byte[] tmpJpegData = new byte[1024*1024];
	private FileChannel fc;
	/**
	 * Example with side 3 and selectedFrame 1: startFrameIdx -2 becomes 0 with frameOffset 2.
	 * Frames 0..4 fill slots 2..6, and slots 0 and 1 are cleared.
	 */
	private void redrawAllFramesV2()
	{
		if (fc == null)
		{
			try {
				fc = new FileInputStream(aviReader.getAviFile()).getChannel();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		final int framesSize = aviReader.getFrames().size();
		int frames = previewSideSize*2+1;
		int startFrameIdx = selectedFrame - previewSideSize;
		// End index is computed from the unclamped start, then clamped to the last frame below.
		int endFrameIdx = startFrameIdx + frames;
		if (endFrameIdx>=aviReader.getFrames().size()) endFrameIdx = aviReader.getFrames().size()-1;
		int frameOffset = 0;
		if (startFrameIdx < 0)
		{
			frameOffset = -startFrameIdx;
			startFrameIdx = 0;
		}
		AviFrame startFrame = aviReader.getFrames().get(startFrameIdx);
		AviFrame endFrame = aviReader.getFrames().get(endFrameIdx);
		long endPosition = endFrame.getPosition() + endFrame.getLength();
		long startPosition = startFrame.getPosition();
		int bytesToRead = (int)(endPosition - startPosition);
		// The buffer grows to exactly the needed span and is not shrunk afterwards.
		if (bytesToRead > jpegData.capacity()) jpegData = ByteBuffer.allocateDirect(bytesToRead);

		jpegData.position(0);
				
		// read all visible frames from the file in one block
		try
		{
			fc.position(startPosition);
			int offset=0;
			// Positional reads repeat until the whole span is in the buffer, filling it from
			// position 0.
			while(offset-bytesToRead<0) 
				offset += fc.read(jpegData, startPosition+offset);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Rewinds so the per-frame gets below start at the first visible frame's bytes.
		jpegData.position(0);

		for (int i=0;i<frames-frameOffset;i++)
		{
			int currFrameIdx = startFrameIdx + i;
			if (currFrameIdx>framesSize-1 || currFrameIdx<0)
			{
				previewFrames.get(i+frameOffset).clear();
				continue;
			}
			AviFrame currFrame = aviReader.getFrames().get(currFrameIdx);
			int photoLength = currFrame.getLength();

			// skip the bytes between the previous frame and this one
			jpegData.get(tmpJpegData, 0, (int) (currFrame.getPosition() - startPosition - jpegData.position()));
			jpegData.get(tmpJpegData, 0, photoLength);
			
			FrameDisplay curDisp = previewFrames.get(i+frameOffset);
			// The slot's current image is passed to the decoder along with the frame's bytes.
			BufferedImage image = JPEGTools.decompressJpeg(tmpJpegData, photoLength, curDisp.getImage());   
			curDisp.showImage(image, image);
		}
		for (int i=0;i<frameOffset;i++)
		{
			previewFrames.get(i).clear();
		}
		repaint(20);
		notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, framesSize);

	}

	
    public void initComponents() 
    {
		JLabel actualFrame = new JLabel();
		actualFrame.setFont(FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, 15f));    	

    	framesPanel = new JPanel();
    	framesPanel.setBorder(null);
    	framesPanel.setOpaque(false);
    	framesPanel.setComponentOrientation(java.awt.ComponentOrientation.LEFT_TO_RIGHT);
    	// Zero preferred size; BorderLayout stretches the panel over the whole component anyway.
    	framesPanel.setPreferredSize(new java.awt.Dimension(0, 0));
    	for (int i=0;i<previewSideSize*2+1;i++)
    	{
    		FrameDisplay frameDisplay = new FrameDisplay(null);
    		framesPanel.add(frameDisplay);
    		previewFrames.add(frameDisplay);
    	}

    	setLayout(new BorderLayout());
    	add(framesPanel);
    	
    	framesPanel.setLayout(new LayoutManager() {
			
			@Override
			public void removeLayoutComponent(Component comp) {}
			
			@Override
			public Dimension preferredLayoutSize(Container parent) {
				return new Dimension(0,0);
			}
			
			@Override
			public Dimension minimumLayoutSize(Container parent) {
				return new Dimension(0,0);
			}
			
			@Override
			public void layoutContainer(Container parent) {
				photoHeigth = parent.getHeight();
				int nOfPhotos = previewSideSize*2+1;
				
				// Slots keep a 7:11 width-to-height ratio.
				photoWidth = photoHeigth*7/11;
				if (photoWidth!=0)
				{
					// Picks an odd slot count that fits. Height 110 gives width 70; a 600px parent
					// fits 8, trimmed to 7, so side 3. On a change the strip is rebuilt and this
					// layout pass stops.
					// At least one slot, also when the strip is narrower than a photo.
					int photosFit = Math.max(parent.getWidth()/photoWidth, 1);
					if (photosFit % 2 == 0) photosFit--;
					photosFit=(photosFit-1)/2;
					if (photosFit!=previewSideSize)
					{
						reinitialize(photosFit);
						return;
					}
				}
				// Spacing splits the free width evenly: a 600px parent with seven 70px photos
				// leaves 110, so the spacing is 15 and slots start at 15, 100, 185 and so on.
				int totoalPhotoWidhts = nOfPhotos*photoWidth; 
				int freeSpace = parent.getWidth() - totoalPhotoWidhts;
				spaceBeetwenPhotos = freeSpace / nOfPhotos;
				int x = spaceBeetwenPhotos;
				for (FrameDisplay p : previewFrames)
				{
					p.setBounds(x, 0, photoWidth, photoHeigth);
					x += spaceBeetwenPhotos + photoWidth;
				}
			}
			
			@Override
			public void addLayoutComponent(String name, Component comp) {}
		});
    }

    /**
     * Stores the new side count in the shared static field, rebuilds every slot, and reloads the
     * current file and frame. Through fileChoosen this reopens the channel.
     */
    private void reinitialize(int size)
    {
    	previewSideSize = size;
    	previewFrames.clear();
    	removeAll();
    	initComponents();
    	if (aviReader != null)
    		fileChoosen(aviReader, selectedFrame);
		validate();
		repaint();
    }
	
	/**
	 * Moves one frame per unit, in the sign's direction. Steps that would pass the first or last
	 * frame are skipped without error.
	 */
	public void rotate(int rotation)
	{
		if (aviReader == null) return;		
		if (rotation>0)
		{
			for (int i=0;i<rotation;i++)
			{
				if (selectedFrame < aviReader.getFrames().size()-1)
				{
					rotateFramesForward();
				}
			}
		}
		else
		{
			for (int i=0;i<-rotation;i++)
			{
				if (selectedFrame > 0)
				{
					rotateFramesBackward();
				}
			}
		}
		repaint(20);
	}
	
	/**
	 * Moves the selection one frame back; the new leftmost frame is selectedFrame -
	 * previewSideSize, and its slot is cleared if that index is before the file's start.
	 */
	private void rotateFramesBackward()
	{
		selectedFrame--;
		for  (int i=previewFrames.size()-1;i>0;i--)
			previewFrames.get(i).showImage(previewFrames.get(i-1).getImage(), previewFrames.get(i-1).getThumbnail());
		int idx = selectedFrame - previewSideSize;
		final int framesSize = aviReader.getFrames().size();
		if (idx>=0 && idx<framesSize) 
		{
			previewFrames.getFirst().processFrame(loadImage(idx), idx, framesSize);
		}
		else
		{
			previewFrames.getFirst().clear();
		}
		notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
	}
	
	private void rotateFramesForward()
	{
		selectedFrame++;
		// Copies from the left end for the same reason as the backward shift.
		for  (int i=0;i<previewFrames.size()-1;i++)
			previewFrames.get(i).showImage(previewFrames.get(i+1).getImage(), previewFrames.get(i+1).getThumbnail());
		int idx = selectedFrame + previewSideSize;
		final int framesSize = aviReader.getFrames().size();
		if (idx<framesSize) 
		{
			previewFrames.getLast().processFrame(loadImage(idx), idx, framesSize);
		}
		else
		{
			previewFrames.getLast().clear();
		}
		notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
	}
	
	
	/**
	 * Listeners are kept in a HashSet, so the notification order is unspecified.
	 */
	private void notifyFrameChanged(BufferedImage image, int frameNum, int totalFrames)
	{
		for (ImageListener listener : listeners)
		{
			listener.processFrame(image, frameNum, totalFrames);
		}
	}
	
	/**
	 * A listener that is already registered is not added a second time.
	 */
	public void addImageListener(ImageListener imageListener)
	{
		listeners.add(imageListener);
	}
	public void removeImageListener(ImageListener imageListener)
	{
		listeners.remove(imageListener);
	}	
	
	/**
	 * Reads a single frame through its AviFrame, without using the shared block buffer.
	 */
	public BufferedImage loadImage(int idx)
	{
		return aviReader.getFrames().get(idx).readImage();
	}
	@Override
	public void setEnabled(boolean enable) 
	{
		super.setEnabled(enable);
	}

	/**
	 * With both an editor and a file, all slots are re-decoded. With only a file, listeners just
	 * get the current centre image again. With no file, nothing happens.
	 */
	@Override
	public void imageAdjusted() 
	{
		if (imgProcessor!=null && aviReader!=null)
		{
			redrawAllFrames();
		}
		else if (aviReader!=null)
		{
			notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
		}
	}
	public FrameDisplay getCenterFrame() 
	{
		return previewFrames.get(previewSideSize);
	}
}
