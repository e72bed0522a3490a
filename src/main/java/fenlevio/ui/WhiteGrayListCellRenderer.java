/*
 * Shows each list item as text built by a transformer, with selected rows in theme colors and the
 * other rows striped: even indexes light gray, odd ones white.
 */
package fenlevio.ui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import resources.FenlevioColors;

public class WhiteGrayListCellRenderer extends DefaultListCellRenderer {

	ObjectToTextTransformer transofrmer;

	public WhiteGrayListCellRenderer(ObjectToTextTransformer transofrmer) {
		this.transofrmer = transofrmer;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		String text = transofrmer.transform(value);
		// The default renderer gets the transformed text rather than value and returns itself, so
		// the setBackground call below and c.setBackground act on the same component.
		Component c = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
		
		if (isSelected) {
			setBackground(FenlevioColors.patientListBackgroundSelectedColor);
			setForeground(FenlevioColors.patientListBackgroundSelectedTextColor);
		} else {
			if (index % 2 == 0) {
				c.setBackground(new Color(236,236,236));
		} else {
			c.setBackground(Color.white);
		}
		}

		return c;
	}
	
}
