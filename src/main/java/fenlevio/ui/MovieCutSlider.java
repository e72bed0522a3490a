/*
 * Draws a horizontal timeline bar for a movie. It shows a red marker at the current frame,
 * triangular marks at the cut's first and last frames, and a cyan band between them, and it turns
 * mouse drags and releases into frame selections. The current frame comes from processFrame or
 * from the mouse, and markCutStart and markCutEnd copy it into the cut marks. Dragging moves the
 * marker and gives the real frame only to the preview listener, while a release clamps the frame
 * into the cut and notifies every registered listener. setFramesCount belongs before marking,
 * since it sets the count the pixel mapping divides by and clears both marks to -1.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.HashSet;

import javax.swing.JPanel;

import resources.FenlevioColors;

import fenlevio.frameio.ImageListener;

/**
 * Panel di indicazione della posizione corrente nel filmato ed inizio e fine del
 * taglio. In base alla gestione dell'inizio e della fine del filmato vengono
 * fatti contrassegnare con dei marchi
 * 
 * 
 */
public class MovieCutSlider extends JPanel implements ImageListener {

    /**
     * Frame corrente
     */
    private int frameNum;

    /**
     * Total frame count. Frame i is drawn at i * width / (framesSize - 1), so the first frame sits
     * at the bar's left end and the last at its right end.
     */
    private int framesSize;
    /**
     * Numero progessivo del primo frame del taglio
     */
    private int start;

    /**
     * Numero progessivo dell'uiultimo frame del taglio
     */
    private int end;

    /**
     * Pixel margin kept on each side of the bar, so the cut triangles, which reach this far past
     * the marked position, stay inside the panel.
     */
    private int triangleLength = 20;

    /**
     * Listeners told of selected frames. Being a HashSet, adding the same listener twice has no
     * effect and notification order is unspecified.
     */
    private HashSet<ImageListener> imageListeners = new HashSet<>();

