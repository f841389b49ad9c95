package beltavik;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The main window's status bar: the status text goes in at WEST, the connection fields at EAST.
 */
public class JStatusbarPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	public JStatusbarPanel()
	{
		super(new BorderLayout());
		// A two pixel margin on every side keeps the text off the window's edge.
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
	}
}
