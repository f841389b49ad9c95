package beltavik;

import belberen.DownloadClient;
import belberen.Tracer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Calendar;

import javax.swing.UIManager;

public class Application
{
	public static final String APP_VERSION = "3.1.1.patch1";
	public static final String APP_COPYRIGHT = "Copyright © 2001-2018 Acme Corp. All rights reserved.";
	public static final int year = Calendar.getInstance().get(Calendar.YEAR);
	final String mcsCONFIGURATION_FILE = new String(".belberen");

	/**
	 * The Application constructor parses the command line parameters and
	 * then creates a CAppSettings object. Passwords given on the command line
	 * override the values from the settings.
	 */
	public Application(String[] args)
	{
		String sPassword = "";
		String sProxyPassword = "";
		boolean bPassword = false;
		boolean bProxyPassword = false;
		boolean bStartOnline = false;
		boolean bStartAutomatic = false;
		boolean bShowConfigScreen = false;

		for (int i = 0; i < args.length; i++)
			{
				if (args[i].startsWith("/r"))
				{
					// The argument is split only at the first dash, so "/r-ab-cd" yields the proxy
					// password "ab-cd"; with no dash the password is empty.
					String[] aProxy = args[i].split("-", 2);
					// Only an exact "/r" before the dash counts, so "/rx-abc" still sets the
					// password text but not the flag.
					bProxyPassword |= aProxy[0].equalsIgnoreCase("/r");
					sProxyPassword = aProxy.length > 1 ? aProxy[1] : "";
				}

				if (args[i].startsWith("/p"))
				{
					// Same rule as for "/r": the first dash ends the switch and the remainder,
					// dashes included, is the password.
					String[] aPassword = args[i].split("-", 2);
					bPassword |= aPassword[0].equalsIgnoreCase("/p");
					sPassword = aPassword.length > 1 ? aPassword[1] : "";
				}
				bStartOnline |= args[i].equalsIgnoreCase("/x");
				bStartAutomatic |= args[i].equalsIgnoreCase("/a");
				bShowConfigScreen |= args[i].equalsIgnoreCase("/c");
			}

		// Every other switch takes effect only when "/p" is also given; without it the other flags
		// are reset here.
		if (!bPassword)
		{
			// do as if there is no command line parameter, i.e.,
			// don't start automatically (regardless of what the settings say)
			bProxyPassword
			= bStartOnline
			= bStartAutomatic
			= bShowConfigScreen
			= false;
		}

		// Settings are loaded only after parsing, so the command line passwords below overwrite
		// the stored ones in memory.
		CAppSettings oAppSettings = new CAppSettings();

		// if a password was set on the command line overwrite it
		if (bPassword)
		{
			oAppSettings.setValue(CAppSettings.SAP_PASSWORD, new StringWrapper(sPassword));
		}

		if (bProxyPassword)
		{
			oAppSettings.setValue(CAppSettings.PROXY_PASSWORD, new StringWrapper(sProxyPassword));
		}

		Tracer oTracer = new Tracer();
		// Tracing is switched on from the saved settings, before any window or client is created.
		oTracer.setActive(oAppSettings.getValue(CAppSettings.APPLICATION_TRACE, false));

		// we know now how to set the look and feel of the application
		String sLookAndFeelClassName = oAppSettings.getValue(CAppSettings.LOOKANDFEEL_CLASS, UIManager.getSystemLookAndFeelClassName());
		// A look and feel name that fails to load is reported and the one set in main stays
		// active.
		try
		{
			UIManager.setLookAndFeel(sLookAndFeelClassName);
		}
		catch (Exception ex)
		{
			System.err.println(new StringBuilder("Unable to set look&feel: Exception: ").append(ex.getClass().toString()).append("; Message: ").append(ex.getMessage()).toString());
		}

		// incomplete configuration or command line screen override
		if (!oAppSettings.isConfigurationComplete() || bShowConfigScreen)
		{
			// do as if there is no command line parameter, i.e.,
			// don't start automatically (regardless of what the settings say)
			bStartOnline
			= bStartAutomatic
			= false;

			WelcomeFrame welcomeFrame = new WelcomeFrame("Welcome to the Acme Download Manager", true, oAppSettings, oTracer);
			// The welcome frame is shown modal, so construction waits here until the user closes
			// it.
			DisplayForm(welcomeFrame, true);
		}

		// Create a new instance of the DownloadClient object
		DownloadClient objDownloadClient = new DownloadClient(oTracer);

		MainFrame frame = new MainFrame(oAppSettings, objDownloadClient, oTracer);
		DisplayForm(frame, false);
		// Automatic start skips both the connection check and the configuration dialog.
		if (bStartAutomatic || bStartOnline)
			// start the automatic download directly
			frame.syncStartAutomaticDownload();
		else
		{
			// check the connection if a password is known, otherwise open the configuration
			if (oAppSettings.getValue(CAppSettings.SAP_PASSWORD, new StringWrapper("")).length() > 0)
				frame.checkConnection();
			else
				frame.jMnuConfig_actionPerformed();
		}
	} // Application


	/**
	 * Main method
	 * @param args String[]
	 */
	public static void main(String[] args)
	{
		try
		{
			// Set before any window exists; the constructor may replace it with the configured
			// class.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Without the HTTPS support (JSSE) the program cannot talk to the portal: the error dialog
		// ends the process when it is closed.
		try
		{
			Class.forName("javax.net.ssl.SSLSocketFactory");
		}
		catch (ClassNotFoundException ex)
		{
			DisplayForm(new HttpsErrorDialog(null, "", true), true);
			return;
		}
		new Application(args);
	} // main


	/**
	 * Shows the form in the center of the screen
	 * @param objFrame Window frame that will be shown in the center of the screen
	 */
	private static void CenterForm(Window objFrame)
	{
		// Pack frames that have useful preferred size info, e.g. from their layout
		objFrame.pack();
		objFrame.validate();

		// Center the form
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = objFrame.getSize();
		// Clamping to the screen keeps the location at or above zero, so an oversized window
		// starts at the top left corner.
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		// Example: a 1920 by 1080 screen and a 600 by 400 window give the location 660, 340.
		objFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	} // CenterForm


	/**
	 * Displays the given window.
	 * If blnCenter is true
	 * Shows the form in the center of the screen
	 * @param objFrame Window
	 * @param blnCenter boolean
	 */
	private static void DisplayForm(Window objFrame, boolean blnCenter)
	{
		if (blnCenter)
		{
			CenterForm(objFrame);
		}
		objFrame.setVisible(true);
	} // DisplayForm

} // public class Application
