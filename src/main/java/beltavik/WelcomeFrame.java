package beltavik;

import belberen.Tracer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Manages the dialog to setup and handle the configuration assistant.
 * Lets you enter connection data, proxy data and the download directory.
 * (in a wizard style).
 * 
 * @extends javax.swing.JDialog
 */
public class WelcomeFrame extends JDialog {
	private static final long serialVersionUID = 1L;

	/** INTERNAL USE: the panel identifier for the store path selection panel **/
	static final String PANEL_STORE = new String ("STORE");
	/** INTERNAL USE: the panel identifier for the welcome panel **/
	static final String PANEL_WELCOME = new String ("WELCOME");
	/** INTERNAL USE: the panel identifier for the connection data panel **/
	static final String PANEL_CONNECTION = new String ("CONNECTION");

	/** INTERNAL USE: current panel **/
	String msCurrLayout = new String( "" );
	/** The tracer to log internal information **/
	Tracer moTracer = null;
	/** The application settings to load & store **/
	CAppSettings moAppSettings = null;

	/** INTERNAL USE: layout **/
	JPanel jpContainer = new JPanel();

	/**
	 * This is a separator for the header area, drawn as a coloured panel.
	 */
	JPanel jpSepLineTop = new JPanel();

	/** INTERNAL USE: button for to switch to the next layers **/
	JButton jbNextWelcome = new JButton();

	/** the panel with the navigation buttons **/
	JPanel jpButtons = new JPanel();

	/** button for to cancel this dialog **/
	JButton jbCancel = new JButton();
	
	/** back button for to switch to the previous panel **/
	JButton jbBackWelcome = new JButton();

	/** INTERNAL: layout to position the panels & other components **/
	JPanel jpContent = new JPanel();
	BorderLayout bl_jpContent = new BorderLayout();
	
	/** INTERNAL: layout to position the panels & other components **/
	JPanel jpTop = new JPanel();
	BorderLayout bl_jpTop = new BorderLayout();
	BorderLayout borderLayout3 = new BorderLayout();
	
	/** panel at the topleft corner of the top panel **/
	JPanel jpTopLeft = new JPanel();
	/** panel at the top center position of the top panel **/
	JPanel jpTopCenter = new JPanel();
	/** panel at the topright corner of the top panel **/
	JPanel jpTopRight = new JPanel();
	/** panel defined for the main text in the top **/
	JPanel jpHeader = new JPanel();
	BorderLayout bl_jpTopCenter = new BorderLayout();
	/** panel defined for the minor text in the top **/
	JPanel jpMinorInfo = new JPanel();
	BorderLayout bl_jpHeader = new BorderLayout();
	/** the icon on the right top corner of the top panel **/
	JLabel lblIcon = new JLabel();
	BorderLayout borderLayout6 = new BorderLayout();
	BorderLayout bl_jpMinorInfo = new BorderLayout();
	/** inner panel within the minor top text area **/
	JPanel jpMinorInfoPanel = new JPanel();
	BorderLayout bl_jpMinorInfoPanel = new BorderLayout();
	
	/** used to place a static panel to leave some room from the dialog border in the main content area **/
	JPanel jpContentInnerLeft = new JPanel();
	JPanel jp_jpContentInnerLeft = new JPanel();
	BorderLayout bl_jpContentInnerLeft = new BorderLayout();
	/** the panel that hosts the panels for the three used content sections of the dialog **/
	JPanel jpCards = new JPanel();
	CardLayout cl_jpCards = new CardLayout();
	/** panel for the welcome dialog **/
	JPanel jpWelcome = new JPanel();

	/** the panel to enter the data for the whole download process **/
	JPanel jpConnection = new JPanel();

	/** the panel to enter the target directory for all downloads; this is a global setting that applies for all downloads **/
	JPanel jpStore = new JPanel();
	/** separator for the main dialog buttons at the bottom of the dialog **/
	JSeparator js_jpButtons = new JSeparator();
	/** INTERNAL: not used **/
	JLabel jLabel1 = new JLabel();
	/** panel for the proxy data **/
	JPanel jpProxy = new JPanel();

	/** password container for the SAP password **/
	JPasswordField txtSAPPassword = new JPasswordField();
	/** container for the SAP URL **/
	JTextField txtSAPURL = new JTextField();

	/** label for the username **/
	JLabel lblSAPUserName = new JLabel();
	/** label for the SAP URL field **/
	JLabel lblSAPURL = new JLabel();
	/** container for the SAP username **/
	JTextField txtSAPUserName = new JTextField();
	/** label for the SAP password field **/
	JLabel lblPassword = new JLabel();

	/** panel for the SAP data **/
	JPanel jpSAP = new JPanel();

	/** checbox to enable the proxy server settings **/
	JCheckBox chkProxyUse = new JCheckBox();

	/** label for the proxy server **/
	JLabel lblProxyServer = new JLabel();
	/** container for the proxy server **/
	JTextField txtProxyURL = new JTextField();

	/** label for the proxy username **/
	JLabel lblProxyUserName = new JLabel();
	/** container for the proxy username **/
	JTextField txtProxyUserName = new JTextField();

