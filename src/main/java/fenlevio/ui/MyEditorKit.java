package fenlevio.ui;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTMLEditorKit that makes its pane draw the HTML text in the pane's own font and foreground.
 */
public class MyEditorKit extends HTMLEditorKit {

	@Override
	public void install(JEditorPane c) {
		super.install(c);
		// The pane still holds its old document here; it needs an HTML one before the property
		// makes it rebuild its views.
		c.setDocument(createDefaultDocument());
		c.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
	}
}
