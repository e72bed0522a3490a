/*
 * Shows camera frames in a Swing panel, optionally passed through an ImageEditor, and lets the
 * user pan or pick a 7:11 crop with the mouse. processFrame stores each frame and asks for a
 * repaint. paint copies the frame into a reused scratch buffer for the editor, then draws only a
 * 7/11-high band of rows starting at yOffset, stretched to the panel, with overlays for debug
 * statistics, a blinking REC sign and the selection rectangle. Mouse press, drag and release share
 * startPoint, dragPoint and startOffset. With clip selection off, a vertical drag changes yOffset;
 * with it on, the release turns the dragged rectangle into panel fractions and narrows clip inside
 * the current clip, which setClip reports to the ClipListener.
 */
package fenlevio.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Set;

import javax.swing.GroupLayout;

import resources.FenlevioColors;

import fenlevio.AviWriterStatistics;
import fenlevio.Fenlevio;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.jpg.JPEGTools;

public class CameraDisplayPanel extends AspectRatioPanel implements EventListener, ImageListener {
    /**
     * When true, drags draw a selection and the release sets a new clip; when false, drags pan the
     * shown band vertically.
     */
    private volatile boolean selectingClipRect = false;

    public ImageEditor getImageProcessor() {
        return imageProcessor;
    }

    public void setImageProcessor(ImageEditor imageProcessor) {
        this.imageProcessor = imageProcessor;
    }

    private volatile boolean recording = false;

    public boolean isRecording() {
        return recording;
    }

    /**
     * recStart is reset on every call, stopping included, and the REC sign blinks in step with it.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
        recStart = System.currentTimeMillis();
    }
    /**
     * Volatile, so a frame written by processFrame on one thread is seen by paint on another.
     */
    private volatile Image image;
    /**
     * paint runs the editor only while this is zero or more, so a negative frame number shows the
     * frame unprocessed.
     */
    private int frameNum;
    private final EventAggregator eventAggregator;
    private long recStart = 0;
    private ImageEditor imageProcessor;
    private Point startPoint;
    private Point dragPoint;
    private Rectangle selectedRect;
    /**
     * The yOffset at mouse press, so a pan adds the drag distance to where the band was, not to
     * where it ends up.
     */
    private int startOffset;

