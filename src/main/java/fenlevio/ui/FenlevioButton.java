/*
 * A Swing button with a highlight flag that hands all of its drawing to FenlevioButtonPainter,
 * passing its size, enabled and pressed state, highlight and text.
 */
package fenlevio.ui;

import java.awt.Graphics;

import javax.swing.JButton;

public class FenlevioButton extends JButton implements SinButton{

    private boolean highlighted = false;

    @Override
    public boolean isHighlighted() {
        return highlighted;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
    
    public FenlevioButton(){
        super();
        // Non-opaque, so Swing paints what lies behind the button before the painter draws over
        // it.
        setOpaque(false);
        setFocusable(false);
    }

    @Override
    public void paint(Graphics g) {
        String text = getText();
        FenlevioButtonPainter.paintFenlevioButton(g, getWidth(), getHeight(), isEnabled(), getModel().isPressed(), isHighlighted(), text);
    }
    
}
