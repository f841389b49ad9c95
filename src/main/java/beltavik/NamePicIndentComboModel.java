/*
 * Combo box model with the same item type and icon lookup as NameAndPicListModel. An item added
 * through addNameAndPic gets an IndentIcon built from its indent level as its display icon, while
 * the bare icon is kept as its standard icon. getName, getIcon and getData return "", null and
 * null for a null element; getIndent still casts and dereferences it.
 */
package beltavik;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class NamePicIndentComboModel extends DefaultComboBoxModel<Object> {	
  private static final long serialVersionUID = -3104560145263074874L;

  public NamePicIndentComboModel() {
		
	}
	
	public NamePicIndentComboModel(NamePicIndentItem[] items) {
		int i = 0;
		
		for(i=0;i<items.length;i++) {
			addElement(items[i]);
		}
	}
	
	public void addNameAndPic(String name, String pic, int indent, Object data) {
		Icon oIcon = null;
		
		try {	
			// Exceptions from the lookup are ignored and treated as no icon.
			oIcon = UIManager.getIcon(pic);
		} catch (Exception ex) {
		}
		
		// If pic is not a UIManager icon key, fall back to the bundled images
		if (oIcon == null) {
			if (pic.equals(JDirChooser.ICON_FLOPPYDRIVE)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdDrive.gif"));
			} else if (pic.equals(JDirChooser.ICON_HARDDRIVE)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdDrive.gif"));
			} else if (pic.equals(JDirChooser.ICON_FOLDER)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdFolder.gif"));
			}
		}
		// getIcon returns this IndentIcon wrapper; the bare icon sits only in the standard-icon
		// field, which this model has no getter for.
		NamePicIndentItem oItem = new NamePicIndentItem(name, new IndentIcon(indent, oIcon), oIcon, indent, data);
		addElement(oItem);
	}
	
	public String getName(Object object) {
		String sResult = "";
				
		if (object != null) {
			NamePicIndentItem oItem = (NamePicIndentItem)object;
			sResult = oItem.getText();
		}
		return sResult;
	}

	public Icon getIcon(Object object) {
		Icon oIcon = null;
		if (object != null) {
			NamePicIndentItem oItem = (NamePicIndentItem)object;
			oIcon = oItem.getIcon();
		}
		return oIcon;
	}
	
	public int getIndent(Object object) {
		int iResult = 0;
		NamePicIndentItem oItem = (NamePicIndentItem)object;
		iResult = oItem.getIndent();
		return iResult;
	}
	
	public Object getData(Object object) {
		Object oData = null;
		NamePicIndentItem oItem = (NamePicIndentItem)object;
		if (oItem != null) {
			oData = oItem.getData();
		}
		return oData;
	}
}
