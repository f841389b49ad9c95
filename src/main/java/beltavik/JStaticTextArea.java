/*
 * Text area in plain 12-point Dialog that ignores all AWT events, so it never reacts to input.
 */
package beltavik;

import java.awt.AWTEvent;
import java.awt.Font;

import javax.swing.JTextArea;

public class JStaticTextArea  extends JTextArea
{
	private static final long serialVersionUID = 6559196695396452272L;

	public JStaticTextArea()
	{
		setFont(new Font("Dialog", Font.PLAIN,12));
	}
	
	protected void processEvent( AWTEvent e )
	{
		// Do nothing.
	}
}
