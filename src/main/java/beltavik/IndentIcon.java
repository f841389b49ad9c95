/*
 * Wraps another icon and shifts it right by INDENT_SIZE pixels per indent level, adding that shift
 * to the reported width so components reserve room for it.
 */
package beltavik;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class IndentIcon implements Icon
{
  static final int INDENT_SIZE = 10;

  private int miIndent;
  private Icon moIcon;

  public IndentIcon(int iIndent, Icon oIcon)
  {
    this.miIndent = iIndent;
    this.moIcon = oIcon;
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if ((c != null) && (g != null) && (this.moIcon != null))
    {
      this.moIcon.paintIcon(c, g, x + INDENT_SIZE * this.miIndent, y);
    }
  }

  public int getIconWidth()
  {
    if (this.moIcon == null)
    {
      // With no wrapped icon only the indent remains, e.g. level 2 gives width 20, and height is
      // 0.
      return INDENT_SIZE * this.miIndent;
    }

    return this.moIcon.getIconWidth() + INDENT_SIZE * this.miIndent;
  }

  public int getIconHeight()
  {
    if (this.moIcon == null)
    {
      return 0;
    }

    return this.moIcon.getIconHeight();
  }
}