	/** password container for the proxy password **/
	JPasswordField txtProxyPassword = new JPasswordField();
	/** label for the proxy password **/
	JLabel lblProxyPassword = new JLabel();
	/** the directory chooser (tree) **/
	JDirChooser jDirChooser = new JDirChooser();
	/** maximum two lines of text string describing the chosen directory **/
	JStaticTextArea jtaDirectory = new JStaticTextArea();

	/** label for the proxy port **/
	JLabel lblProxyPort = new JLabel();
	/** container for the proxy port **/
	JTextField txtProxyPort = new JTextField();

	/** the header text in the top area of the dialog **/
	JStaticTextArea lblHeader = new JStaticTextArea();
	/** minor text for the header area **/
	JStaticTextArea lblMinorInfo = new JStaticTextArea();

	/** text string describing the dialog initially in the main content area **/
	JStaticTextArea jStaticTextAreaHeader = new JStaticTextArea();
	/** line 4 of the initial description **/
	JStaticTextArea jStaticTextAreaBack = new JStaticTextArea();
	/** line 3 of the initial description **/
	JStaticTextArea jStaticTextAreaNext = new JStaticTextArea();
	/** line 2 of the initial description **/
	JStaticTextArea jStaticTextAreaDetail = new JStaticTextArea();

	/** content area on the right border of the main content area to leave some room and not to put labels etc. directly on the window border **/
	JPanel jpContentInnerRight = new JPanel();
	JPanel jp_jpContentInnerRight = new JPanel();

/** MOVE TO THE NEXT PANEL **/
	
	/* make the next panel visible */
	private void setNextPanel() {
		/* check the state of the current layout */
		if ( msCurrLayout.equals( new String("") )) {
			/* startup phase - force the welcome panel to be displayed */
			msCurrLayout = new String( WelcomeFrame.PANEL_WELCOME );
		}
		else {
			/* check for the panel that is currently visible */
			if ( msCurrLayout.equals( WelcomeFrame.PANEL_WELCOME )) {
				/* currently the welcome page is visible: display the connection data page */
				msCurrLayout = new String( WelcomeFrame.PANEL_CONNECTION );
			}
			else if ( msCurrLayout.equals( WelcomeFrame.PANEL_CONNECTION )) {
				/* currently the connection data page is visible: display the store configuration page */
				msCurrLayout = new String( WelcomeFrame.PANEL_STORE );
			}
			else if ( msCurrLayout.equals( WelcomeFrame.PANEL_STORE )) {
				/* currently the store configuration page is visible: take the data and save them to the settings object */
				SaveData();

				/* close the window */
				this.dispose();
			}
		}

		/* activate the new panel */
		CardLayout oCL = (CardLayout) this.jpCards.getLayout();
		oCL.show(jpCards, msCurrLayout);

		/* adjust the buttons */
		updateButtons();
	}

/** MOVE TO THE PREVIOUS PANEL **/
	
	/* make the previous panel visible */
	private void setPreviousPanel() {
		/* check for the panel that is currently visible */
		if (msCurrLayout.equals( WelcomeFrame.PANEL_STORE )) {
			/* currently the store configuration page is visible: switch to the connection data page */
			msCurrLayout = new String( WelcomeFrame.PANEL_CONNECTION );
		}
		else if (msCurrLayout.equals( WelcomeFrame.PANEL_CONNECTION )) {
			/* currently the connection data page is visible: switch to the welcome page */
			msCurrLayout = new String( WelcomeFrame.PANEL_WELCOME );
		}

		/* activate the new panel */
		CardLayout oCL = (CardLayout) this.jpCards.getLayout();
		oCL.show(jpCards, msCurrLayout);

		/* adjust the buttons */
		updateButtons();
	}

/** CHECK THE ENABLED STATE OF THE PROXY DATA INPUTS **/

	/* check the enabled state of the proxy data group */
	private void checkProxyEnabledState() {
		/* resize & reposition all elements in that area */
		txtProxyPassword.setBounds(120, 100, 230, 23);
		// jpProxy uses a null layout, so these fixed bounds are the only place where the proxy
		// host, port, user and password fields get a position and size.
		txtProxyPassword.setEnabled( chkProxyUse.isSelected() );
		txtProxyURL.setBounds(120, 50, 120, 23);
		txtProxyURL.setEnabled( chkProxyUse.isSelected() );
		txtProxyUserName.setBounds(120, 75, 230, 23);
		txtProxyUserName.setEnabled( chkProxyUse.isSelected() );
		txtProxyPort.setBounds(300, 50, 50, 23);
		txtProxyPort.setEnabled( chkProxyUse.isSelected() );

		/* check for the enabled state */
		if ( chkProxyUse.isSelected() == true ) {
			/* enabled: use the regular input field background */
			txtProxyPassword.setBackground( txtSAPUserName.getBackground() );
			txtProxyURL.setBackground( txtSAPUserName.getBackground() );
			txtProxyUserName.setBackground( txtSAPUserName.getBackground() );
			txtProxyPort.setBackground( txtSAPUserName.getBackground() );
		}
		else {
			/* disabled: use the panel background */
			txtProxyUserName.setBackground( jpButtons.getBackground() );
			txtProxyPassword.setBackground( jpButtons.getBackground() );
			txtProxyURL.setBackground( jpButtons.getBackground() );
			txtProxyPort.setBackground( jpButtons.getBackground() );
		}
	}

/** CHECK THE ENABLED STATE OF THE "NEXT" BUTTON **/

