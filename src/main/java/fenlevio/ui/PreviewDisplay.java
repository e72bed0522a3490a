/*
 * Shows the latest frame received as an ImageListener, stretching the top seven elevenths of it
 * over the whole panel and adding a red frame when selected. processFrame only stores the frame
 * and schedules a repaint. paint copies the frame into a reused scratch buffer and, when an
 * ImageEditor is set, draws the editor's result from that copy. A null frame or clear() empties
 * the panel.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.GroupLayout;

import fenlevio.frameio.ImageListener;
import fenlevio.tools.ImageEditor;

/**
 * Display cropped frame scaled to size of the panel
 */
public class PreviewDisplay extends AspectRatioPanel implements  ImageListener{

    public boolean isPlayable() {
        return playable;
    }

    public void setPlayable(boolean playable) {
        this.playable = playable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    private boolean playable = false;
    /**
     * Last frame received; getImage returns it.
     */
    private BufferedImage image;
    private boolean isHighlighted = false;
    private boolean selected;
    private ImageEditor imgProcessor;
        /**
         * Reused RGB copy passed to the editor; it is reallocated only when the thumbnail's width
         * or height changes.
         */
        BufferedImage scratch;
    /**
     * Image that paint draws from; processFrame sets it to the same object as image.
     */
    private BufferedImage thumbnail;
    /**
     * Top row of the source region; paint resets it to 0 on every call.
     */
    private int yOffset;

    public PreviewDisplay(ImageEditor imgProcessor){
        this.imgProcessor=imgProcessor;
        setCursor(new Cursor(Cursor.MOVE_CURSOR));
        initComponents();
        setFocusable(true);

    }

    @Override
    public void paint(Graphics g) {
        // Reads the field once, so the rest of paint works on a single image even if processFrame
        // replaces the field in the meantime.
        BufferedImage img=thumbnail;
        if(img == null){
            g.clearRect(0, 0, getWidth(),getHeight());
        }else{
            
            //copy the frame into a scratch image of the same size
            if(scratch==null || scratch.getWidth()!=img.getWidth() || scratch.getHeight()!=img.getHeight()){
                scratch=new BufferedImage(img.getWidth(),img.getHeight(), BufferedImage.TYPE_INT_RGB);
            }
            Graphics sg = scratch.getGraphics();
            sg.drawImage(img,0,0,null);
            sg.dispose();
            
            // With no editor, img stays the thumbnail itself and the scratch copy is not drawn.
            if (imgProcessor != null) {
                img = imgProcessor.processImage(scratch);
            }

            Graphics2D g2d=(Graphics2D) g;
            int imageHeigth=getWidth()*11/7;
            yOffset=0;
            // The source height is divided before it is multiplied, so a 1080-row image gives
            // 1080/11=98, then 98*7=686 rows scaled to the panel height.
            g2d.drawImage(img, 0,0,getWidth(),getHeight(),0, yOffset,img.getWidth(),img.getHeight()/11*7+yOffset, null);
            if (selected) {
                //draw red border
                int borderSize=3;
                g2d.setColor(Color.RED);
                g2d.fillRect (0, 0, borderSize, getHeight());
                g2d.fillRect (getWidth()-borderSize, 0, borderSize, getHeight());
                g2d.fillRect (borderSize, 0, getWidth()-borderSize*2, borderSize);
                g2d.fillRect (borderSize, getHeight()-borderSize, getWidth()-borderSize*2, borderSize);
                
            }

            
        }
       
        paintBorder(g);
        
        
    }
 
    
    @SuppressWarnings("unchecked")
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // The empty gaps give the panel a preferred size of 400x300 and let it grow without limit.
        GroupLayout jPanel1Layout = new GroupLayout(this);
        this.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        
        );

    }
    private void showImage(BufferedImage image, BufferedImage thumbnail) {
        this.thumbnail=thumbnail;
        this.image=image;
    }
    /**
     * Package-private; it empties both fields and repaints, which clears the panel.
     */
    void clear() {
        image=null;
        thumbnail=null;
        repaint();
    }

    @Override
    public void processFrame(BufferedImage frame, int frameNum, int totalFrames) {
        if (frame == null) {
            showImage(null, null);
        } else {
            image=frame;
            thumbnail=frame;
        }
        repaint(20);
         
    }
    
    public BufferedImage getImage(){
        return image;
    }
    
    public BufferedImage getThumbnail(){
        return thumbnail;
    }

    public void setImageEditor(ImageEditor previewimageEditor) {
        imgProcessor = previewimageEditor;
    }

}
