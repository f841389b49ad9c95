/*
 * Shows a fixed-size dialog with two tabs: an about page with a picture and text labels, and a
 * system page with a look&feel selector, a sorted read-only table of JVM system properties and a
 * live memory readout. The constructor builds the layout in jbInit, starts a MemoryUpdateThread
 * that posts a memory label refresh to the event queue about once a second, then fills the combo
 * box and the table. Picking a combo entry switches the global look&feel and redraws this dialog
 * and its MainFrame parent. The OK button and closing the window both go through cancel, which
 * interrupts the thread and disposes the dialog; only OK sets the flag that getOKPressed returns.
 */
package beltavik;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

///////////////////////////////////////////////////////////////////////////////

/**
 * Class: implements the about box dialog.
 */

public class MainFrame_AboutBox extends JDialog
{
	/** Version ID for serialization. */
   private static final long serialVersionUID = 1L;
	
	/** flag - is ok button pressed (cancel == false). */
	private boolean         mbOKPressed   = false;
	/** flag - is presetting data. Used by activation handlers. */
	private boolean         mbPresetting  = false;
	
   /** Current look&feel class name. */
   private String          msCurrLookAndFeelClass = null;
	
	/** The update thread for displaying the current memory values. */
	private MemoryUpdateThread
	                        moUpdateThread = null;
	
   /**
    * The installed look&feels.
    */
   private UIManager.LookAndFeelInfo[] 
	                        maLookAndFeels;
	
	/**
	 * Panel tree built in jbInit: jpAbout and jpSystemInfo are the two tabs, jpSystemInfo holds
	 * jpLookAndFeel (north), jpSysProperties (center) and jpMemoryUsage (south), and jpButtons
	 * sits below the tabs.
	 */
	JPanel jpAbout =          new JPanel();
	JPanel jpSystemInfo =     new JPanel();
	JPanel jpLookAndFeel =    new JPanel();
	JPanel jpMemoryUsage =    new JPanel();
	JPanel jpSysProperties =  new JPanel();
	JPanel jpButtons =        new JPanel();
	
   BorderLayout bl_jpLookAndFeel = new BorderLayout();
	BorderLayout bl_jpSystemInfo =  new BorderLayout();
	BorderLayout bl_jpMemoryUsage = new BorderLayout();
	BorderLayout bl_jpSysProperties = new BorderLayout();
	
   JLabel lblPicture = new JLabel();
   JLabel lblSlogan = new JLabel();
   JLabel jlblCopyright = new JLabel();
	JLabel jlblVersion =      new JLabel();
	
	JLabel lblMemoryUsage =   new JLabel();
   JLabel lbLookAndFeel =    new JLabel();
   
   /**
    * Filled once by intPresetSysProperties with a two-column, non-editable model.
    */
   JTable jTabSysInfo =      new JTable();
	
   /**
    * Holds look&feel display names in the same order as maLookAndFeels, so a selected index
    * doubles as an index into that array.
    */
   JComboBox<Object> jcmbLookAndFeel =    new JComboBox<Object>();
	
	JTabbedPane jTabbedPane =       new JTabbedPane();
	JScrollPane jScrollSysProps =   new JScrollPane();
	
