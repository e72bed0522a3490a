/*
 * Draws HTML text centred both horizontally and vertically inside a width by height area of a
 * Graphics. A JTextPane that is never added to any container is used only as a layout and paint
 * engine.
 */
package fenlevio.tools;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import fenlevio.ui.MyEditorKit;

public class GraphicsTools 
{
    public static void drawWrappedText(Graphics g, int width, int height, String text, Color textColor)
    {
        Graphics2D g2d = (Graphics2D)g.create();
        
        // The pane wraps lines at its width and lays out the HTML; it is painted directly onto the
        // graphics and never shown.
        JTextPane label = new JTextPane();
        label.setAlignmentX(0.5f);
        label.setAlignmentY(0.5f);
                
        HTMLEditorKit kit = new MyEditorKit();

        HTMLDocument hdoc = new HTMLDocument();

        label.setEditorKit(kit);
        label.setDocument(hdoc);

        try {
                // If inserting the HTML fails, the exception is printed and drawing continues with
                // whatever content the document holds.
                kit.insertHTML(hdoc, hdoc.getLength(), text, 0, 0, null);
        } catch (Exception e) {e.printStackTrace();}                
        label.setOpaque(true);
        label.setBackground(new Color(0, 0, 0, 0));
        label.setBorder(null);

        StyledDocument doc = label.getStyledDocument();
        SimpleAttributeSet center = new SimpleAttributeSet();
        StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);		
        // Centre alignment is applied to every paragraph, from offset 0 to the document length.
        doc.setParagraphAttributes(0, doc.getLength(), center, false);

        label.setForeground(textColor);			
        Font font = g.getFont();
        label.setFont(font);
        int hGap = 10;
        // A margin of 10 px on each side plus an effectively unlimited height makes the text wrap
        // by width only. For example, width 200 gives a pane 180 wide.
        label.setSize(width - (hGap * 2),  Short.MAX_VALUE);
        int textHeigth = label.getPreferredSize().height;
        g2d = (Graphics2D)g2d.create();
        // With height 100 and a measured text height of 40 the origin moves to (10, 30). Text
        // taller than the area gets a negative offset and is clipped evenly at top and bottom.
        g2d.translate(hGap, (height -  textHeigth) / 2);
        label.paint(g2d);
    }
    
    
}
