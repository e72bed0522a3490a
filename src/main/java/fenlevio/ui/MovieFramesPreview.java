/*
 * Shows a strip of an odd number of JPEG thumbnails from an AVI file, centred on the selected
 * frame, with a border and caption around the middle one. fileChoosen sets the reader, and
 * frameChoosen picks the centre frame. Redrawing reads the byte range of the whole window from the
 * file in one pass into a shared direct buffer, then decodes each frame from it. rotate shifts the
 * thumbnails one step at a time and loads only the frame entering at the edge. The layout manager
 * decides how many thumbnails fit and rebuilds the strip when that count changes; after each
 * change, listeners receive the centre image, its frame number and the total.
 */
package fenlevio.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.LinkedList;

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
 * Scroller dei frame per l'inquadratura. Mostra sempre un numero dispari di
 * frame. Inizialmente è vuoto; scelto un file si può scorrere tra i frame.
 */
public class MovieFramesPreview extends JPanel implements ImageAdjustmentListener {

    private Logger log = LogManager.getLogger();

    /**
     * Numero di riquadi frame per lato a partire dal frame centrale
     */
    private static Integer previewSideSize = 3;

    /**
     * Thumbnails from left to right; index previewSideSize is the centre frame.
     */
    private LinkedList<FrameDisplay> previewFrames = new LinkedList<>();

    /**
     * Set degli ImageListener, usato per avvisare i vari cambi di immagine
     */
    private HashSet<ImageListener> listeners = new HashSet<>();

    private JPanel framesPanel;

    private AviReader aviReader;

    private ImageEditor imgProcessor;

    /**
     * Larghezza di un riquadro frame
     */
    int width;

    /**
     * Altezza di un riquadro frame
     */
    int height;

    // TODO add filler for spaces not occupied by frames

    /**
     * Indice del frame selezionato
     */
    private int selectedFrame;

    /**
     * Static direct buffer, 10 MB at first, allocated by the first instance and shared by all. It
     * is replaced by a larger one when the bytes of the visible frames, and the gaps between
     * them, do not fit.
     */
    private static ByteBuffer jpegData;

    /**
     * Costruttore
     * 
     * @param imgProcessor
     *            Elaboratore delle immagini
     */
    public MovieFramesPreview(ImageEditor imgProcessor) {
        // Only the first instance allocates; later ones reuse the shared buffer.
        if (jpegData == null) {
            jpegData = ByteBuffer.allocateDirect(1024 * 1024 * 10);
        }
        this.imgProcessor = imgProcessor;
        initComponents();

    }

