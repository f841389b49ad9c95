/*
 * Value holder for one list or combo entry: its text, a display icon, a standard icon, an indent
 * level and an arbitrary data object, all set once in the constructor and only read afterwards.
 * toString returns the text, so components that render entries through their string show the name.
 */
package beltavik;

import javax.swing.Icon;

public class NamePicIndentItem {
	private String msText = "";
	private int miIndent = 0;
	private Icon moIcon = null;
	private Object moData = null;
	private Icon moStdIcon = null;
	
	public NamePicIndentItem(String sText, Icon oIcon, Icon oStdIcon, int iIndent, Object oData) {
		msText = sText;
		moIcon = oIcon;
		moData = oData;
		miIndent = iIndent;
		moStdIcon = oStdIcon;
	}
		
  public String getText()
  {
    return msText;
  }

  public int getIndent()
  {
    return miIndent;
  }
  
  public Icon getStdIcon() {
  	return moStdIcon;
  }
  
  public Icon getIcon() {
  	return moIcon;
  }
  
  public Object getData() {
  	return moData;
  }
  
  public String toString()
  {
    return msText;
  }
}
