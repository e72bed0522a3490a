package fenlevio.ui.layouts;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out an image card: child 0, the image panel, on the left at the 7:11 width to height ratio
 * of the images, as high as the card allows while the tools panel keeps its preferred width;
 * child 1, the tools panel, takes the rest of the width at full height.
 */
public class FenlevioImageLayout implements LayoutManager {

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Dimension tools = parent.getComponent(1).getPreferredSize();
		Insets insets = parent.getInsets();
		return new Dimension(tools.height * 7 / 11 + tools.width + insets.left + insets.right,
				tools.height + insets.top + insets.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	@Override
	public void layoutContainer(Container parent) {
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		Component tools = parent.getComponent(1);

		// For 1200x880 with tools 340 wide the image gets 560x880, as 860 would be left for it.
		int imageWidth = Math.max(0, Math.min(height * 7 / 11, width - tools.getPreferredSize().width));
		parent.getComponent(0).setBounds(insets.left, insets.top, imageWidth, imageWidth * 11 / 7);
		tools.setBounds(insets.left + imageWidth, insets.top, width - imageWidth, height);
	}
}