	/* check the enable button state; make the button only enabled when data was entered */
	private void checkEnabledState() {
		boolean bEnabled = true;
		String sPassword;

		/* depending on the page */
		if (msCurrLayout.equals( WelcomeFrame.PANEL_CONNECTION )) {
			/* check the SAP URL */
			bEnabled = bEnabled && (txtSAPURL.getText().trim().length() > 0);

			/* check the username */
			bEnabled = bEnabled && (txtSAPUserName.getText().trim().length() > 0);

			/* check the password */
			sPassword = new String(txtSAPPassword.getPassword());
			// The password is trimmed before the check, so a password made only of spaces counts
			// as empty and keeps Next disabled.
			bEnabled = bEnabled && (sPassword.trim().length() > 0);

			/* check the proxy data */
			if ( chkProxyUse.isSelected() == true ) {
				/* check the proxy password */
				sPassword = new String(txtProxyPassword.getPassword());
	
				/* check the proxy host */
				bEnabled = bEnabled && (txtProxyURL.getText().trim().length() > 0);
			
				/* check the the proxy port */
				bEnabled = bEnabled && txtProxyPort.getText().trim().matches("[0-9]{1,5}");
			
				/* if a password was entered we require an username */
				if ( sPassword.trim().length() > 0 ) {
					/* check the the proxy username */
					bEnabled = bEnabled && (txtProxyUserName.getText().trim().length() > 0);
				}
			}
		}
		else if (msCurrLayout.equals( WelcomeFrame.PANEL_STORE )) {
			/* no conditions - the user can click on the Finish button anytime */
		}

		/* set the enable state for the button */
		jbNextWelcome.setEnabled(bEnabled);
	}

	/**
	 * Cancel only disposes the dialog. No entered value is written to the settings.
	 */
	void closeWindow() {
		this.dispose();
	}

/** UPDATE THE BUTTONS ON THIS PAGE DEPENDING ON THE CURRENTLY DISPLAYED PAGE **/

	/* updates all buttons for the currently selected page */
	private void updateButtons() {
		/* handle the welcome page */
		if (msCurrLayout.equals( WelcomeFrame.PANEL_WELCOME )) {
			/* next button */
			jbNextWelcome.setText("Next >");
			// Both the welcome and connection panels use "Next >" with mnemonic N. Only the store
			// panel switches to "Finish" with mnemonic F.
			jbNextWelcome.setMnemonic('N');

			/* there is no back button */
			jbBackWelcome.setEnabled(false);

			/* set the title also */
			lblHeader.setText(new String("Configuration Assistant"));
			lblMinorInfo.setText(new String("SAP Download Manager version 3.1.1.patch1"));
			jbNextWelcome.requestFocus();
		}
		else if (msCurrLayout.equals( WelcomeFrame.PANEL_CONNECTION )) {
			/* next button */
			jbNextWelcome.setText("Next >");
			jbNextWelcome.setMnemonic('N');

			/* back button */
			jbBackWelcome.setEnabled(true);

			/* set the title also */
			lblHeader.setText(new String("Connection Information"));
			lblMinorInfo.setText(new String("Enter parameters to connect to the SAP Support Portal"));
			txtSAPURL.requestFocus();
		}
		else {
			/* next button */
			jbNextWelcome.setText("Finish");
			jbNextWelcome.setMnemonic('F');

			/* back button */
			jbBackWelcome.setEnabled(true);

			/* set the title also */
			lblHeader.setText(new String("Download Store"));
			lblMinorInfo.setText(new String("Enter the location of your local download directory"));
			// The directory text is refreshed from the chooser every time the store panel is
			// entered, so it matches the path set by presetData.
			jtaDirectory.setText(new String(jDirChooser.getPath()));
			jDirChooser.requestFocus();
		}

		/* DEFAULT: make the NEXT button always the default button in each panel */
		SwingUtilities.getRootPane(this).setDefaultButton(jbNextWelcome);

		/* enable or disable the button */
		checkEnabledState();
	}

/** CONSTRUCTOR **/