    /**
     * Only listens for events, whose handler does nothing; it adds no mouse listeners or layout,
     * and imageProcessor stays null until setImageProcessor is called, so frames are drawn
     * unprocessed.
     */
    public CameraDisplayPanel(EventAggregator eventAggregator) {
        setOpaque(false);
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
        lastTime = 0;
        drawStartPointer = false;
        clip = new ProportionalRectangle(0, 0, 1, 1);
        this.eventAggregator = eventAggregator;
        eventAggregator.addEventListener(Event.PATIENT_CHOSEN, this);
        eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS, this);
    }

    /**
     * This constructor has no EventAggregator, so it registers for no events.
     */
    public CameraDisplayPanel(ImageEditor imageProcessor) {
        setOpaque(false);
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
        lastTime = 0;
        drawStartPointer = false;
        clip = new ProportionalRectangle(0, 0, 1, 1);
        this.imageProcessor = imageProcessor;
        eventAggregator = null;
        initComponents();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (selectingClipRect){
                    if (startPoint == null || dragPoint == null) {
                        startPoint = null;
                        dragPoint = null;
                        repaint();
                        return;
                    }
                    // Width and height are negative when the drag goes up or left of the start
                    // point; asEnclosing7to11StartXY turns them positive.
                    Rectangle rect = new Rectangle(startPoint.x, startPoint.y, dragPoint.x - startPoint.x, dragPoint.y - startPoint.y);
                    // The points and the preview are cleared before the clip changes, so the next
                    // paint draws no dashed rectangle.
                    startPoint = null;
                    dragPoint = null;
                    selectedRect = null;
                    rect = asEnclosing7to11StartXY(rect);

                        // Pixel values become fractions of the panel size, for example x 100 on a
                        // 400-wide panel gives 0.25.
                        double fx = (double) rect.x / getWidth();
                        double fy = (double) rect.y / getHeight();
                        double fw = (double) rect.width / getWidth();
                        double fh = (double) rect.height / getHeight();
                        // The new clip is placed inside the current one: from the full clip (0, 0,
                        // 1, 1), a selection at fx 0.25 with fw 0.175 gives fx 0.25; a second
                        // selection at fx 0.5 inside it gives 0.25 + 0.5 * 0.175 = 0.3375.
                        setClip(new ProportionalRectangle(clip.fx + fx * clip.fw,
                                clip.fy + fy * clip.fh,
                                clip.fw * fw,
                                clip.fh * fh));
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                startPoint = e.getPoint();
                // A drag point left from an earlier drag would be taken for this one.
                dragPoint = null;
                startOffset = yOffset;
                if (selectingClipRect){
                    repaint();
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                dragPoint = e.getPoint();
                if (selectingClipRect){
                    if (startPoint != null && dragPoint != null) {
                        selectedRect = asEnclosing7to11StartXY(new Rectangle(startPoint.x, startPoint.y, dragPoint.x - startPoint.x, dragPoint.y - startPoint.y));
                    }else {
                        selectedRect = null;
                    }
                    repaint();
                } else if (startPoint != null && dragPoint != null){
                    // Dragging up makes startPoint.y - dragPoint.y positive and moves the band
                    // down the image; the panel-pixel distance is added to the image row offset
                    // unscaled, and paint clamps the result.
                    yOffset = startOffset + (startPoint.y - dragPoint.y);
                    System.out.println(yOffset);
                    repaint();
                }
            }
        });
    }

    @Override
    public void paint(Graphics g) {
        long start = System.currentTimeMillis();
        setOpaque(false);
        Graphics2D g2d = (Graphics2D) g;
        BufferedImage currentImage = (BufferedImage) image;

        if (imageProcessor != null && currentImage != null && frameNum >= 0) {
            // scratch is kept between paints and replaced only when the frame size changes.
            if (scratch == null
                    || scratch.getWidth() != currentImage.getWidth()
                    || scratch.getHeight() != currentImage.getHeight()
            ) {
                scratch = new BufferedImage(currentImage.getWidth(), currentImage.getHeight(), BufferedImage.TYPE_INT_RGB);
            }
            Graphics2D g2dd = (Graphics2D) scratch.getGraphics();
            g2dd.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2dd.drawImage(currentImage, 0, 0, currentImage.getWidth(), currentImage.getHeight(), null);
            // The editor gets the TYPE_INT_RGB copy in scratch, not the frame held in image.
            currentImage = imageProcessor.processImage(scratch);
        }
        if (currentImage != null) {
            // only 7/11 of the image height is shown, shifted down by yOffset
            if (yOffset < 0) {
                yOffset = 0;
            }
            // Integer division comes first: a 1100-row image gives 1100 / 11 * 7 = 700 rows. With
            // yOffset 500 the end would be 1200.
            int imageYEnd = currentImage.getHeight() / 11 * 7 + yOffset;
            if (imageYEnd > currentImage.getHeight()) {
                imageYEnd = currentImage.getHeight();
                // In that example the end becomes 1100 and yOffset becomes 1100 - 700 = 400, so
                // the band keeps its height and the stored offset stops growing past the bottom.
                yOffset = currentImage.getHeight() - (currentImage.getHeight()  / 11 * 7);
            }
            int imageYStart = yOffset;
            // Source rows imageYStart to imageYEnd across the full image width are scaled onto the
            // whole panel.
            g2d.drawImage(currentImage, 0, 0, getWidth(), getHeight(), 0, imageYStart, currentImage.getWidth(), imageYEnd, null);
        }

       if (Fenlevio.DEBUG) {
           drawDiagnostics(g2d);
       }
        if (isRecording()) {
            // recStart - now is negative or zero, and integer division and % keep the sign:
            // elapsed 0 to 999 ms gives 0 and shows the sign, 1000 to 1999 ms gives -1 and hides
            // it, so it blinks once every two seconds.
            if ((recStart - System.currentTimeMillis()) / 1000 % 2 == 0) {
                drawRecSign(g2d);
            }
        }

        if (selectedRect != null) {
            g2d.setColor(FenlevioColors.otherDarkBlue);
            g2d.setStroke(new BasicStroke(3,
                    BasicStroke.CAP_SQUARE,
                    BasicStroke.JOIN_ROUND,
                    6,
                    new float[] {6, 6},
                    6));
            g2d.drawRect(selectedRect.x, selectedRect.y, selectedRect.width, selectedRect.height);
        }
        // Draws four 10-pixel ticks around the press point, each starting 10 pixels from it,
        // leaving the centre clear.
        if (drawStartPointer && startPoint != null) {
            g2d.setStroke(new BasicStroke(1));
            int size = 10;
            int free = 10;
            int centerX = startPoint.x;
            int centerY = startPoint.y;
            g2d.setColor(FenlevioColors.otherLightBlue);
            g2d.drawLine(centerX-size-free, centerY, centerX-free, centerY);
            g2d.drawLine(centerX+size+free, centerY, centerX+free, centerY);
            g2d.drawLine(centerX, centerY-size-free, centerX, centerY-free);
            g2d.drawLine(centerX, centerY+size+free, centerX, centerY+free);
        }
        long drawingTime = System.currentTimeMillis() - start;
        System.out.println("drawing time: " + drawingTime);
    }

    private void drawRecSign(Graphics2D g2d) {
        g2d.setColor(Color.RED);
        g2d.fillOval(getWidth() - 105, 14, 30, 30);
        g2d.setFont(new Font("Arial", Font.BOLD, 30));
        g2d.drawString("REC", getWidth() - 70, 40);
    }

    @Override
    public void onEventOccurred(Event event, Object parameter) {
    }

    /**
     * Time of the previous diagnostics paint; it starts at 0, so the first FPS reading is 0.
     */
    long lastTime;
    BufferedImage scratch;

    private void drawDiagnostics(Graphics2D g2d) {
        long now = System.currentTimeMillis();
        long diff = now - lastTime;
        lastTime = now;
        g2d.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        // The + 1 avoids division by zero. For example, 39 ms between paints gives 1000 / 40 = 25.
        g2d.drawString("Display FPS: " + 1000 / (diff + 1), 20, 40);

        Set<String> filenames = AviWriterStatistics.getFilenames();
        int yPos = 60;
        for (String filename : filenames) {
            AviWriterStatistics stats = AviWriterStatistics.getStatisticsForFile(filename);
            // Bytes are shown as mebibytes rounded half-up to two places, for example 3,670,016
            // bytes gives 3.50MB.
            g2d.drawString("Bytes written: " + new BigDecimal(stats.getBytesWritten() / (1024.0 * 1024.0)).setScale(2, RoundingMode.HALF_UP) + "MB", 20, yPos);
            yPos += 20;
            g2d.drawString("frames: added:" + stats.getFramesAdded() + " written: " + stats.getImagesWritten(), 20, yPos);
            yPos += 20;
            g2d.drawString("frames diff: " + (stats.getFramesAdded() - stats.getImagesWritten()), 20, yPos);
            yPos += 20;
            g2d.drawString("disk time: " + new BigDecimal(stats.getDiskTime() / 1000.0).setScale(3, RoundingMode.HALF_UP) + "sec", 20, yPos);
            yPos += 20;
            g2d.drawString("compression time: " + new BigDecimal(stats.getCompressionTime() / 1000.0).setScale(3, RoundingMode.HALF_UP) + "sec", 20, yPos);
        }
        // Moves the Turbo Jpeg line below the last compression-time line, or to row 80 when there
        // are no files.
        yPos += 20;

        g2d.drawString("using Turbo Jpeg: " + JPEGTools.isUsingTurboJpeg(), 20, yPos);
    }

    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Only processFrame calls this, with a BufferedImage, which is why paint can cast image.
     */
    private void showImage(Image newImage) {
        image = newImage;
        repaint();
    }

    /**
     * Called for each frame; totalFrames is not used here.
     */
    @Override
    public void processFrame(BufferedImage frame, int frameNum, int totalFrames) {
        this.frameNum = frameNum;
        showImage(frame);
    }
    private boolean drawStartPointer;

    /**
     * Only switches the mode; a rectangle already being dragged is kept.
     */
    public void setClipping(boolean clipping) {
        selectingClipRect = clipping;
    }

    public void setClipListener(ClipListener cl) {
        this.clipListener = cl;
    }

    /**
     * First image row shown. paint keeps it between 0 and the image height minus the band height.
     */
    private int yOffset;
    private ClipListener clipListener;
    private ProportionalRectangle clip;

    /**
     * Null resets the clip to the whole frame (0, 0, 1, 1). The listener is told before the
     * repaint.
     */
    public void setClip(ProportionalRectangle proportionalRectangle) {
        if (proportionalRectangle == null) {
            proportionalRectangle = new ProportionalRectangle(0, 0, 1, 1);
        }
        clip = proportionalRectangle;
        if (clipListener != null) {
            clipListener.clipSelected(proportionalRectangle);
        }
        repaint();
    }

    public ProportionalRectangle getClip() {
        return clip;
    }

    /**
     * Keeps the centre and grows the shorter side to 7:11: 70x70 at (0, 0) has ratio 1, so the
     * height becomes 110 and y becomes 0 + 35 - 55 = -20, giving (0, -20, 70, 110).
     */
    private Rectangle asEnclosing7to11(Rectangle rect) {
        int startX = rect.x;
        int startY = rect.y;
        int clipWidth = rect.width;
        int clipHeight = rect.height;
        if ((float)clipWidth / clipHeight < (float) 7 / 11) {
            startX += (clipWidth / 2);
            clipWidth = (clipHeight * 7 / 11);
            startX -= (clipWidth / 2);
        } else {
            startY += (clipHeight / 2);
            clipHeight = (clipWidth * 11 / 7);
            startY -= (clipHeight / 2);
        }
        return new Rectangle(startX, startY, clipWidth, clipHeight);
    }

    /**
     * Keeps the top-left corner, grows the shorter side to 7:11, then shrinks it to stay inside
     * the panel. Example on a 400x300 panel: start (350, 0), 70x70 becomes 70x110, then 50x78.
     * A negative width or height is first turned round, so the corner is the top-left one.
     */
    private Rectangle asEnclosing7to11StartXY(Rectangle rect) {

        float ratioW = 7;
        float ratioH = 11;
        int xs = Math.min(rect.x, rect.x + rect.width);
        int ys = Math.min(rect.y, rect.y + rect.height);
        int xp = Math.max(rect.x, rect.x + rect.width);
        int yp = Math.max(rect.y, rect.y + rect.height);

        int clipWidth = xp - xs;
        int clipHeight = yp - ys;

        if ((float) clipWidth / clipHeight < ratioW / ratioH) {
            clipWidth = (int) (clipHeight * ratioW / ratioH);
        } else {
            clipHeight = (int) (clipWidth * ratioH / ratioW);
        }
        // Height is clamped before width, and each step rounds down, so the second clamp can only
        // shrink the first result further while keeping 7:11.
        if (ys + clipHeight > getHeight()) {
            clipHeight = getHeight() - ys;
            clipWidth = (int)(clipHeight * ratioW / ratioH); //CALCULATE WIDTH WITH CORRECT PROPORTIONS
        }
        if (xs + clipWidth > getWidth()) {
            clipWidth = getWidth() - xs;
            clipHeight = (int)(clipWidth * ratioH / ratioW); //CALCULATE HEIGHT WITH CORRECT PROPORTIONS
        }

        return new Rectangle(xs, ys, clipWidth, clipHeight);
    }

    /**
     * Treats rect.x and rect.y as the centre and the width and height, reflected when negative, as
     * half-extents; it grows them to 7:11 and then doubles them around the centre.
     */
    private Rectangle asEnclosing7to11CenterXY(Rectangle rect) {
        int xs = rect.x;
        int ys = rect.y;
        int xp = rect.x + rect.width;
        int yp = rect.y + rect.height;
        if (yp < ys) yp = ys + (ys - yp);
        if (xp < xs) xp = xs + (xs - xp);
        int clipWidth = xp - xs;
        int clipHeight = yp - ys;

        if ((float) clipWidth / clipHeight < (float)7 / 11) {
            clipWidth = (int) ((clipHeight * 7.0f) / 11.0f);
        } else {
            clipHeight = (int) ((clipWidth * 11.0f) / 7.0f);
        }
        // For centre (100, 100) with half-extents 20x20, the height becomes 31 and the result is
        // (80, 69, 40, 62).
        Rectangle selectedRect = new Rectangle(xs - clipWidth, ys - clipHeight, clipWidth * 2, clipHeight * 2);
        // If either side is too big, both take the panel's full size, so the result no longer
        // keeps 7:11.
        if (selectedRect.width > getWidth() || selectedRect.height > getHeight()) {
            selectedRect.width = getWidth();
            selectedRect.height = getHeight();
        }
        // Shifts the rectangle back inside the panel without resizing it; left and top are checked
        // first, then right and bottom.
        if (selectedRect.x < 0) selectedRect.x = 0;
        if (selectedRect.y < 0) selectedRect.y = 0;
        if (selectedRect.x + selectedRect.width > getWidth()) selectedRect.x = getWidth() - selectedRect.width;
        if (selectedRect.y + selectedRect.height > getHeight()) selectedRect.y = getHeight() - selectedRect.height;

        return selectedRect;
    }

    private BufferedImage logoImg;
    private Point logoPoint;
    /**
     * Position and size become fractions of the panel, for example point (40, 30) on 400x300 gives
     * 0.1, 0.1. The call on imageProcessor has no null check, so it needs an editor to be set.
     */
    public void setLogo(BufferedImage bi, Point point) {
        logoImg = bi;
        this.logoPoint = point;
        double fx = (double) point.x / getWidth();
        double fy = (double) point.y / getHeight();
        double fw = (double) bi.getWidth() / getWidth();
        double fh = (double) bi.getHeight() / getHeight();
        imageProcessor.setLogo(logoImg, new ProportionalRectangle(fx, fy, fw, fh));
    }
    
}
