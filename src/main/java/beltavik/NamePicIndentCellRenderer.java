package beltavik;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a NamePicIndentItem of the "look in" combo: indented in the open list, with its plain
 * icon in the closed box (index -1).
 */
public class NamePicIndentCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// This sets the selection colours and the font. With a null value the closed box keeps
		// what the call leaves: text and icon are only set for an item.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		// The combo asks for its closed box with no selection too.
		if (value != null)
		{
			NamePicIndentItem oItem = (NamePicIndentItem) value;
			setText(oItem.getText());
			setIcon(index == -1 ? oItem.getStdIcon() : oItem.getIcon());
		}
		return this;
	}
}