	/**
	 * Constructor to initialize all elements on the dialog and to add the necessary listeners for the components.
	 * 
	 * @param frame the application parent frame
	 * @param title the window title
	 * @param modal TRUE - the dialog is modal
	 */
	private WelcomeFrame(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		try {
			/* create graphic controls; call the wizard initializaiton */
			jbInit();

			/* add listeners for focus and document changes */
			addFocusListeners();
			addDocumentListener();
			// pack runs before the proxy fields get their bounds. Those fields sit in a
			// null-layout panel and have no bounds until checkProxyEnabledState sets them.
			pack();

			/* check the state of the proxy server data panel and make the proxy elements enabled or disabled */
			checkProxyEnabledState();

			/* DEFAULT: force the welcome panel */
			CardLayout oCL = (CardLayout) this.jpCards.getLayout();
			// The store panel was the first card added, and CardLayout shows the first card by
			// default. This explicit show keeps the welcome panel visible after packing.
			oCL.show(jpCards, WelcomeFrame.PANEL_WELCOME);

			/* right side on the dialog area where we have a "spacing panel" */
			jpContent.add(jpContentInnerRight, BorderLayout.EAST);

			/* create only a panel of a fixed size to display some space at the right of the three panels */
			jpContentInnerRight.setLayout(new BorderLayout(0, 0));
			// A fixed 25-pixel-wide spacer with a height of up to 32767 leaves a margin between
			// the cards and the right edge of the dialog.
			jp_jpContentInnerRight.setPreferredSize(new Dimension(25, 10));
			jp_jpContentInnerRight.setMinimumSize(new Dimension(25, 10));
			jp_jpContentInnerRight.setMaximumSize(new Dimension(25, 32767));
			jpContentInnerRight.add(jp_jpContentInnerRight, BorderLayout.NORTH);

			/* set the text and the title & enable or disable the buttons */
			updateButtons();
		}
		catch(Exception ex) {
			/* if we come here something is definitly wrong */
			ex.printStackTrace();
		}
	}

	/**
	 * Constructor to initialize the dialog & to preset default values for the subcontrols.
	 * 
	 * @param title the dialog title
	 * @param modal TRUE - the dialog is modal
	 * @param oAppSettings the settings object to preset some controls with data
	 * @param oTracer the tracer to log internal information
	 */
	public WelcomeFrame(String title, boolean modal, CAppSettings oAppSettings, Tracer oTracer) {
		// The private constructor runs jbInit, listeners and layout while moAppSettings is still
		// null. For that reason presetData can only run after the settings are assigned on the
		// next line, and nothing reached from jbInit may read moAppSettings.
		this(null, title, modal);
		moAppSettings = oAppSettings;
		// Setting the field texts here fires the document listeners. While the welcome panel is
		// shown, checkEnabledState leaves the button enabled whatever the data holds.
		presetData();
		// Presetting may have changed the proxy checkbox and the text fields, so the Next/Finish
		// enabled state is worked out again from the loaded values.
		checkEnabledState();
		setTracer( oTracer );
	}

