/*
 * List model whose entries are NamePicIndentItem objects, added either from an array or one at a
 * time through addNameAndPic. addNameAndPic turns an icon name into an Icon and stores it as both
 * the item's icon and its standard icon. The getters cast the passed element to NamePicIndentItem
 * and return one of its fields, so they fail on null or on any other element type.
 */
package beltavik;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public class NameAndPicListModel extends DefaultListModel<Object> {
	private static final long serialVersionUID = -1727188790868918212L;

	public NameAndPicListModel() {
		
	}
	
	public NameAndPicListModel(NamePicIndentItem[] items) {
		int i = 0;
		
		for(i=0;i<items.length;i++) {
			addElement(items[i]);
		}
	}
	
	public void addNameAndPic(String name, String pic, int indent, Object data) {
		Icon oIcon = null;
		
		try {	
			// A lookup that throws is treated like a missing key and leaves the icon null.
			oIcon = UIManager.getIcon(pic);
		} catch (Exception ex) {
		}
		
		// If pic is not a UIManager icon key, fall back to the bundled images
		if (oIcon == null) {
			// Floppy and hard drive share one image, and any other unknown name leaves the item
			// without an icon. The image paths are resolved relative to MainFrame's package.
			if (pic.equals(JDirChooser.ICON_FLOPPYDRIVE)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdDrive.gif"));
			} else if (pic.equals(JDirChooser.ICON_HARDDRIVE)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdDrive.gif"));
			} else if (pic.equals(JDirChooser.ICON_FOLDER)) {
				oIcon = new ImageIcon(MainFrame.class.getResource("etc/iconStdFolder.gif"));
			}
		}
		NamePicIndentItem oItem = new NamePicIndentItem(name, oIcon, oIcon, indent, data);
		addElement(oItem);
	}
	
	public String getName(Object object) {
		String sResult = "";
		NamePicIndentItem oItem = (NamePicIndentItem)object;
		sResult = oItem.getText();
		return sResult;
	}

	public Icon getIcon(Object object) {
		Icon oIcon = null;
		NamePicIndentItem oItem = (NamePicIndentItem)object;
		oIcon = oItem.getIcon();
		return oIcon;
	}

	public Icon getStdIcon(Object object) {
		Icon oIcon = null;
		NamePicIndentItem oItem = (NamePicIndentItem)object;
		oIcon = oItem.getStdIcon();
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
		oData = oItem.getData();
		return oData;
	}
}