   JButton btnGC =           new JButton();
	JButton jbtnOK =          new JButton();

/**
 * Gets flag whether user pressed the ok button.
 */
public boolean getOKPressed()
{
   // Stays false unless jbtnOK_actionPerformed ran; closing the window through its frame goes to
   // cancel directly and leaves it false.
   return mbOKPressed;
}

/**
 * Initializes the look&feel box.
 */
private void intPresetLookAndFeelBox()
{
	// Items are added in array order, which jcmbLookAndFeel_actionPerformed depends on when it
	// maps the selected index back to a class name.
	String  sCurrClass = "";
	
	// prevent the activation events for this object from being fired
	// for the time of the construction
   mbPresetting = true;

	// load the current look&feel entries
   maLookAndFeels = UIManager.getInstalledLookAndFeels();
	
	// initialize the drop down field
   msCurrLookAndFeelClass = UIManager.getLookAndFeel().getClass().getName();
	// The active look&feel is matched by class name, but the combo shows display names, so the
	// matching display name is what gets selected.
	for (int i=0; i < maLookAndFeels.length; i++)
	{
		sCurrClass = maLookAndFeels[i].getName();
		
		jcmbLookAndFeel.addItem(sCurrClass);
		if (maLookAndFeels[i].getClassName().equals(msCurrLookAndFeelClass))
			jcmbLookAndFeel.setSelectedItem(sCurrClass);		
	}

	// From here on, combo action events are treated as user choices.
	mbPresetting = false;
}

/////////////////////////////////////////////////////////////////////////////

/**
 * Constructor.
 */
public MainFrame_AboutBox(Frame parent, MainFrame oParent)
{
	// The second parameter is not read here; the handler later reaches the MainFrame through
	// getParent().
	super(parent);
	// Window events must be enabled so processWindowEvent sees WINDOW_CLOSING and can stop the
	// memory thread.
	enableEvents(AWTEvent.WINDOW_EVENT_MASK);
	
	try
	{
		// setup the dialog box
		jbInit();
		// start the memory update thread
		moUpdateThread = new MemoryUpdateThread();
		// The thread is started before the combo and table are filled, so if either step throws,
		// the catch below must interrupt it or it would keep posting updates for a dialog that
		// never shows.
		moUpdateThread.start();

		// initialize all fields
		intPresetLookAndFeelBox();
		intPresetSysProperties();
	} 
	catch (Exception e)
	{
		e.printStackTrace();
		if (moUpdateThread != null && moUpdateThread.isAlive())
			moUpdateThread.interrupt();
	}

	// Runs even after a failed setup, sizing the dialog to whatever components were built.
	pack();
}

/////////////////////////////////////////////////////////////////////////////

/**
 * Initialize the dialog box content.
 * 
 * @throws Exception
 */
private void jbInit() throws Exception
{
	Border    oNoBorder      = BorderFactory.createEmptyBorder();
	Border    oLabelBorder   = BorderFactory.createEmptyBorder(0, 10, 0, 10);
	Border    oSysPropsBorder = BorderFactory.createEmptyBorder(5, 5, 0, 5);
	Border    oPanelBorder   = BorderFactory.createEmptyBorder(10, 5, 5, 5);

	// setup dialog box 
	setResizable(false);
   
	// intialize tabbed view
	jTabbedPane.setBorder(oNoBorder);
	// Uses the current look&feel's "control" color so the tab area matches standard panel
	// backgrounds.
	jTabbedPane.setBackground(UIManager.getColor("control"));
	
	jpAbout.setBackground(Color.white);
	
	// SystemInfos...
	jpSystemInfo.setBorder(oNoBorder);
	jpSystemInfo.setLayout(bl_jpSystemInfo);
	jpMemoryUsage.setBorder(oPanelBorder);
	// Height fixed at 45 pixels; the width of 10 is only a floor, since BorderLayout.SOUTH
	// stretches the panel across the dialog.
	jpMemoryUsage.setMinimumSize(new Dimension(10, 45));
	jpMemoryUsage.setPreferredSize(new Dimension(10, 45));
	jpMemoryUsage.setLayout(bl_jpMemoryUsage);
	// Min, max and preferred sizes are all 100x30 so the button keeps its size in the EAST slot.
	btnGC.setMaximumSize(new Dimension(100, 30));
	btnGC.setMinimumSize(new Dimension(100, 30));
	btnGC.setPreferredSize(new Dimension(100, 30));
	btnGC.setMnemonic('G');
	btnGC.setText("Force GC");
	// The anonymous listeners here only forward to the named handler methods further down.
	btnGC.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnGC_actionPerformed(e);
			}
		});
	jpSysProperties.setLayout(bl_jpSysProperties);
	jpSysProperties.setBorder(oSysPropsBorder);
	jScrollSysProps.setPreferredSize(new Dimension(-1, -1));
	lblMemoryUsage.setBorder(oLabelBorder);
	lblMemoryUsage.setText("Memory usage:");
	
	// look&feel
	jpLookAndFeel.setLayout(bl_jpLookAndFeel);
	// Same idea as the memory panel: a fixed 40-pixel strip whose width comes from
	// BorderLayout.NORTH.
	jpLookAndFeel.setPreferredSize(new Dimension(10, 40));
	jpLookAndFeel.setMinimumSize(new Dimension(10, 40));
	jpLookAndFeel.setBorder(oPanelBorder);
	lbLookAndFeel.setBorder(oLabelBorder);
	lbLookAndFeel.setDisplayedMnemonic('L');
	lbLookAndFeel.setText("Look & Feel:");
	jcmbLookAndFeel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jcmbLookAndFeel_actionPerformed(e);
			}
		});
	
	// buttons
	jbtnOK.setActionCommand("cmdOK");
	jbtnOK.setText("OK");
	jbtnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbtnOK_actionPerformed(e);
			}
		});

	jTabbedPane.add(jpAbout, "About");	
	GridBagLayout gbl_jpAbout = new GridBagLayout();
	gbl_jpAbout.columnWidths = new int[] {400, 0};
	gbl_jpAbout.rowHeights = new int[] {220, 14, 14, 1, 0};
	gbl_jpAbout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
	gbl_jpAbout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
	jpAbout.setLayout(gbl_jpAbout);
	
	// The image path is resolved relative to MainFrame's package, so the file must exist at
	// beltavik/etc/imageAboutBox.gif.
	lblPicture.setIcon(new ImageIcon(MainFrame.class.getResource("etc/imageAboutBox.gif")));
	GridBagConstraints gbc_lblPicture = new GridBagConstraints();
	gbc_lblPicture.anchor = GridBagConstraints.NORTHWEST;
	gbc_lblPicture.insets = new Insets(0, 0, 5, 0);
	gbc_lblPicture.gridx = 0;
	gbc_lblPicture.gridy = 0;
	jpAbout.add(lblPicture, gbc_lblPicture);

	// Rows 1 to 3 fill horizontally and center their text, so each label spans the 400-pixel
	// column.
	jlblVersion.setHorizontalAlignment(SwingConstants.CENTER);
	jlblVersion.setHorizontalTextPosition(SwingConstants.CENTER);
	jlblVersion.setText("Version 3.1.1.patch1");
	GridBagConstraints gbc_jlblVersion = new GridBagConstraints();
	gbc_jlblVersion.anchor = GridBagConstraints.NORTH;
	gbc_jlblVersion.fill = GridBagConstraints.HORIZONTAL;
	gbc_jlblVersion.insets = new Insets(0, 0, 5, 0);
	gbc_jlblVersion.gridx = 0;
	gbc_jlblVersion.gridy = 1;
	jpAbout.add(jlblVersion, gbc_jlblVersion);

	jlblCopyright.setText("Copyright \u00A9 2001-2018 Example Software Ltd. All rights reserved.");
	jlblCopyright.setHorizontalTextPosition(SwingConstants.CENTER);
	jlblCopyright.setHorizontalAlignment(SwingConstants.CENTER);
	GridBagConstraints gbc_jlblCopyright = new GridBagConstraints();
	gbc_jlblCopyright.anchor = GridBagConstraints.NORTH;
	gbc_jlblCopyright.fill = GridBagConstraints.HORIZONTAL;
	gbc_jlblCopyright.insets = new Insets(0, 0, 5, 0);
	gbc_jlblCopyright.gridx = 0;
	gbc_jlblCopyright.gridy = 2;
	jpAbout.add(jlblCopyright, gbc_jlblCopyright);

	GridBagConstraints gbc_lblSlogan = new GridBagConstraints();
	gbc_lblSlogan.anchor = GridBagConstraints.NORTH;
	gbc_lblSlogan.fill = GridBagConstraints.HORIZONTAL;
	gbc_lblSlogan.gridx = 0;
	gbc_lblSlogan.gridy = 3;
	jpAbout.add(lblSlogan, gbc_lblSlogan);
	
	// The system tab stacks the look&feel strip on top, the property table in the middle and the
	// memory strip at the bottom.
	jTabbedPane.add(jpSystemInfo, "System information");

	jpSystemInfo.add(jpMemoryUsage, BorderLayout.SOUTH);
	jpMemoryUsage.add(lblMemoryUsage, BorderLayout.CENTER);
	jpMemoryUsage.add(btnGC, BorderLayout.EAST);
	jpSystemInfo.add(jpSysProperties, BorderLayout.CENTER);
	jpSysProperties.add(jScrollSysProps, BorderLayout.CENTER);
	jpSystemInfo.add(jpLookAndFeel, BorderLayout.NORTH);	
	jpLookAndFeel.add(lbLookAndFeel, BorderLayout.WEST);
	jpLookAndFeel.add(jcmbLookAndFeel, BorderLayout.CENTER);
	
	jpButtons.add(jbtnOK, null);
	
	// Wraps the table in the scroll pane so a long property list scrolls instead of stretching the
	// dialog.
	jScrollSysProps.setViewportView(jTabSysInfo);
	
	setTitle("About");
	// With the tabs in NORTH and the buttons in SOUTH, pack() gives the dialog the tabs' preferred
	// height plus the button row.
	getContentPane().add(jTabbedPane, BorderLayout.NORTH);
	getContentPane().add(jpButtons, BorderLayout.SOUTH);
}

