/*
 * Shows a window reporting that secure HTTP support is unavailable, followed by the running
 * virtual machine's name, vendor, version and home path read from system properties. The
 * constructor first calls jbInit to build the component tree with fixed message texts and
 * placeholder label texts, then places each info component by explicit bounds and fills the four
 * labels from the properties before packing. Both the OK button and the window's close box go
 * through cancel, which disposes the dialog and ends the whole process.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class HttpsErrorDialog extends JDialog 
{
	private static final long serialVersionUID = 1L;
	JPanel jdlgPanel = new JPanel();
  BorderLayout bl_jdlgPanel = new BorderLayout();
  JPanel jplRoot = new JPanel();
  BorderLayout bl_jplRoot = new BorderLayout();
  JPanel jplLeftIcon = new JPanel();
  JLabel jlIcon = new JLabel();
  JPanel jplInfo = new JPanel();
  JPanel jpl_jplInfo = new JPanel();
  BorderLayout bl_jplInfo = new BorderLayout();
  JStaticTextArea jtaStaticTitle = new JStaticTextArea();
  JStaticTextArea jtaStaticSubtitle = new JStaticTextArea();
  JStaticTextArea jtaStaticBody = new JStaticTextArea();
  JLabel jlblSeparator = new JLabel();
  JStaticTextArea jtxtRuntime = new JStaticTextArea();
  JLabel jlblVMName = new JLabel();
  JLabel jlblVMVendor = new JLabel();
  JLabel jlblVmVersion = new JLabel();
  JLabel jlblVMPath = new JLabel();
  JPanel jplStatus = new JPanel();
  JButton jbtnOK = new JButton();

	//Constructor
	public HttpsErrorDialog(Frame frame, String title, boolean modal) 
	{
		super(frame, title, modal);
		try 
		{
      // jbInit must run first because it sets placeholder texts; the property values below
      // overwrite them, so reversing the order would leave "jLabel2" and the like on screen.
      jbInit();
      
      // The info panel has no layout manager, so these bounds alone decide placement: a 350-pixel
      // column at x 5, stacked downward, e.g. title 5 to 37, subtitle 42 to 78, body 83 to 167,
      // then 14-pixel labels every 19 pixels from 202.
      this.jtaStaticTitle.setBounds(5, 5, 350, 32);
      // Each text area takes the panel's background so it shows no background of its own against
      // the panel.
      this.jtaStaticTitle.setBackground(this.jpl_jplInfo.getBackground());
      this.jtaStaticBody.setBounds(5, 83, 350, 84);
      this.jtaStaticBody.setBackground(this.jpl_jplInfo.getBackground());
			this.jtaStaticSubtitle.setBounds(5, 42, 350, 36);
			this.jtaStaticSubtitle.setBackground(this.jpl_jplInfo.getBackground());
			this.jtxtRuntime.setBounds(5, 177, 350, 20);
			this.jtxtRuntime.setBackground(this.jpl_jplInfo.getBackground());
      String sVmPath = System.getProperty("java.home");
			this.jlblVMPath.setBounds(5, 259, 350, 14);
			this.jlblVMPath.setText(sVmPath);
      String sVmName = System.getProperty("java.vm.name");
			this.jlblVMName.setBounds(5, 202, 350, 14);
			this.jlblVMName.setText(sVmName);
      String sVendor = System.getProperty("java.vm.vendor");
			this.jlblVMVendor.setBounds(5, 221, 350, 14);
			this.jlblVMVendor.setText(sVendor);
      String sVmVersion = System.getProperty("java.vm.version");
			this.jlblVmVersion.setBounds(5, 240, 350, 14);
			this.jlblVmVersion.setText(sVmVersion);

			// pack sizes the dialog from preferred sizes, mainly the fixed 400 by 300 of jdlgPanel
			// plus the button row below it.
			pack();
		}
		catch(Exception ex) 
		{
			// A failure while building is only printed; the constructor still returns, possibly
			// with a partly built dialog.
			ex.printStackTrace();
		}
	}

	//Constructor
	public HttpsErrorDialog() 
	{
		this(null, "", false);
	}

	//Overridden so we can exit when window is closed
	protected void processWindowEvent(WindowEvent e) 
	{
		// Closing the window ends the program through cancel instead of merely hiding the dialog.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) 
		{
			cancel();
		}
		super.processWindowEvent(e);
	}

	//Closes the dialog and exits the application
	void cancel() 
	{
		dispose();
		System.exit(0);
	}

  void jbInit() throws Exception
  {
    // This replaces whatever title the constructor was given, because jbInit runs after
    // super(frame, title, modal).
    this.setTitle("Northwind Download Manager: Initialization Error");
    this.jdlgPanel.setLayout(this.bl_jdlgPanel);
    this.jdlgPanel.setMinimumSize(new Dimension(400, 300));
    this.jdlgPanel.setPreferredSize(new Dimension(400, 300));
    this.jdlgPanel.add(this.jplRoot, BorderLayout.CENTER);
    // The icon is looked up relative to the MainFrame class on the class path, under its etc
    // folder.
    this.jlIcon.setIcon(new ImageIcon(new ImageIcon(MainFrame.class.getResource("etc/iconExclamation.gif")).getImage()));
    // Fixes the icon column at 40 pixels wide while its height follows the dialog.
    this.jplLeftIcon.setMinimumSize(new Dimension(40, 10));
    this.jplLeftIcon.setMaximumSize(new Dimension(40, 32767));
    this.jplLeftIcon.setPreferredSize(new Dimension(40, 10));
    this.jplLeftIcon.add(this.jlIcon, null);
    this.jplRoot.setLayout(this.bl_jplRoot);
    this.jplRoot.add(this.jplLeftIcon, BorderLayout.WEST);
    this.jplInfo.setLayout(this.bl_jplInfo);

    //Set defaults
    this.jtaStaticTitle.setBorder(null);
    this.jtaStaticTitle.setLineWrap(true);
    this.jtaStaticTitle.setWrapStyleWord(true);
    this.jtaStaticTitle.setText("The Northwind Download Manager failed to initialize because the required HTTPs support libraries could not be found.");
    this.jtaStaticSubtitle.setText("More specifically, the Java Secure Sockets Extension (JSSE) that is required for HTTPs support was not found.");
    this.jtaStaticSubtitle.setLineWrap(true);
    this.jtaStaticSubtitle.setWrapStyleWord(true);
    this.jtaStaticBody.setLineWrap(true);
    this.jtaStaticBody.setWrapStyleWord(true);
    this.jtaStaticBody.setText("The Download Manager may have been started within a Java runtime environment that does not provide JSSE support. For a list of supported Java runtime environments, please refer to the installation instructions available form the Northwind at https://support.northwind.example.");
    this.jtxtRuntime.setLineWrap(true);
    this.jtxtRuntime.setWrapStyleWord(true);
    this.jtxtRuntime.setText("Runtime environment information:");
    // Placeholders; the constructor overwrites all four with system property values after jbInit
    // returns.
    this.jlblVMName.setText("jLabel2");
    this.jlblVMVendor.setText("jLabel3");
    this.jlblVmVersion.setText("jLabel4");
    this.jlblVMPath.setText("jLabel5");
    

    this.jbtnOK.setSelected(true);
    this.jbtnOK.setText("OK");
    // OK has the same effect as closing the window: it ends the process.
    this.jbtnOK.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbtnOK_actionPerformed(e);
      }
    });
    // With no layout manager, every child needs the explicit bounds set in the constructor or, for
    // the separator, just below.
    this.jpl_jplInfo.setLayout(null);
    this.jpl_jplInfo.setMinimumSize(new Dimension(360, 400));
    this.jpl_jplInfo.setPreferredSize(new Dimension(360, 400));
    this.jpl_jplInfo.add(this.jtaStaticTitle);
    this.jpl_jplInfo.add(this.jtaStaticSubtitle);
    this.jpl_jplInfo.add(this.jtaStaticBody);

    this.jlblSeparator.setBounds(5, 172, 350, 0);
    this.jpl_jplInfo.add(this.jlblSeparator);

    this.jpl_jplInfo.add(this.jtxtRuntime);
    this.jpl_jplInfo.add(this.jlblVMName);
    this.jpl_jplInfo.add(this.jlblVMVendor);
    this.jpl_jplInfo.add(this.jlblVmVersion);
    this.jpl_jplInfo.add(this.jlblVMPath);
    this.jplInfo.add(this.jpl_jplInfo, BorderLayout.CENTER);
    this.jplRoot.add(this.jplInfo, BorderLayout.CENTER);
    // The content pane's BorderLayout puts the OK row at the bottom; jdlgPanel, added next without
    // a constraint, takes the center.
    this.getContentPane().add(this.jplStatus, BorderLayout.SOUTH);
    this.jplStatus.add(this.jbtnOK, null);
    this.getContentPane().add(jdlgPanel);
  }

  void jbtnOK_actionPerformed(ActionEvent e)
  {
    cancel();
  }

}