    public void fileChoosen(AviReader aviReader, int selectedFrame) {

        // Closes the channel on the previous file so the next redraw opens one on the new reader's
        // file. A failure to close is printed and ignored.
        try {
            if (fc != null) {
                fc.close();
                fc = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        this.aviReader = aviReader;
        frameChoosen(selectedFrame);
    }

    public void frameChoosen(int selectedFrame) {
        // -1 means no frame. The panel is disabled, repainted only if it was enabled, and the
        // previous selection and images are kept.
        if (selectedFrame == -1) {
            if (isEnabled()) {
                setEnabled(false);
                repaint(20);
            }
            return;
        } else {
            setEnabled(true);
        }
        this.selectedFrame = selectedFrame;
        redrawAllFrames();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.Container#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // TODO spostare la diseganzione del riquadro in FrameDisplay
        // Disegno il riquadro del frame selezionato

        g.setColor(FenlevioColors.borderColor);

        // Converts the centre thumbnail's own bounds, with origin 0,0, into this panel's
        // coordinates so the frame can be drawn around it.
        Rectangle rect = SwingUtilities.convertRectangle(getCenterFrame(), new Rectangle(getCenterFrame().getSize()),
                this);

        int border = 1;

        Graphics2D g2d = (Graphics2D) g;
        // The top band runs from y 0 to 1 px above the thumbnail and is 6 px wider than it. The
        // side strips are 2 px wide and leave a 1 px gap to the image, and the 1 px bottom line
        // also sits after a 1 px gap.
        g.fillRect(rect.x - 3 * border, 0, rect.width + border * 6, rect.y - border);
        g.fillRect(rect.x - 3 * border, rect.y - border, border * 2, rect.height + border * 2);
        g.fillRect(rect.x + rect.width + border, rect.y - border, border * 2, rect.height + border * 2);
        g.fillRect(rect.x - 3 * border, rect.y + rect.height + border, rect.width + border * 6, border);

        Graphics gc = g.create();
        // drawText centres text vertically around y 0 when given height 0, so translating to y 9
        // centres the caption in the top band.
        gc.translate(rect.x, 9);
        gc.setFont(new Font("Tahoma", Font.BOLD, 8));
        gc.setColor(FenlevioColors.backgroundColor);
        drawText(gc, rect.width, 0, Fenlevio.BUNDLE.getString("selected.frame"));

        if (!isEnabled()) {
            g.setColor(FenlevioColors.elementDisableMistColor);
            g.fillRect(0, 0, getWidth(), getHeight());
        }

    }

    /**
     * Renders text as HTML in an off-screen JTextPane printed into g, with newlines turned into
     * line breaks, a 10 px margin each side and centred lines. The pane width fixes wrapping, so
     * its preferred height is the text height, which is returned. The text is shifted by (height -
     * textHeight) / 2; for example, height 0 and text 12 high shift it up 6 px. Colour and font
     * come from g.
     */
    private static int drawText(Graphics g, int width, int height, String text) {
        if (text != null) {
            text = text.replaceAll("\n", "<br/>");
        } else {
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
        try {
            kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        label.setOpaque(true);
        // Alpha 0, so painting the opaque pane leaves what lies underneath visible.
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
        label.setSize(width - hGap * 2, Short.MAX_VALUE);
        boolean centerVeritically = true;
        int textHeigth = label.getPreferredSize().height;
        if (centerVeritically) {
            g2d = (Graphics2D) g2d.create();
            g2d.translate(hGap, (height - textHeigth) / 2);
        }
        label.print(g2d);
        return textHeigth;

    }

    private void redrawAllFrames() {
        redrawAllFramesV2();
    }

    /**
     * Scratch array holding one frame, or one gap between frames, at a time; each must fit in its
     * 1 MB.
     */
    private byte[] tmpJpegData = new byte[1024 * 1024 * 1];
    private FileChannel fc;

    private void redrawAllFramesV2() {
        if (fc == null) {
            try {
                // Opened on the first redraw after fileChoosen cleared it, and kept open across
                // redraws.
                fc = new FileInputStream(aviReader.getAviFile()).getChannel();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        int framesSize = aviReader.getFrames().size();

        int frames = previewSideSize * 2 + 1;

        // Window of thumbnails around the selection. Example: side 3 and frame 10 give
        // startFrameIdx 7 and endFrameIdx 14, capped at the last frame.
        int startFrameIdx = selectedFrame - previewSideSize;
        int endFrameIdx = startFrameIdx + frames;
        if (endFrameIdx >= aviReader.getFrames().size()) {
            endFrameIdx = aviReader.getFrames().size() - 1;
        }

        int frameOffset = 0;
        // Near the start of the movie the window shifts right. For frame 1 with side 3,
        // startFrameIdx is -2, giving frameOffset 2 and startFrameIdx 0. Thumbnails 2..6 then take
        // frames 0..4, and thumbnails 0 and 1 are cleared below.
        if (startFrameIdx < 0) {
            frameOffset = -startFrameIdx;
            startFrameIdx = 0;
        }

        AviFrame startFrame = aviReader.getFrames().get(startFrameIdx);
        AviFrame endFrame = aviReader.getFrames().get(endFrameIdx);

        // The single read relies on frames lying in ascending file order. Spanning from the first
        // frame's offset to the end of frame endFrameIdx, it covers every shown frame and the gaps
        // between them.
        long endPosition = endFrame.getPosition() + endFrame.getLength();
        long startPosition = startFrame.getPosition();

        int bytesToRead = (int) (endPosition - startPosition);
        // The buffer only grows, and the larger one replaces the shared buffer for all instances.
        if (bytesToRead > jpegData.capacity()) {
            jpegData = ByteBuffer.allocateDirect(bytesToRead);
        }
        jpegData.position(0);

        try {

            fc.position(startPosition);

            // Positional reads fill jpegData from file offset startPosition + offset until the
            // whole range is in. Read errors are printed, and decoding goes on with whatever was
            // read.
            for (int offset = 0; offset < bytesToRead;) {
                int read = fc.read(jpegData, startPosition + offset);
                offset += read;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        jpegData.position(0);

        for (int i = 0; i < frames - frameOffset; i++) {

            int currFrameIdx = startFrameIdx + i;
            if (currFrameIdx <= framesSize - 1 && currFrameIdx >= 0) {
                AviFrame currFrame = aviReader.getFrames().get(currFrameIdx);
                int photoLength = currFrame.getLength();
                // skip the bytes between the previous frame and this one
                jpegData.get(tmpJpegData, 0, (int) (currFrame.getPosition() - startPosition - jpegData.position()));
                jpegData.get(tmpJpegData, 0, photoLength);

                FrameDisplay curDisp = previewFrames.get(i + frameOffset);
                // The display's current image is handed to the decoder with the frame length, and
                // the result serves as both image and thumbnail.
                BufferedImage image =   JPEGTools.decompressJpeg(tmpJpegData, photoLength, curDisp.getImage());
                curDisp.showImage(image, image);

            } else {
                // Positions past the last frame get a blank thumbnail.
                clearFrame(i + frameOffset);
            }
        }
        for (int i = 0; i < frameOffset; i++) {
            clearFrame(i);
        }
        repaint(20);
        // Listeners get the centre thumbnail's image, which is the selected frame.
        notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, framesSize);
    }

    /**
     * Paints the display's existing image white and keeps that image object in the display. A
     * display with no image is shown with null.
     */
    private void clearFrame(int i) {
        FrameDisplay curDisp = previewFrames.get(i);
        BufferedImage image = curDisp.getImage();
        if (image != null) {
            Graphics2D g2d = (Graphics2D) image.getGraphics();
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, image.getWidth(), image.getHeight());
        }
        curDisp.showImage(image, image);
    }

    /**
     * Builds one FrameDisplay per slot and a layout that sizes and spaces them. reinitialize calls
     * it again after removeAll.
     */
    public void initComponents() {
        JLabel actualFrame = new JLabel();
        actualFrame.setFont(FenlevioFontsSource.OBLIK_BOLD.createFont(Font.BOLD, 15));
        framesPanel = new JPanel();
        framesPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        framesPanel.setPreferredSize(new Dimension(0, 0));
        for (int i = 0; i < previewSideSize * 2 + 1; i++) {
            FrameDisplay frameDisplay = new FrameDisplay(null);
            framesPanel.add(frameDisplay);
            previewFrames.add(frameDisplay);
        }

        setLayout(new BorderLayout());
        add(framesPanel);

        framesPanel.setLayout(new LayoutManager() {

            @Override
            public void removeLayoutComponent(Component comp) {

            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                return new Dimension(0, 0);
            }

            @Override
            public Dimension minimumLayoutSize(Container parent) {
                return new Dimension(0, 0);
            }

            @Override
            public void layoutContainer(Container parent) {
                // Thumbnails take the full height, with a width to height ratio of 7:11.
                int photoHeigth = parent.getHeight();

                int nOfPhotos = previewSideSize * 2 + 1;
                int photoWidth = photoHeigth * 7 / 11;
                if (photoWidth != 0) {
                    // At least one thumbnail, also when the panel is narrower than one.
                    int photosFit = Math.max(parent.getWidth() / photoWidth, 1);
                    // An even count loses one so the strip stays symmetric around the centre, and
                    // the count is then turned into a side size. Example: 600 px wide and 110 high
                    // gives width 70; 8 fit, reduced to 7, which is side 3.
                    if (photosFit % 2 == 0) {
                        photosFit--;
                    }
                    photosFit = (photosFit - 1) / 2;
                    if (photosFit != previewSideSize) {
                        // A different side size rebuilds the strip, which lays it out again, so
                        // this pass stops here.
                        reinitialize(photosFit);
                        return;
                    }
                }

                int totoalPhotoWidhts = nOfPhotos * photoWidth;
                // Leftover width is split into equal gaps before each thumbnail. Example: 600 - 7
                // * 70 = 110 and the gap is 15, so thumbnails start at 15, 100 and so on up to
                // 525.
                int freeSpace = parent.getWidth() - totoalPhotoWidhts;
                int plusAmount = freeSpace / nOfPhotos;
                int x = plusAmount;
                for (FrameDisplay p : previewFrames) {
                    p.setBounds(x, 0, photoWidth, photoHeigth);
                    x += plusAmount + photoWidth;
                }
            }

            @Override
            public void addLayoutComponent(String name, Component comp) {
            }
        });

    }

    private void reinitialize(int size) {
        // Changes the static side size and rebuilds the strip. When a file is open, it reopens it
        // and redraws around the same selected frame.
        MovieFramesPreview.previewSideSize = size;
        previewFrames.clear();
        removeAll();
        initComponents();
        if (aviReader != null) {
            fileChoosen(aviReader, selectedFrame);
        }
        validate();
        repaint();
    }

    /**
     * Gira con la rotella di rotation passi
     * 
     * @param rotation
     */
    public void rotate(int rotation) {
        if (aviReader == null) {
            return;
        }
        // Each step moves one frame. Steps that would pass the first or last frame are skipped, so
        // a large rotation stops at the boundary.
        if (rotation > 0) {
            for (int i = 0; i < rotation; i++) {
                if (selectedFrame < aviReader.getFrames().size() - 1) {
                    rotateFramesForward();
                }
            }
        } else {
            for (int i = 0; i < -rotation; i++) {
                if (selectedFrame > 0) {
                    rotateFramesBackward();
                }
            }
        }
        repaint(20);
    }

    /**
     * Decrementa il numero di frame selezionato e di conseguenza ruota
     * all'indietro tutti i frame mostrati di conseguenza tutte le miniature
     */
    private void rotateFramesBackward() {
        selectedFrame--;
        // Copies run from the right end leftwards, so each thumbnail takes its left neighbour's
        // images before that neighbour is overwritten.
        for (int i = previewFrames.size() - 1; i > 0; i--) {
            previewFrames.get(i).showImage(previewFrames.get(i - 1).getImage(), previewFrames.get(i - 1).getThumbnail());
        }
        // The frame entering on the left. It is below 0 near the start of the movie, and then that
        // slot is cleared; for example, a new selection 2 with side 3 gives -1.
        int idx = selectedFrame - (previewSideSize);
        int framesSize = aviReader.getFrames().size();
        if (idx >= 0 && idx < framesSize) {
            // This one frame is read through the frame's own readImage, not through the shared
            // buffer.
            previewFrames.getFirst().processFrame(loadImage(idx), idx, framesSize);
        } else {
            previewFrames.getFirst().clear();
        }
        notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
    }

    /**
     * Incrementa il numero di frame selezionato e di conseguenza ruota in
     * avanti tutti i frame mostrati di conseguenza tutte le miniature
     */
    private void rotateFramesForward() {
        selectedFrame++;
        // Copies run left to right, so each thumbnail takes its right neighbour's images before
        // that neighbour is overwritten.
        for (int i = 0; i < previewFrames.size() - 1; i++) {
            previewFrames.get(i).showImage(previewFrames.get(i + 1).getImage(), previewFrames.get(i + 1).getThumbnail());
        }
        // The frame entering on the right; past the last frame, that slot is cleared.
        int idx = selectedFrame + (previewSideSize);
        int framesSize = aviReader.getFrames().size();
        if (idx < framesSize) {
            previewFrames.getLast().processFrame(loadImage(idx), idx, framesSize);
        } else {
            previewFrames.getLast().clear();
        }
        notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames().size());
    }

    /**
     * Notifica del cambio di frame
     * 
     * @param image
     * @param frameNum
     * @param totalFrames
     */
    private void notifyFrameChanged(BufferedImage image, int frameNum, int totalFrames) {

        for (ImageListener listener : listeners) {
            listener.processFrame(image, frameNum, totalFrames);
        }
    }

    /**
     * Aggiunge un ImageListenerer
     * 
     * @param imageListener
     *            ImageListener con sovrascritto il metodo processFrame di
     *            ImageListener
     */
    public void addImageListener(ImageListener imageListener) {
        listeners.add(imageListener);
    }

    /**
     * Rimuove un ImageListener
     * 
     * @param imageListener
     *            ImageListener da rimuovere
     */
    public void removeImageListener(ImageListener imageListener) {
        listeners.remove(imageListener);
    }

    /**
     * Richiede all'aviReader di caricare la particolare immagine
     * 
     * @param idx
     *            Numero d'ordine del frame da caricare
     */
    public BufferedImage loadImage(int idx) {
        return aviReader.getFrames().get(idx).readImage();
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
    }

    @Override
    public void imageAdjusted() {
        // With an image processor the whole window is decoded again, once a file is chosen.
        // Without one, listeners only get the centre image again.
        if (imgProcessor != null && aviReader != null) {
            redrawAllFrames();
        }
        // altrimenti si rinotificano solo i listeners del frame centrale
        else if (aviReader != null) {
            notifyFrameChanged(previewFrames.get(previewSideSize).getImage(), selectedFrame, aviReader.getFrames()
                    .size());
        }
    }

    public FrameDisplay getCenterFrame() {
        // Middle slot of the 2 * previewSideSize + 1 thumbnails.
        return previewFrames.get(previewSideSize);
    }
}
