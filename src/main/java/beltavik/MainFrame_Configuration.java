/*
 * Shows a modal settings dialog with three tabs. It loads the application settings into Swing
 * controls, checks the connection fields as the user types, and writes everything back only when
 * OK is pressed. The constructor runs in a fixed order: jbInit builds the tabs, pack sizes the
 * dialog, presetData fills the controls, and then the listeners are attached. After that,
 * checkEnabledState sets the OK button and the change flag is cleared. The document, checkbox and
 * directory listeners all share mbChanged, and callers read getOKPressed and getChanged once the
 * dialog has closed.
 */
package beltavik;

import belberen.Tracer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MainFrame_Configuration extends JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Becomes true only in jbOK_actionPerformed, after SaveData has returned; it stays false when
     * the dialog is closed with Cancel or the window frame.
     */
    private boolean mbOKPressed = false;
    /**
     * Set by every text edit, by toggling the proxy checkbox and by picking a directory; the
     * constructor clears it after setup, so only user actions count.
     */
    private boolean mbChanged = false;
    /**
     * Used only in SaveData to switch tracing on or off, so it must be non-null by the time OK is
     * pressed.
     */
    private Tracer moTracer = null;
    /**
     * Read in presetData and written in SaveData; jbInit does not touch it, so the layout can be
     * built before any settings are read.
     */
    private CAppSettings moAppSettings = null;
    JPanel jpDialog = new JPanel();
    BorderLayout bl_jpDialog = new BorderLayout();
    JTabbedPane jTabbedPane = new JTabbedPane();
    JPanel jpButtons = new JPanel();
    JSeparator jSeparator = new JSeparator();
    JButton jbCancel = new JButton();
    JButton jbOK = new JButton();
    JPanel jpSAP = new JPanel();
    JPanel jpConnection = new JPanel();
    JPanel jpProxy = new JPanel();
    JPanel jpSeparator = new JPanel();
    JPanel jpOptions = new JPanel();
    JPanel jpTrace = new JPanel();
    JPanel jpTCPtimeOut = new JPanel();
    JPanel jpStore = new JPanel();
    JPanel jpDirectory = new JPanel();
    BorderLayout bl_jpAdvanced = new BorderLayout();
    BorderLayout bl_jpConnection = new BorderLayout();
    BorderLayout bl_jpOptions = new BorderLayout();
    JCheckBox chkProxyUse = new JCheckBox();
    JLabel lblSAPURL = new JLabel();
    JTextField txtSAPURL = new JTextField();
    JTextField txtProxyURL = new JTextField();
    JPasswordField txtSAPPassword = new JPasswordField();
    JLabel lblProxyPassword = new JLabel();
    JPasswordField txtProxyPassword = new JPasswordField();
    JLabel lblProxyPort = new JLabel();
    JTextField txtProxyPort = new JTextField();
    JLabel lblProxyServer = new JLabel();
    JLabel lblProxyUserName = new JLabel();
    JTextField txtProxyUserName = new JTextField();
    JLabel lblSAPUserName = new JLabel();
    JLabel lblPassword = new JLabel();
    JTextField txtSAPUserName = new JTextField();
    JDirChooser jDirChooser = new JDirChooser();
    JStaticTextArea jtaDirectory = new JStaticTextArea();
    JPanel jpAdvanced = new JPanel();
    JRadioButton jOptSaveInStore = new JRadioButton();
    JRadioButton jOptSaveInSubdir = new JRadioButton();
    JCheckBox jchkTrace = new JCheckBox();
    JCheckBox jchkSaveDescription = new JCheckBox();

    // query status
    public boolean getOKPressed() {
        // True only when the dialog was closed with OK, which means the settings were saved.
        return mbOKPressed;
    }

    public boolean getChanged() {
        // Can be true even after Cancel, because edits set the flag whether or not they are saved.
        return mbChanged;
    }

    // constructor
    public MainFrame_Configuration(Frame frame, String title, boolean modal, CAppSettings oAppSettings, Tracer oTracer) {
        super(frame, title, modal);
        moTracer = oTracer;
        // Any exception during setup, such as a failed settings lookup in presetData, is printed
        // and leaves the dialog partly initialised instead of failing the caller.
        try {
            moAppSettings = oAppSettings;
            jbInit();
            pack();
            presetData();
            // Document listeners are attached only after presetData has filled the fields, so
            // loading the stored values does not run the listener code.
            addDocumentListener();
            addFocusListeners();
            // Sets the first OK state from the loaded values; it also gives the OK button its
            // bounds, which jbInit never sets.
            checkEnabledState();
            mbChanged = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // enable and color the proxy fields according to the "use proxy" check box
    private void checkProxyEnabledState() {
        // These bounds are the only bounds the four proxy fields receive, because jbInit adds them
        // to a panel with a null layout without sizing them; until this method runs they have zero
        // size.
        txtProxyPassword.setBounds(120, 100, 230, 23);
        txtProxyPassword.setEnabled(chkProxyUse.isSelected());
        txtProxyURL.setBounds(120, 50, 120, 23);
        txtProxyURL.setEnabled(chkProxyUse.isSelected());
        txtProxyUserName.setBounds(120, 75, 230, 23);
        txtProxyUserName.setEnabled(chkProxyUse.isSelected());
        txtProxyPort.setBounds(300, 50, 50, 23);
        txtProxyPort.setEnabled(chkProxyUse.isSelected());
        // Enabled fields copy the background of the SAP user name field, which is never disabled,
        // and disabled fields take the panel colour so they look greyed out.
        if (chkProxyUse.isSelected()) {
            txtProxyPassword.setBackground(txtSAPUserName.getBackground());
            txtProxyURL.setBackground(txtSAPUserName.getBackground());
            txtProxyUserName.setBackground(txtSAPUserName.getBackground());
            txtProxyPort.setBackground(txtSAPUserName.getBackground());
        } else {
            txtProxyUserName.setBackground(jpButtons.getBackground());
            txtProxyPassword.setBackground(jpButtons.getBackground());
            txtProxyURL.setBackground(jpButtons.getBackground());
            txtProxyPort.setBackground(jpButtons.getBackground());
        }
    } // private void checkProxyEnabledState()

    // enable the OK button only when all required fields are filled in
    private void checkEnabledState() {
        // Each test is ANDed in, so one failing rule keeps OK disabled; trimming means a field
        // holding only spaces counts as empty.
        boolean bEnabled = true;
        bEnabled = bEnabled && (txtSAPURL.getText().trim().length() > 0);
        bEnabled = bEnabled && (txtSAPUserName.getText().trim().length() > 0);
        String sPassword = new String(txtSAPPassword.getPassword());
        bEnabled = bEnabled && (sPassword.trim().length() > 0);
        // Proxy fields are checked only while the proxy checkbox is selected; otherwise whatever
        // they contain is ignored.
        if (chkProxyUse.isSelected()) {
            sPassword = new String(txtProxyPassword.getPassword());
            bEnabled = bEnabled && (txtProxyURL.getText().trim().length() > 0);
            // Requires one to five digits after trimming: "8080" passes, while "80a", "" and
            // "123456" fail. Five digits cannot overflow the Integer.parseInt call in SaveData.
            bEnabled = bEnabled && txtProxyPort.getText().trim().matches("[0-9]{1,5}");
            // A proxy user name is required only when a proxy password is given. For example,
            // password "x" with an empty user name disables OK, but both empty is allowed.
            if (sPassword.trim().length() > 0) {
                bEnabled = bEnabled && (txtProxyUserName.getText().trim().length() > 0);
            }
        }
        // The OK button is placed here rather than in jbInit, so it has no size until this method
        // first runs.
        jbOK.setBounds(197, 10, 100, 30);
        jbOK.setEnabled(bEnabled);
    } // private void checkEnabledState()

    void closeWindow() {
        // Disposing returns control to the code that showed this modal dialog, which can then
        // query the two flags.
        dispose();
    }

    // initialize all system components as needed
    void jbInit() throws Exception {
        jpDialog.setLayout(bl_jpDialog);
        setResizable(false);
        // This forces the dialog to be modal whatever value was passed to the constructor.
        setModal(true);
        
		/*
		 * The button panel for this dialog 
		 * contains the usual buttons (OK and Cancel) 
		 * and a separator to show that the buttons
		 * are not part of the tabbed pane
		 * 
		 */
        
        jpButtons.setLayout(null);
        // The button panel uses absolute positions, so a fixed 425 by 45 size keeps the separator
        // and both buttons visible.
        jpButtons.setPreferredSize(new Dimension(425, 45));
        jpButtons.setMaximumSize(new Dimension(425, 45));
        jpButtons.setMinimumSize(new Dimension(425, 45));
        jSeparator.setBounds(0, 0, 450, 1);
        jbCancel.setBounds(300, 10, 100, 30);
        jbCancel.setMaximumSize(new Dimension(73, 32));
        jbCancel.setMinimumSize(new Dimension(73, 32));
        jbCancel.setPreferredSize(new Dimension(73, 32));
        jbCancel.setActionCommand("cmdCancel");
        jbCancel.setText("Cancel");
        jbCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbCancel_actionPerformed(e);
            }
        });
        jbOK.setActionCommand("cmdOK");
        jbOK.setMnemonic('B');
        jbOK.setText("OK");
        jbOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbOK_actionPerformed(e);
            }
        });
        jpButtons.add(jSeparator);
        jpButtons.add(jbOK);
        jpButtons.add(jbCancel);
        // Enter triggers OK only while checkEnabledState leaves the button enabled.
        getRootPane().setDefaultButton(jbOK);
        
		/*
		 * The "Connection" tab.
		 * It contains two group boxes, 
		 * one for the SAP Support Portal
		 * and one for the proxy settings
		 * 
		 */
        
        jpConnection.setLayout(bl_jpConnection);
        jpConnection.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jpConnection.add(jpSAP, BorderLayout.NORTH);
        jpConnection.add(jpProxy, BorderLayout.CENTER);
        jpSAP.setBorder(new TitledBorder("SAP Support Portal"));
        jpSAP.setPreferredSize(new Dimension(391, 123));
        // With a null layout, every SAP field is placed by the explicit bounds set just below.
        jpSAP.setLayout(null);
        lblSAPURL.setBounds(12, 25, 105, 20);
        lblSAPURL.setText("Address");
        lblSAPURL.setDisplayedMnemonic('A');
        jpSAP.add(lblSAPURL);
        txtSAPURL.setBounds(120, 25, 200, 23);
        txtSAPURL.setFocusAccelerator('A');
        jpSAP.add(txtSAPURL);
        lblSAPUserName.setBounds(12, 50, 105, 20);
        lblSAPUserName.setText("User name");
        lblSAPUserName.setDisplayedMnemonic('U');
        jpSAP.add(lblSAPUserName);
        txtSAPUserName.setBounds(120, 50, 200, 23);
        txtSAPUserName.setToolTipText("");
        txtSAPUserName.setFocusAccelerator('U');
        jpSAP.add(txtSAPUserName);
        lblPassword.setBounds(12, 75, 105, 20);
        lblPassword.setText("Password");
        lblPassword.setDisplayedMnemonic('P');
        jpSAP.add(lblPassword);
        txtSAPPassword.setBounds(120, 75, 200, 23);
        txtSAPPassword.setFocusAccelerator('P');
        jpSAP.add(txtSAPPassword);
        jpProxy.setBorder(new TitledBorder("Proxy settings"));
        jpProxy.setPreferredSize(new Dimension(391, 143));
        jpProxy.setMinimumSize(new Dimension(10, 100));
        txtProxyURL.setFocusAccelerator('H');
        txtProxyURL.addFocusListener(new java.awt.event.FocusListener() {
            public void focusLost(FocusEvent e) {
            }

            public void focusGained(FocusEvent e) {
                // Selects the whole host text on focus so typing replaces it; addFocusListeners
                // attaches the same selection behaviour again.
                int iLength = txtProxyURL.getDocument().getLength();
                txtProxyURL.select(0, iLength);
            }
        });
        chkProxyUse.setBounds(12, 20, 300, 23);
        chkProxyUse.setText("Use a proxy server to connect to the Internet");
        chkProxyUse.setMnemonic('U');
        chkProxyUse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chkProxyUse_actionPerformed(e);
            }
        });
        // The proxy panel is also absolutely positioned, so only the checkbox and the labels are
        // placed here, and checkProxyEnabledState places the four text fields.
        jpProxy.setLayout(null);
        jpProxy.add(chkProxyUse);
        lblProxyServer.setBounds(12, 50, 105, 20);
        lblProxyServer.setText("Proxy host");
        lblProxyServer.setDisplayedMnemonic('H');
        jpProxy.add(lblProxyServer);
        jpProxy.add(txtProxyURL);
        lblProxyPort.setBounds(250, 50, 50, 20);
        lblProxyPort.setText("Port");
        lblProxyPort.setDisplayedMnemonic('T');
        jpProxy.add(lblProxyPort);
        // This default port is overwritten by presetData with the stored or default setting.
        txtProxyPort.setText("80");
        txtProxyPort.setFocusAccelerator('T');
        txtProxyPort.addFocusListener(new java.awt.event.FocusListener() {
            public void focusLost(FocusEvent e) {
            }

            public void focusGained(FocusEvent e) {
                int iLength = txtProxyPort.getDocument().getLength();
                txtProxyPort.select(0, iLength);
            }
        });
        jpProxy.add(txtProxyPort);
        lblProxyUserName.setBounds(12, 75, 105, 20);
        lblProxyUserName.setText("Proxy user name");
        lblProxyUserName.setDisplayedMnemonic('R');
        jpProxy.add(lblProxyUserName);
        txtProxyUserName.setToolTipText("");
        txtProxyUserName.setFocusAccelerator('R');
        jpProxy.add(txtProxyUserName);
        lblProxyPassword.setBounds(12, 100, 105, 20);
        lblProxyPassword.setText("Proxy password");
        lblProxyPassword.setDisplayedMnemonic('O');
        jpProxy.add(lblProxyPassword);
        txtProxyPassword.setFocusAccelerator('O');
        jpProxy.add(txtProxyPassword);
        
		/*
		 * The "Store" tab
		 * It consists of a directory chooser to select the directory
		 * used to store all downloaded objects and a text area
		 * showing the selected directory
		 * 
		 */
        
        jpStore.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        // Stacks the directory chooser above the text area that echoes the chosen path.
        jpStore.setLayout(new BoxLayout(jpStore, BoxLayout.Y_AXIS));
        jpStore.add(jDirChooser);
        jpStore.add(jtaDirectory);
        jDirChooser.setPreferredSize(new Dimension(371, 200));
        jDirChooser.setMinimumSize(new Dimension(10, 200));
        jtaDirectory.setRows(2);
        jtaDirectory.setLineWrap(true);
        jtaDirectory.setWrapStyleWord(true);
        jtaDirectory.setText("<directory>");
        // Gives the read-only path display the normal control background, so it does not look like
        // an editable field.
        jtaDirectory.setBackground(UIManager.getColor("control"));
        
		/*
		 *  The "Advanced" tab 
		 *  contains controls to use a subdirectory
		 * for all newly downloaded objects,
		 * to save descriptions and to trace events
		 * 
		 */
        
        jpAdvanced.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jpAdvanced.setLayout(bl_jpAdvanced);
        jpAdvanced.add(jpTCPtimeOut, BorderLayout.NORTH);
        jpAdvanced.add(jpSeparator, BorderLayout.SOUTH);
        jpAdvanced.add(jpOptions, BorderLayout.CENTER);
        jOptSaveInStore.setText("Save all downloaded objects in the download store");
        jOptSaveInStore.setActionCommand("Save all downloaded objects in the download store");
        jOptSaveInStore.setMnemonic('S');
        jOptSaveInSubdir.setText("Save all downloaded objects in a separate directory");
        jOptSaveInSubdir.setMnemonic('A');
        // This titled "Directory" panel holds the two radio buttons that choose where downloads
        // are saved.
        jpTCPtimeOut.setBorder(new TitledBorder("Directory"));
        jpTCPtimeOut.setPreferredSize(new Dimension(400, 80));
        jpTCPtimeOut.setMinimumSize(new Dimension(400, 80));
        jpTCPtimeOut.setLayout(new BoxLayout(jpTCPtimeOut, BoxLayout.PAGE_AXIS));
        jpTCPtimeOut.add(jOptSaveInStore);
        jpTCPtimeOut.add(jOptSaveInSubdir);

		// combine the two options (only one can be set)
        ButtonGroup oGroup = new ButtonGroup();
        oGroup.add(jOptSaveInStore);
        oGroup.add(jOptSaveInSubdir);

		// setup the "SAP Trace" option
        jchkTrace.setText("Trace SAP Download Manager Events");
        jchkTrace.setActionCommand("cmdTrace");
        jchkTrace.setMnemonic('E');
        jpTrace.setBorder(new TitledBorder("Advanced Settings"));
        jpTrace.setToolTipText("");
        // The maximum width of Integer.MAX_VALUE lets the trace box stretch across the tab while
        // its height stays capped at 50.
        jpTrace.setMaximumSize(new Dimension(2147483647, 50));
        jpTrace.setMinimumSize(new Dimension(400, 50));
        jpTrace.setPreferredSize(new Dimension(400, 50));
        jpTrace.setLayout(new BoxLayout(jpTrace, BoxLayout.PAGE_AXIS));
        jpTrace.add(jchkTrace);
        jchkSaveDescription.setText("Save available descriptions along with the object's data");
        jchkSaveDescription.setMnemonic('V');

		// the description panel to allow saving object descriptions
        jpDirectory.setPreferredSize(new Dimension(391, 60));
        jpDirectory.setMinimumSize(new Dimension(391, 60));
        jpDirectory.setToolTipText("");
        jpDirectory.setBorder(new TitledBorder("Description"));
        jpDirectory.setLayout(new BoxLayout(jpDirectory, BoxLayout.PAGE_AXIS));
        jpDirectory.add(jchkSaveDescription);
        jpOptions.setLayout(bl_jpOptions);
        jpOptions.add(jpTrace, BorderLayout.CENTER);
        // The description box sits at the top and the trace box takes the remaining centre space.
        jpOptions.add(jpDirectory, BorderLayout.NORTH);

		// add tab control and button panel to the dialog panel
        jTabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
        // Tabs appear in the order they are added here: Connection, Download store, Advanced.
        jTabbedPane.add(jpConnection, "Connection");
        jTabbedPane.add(jpStore, "Download store");
        jTabbedPane.add(jpAdvanced, "Advanced");
        jpDialog.add(jTabbedPane, BorderLayout.CENTER);
        jpDialog.add(jpButtons, BorderLayout.SOUTH);
        getContentPane().add(jpDialog);
    } // void jbInit() throws Exception

    // mark the dialog as changed and re-check the OK button on every text change
    private void addDocumentListener() {
        // One listener instance is shared by six fields; each insert, removal or attribute change
        // marks the dialog as changed and rechecks whether OK can be enabled.
        DocumentListener oDocListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }

            public void removeUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }

            public void insertUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }
        };
        txtSAPURL.getDocument().addDocumentListener(oDocListener);
        txtSAPPassword.getDocument().addDocumentListener(oDocListener);
        txtSAPUserName.getDocument().addDocumentListener(oDocListener);
        txtProxyPassword.getDocument().addDocumentListener(oDocListener);
        txtProxyPort.getDocument().addDocumentListener(oDocListener);
        txtProxyURL.getDocument().addDocumentListener(oDocListener);
        // The proxy user name gets its own listener, which behaves the same way as the shared one.
        DocumentListener oProxyUserListener = new DocumentListener() {
            public void changedUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }

            public void removeUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }

            public void insertUpdate(DocumentEvent ev) {
                mbChanged = true;
                checkEnabledState();
            }
        };
        txtProxyUserName.getDocument().addDocumentListener(oProxyUserListener);
    } // private void addDocumentListener()

    // select the whole text on focus and track directory selection
    private void addFocusListeners() {
        FocusListener oFocusListener = new FocusListener() {
            public void focusLost(FocusEvent ev) {
            }

            public void focusGained(FocusEvent ev) {
                int iLength = 0;
                // Compares the exact runtime class name, so a subclass of either field type would
                // match neither branch. JPasswordField extends JTextField but reports its own
                // class name, which is why it needs the second branch.
                String sClass = ev.getComponent().getClass().toString();
                if (sClass.equals("class javax.swing.JTextField")) {
                    JTextField oField = (JTextField) ev.getComponent();
                    iLength = oField.getDocument().getLength();
                    oField.select(0, iLength);
                }
                if (sClass.equals("class javax.swing.JPasswordField")) {
                    JPasswordField oField = (JPasswordField) ev.getComponent();
                    iLength = oField.getDocument().getLength();
                    oField.select(0, iLength);
                }
            }
        }; // FocusListener oFocusListener
        txtSAPURL.addFocusListener(oFocusListener);
        txtSAPUserName.addFocusListener(oFocusListener);
        txtSAPPassword.addFocusListener(oFocusListener);
        txtProxyURL.addFocusListener(oFocusListener);
        txtProxyPassword.addFocusListener(oFocusListener);
        txtProxyUserName.addFocusListener(oFocusListener);
        txtProxyPort.addFocusListener(oFocusListener);
        // Choosing a directory updates the path display and the change flag but does not recheck
        // OK, because the directory is not one of the required fields.
        DirChooserEventListener oDirEvent = new DirChooserEventListener() {
            public void DirectorySelected(DirChooserEvent ev) {
                jtaDirectory.setText(ev.getDirectory());
                mbChanged = true;
            }
        };
        jDirChooser.addDirChooserEventListener(oDirEvent);
    } // private void addFocusListeners()

    // fill the controls from the application settings
    void presetData() {

        // The same wrapper is passed as the default for both password lookups.
        StringWrapper oWrapper = new StringWrapper("");
        // Each lookup supplies a default that is used when the setting is absent, such as the
        // support portal address or port 80.
        txtSAPURL.setText(moAppSettings.getValue("SAP_URL", "https://tech.support.sap.com"));
        txtProxyURL.setText(moAppSettings.getValue("PROXY_HOST", ""));
        // The port is stored as an integer and turned into text for the field, so a missing
        // setting shows "80".
        txtProxyPort.setText(new Integer(moAppSettings.getValue("PROXY_PORT", 80)).toString());
        txtProxyPassword.setText(moAppSettings.getValue("PROXY_PASSWORD", oWrapper).getValue());
        txtProxyUserName.setText(moAppSettings.getValue("PROXY_USERNAME", ""));
        txtSAPPassword.setText(moAppSettings.getValue("SAP_PASSWORD", oWrapper).getValue());
        txtSAPUserName.setText(moAppSettings.getValue("SAP_USERNAME", ""));
        chkProxyUse.setSelected(moAppSettings.getValue("USE_PROXY", false));
        // Calling setSelected does not fire the checkbox's action listener, so the proxy fields'
        // enabled state and bounds have to be updated here explicitly.
        checkProxyEnabledState();
        jDirChooser.setPath(moAppSettings.getValue("DOWNLOAD_STORE", ""));
        // The display shows the path the chooser reports after setPath, not the raw setting.
        jtaDirectory.setText(jDirChooser.getPath());
        boolean bOptSubDir = moAppSettings.getValue("CREATE_SUBDIRECTORY", false);
        jchkSaveDescription.setSelected(moAppSettings.getValue("SAVE_DESCRIPTION", true));
        jchkTrace.setSelected(moAppSettings.getValue("APP_TRACE", false));
        // store options
        jOptSaveInStore.setSelected(!bOptSubDir);
        jOptSaveInSubdir.setSelected(bOptSubDir);
    } // void presetData()

    // write the control values back to the application settings
    void SaveData() {
        // Text values are trimmed before saving, so leading or trailing spaces never reach the
        // settings.
        moAppSettings.setValue("SAP_URL", txtSAPURL.getText().trim());
        // Passwords are read as character arrays, converted to strings and wrapped before being
        // stored.
        moAppSettings.setValue("SAP_PASSWORD", new StringWrapper(new String(txtSAPPassword.getPassword()).trim()));
        moAppSettings.setValue("SAP_USERNAME", txtSAPUserName.getText().trim());
        moAppSettings.setValue("PROXY_PASSWORD", new StringWrapper(new String(txtProxyPassword.getPassword()).trim()));
        moAppSettings.setValue("PROXY_HOST", txtProxyURL.getText().trim());
        moAppSettings.setValue("PROXY_USERNAME", txtProxyUserName.getText().trim());
        moAppSettings.setValue("USE_PROXY", chkProxyUse.isSelected());
        // The port is trimmed; checkEnabledState keeps OK off unless it is a number.
        moAppSettings.setValue("PROXY_PORT", Integer.parseInt(txtProxyPort.getText().trim()));
        // The directory is taken from the chooser, not from the text area that only displays it.
        moAppSettings.setValue("DOWNLOAD_STORE", jDirChooser.getPath());
        moAppSettings.setValue("SAVE_DESCRIPTION", jchkSaveDescription.isSelected());
        moAppSettings.setValue("APP_TRACE", jchkTrace.isSelected());
        // set the tracing/dumping status based on the user input
        moTracer.setActive(jchkTrace.isSelected());
        moAppSettings.setValue("CREATE_SUBDIRECTORY", jOptSaveInSubdir.isSelected());
        // Persisting happens last, so every value set above is included in the save.
        moAppSettings.saveSettings();
    } // void SaveData()

    /**
     * Toggling the proxy changes which fields are required, so both the field state and the OK
     * state are refreshed.
     */
    void chkProxyUse_actionPerformed(ActionEvent e) {
        mbChanged = true;
        checkProxyEnabledState();
        checkEnabledState();
    }

    void jbCancel_actionPerformed(ActionEvent e) {
        closeWindow();
    }

    void jbOK_actionPerformed(ActionEvent e) {
        // Settings are saved before the flag is set, so if SaveData throws, mbOKPressed stays
        // false and the dialog stays open.
        SaveData();
        mbOKPressed = true;
        closeWindow();
    }
}
