/*
 * A button contract made of a highlight flag plus size, repaint and doClick, which any JButton
 * subclass already provides by inheritance.
 */
package fenlevio.ui;

public interface SinButton {

    boolean isHighlighted();

    void setHighlighted(boolean highlighted);

    int getWidth();

    int getHeight();

    void repaint();

    void doClick();
    
}