	/**
	 * Initialize all elements within the dialog box.
	 * An end user should NOT call the method directly (automatically called from the constructor).
	 * 
	 * @throws Exception when the components cannot be initialized
	 */
	void jbInit() throws Exception {

		// Forces a modal dialog whatever value of modal the caller passed to the constructor.
		this.setModal(true);
		this.setResizable(false);
		/* default the default window title */
		this.setTitle("Welcome to the SAP Download Manager");

		/* define overall background color */
		this.getContentPane().setBackground(UIManager.getColor("control"));
		this.jpContainer.setBackground(UIManager.getColor("window"));

		jpContainer.setLayout(borderLayout3);
		jbBackWelcome.setBounds(78, 10, 100, 30);
		jbBackWelcome.setActionCommand("cmdBack");
		jbBackWelcome.setMnemonic('B');
		jbBackWelcome.setText("< Back");
		jbBackWelcome.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jbBackWelcome_actionPerformed(e);
				}
			});
		jbNextWelcome.setBounds(180, 10, 100, 30);
		jbNextWelcome.setActionCommand("cmdNextWelcome");
		jbNextWelcome.setMnemonic('N');
		jbNextWelcome.setText("Next >");
		jbNextWelcome.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jbNextWelcome_actionPerformed(e);
				}
			});
		js_jpButtons.setBounds(0, 0, 450, 1);


		jbCancel.setBounds(290, 10, 100, 30);
		jbCancel.setActionCommand("cmdCancel");
		jbCancel.setText("Cancel");
		jbCancel.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					jbCancel_actionPerformed(e);
				}
			});
		
		/* define button size */
		jpButtons.setLayout(null);
		// jpButtons uses a null layout. The fixed 450x45 size is what makes its child bounds
		// visible: three 100x30 buttons at x 78, 180 and 290, plus a 1-pixel separator across the
		// full width.
		jpButtons.setMaximumSize(new Dimension(450, 45));
		jpButtons.setMinimumSize(new Dimension(450, 45));
		jpButtons.setPreferredSize(new Dimension(450, 45));
		jpButtons.add(js_jpButtons);
		jpButtons.add(jbNextWelcome);
		jpButtons.add(jbBackWelcome);
		jpButtons.add(jbCancel);

		/* define content panel layout */
		jpContent.setPreferredSize(new Dimension(450, 280));
		jpContent.setMinimumSize(new Dimension(450, 280));
		jpContent.setMaximumSize(new Dimension(450, 280));
		jpContent.setLayout(bl_jpContent);
		jpTop.setLayout(bl_jpTop);
		jpTop.setPreferredSize(new Dimension(400, 60));
		jpTop.setMinimumSize(new Dimension(400, 60));
		jpTop.setMaximumSize(new Dimension(400, 60));
		jpTop.setBackground(UIManager.getColor("window"));
		// A 6-pixel coloured bar under the header, drawn as a panel in place of a separator line.
		jpSepLineTop.setBackground(new Color(255, 172, 30));
		jpSepLineTop.setMaximumSize(new Dimension(400, 6));
		jpSepLineTop.setMinimumSize(new Dimension(400, 6));
		jpSepLineTop.setPreferredSize(new Dimension(400, 6));
		jpTopLeft.setBackground(UIManager.getColor("window"));
		jpTopLeft.setMaximumSize(new Dimension(25, 60));
		jpTopLeft.setMinimumSize(new Dimension(25, 60));
		jpTopLeft.setPreferredSize(new Dimension(25, 60));
		jpTopRight.setBackground(UIManager.getColor("window"));
		jpTopRight.setMaximumSize(new Dimension(60, 60));
		jpTopRight.setMinimumSize(new Dimension(60, 60));
		jpTopRight.setPreferredSize(new Dimension(60, 60));
		jpTopRight.setLayout(borderLayout6);
		jpTopCenter.setBackground(UIManager.getColor("window"));
		jpTopCenter.setLayout(bl_jpTopCenter);
		jpHeader.setBackground(UIManager.getColor("window"));
		jpHeader.setMaximumSize(new Dimension(10, 30));
		jpHeader.setMinimumSize(new Dimension(10, 30));
		jpHeader.setPreferredSize(new Dimension(10, 30));
		jpHeader.setLayout(bl_jpHeader);
		jpMinorInfo.setBackground(UIManager.getColor("window"));
		jpMinorInfo.setMinimumSize(new Dimension(10, 30));
		jpMinorInfo.setPreferredSize(new Dimension(10, 30));
		jpMinorInfo.setLayout(bl_jpMinorInfo);

		/* define the icon in the top right corner of the header */
		lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
		// The icon path is resolved relative to the MainFrame class, not to this class.
		lblIcon.setIcon(new ImageIcon(new ImageIcon(beltavik.MainFrame.class.getResource("etc/iconApplication.png")).getImage()));
		jpMinorInfoPanel.setBackground(UIManager.getColor("window"));
		jpMinorInfoPanel.setLayout(bl_jpMinorInfoPanel);
		jpContentInnerLeft.setLayout(bl_jpContentInnerLeft);


		/* left side on the dialog area where we have a "spacing panel" */
		jp_jpContentInnerLeft.setMaximumSize(new Dimension(25, 32767));
		jp_jpContentInnerLeft.setMinimumSize(new Dimension(25, 10));
		jp_jpContentInnerLeft.setPreferredSize(new Dimension(25, 10));
		jpCards.setLayout(cl_jpCards);
		lblHeader.setEditable(false);
		lblHeader.setPreferredSize(new Dimension(54, 20));
		lblHeader.setMinimumSize(new Dimension(54, 20));
		lblHeader.setText("lblHeader");
		lblHeader.setFont(new Font("Dialog", Font.BOLD, 12));
		lblMinorInfo.setEditable(false);
		lblMinorInfo.setText("lblMinorInfo");
		jStaticTextAreaHeader.setBounds(5, 30, 390, 25);
		jStaticTextAreaHeader.setText("Overview");
		jStaticTextAreaHeader.setBackground(UIManager.getColor("control"));
		jStaticTextAreaHeader.setFont(new Font("Dialog", Font.BOLD, 12));
		jStaticTextAreaBack.setBounds(5, 165, 390, 30);
		jStaticTextAreaBack.setWrapStyleWord(true);
		jStaticTextAreaBack.setLineWrap(true);
		jStaticTextAreaBack.setText("If you wish to change previously made entries, click \"Back\".");
		jStaticTextAreaBack.setToolTipText("");
		jStaticTextAreaBack.setBackground(UIManager.getColor("control"));
		jStaticTextAreaNext.setBounds(5, 120, 390, 46);
		jStaticTextAreaNext.setWrapStyleWord(true);
		jStaticTextAreaNext.setLineWrap(true);
		jStaticTextAreaNext.setText("After you have completed filling out one page, click \"Next\" to proceed to the following page. ");
		jStaticTextAreaNext.setBackground(UIManager.getColor("control"));
		jStaticTextAreaDetail.setBounds(5, 60, 390, 60);
		jStaticTextAreaDetail.setWrapStyleWord(true);
		jStaticTextAreaDetail.setLineWrap(true);
		jStaticTextAreaDetail.setText("This assistant will guide you through the process of providing all required parameters for the SAP Download Manager to connect to the SAP Download Basket.");
		jStaticTextAreaDetail.setBackground(UIManager.getColor("control"));
		jpProxy.setBorder(new TitledBorder("Proxy Settings"));
		jpProxy.setMinimumSize(new Dimension(10, 100));
		jpProxy.setPreferredSize(new Dimension(391, 143));
		jpSAP.setFont(new Font("Dialog", Font.BOLD, 12));
		jpSAP.setBorder(new TitledBorder("SAP Support Portal"));
		jpSAP.setPreferredSize(new Dimension(391, 123));
		jDirChooser.setMinimumSize(new Dimension(10, 200));
		jDirChooser.setPreferredSize(new Dimension(371, 200));
		jtaDirectory.setWrapStyleWord(true);
		jtaDirectory.setRows(2);
		jtaDirectory.setLineWrap(true);
		jtaDirectory.setText("<directory>");
		jtaDirectory.setBackground(UIManager.getColor("control"));

		/* the download store selection panel */
		jpCards.add(jpStore, WelcomeFrame.PANEL_STORE);
		// BoxLayout must get the same panel it lays out, or it throws when used.
		jpStore.setLayout(new BoxLayout(jpStore, BoxLayout.Y_AXIS));
		jpStore.add(jDirChooser);
		jpStore.add(jtaDirectory);

		/** BUILD THE DIALOG FOR THE GRAPHIC OBJECTS TO BE DISPLAYED **/
		this.getContentPane().add(jpContainer, BorderLayout.NORTH);

		jpContainer.add(jpTop, BorderLayout.NORTH);
		jpTop.add(jpTopLeft, BorderLayout.WEST);
		jpTop.add(jpTopCenter, BorderLayout.CENTER);
		jpTopCenter.add(jpHeader, BorderLayout.CENTER);
		jpHeader.add(lblHeader, BorderLayout.SOUTH);
		jpTopCenter.add(jpMinorInfo, BorderLayout.SOUTH);
		jpMinorInfo.add(jpMinorInfoPanel, BorderLayout.CENTER);
		jpMinorInfoPanel.add(lblMinorInfo, BorderLayout.NORTH);
		jpTop.add(jpTopRight, BorderLayout.EAST);
		jpTopRight.add(lblIcon, BorderLayout.CENTER);
		jpContainer.add(jpContent, BorderLayout.CENTER);
		jpContent.add(jpSepLineTop, BorderLayout.NORTH);

		jpContent.add(jpContentInnerLeft, BorderLayout.WEST);
		jpContentInnerLeft.add(jp_jpContentInnerLeft,
							   BorderLayout.CENTER);
		jpContent.add(jpCards,
					  BorderLayout.CENTER);

		/* welcome panel texts */
		jpWelcome.setLayout(null);

		jpWelcome.add(jStaticTextAreaHeader);
		jpWelcome.add(jStaticTextAreaDetail);

		jpWelcome.add(jStaticTextAreaNext);
		jpWelcome.add(jStaticTextAreaBack);

		/* connection data panel */
		jpCards.add(jpConnection,
					PANEL_CONNECTION);

		// jpConnection keeps its default layout. The SAP and proxy group panels rely on their
		// preferred sizes of 391x123 and 391x143.
		jpConnection.add(jpSAP,
						  null);

		/* connection parameters */
		jpSAP.setLayout(null);
		lblSAPURL.setBounds(12, 25, 100, 20);
		lblSAPURL.setDisplayedMnemonic('A');
		lblSAPURL.setText("Address");
		jpSAP.add(lblSAPURL);
		txtSAPURL.setBounds(120, 25, 200, 23);
		// Focus accelerators work with Alt; each field has the letter its label underlines.
		txtSAPURL.setFocusAccelerator('A');
		jpSAP.add(txtSAPURL);
		lblSAPUserName.setBounds(12, 50, 100, 20);
		lblSAPUserName.setDisplayedMnemonic('U');
		lblSAPUserName.setText("User name");
		jpSAP.add(lblSAPUserName);
		txtSAPUserName.setBounds(120, 50, 200, 23);
		txtSAPUserName.setToolTipText("");
		txtSAPUserName.setFocusAccelerator('U');
		jpSAP.add(txtSAPUserName);
		lblPassword.setBounds(12, 75, 100, 20);
		lblPassword.setDisplayedMnemonic('P');
		lblPassword.setText("Password");
		jpSAP.add(lblPassword);
		txtSAPPassword.setBounds(120, 75, 200, 23);
		txtSAPPassword.setFocusAccelerator('P');
		jpSAP.add(txtSAPPassword);

		jpConnection.add(jpProxy, null);
		chkProxyUse.setBounds(12, 20, 300, 23);
		chkProxyUse.setText("Use a proxy server to connect to the Internet");
		chkProxyUse.setMnemonic('U');
		chkProxyUse.addActionListener(
			new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					chkProxyUse_actionPerformed(e);
				}
			});
		jpProxy.setLayout(null);
		jpProxy.add(chkProxyUse);
		lblProxyServer.setBounds(12, 50, 105, 20);
		lblProxyServer.setDisplayedMnemonic('H');
		lblProxyServer.setText("Proxy host");
		jpProxy.add(lblProxyServer);
		txtProxyURL.setFocusAccelerator('H');
		jpProxy.add(txtProxyURL);
		// This listener selects the whole host text on focus. addFocusListeners later adds the
		// generic listener to the same field, which does the same selection.
		txtProxyURL.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent e) {;}
				public void focusGained(FocusEvent e) {
					int iLength = txtProxyURL.getDocument().getLength();
					txtProxyURL.select(0, iLength);
				}
			});
		lblProxyPort.setBounds(250, 50, 50, 20);
		lblProxyPort.setText("Port");
		lblProxyPort.setDisplayedMnemonic('T');
		jpProxy.add(lblProxyPort);
		// Same whole-text selection for the port field. The generic focus listener is also added
		// to it.
		txtProxyPort.addFocusListener(
			new FocusListener() {
				public void focusLost(FocusEvent e) {;}
				public void focusGained(FocusEvent e) {
					int iLength = txtProxyPort.getDocument().getLength();
					txtProxyPort.select(0, iLength);
				}
			});
		txtProxyPort.setFocusAccelerator('T');
		// Default port text. presetData overwrites it with the stored value or 80.
		txtProxyPort.setText("80");
		jpProxy.add(txtProxyPort);
		lblProxyUserName.setBounds(12, 75, 105, 20);
		lblProxyUserName.setText("Proxy user name");
		lblProxyUserName.setDisplayedMnemonic('R');
		jpProxy.add(lblProxyUserName);
		txtProxyUserName.setFocusAccelerator('R');
		txtProxyUserName.setToolTipText("");
		jpProxy.add(txtProxyUserName);
		lblProxyPassword.setBounds(12, 100, 105, 20);
		lblProxyPassword.setText("Proxy password");
		lblProxyPassword.setDisplayedMnemonic('O');
		jpProxy.add(lblProxyPassword);
		txtProxyPassword.setFocusAccelerator('O');
		jpProxy.add(txtProxyPassword);

		/* welcome panel */
		jpCards.add(jpWelcome, WelcomeFrame.PANEL_WELCOME);
		jpContainer.add(jpButtons,
				  BorderLayout.SOUTH);

		// While msCurrLayout is still empty, this call picks the welcome panel and shows it. It
		// has to come after all three cards are added to jpCards, because CardLayout.show needs
		// the name to be registered already. It also sets the header texts and the buttons through
		// updateButtons.
		setNextPanel();
	}