/////////////////////////////////////////////////////////////////////////////

/**
 * Simple Table Model that does not allow for editing.
 */
private class PropsTableModel
extends DefaultTableModel
{
	/** Version ID for serialization. */
   private static final long serialVersionUID = 1L;

	/** Overwrited in order to prevent editing. */
	public boolean isCellEditable(int row, int col)
	{
		// Returning false for every cell makes the property table read-only.
		return false;
	}
}

/////////////////////////////////////////////////////////////////////////////

/**
 * Simple key-value pair class used to sort the system properties.
 */
private class NameValuePair
implements Comparable<Object>
{
	/**
	 * The two items.
	 */
	String     m_theKey, m_theValue;
	
	/**
	 * Constructor.
	 * 
	 * @param key Name for the item.
	 * @param value Value associated with the name.
	 */
	public NameValuePair(String key, String value)
	{
		m_theKey = key;
		m_theValue = value;
	}
	
	/**
	 * Gets the first item of this object (the name, or key).
	 * 
	 * @return Name.
	 */
	public String getKey()
	{
		return m_theKey;
	}
	
	/**
	 * Gets the second item of this object (the value).
	 * 
	 * @return Value associated with the name of this object.
	 */
	public String getValue()
	{
		return m_theValue;
	}

	/**
	 * Overwritten - compares the two string values between two instances.
	 * 
	 * @param obj Object to compare to this object.
	 */
	public int compareTo(Object obj)
	{
		NameValuePair 
			           oPair = (NameValuePair)obj;
		
		// Orders by key only, using String.compareTo, so sorting is case-sensitive by character
		// code: "Z" sorts before "a", and "java.version" before "os.name". Comparing with anything
		// that is not a NameValuePair throws ClassCastException.
		return m_theKey.compareTo(oPair.getKey());
	}
}

