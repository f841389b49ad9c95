/*
 * Renders directory list cells: the superclass call applies the selection colors and focus border,
 * then the text and icon are replaced from the value, which must be a NamePicIndentItem.
 */
package beltavik;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows a NamePicIndentItem of the directory list with its icon and text.
 */
public class NameAndPicCellRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		NamePicIndentItem oItem = (NamePicIndentItem) value;
		setText(oItem.getText());
		setIcon(oItem.getIcon());
		return this;
	}
}
