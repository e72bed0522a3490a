/*
 * Collects the visible, interactive components of a window in an order where the one treated as
 * focused comes first. getVisibleComponents walks the container tree depth-first and lists
 * children before their container. getVisibleInterestingComponents makes two passes over that
 * list: one for buttons, one for tables, lists, trees, text areas and PreviewDisplay. A
 * highlighted SinButton, a focus-owning button or a view with a focus border is moved to the
 * front.
 */
package fenlevio.tools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTree;

import resources.FenlevioDecorations;

import fenlevio.ui.PreviewDisplay;
import fenlevio.ui.SinButton;

public class UITools
{
	public static List<JComponent> getVisibleInterestingComponents(Window window)
	{
		List<JComponent> visibleComponents = new LinkedList<JComponent>();
		boolean hasFocusOwner = false;

		for (Component component : getVisibleComponents(window))
		{
			if (component instanceof SinButton)
			{
				// Only the first highlighted SinButton takes the front slot; any later ones are
				// appended.
				if (((SinButton)component).isHighlighted() && hasFocusOwner == false)
				{
					hasFocusOwner = true;
					visibleComponents.add(0, (AbstractButton)component);
					continue;
				}
				else
				{
					visibleComponents.add((AbstractButton)component);
					continue;
				}
			}
			else if (component instanceof AbstractButton)
			{
				// Other buttons count only when they have non-empty text.
				if (component != null && ((AbstractButton)component).getText() != null && ((AbstractButton)component).getText().equals("") == false)
				{
					if (((AbstractButton)component).isFocusOwner() && hasFocusOwner == false)
					{
						hasFocusOwner = true;
						visibleComponents.add(0, (AbstractButton)component);
						continue;
					}
					else
					{
						visibleComponents.add((AbstractButton)component);
						continue;
					}
				}
			}
		}

		for (Component c : getVisibleComponents(window))
		{
			if ((c instanceof JTable) || (c instanceof JList) || (c instanceof JTree) || (c instanceof PreviewDisplay) || (c instanceof JTextArea))
			{
				// FOCUS_BORDER goes to the front even after an earlier focus owner, while
				// FOCUS_BORDER_SELECTED goes there only if none was found yet.
				if (((JComponent)c).getBorder() == FenlevioDecorations.FOCUS_BORDER || (((JComponent)c).getBorder() == FenlevioDecorations.FOCUS_BORDER_SELECTED && hasFocusOwner == false))
				{
					hasFocusOwner = true;
					visibleComponents.add(0, (JComponent)c);
					continue;
				}
				else
				{
					visibleComponents.add((JComponent)c);
					continue;
				}
			}
		}
		return visibleComponents;
	}

	public static List<Component> getVisibleComponents(Container container)
	{
		List<Component> visibleComponents = new LinkedList<Component>();

		for (Component component : container.getComponents())
		{
			// An invisible container hides its whole subtree, since recursion stops there.
			if (component.isVisible() == true)
			{
				if (component instanceof Container)
				{
					visibleComponents.addAll(getVisibleComponents((Container)component));
					visibleComponents.add(component);
				}
				else
				{
					visibleComponents.add(component);
				}
			}
		}

		return visibleComponents;
	}
}