/////////////////////////////////////////////////////////////////////////////

/**
 * Gathers all system properties and presets them to the table.
 */
private void intPresetSysProperties()
{
	// setup the table
	PropsTableModel
					  oTableModel = new PropsTableModel();
	
	// The model is set before the columns are added, so the table picks up the "Name" and "Value"
	// headers from it.
	jTabSysInfo.setModel(oTableModel);
	oTableModel.addColumn("Name");
	oTableModel.addColumn("Value");

	// prepare for output
	String         sKey        = null, 
		             sProp       = null;
	// Keys and values come from two separate enumerations; the loop pairs the nth key with the nth
	// value, so both must walk the properties in the same order.
	Enumeration<Object> 
					  oEnum       = System.getProperties().elements(),
		             oKeys       = System.getProperties().keys();
	
	// retrieve all system properties
	Vector<Object>  oData       = new Vector<Object>();
	
	while (oEnum.hasMoreElements())
	{
		// The casts throw ClassCastException for any non-String key or value; the constructor
		// catches it and prints the stack trace, leaving the table partly filled.
		sKey = (String)oKeys.nextElement();
		sProp = (String)oEnum.nextElement();
		
		oData.add(new NameValuePair(sKey, sProp));
	}
	
	// sort the list of system properties
	Collections.sort((Vector) oData);
	oEnum = oData.elements();

	// output to table
	while (oEnum.hasMoreElements())
	{
		NameValuePair 
			        oValue = (NameValuePair)oEnum.nextElement();

		oTableModel.addRow(new Object[]{oValue.getKey(), oValue.getValue()});
	}
}