/** ADD LISTENERS FOR THE DOCUMENT EVENTS **/
	
	private void addDocumentListener() {
		// A single listener instance is shared by the listed fields. Any insert, removal or
		// attribute change re-evaluates the Next/Finish state.
		DocumentListener oDocListener = new DocumentListener() {

			public void changedUpdate(DocumentEvent ev) {checkEnabledState();};
			public void removeUpdate(DocumentEvent ev) {checkEnabledState();};
			public void insertUpdate(DocumentEvent ev) {checkEnabledState();};
		  };

		/* registry to the document */
		txtSAPURL.getDocument().addDocumentListener(oDocListener);
		txtSAPPassword.getDocument().addDocumentListener(oDocListener);
		txtSAPUserName.getDocument().addDocumentListener(oDocListener);
		txtProxyPassword.getDocument().addDocumentListener(oDocListener);
		txtProxyURL.getDocument().addDocumentListener(oDocListener);
		txtProxyPort.getDocument().addDocumentListener(oDocListener);

		// The proxy user name field has its own listener, but that listener reacts in the same
		// way, by calling checkEnabledState.
		DocumentListener oProxyUserListener = new DocumentListener() {

			public void changedUpdate(DocumentEvent ev) {checkEnabledState();};
			public void removeUpdate(DocumentEvent ev) {checkEnabledState();};
			public void insertUpdate(DocumentEvent ev) {checkEnabledState();};
		  };

		/* registry to the document */
		txtProxyUserName.getDocument().addDocumentListener(oProxyUserListener);
	}
	