    public MovieCutSlider() {
        // Not opaque, so the parent shows around the bar and the triangles.
        setOpaque(false);
        addMouseMotionListener(new TouchAndDragListener());
        addMouseListener(new MouseClickListener());
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Container#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // Works on a copy of the graphics, so the translations below leave g untouched for the
        // disabled overlay drawn at the end in panel coordinates.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.translate(triangleLength, 0);
        int width = getWidth() - 2 * triangleLength;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int barPercent = 20;
        // Example: a panel 50 high gives a bar 10 high starting at y 20, centred vertically.
        int barHeigth = getHeight() * barPercent / 100;
        int sliderYstart = getHeight() / 2 - barHeigth / 2;

        int sliderHeigth = barHeigth;
        // Sfondo
        g2d.setColor(Color.LIGHT_GRAY);
        g2d.fillRect(0, sliderYstart, width, barHeigth);
        g2d.setColor(Color.GREEN.darker());

        // partially transparent region at the beginning and the end of movie
        int startOfSelection = 0;
        int endOfSelection = 0;
        g2d.setColor(new Color(64, 64, 64, 128));
        if (framesSize > 0) {
            if (start >= 0) {
                if (framesSize > 1) {
                    // Example: a panel 440 wide gives width 400; with 101 frames and start 25 the
                    // mark is at 25 * 400 / 100 = 100 px. The triangle points left from there over
                    // the full panel height.
                    startOfSelection = start * width / (framesSize - 1);
                } else {// XXX check if no problem
                    startOfSelection = 0;
                }
                g2d.fillPolygon(new int[] { startOfSelection, startOfSelection, startOfSelection - triangleLength },
                        new int[] { 0, getHeight(), getHeight() / 2 }, 3);
            }
            if (end >= 0) {
                if (framesSize > 1) {
                    endOfSelection = end * width / (framesSize - 1);
                } else {// XXX check if no problem
                    endOfSelection = 0;
                }
                // The end triangle points right, so the two marks face away from the cut band
                // between them.
                g2d.fillPolygon(new int[] { endOfSelection, endOfSelection, endOfSelection + triangleLength },
                        new int[] { 0, getHeight(), getHeight() / 2 }, 3);
            }
            // Area del Taglio
            if (start >= 0 && end >= 0) {
                g2d.setColor(Color.CYAN.darker());
                g2d.fillRect(startOfSelection, sliderYstart, endOfSelection - startOfSelection, sliderHeigth);
            }
            // Indicatore di posizione corrente
            g2d.setColor(Color.RED);
            // The marker is 3 px wide and three bar heights tall, running from one bar height
            // above the bar to one below it.
            double pos = (double) (frameNum * width) / (framesSize - 1);
            g2d.translate((int) pos, 0);
            g2d.fillRect(0, sliderYstart - sliderHeigth, 3, sliderHeigth * 3);
        }
        g2d.dispose();
        // When disabled, the grey mist is painted over the whole panel after the bar.
        if (!isEnabled()) {
            g.setColor(FenlevioColors.elementDisableMistColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Maps a mouse x to a frame. It subtracts the left margin and scales by framesSize over the
     * bar width, then clamps into the cut and finally into 0..framesSize-1. Example: width 440,
     * 101 frames and x 220 give 200 * 101 / 400 = 50.
     */
    private int calcSelectedFrame(int mouseX) {
        int selectedFrame = (mouseX - triangleLength) * framesSize / (getWidth() - 2 * triangleLength);
        if (start != -1 && selectedFrame < start) {
            selectedFrame = start;
        }
        if (end != -1 && selectedFrame > end) {
            selectedFrame = + end;
        }
        if (selectedFrame < 0) {
            selectedFrame = 0;
        }
        if (selectedFrame >= framesSize - 1) {
            selectedFrame = framesSize - 1;
        }
        return selectedFrame;
    }

    @Override
    public void processFrame(BufferedImage frame, int frameNum, int totalFrames) {
        // Only the frame number is kept; the image and total are ignored, and the marker repaints
        // at the new position.
        this.frameNum = frameNum;
        repaint();
    }

    /**
     * Fa contrassegnare in corrispondenza dell'indicazione di posizione come
     * inizio del taglio.
     */
    public void markCutStart() {
        this.start = frameNum;
        repaint();
    }

    public void cancelCutStart() {
        // -1 marks the start as unset. paint then draws no start triangle or cut band, and the
        // clamps in calcSelectedFrame and selectFrame skip it.
        this.start = -1;
        repaint();
    }

    /**
     * Fa contrassegnare in corrispondenza dell'indicazione di posizione come
     * fine del taglio.
     */
    public void markCutEnd() {
        this.end = frameNum;
        repaint();
    }

    public void cancelCutEnd() {
        this.end = -1;
        repaint();

    }

    public int getCutStartFrame() {
        return start;
    }

    public int getCutEndFrame() {
        return end;
    }

    public void setFramesCount(int size) {
        framesSize = size;
        // Both marks are reset to -1 because frame numbers from the previous count no longer
        // apply.
        start = -1;
        end = -1;
        repaint();
    }

    public int getCurrentFrame() {
        return frameNum;
    }

    private class TouchAndDragListener extends MouseMotionAdapter {
        @Override
        public void mouseDragged(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            int selectedFrame = calcSelectedFrame(e.getX());
            // During a drag the marker moves and the preview listener gets the real frame, but
            // registered listeners receive -1 as the frame number.
            processFrame(null, selectedFrame, framesSize);
            prewievFrameChanged(selectedFrame);
            notifyFrameChanged(null, -1, framesSize);
        }
    }

    private class MouseClickListener extends MouseAdapter {
        @Override
        public void mouseReleased(MouseEvent e) {
            if (!isEnabled()) {
                return;
            }
            int selectedFrame = calcSelectedFrame(e.getX());
            // On release the frame goes through selectFrame, which also notifies listeners.
            selectFrame(selectedFrame);
        }
    }

    /**
     * Clamps the frame into the cut range where marks are set, then into 0..framesSize-1, moves
     * the marker and tells every listener. Example: start 10, end 40 and frame 55 give 40.
     */
    public void selectFrame(int selectedFrame) {
        if (getCutStartFrame() >= 0 && selectedFrame < getCutStartFrame()) {
            selectedFrame = getCutStartFrame();
        }
        if (getCutEndFrame() >= 0 && selectedFrame > getCutEndFrame()) {
            selectedFrame = getCutEndFrame();
        }
        if (selectedFrame < 0) {
            selectedFrame = 0;
        }
        if (selectedFrame >= framesSize) {
            selectedFrame = framesSize - 1;
        }
        processFrame(null, selectedFrame, framesSize);
        notifyFrameChanged(null, selectedFrame, framesSize);
    }

    private void notifyFrameChanged(BufferedImage image, int frameNum, int totalFrames) {
        for (ImageListener listener : imageListeners) {
            listener.processFrame(image, frameNum, totalFrames);
        }
    }

    public void addImageListeners(ImageListener imageListener) {
        imageListeners.add(imageListener);
    }

    public void removeImageListeners(ImageListener imageListener) {
        imageListeners.remove(imageListener);
    }

    /**
     * Single optional listener fed during drags; null means none.
     */
    private ImageListener previewListener;

    public void setPreviewListener(ImageListener preview) {
        this.previewListener = preview;
    }

    private void prewievFrameChanged(int frameNum) {
        if (previewListener != null) {
            previewListener.processFrame(null, frameNum, framesSize);
        }
    }

}