//////////////////////////////////////////////////////////////////////////////

/**
 * Handles the <code>WindowEvent</code>: closing the window cancels
 * the dialog box. 
 */
protected void processWindowEvent(WindowEvent e)
{
	// Stops the thread and disposes on closing, then still lets JDialog handle the event as usual.
	if (e.getID() == WindowEvent.WINDOW_CLOSING)
	   cancel(); 
	super.processWindowEvent(e);
}

/**
 * Cancels the dialog box.
 */
void cancel()
{
   // Interrupting ends MemoryUpdateThread's loop, whether it is sleeping (InterruptedException) or
   // about to test the interrupt flag.
   if (moUpdateThread != null && moUpdateThread.isAlive())
	   moUpdateThread.interrupt();
	dispose();
}

//////////////////////////////////////////////////////////////////////////////

/** 
 * Retrieves the current memory settings and updates this display. 
 */
private void intUpdateMemoryInfo()
{
	// Called from MemoryUpdateThread, so the label update is posted to the event dispatch thread
	// instead of touching Swing directly.
	EventQueue.invokeLater(new Runnable() 
		{
			public void run()
			{
				long        lFreeMem = Runtime.getRuntime().freeMemory(),
					           lTotalMem = Runtime.getRuntime().totalMemory();

				// Integer division truncates to whole kilobytes: 268435456 bytes gives 262144 KB,
				// and 1500 bytes gives 1 KB.
				lFreeMem /= 1024;
				lTotalMem /= 1024;
						
				lblMemoryUsage.setText(new StringBuilder("Memory usage: ").append(lFreeMem)
											     .append("KB free, ")
											     .append(lTotalMem)
											     .append("KB total.").toString());
			}
		});
}

//////////////////////////////////////////////////////////////////////////////

/**
 * Thread Class: updates the memory usage display once per second.
 */
class MemoryUpdateThread extends Thread
{
	/** Handler. */
	public void run()
	{
		try
		{
			// Thread.interrupted() tests and clears the running thread's flag; since run executes
			// on this thread, an interrupt from cancel or the constructor ends the loop.
			while (!this.interrupted())
			{
				intUpdateMemoryInfo();
				// The one-second sleep sets the refresh rate; an interrupt during the sleep throws
				// and leaves the loop through the catch below.
				this.sleep(1000);
			}
		}
		catch (InterruptedException e)
		{
			// do nothing
		}
	}
}

///////////////////////////////////////////////////////////////////////////////

/** 
 * Action handler: invokes the jvm garbage collector. 
 */
void btnGC_actionPerformed(ActionEvent e)
{
	// The button is disabled and the wait cursor shown only for the length of the gc() call, then
	// both are restored.
	JRootPane       oRootPane = getRootPane();
	
	btnGC.setEnabled(false);
	oRootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	Runtime.getRuntime().gc();
	oRootPane.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	btnGC.setEnabled(true);
}

//////////////////////////////////////////////////////////////////////////////

/** 
 * Action handler: resets the look&feel. 
 */