/** ADD LISTENERS FOR THE FOCUS EVENTS **/
	
	private void addFocusListeners() {

		/* create a generic focus listener to handle all focus events */
		FocusListener oFocusListener = new FocusListener() {

			public void focusLost(FocusEvent ev) { ; }

			/* whenever the focus isGAINED for a component: select the entire content of the current field */
			public void focusGained(FocusEvent ev) {
				int iLength = 0;
				JTextField oField;
				JPasswordField oPasswordField;

				/* check the type of the component */
				String sClass = new String( ev.getComponent().getClass().toString());

				// The exact runtime class name is compared, so a subclass of either field type
				// matches neither branch. JPasswordField extends JTextField, but its class name
				// differs, so only one branch runs for each event.
				if ( sClass.equals( new String("class javax.swing.JTextField") )) {
					oField = (javax.swing.JTextField) ev.getComponent();
					iLength = oField.getDocument().getLength();
					oField.select(0, iLength);
				}

				if ( sClass.equals( new String("class javax.swing.JPasswordField") )) {
					oPasswordField = (javax.swing.JPasswordField) ev.getComponent();
					iLength = oPasswordField.getDocument().getLength();
					oPasswordField.select(0, iLength);
				}
			}
		  };

		/* registry to all subcontrols for the focus change listener */
		txtSAPURL.addFocusListener( oFocusListener );
		txtSAPUserName.addFocusListener( oFocusListener );
		txtSAPPassword.addFocusListener( oFocusListener );
		txtProxyURL.addFocusListener( oFocusListener );
		txtProxyPassword.addFocusListener( oFocusListener );
		txtProxyUserName.addFocusListener( oFocusListener );
		txtProxyPort.addFocusListener( oFocusListener );
	
		/* registry to the directory chooser in order to be able to display the selected directory on a panel below the dir chooser */
		DirChooserEventListener oDirEvent = new DirChooserEventListener() {	/* inner class implementation for the directory change events */
			// Keeps the two-line text below the tree in step with each directory picked in the
			// chooser.
			public void DirectorySelected(DirChooserEvent ev) {jtaDirectory.setText(ev.getDirectory()); }
		};

		/* listener for the dir chooser */
		jDirChooser.addDirChooserEventListener( oDirEvent );
	}

