package beltavik;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * One pixel wide border: raised draws the light edge top and left, otherwise it is drawn bottom
 * and right, so the area looks sunken.
 */
public class JSimpleBorder extends AbstractBorder
{
	private static final long serialVersionUID = 1L;

	private boolean mbRaised = false;

	public JSimpleBorder(boolean bRaised)
	{
		mbRaised = bRaised;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		// The colours are looked up on every paint, so a changed look and feel shows at once.
		Color oLight = UIManager.getColor("controlLtHighlight");
		Color oDark = UIManager.getColor("controlShadow");
		g.setColor(mbRaised ? oLight : oDark);
		// Line ends are inclusive, hence the -1: a width of 10 draws from x to x + 9.
		g.drawLine(x, y, x + width - 1, y);
		g.drawLine(x, y, x, y + height - 1);
		g.setColor(mbRaised ? oDark : oLight);
		g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
	}
}