void jcmbLookAndFeel_actionPerformed(ActionEvent e)
{
	// only react if this is a true user action
	if (!mbPresetting)
	{
		// The whole branch is skipped while mbPresetting is true, but the resync loop at the end
		// still runs.
		String        sNewLookAndFeel = null;
		int           iIndex = jcmbLookAndFeel.getSelectedIndex();
	
   	if (iIndex != -1)
		{
			// Relies on the combo items being in maLookAndFeels order, as added in
			// intPresetLookAndFeelBox.
			sNewLookAndFeel = maLookAndFeels[jcmbLookAndFeel.getSelectedIndex()].getClassName();
		
	      // if a new look&feel was selected, change the gui
			if (!sNewLookAndFeel.equals(UIManager.getLookAndFeel().getClass().getName()))
		   {
		      	// set the new look&feel and update this box
			   try
				{
					UIManager.setLookAndFeel(sNewLookAndFeel);
					SwingUtilities.updateComponentTreeUI(getRootPane().getContentPane());
					// The parent must be a MainFrame, since it is cast here to redraw its
					// component tree and call its updateUI.
					SwingUtilities.updateComponentTreeUI(((MainFrame)getParent()).getRootPane());
					((MainFrame)getParent()).updateUI();
				}
		      catch (UnsupportedLookAndFeelException ex)
				{
					// On each failure the look&feel stays as it was and an ExceptionMessageBox
					// shows the chosen display name; only the IllegalAccessException case uses an
					// authorisation message, the other three share the same text.
					ExceptionMessageBox
						           oBox = new ExceptionMessageBox(null,
						                                          true, ex, 
							                                       new StringBuilder("Unable to set the ").append(maLookAndFeels[iIndex].getName()).append(" look&feel. An internal error occured.").toString(),
							                                       "This problem is likely due to a configuration or installation problem in your Java run time environment. " +
						                                          "Check the Java run time environment or contact your system administrator.",
						                                          "Unable to set look&feel");
					
					oBox.setVisible(true);
				}
				catch (IllegalAccessException ex)
				{
					ExceptionMessageBox
						           oBox = new ExceptionMessageBox(null,
						                                          true, ex, 
							                                       new StringBuilder("Unable to set the ").append(maLookAndFeels[iIndex].getName()).append(" look&feel. You are not authorised to change the look&feel.").toString(),
							                                       "This problem is due to the authorisation configuration of your Java run time environment. " +
						                                          "Contact your system administrator for more information about your company's security policy.",
						                                          "Unable to set look&feel");
					
					oBox.setVisible(true);
				}
				catch (InstantiationException ex)
				{
					ExceptionMessageBox
						           oBox = new ExceptionMessageBox(null,
						                                          true, ex, 
							                                       new StringBuilder("Unable to set the ").append(maLookAndFeels[iIndex].getName()).append(" look&feel. An internal error occured.").toString(),
							                                       "This problem is likely due to a configuration or installation problem in your Java run time environment. " +
						                                          "Check the Java run time environment or contact your system administrator.",
						                                          "Unable to set look&feel");
					
					oBox.setVisible(true);
				}
				catch (ClassNotFoundException ex)
				{
					ExceptionMessageBox
						           oBox = new ExceptionMessageBox(null,
						                                          true, ex, 
							                                       new StringBuilder("Unable to set the ").append(maLookAndFeels[iIndex].getName()).append(" look&feel. An internal error occured.").toString(),
							                                       "This problem is likely due to a configuration or installation problem in your Java run time environment. " +
						                                          "Check the Java run time environment or contact your system administrator.",
						                                          "Unable to set look&feel");
					
					oBox.setVisible(true);
				}
			}
		}
	}

	// After a change, a failed change or a presetting event, the combo is reset to the entry whose
	// display name matches the active look&feel. If this fires the listener again, the class name
	// already matches, so nothing is switched.
	String      sNewName = UIManager.getLookAndFeel().getName();
	
	// ensure the correct look&feel is set in the combo box
   for (int i=0; i < jcmbLookAndFeel.getModel().getSize(); i++)
		if (sNewName.equals(jcmbLookAndFeel.getItemAt(i)))
		   jcmbLookAndFeel.setSelectedIndex(i);
}

//////////////////////////////////////////////////////////////////////////////

/**
 * Action handler: closes the dialog box. 
 */
void jbtnOK_actionPerformed(ActionEvent e)
{
	// Set before cancel so getOKPressed returns true after the dialog closes.
	mbOKPressed = true;
	cancel();
}

}
//////////////////////////////////////////////////////////////////////////////