/** CANCEL BUTTON PRESSED **/

	void jbCancel_actionPerformed(ActionEvent e) {
		closeWindow();
	}

/** USER HAS PRESSES THE NEXT BUTTON **/

	void jbNextWelcome_actionPerformed(ActionEvent e) {
		setNextPanel();
	}

/** USER HAS PRESSES THE BACK BUTTON **/

	void jbBackWelcome_actionPerformed(ActionEvent e) {
		setPreviousPanel();
	}

/** USE PROXY SERVER OPTION HAS BEEN CHANGED **/

	void chkProxyUse_actionPerformed(ActionEvent e) {
		checkProxyEnabledState();
		checkEnabledState();
	}

/** PRESET THE ENTRYFIELDS WITHIN THE PANELS WITH THE ALREADY EXISTING ENTRIES **/

	/* preset the components data based on the application settings */
	void presetData() {
		StringWrapper oWrapper= new StringWrapper("");

		/* preset the SAP connection data */
		txtSAPURL.setText( moAppSettings.getValue("SAP_URL", "https://tech.support.sap.com") );

		/* proxy server data */
		txtProxyURL.setText( moAppSettings.getValue("PROXY_HOST", "") );
		// A missing PROXY_PORT setting falls back to 80. The integer is turned back into text, for
		// example 8080 becomes "8080".
		txtProxyPort.setText( (new Integer( moAppSettings.getValue("PROXY_PORT", 80))).toString() );

		// Passwords are read through a StringWrapper and not as a plain string value. The empty
		// wrapper is passed as the default.
		txtProxyPassword.setText( moAppSettings.getValue("PROXY_PASSWORD", oWrapper).getValue() );
		txtProxyUserName.setText( moAppSettings.getValue("PROXY_USERNAME", "") );

		/* password/username data */
		txtSAPPassword.setText( moAppSettings.getValue("SAP_PASSWORD", oWrapper).getValue() );
		txtSAPUserName.setText( moAppSettings.getValue("SAP_USERNAME", "") );

		/* proxy settings */
		chkProxyUse.setSelected( moAppSettings.getValue("USE_PROXY", false) );

		/* download store */
		jDirChooser.setPath( moAppSettings.getValue("DOWNLOAD_STORE", "") );

		checkProxyEnabledState();
	}

/** SAVES THE DATA ENTERED INTO THE SETTINGS OBJECT **/

	/* store the components data into the application settings */
	void SaveData() {

		/* store the SAP connection data */
		moAppSettings.setValue("SAP_URL", txtSAPURL.getText().trim() );
		// Passwords are trimmed and wrapped in a StringWrapper before they are stored, in the same
		// form presetData reads back.
		moAppSettings.setValue("SAP_PASSWORD", new StringWrapper(new String(txtSAPPassword.getPassword()).trim()) );
		moAppSettings.setValue("SAP_USERNAME", txtSAPUserName.getText().trim() );

		/* proxy server data */
		moAppSettings.setValue("PROXY_PASSWORD", new StringWrapper(new String(txtProxyPassword.getPassword()).trim()) );
		moAppSettings.setValue("PROXY_HOST", txtProxyURL.getText().trim() );
		moAppSettings.setValue("PROXY_USERNAME", txtProxyUserName.getText().trim() );

		/* proxy settings */
		moAppSettings.setValue("USE_PROXY", chkProxyUse.isSelected() );
		// The port text is parsed as an int; checkEnabledState keeps Next off unless it is a
		// number.
		moAppSettings.setValue("PROXY_PORT", Integer.parseInt(txtProxyPort.getText().trim()) );

		/* download store */
		moAppSettings.setValue("DOWNLOAD_STORE", jDirChooser.getPath() );

		/* persist the settings */
		moAppSettings.saveSettings();
	}

	void txtProxyPort_focusGained(FocusEvent e) {
	}

	void txtProxyPort_focusLost(FocusEvent e) {
	}

	/**
	 * Returns the current tracer object for logging.
	 * 
	 * @return the tracer object to write internal information
	 */
	public Tracer getTracer() {
		return moTracer;
	}

	/**
	 * Sets the tracer object for logging internal information.
	 * 
	 * @param moTracer the tracer object
	 */
	public void setTracer(Tracer moTracer) {
		this.moTracer = moTracer;
	}
}
