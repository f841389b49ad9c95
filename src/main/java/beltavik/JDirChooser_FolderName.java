/*
 * Modal prompt for a new folder name, read by the caller after setVisible returns. OK is enabled
 * only while the text field holds at least one character; a document listener re-checks this on
 * every edit. OK copies the text into the public DirectoryName field and closes the dialog. Cancel
 * only closes it, so DirectoryName stays empty.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class JDirChooser_FolderName extends JDialog {

	private static final long serialVersionUID = -6309928733748637989L;
	
	/**
	 * Stays empty unless OK was pressed; callers test its length to detect a cancel.
	 */
	public String DirectoryName = "";
	
    JPanel jpRoot = new JPanel(); 
    BorderLayout bl_jpRoot = new BorderLayout(); 
    JPanel jpContent = new JPanel(); 
    JLabel lblDirName = new JLabel(); 
    JTextField txtDirectory = new JTextField();
    JPanel jpButtons = new JPanel(); 
    JSeparator jSeparator = new JSeparator(); 
    JButton jbOK = new JButton(); 
    JButton btnCancel = new JButton(); 

    public JDirChooser_FolderName(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
            pack();

            // Added after jbInit so OK starts disabled and then follows the text.
            addDocumentListeners();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    private void intCloseWindow(){
        this.dispose();
    }

    /**
     * No owner, empty title, not modal.
     */
    public JDirChooser_FolderName() {
        this(null, "", false);
    }

    void jbInit() throws Exception 
    {
        jpRoot.setLayout(bl_jpRoot);
        lblDirName.setDisplayedMnemonic('D');
        lblDirName.setText("Directory Name:");
        txtDirectory.setFocusAccelerator('D');
        txtDirectory.setPreferredSize(new Dimension(398, 21));
		txtDirectory.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e){}
			
			// Selects all text on focus, so typing replaces any previous entry.
			public void focusGained(FocusEvent e)
			{
				int iLength = txtDirectory.getDocument().getLength();
				txtDirectory.select(0, iLength);
			}
		});
        jpContent.setLayout(new GridBagLayout());
        jpContent.setPreferredSize(new Dimension(400, 100));
        addComp(jpContent, lblDirName, 0, 0, 1, 1, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL);
        addComp(jpContent, txtDirectory, 0, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
        // With no layout manager, the separator and buttons are placed by hand in the 400×45
        // panel. OK spans x 227–307 and Cancel x 314–394.
        jpButtons.setLayout(null);
        jpButtons.setRequestFocusEnabled(false);
        jpButtons.setMinimumSize(new Dimension(400, 45));
        jpButtons.setPreferredSize(new Dimension(400, 45));
        jSeparator.setSize(400, 1);
        jSeparator.setLocation(0, 0);
        jpButtons.add(jSeparator, null);
        jbOK.setText("OK");
        jbOK.setMnemonic('B');
        jbOK.setEnabled(false);
        jbOK.setActionCommand("cmdOK");
        jbOK.setPreferredSize(new Dimension(51, 27));
        jbOK.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                jbOK_actionPerformed(e);
            }
        });
        jbOK.setSize(80, 30);
        jbOK.setLocation(227, 8);
        jpButtons.add(jbOK, null);
        btnCancel.setText("Cancel");
        btnCancel.setActionCommand("cmdCancel");
        btnCancel.setPreferredSize(new Dimension(51, 27));
        btnCancel.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                btnCancel_actionPerformed(e);
            }
        });
        btnCancel.setSize(80, 30);
        btnCancel.setLocation(314, 8);
        jpButtons.add(btnCancel, null);
        jpRoot.add(jpContent, BorderLayout.CENTER);
        jpRoot.add(jpButtons, BorderLayout.SOUTH);
        this.setResizable(false);
        // Enter triggers OK only while OK is enabled.
        this.getRootPane().setDefaultButton(jbOK);
        this.getContentPane().add(jpRoot, null);
    }
    
    void jbCancel_actionPerformed(ActionEvent e)
    {
        intCloseWindow();
    }

    void jbOK_actionPerformed(ActionEvent e)
    {
    	DirectoryName = new String(txtDirectory.getText());
        intCloseWindow();
    }
    
    void checkEnabledState()
    {
    	// Any non-empty text, including spaces only, enables OK.
    	jbOK.setEnabled(txtDirectory.getText().length() > 0);
    }
    
    void addDocumentListeners()
	{		
		DocumentListener oDocListener = new DocumentListener(){
			public void changedUpdate(DocumentEvent ev) 
			{
				checkEnabledState();
			}
			public void removeUpdate(DocumentEvent ev) 
			{
				checkEnabledState();
			}
			public void insertUpdate(DocumentEvent ev) 
			{
				checkEnabledState();
			}
		};
		txtDirectory.getDocument().addDocumentListener(oDocListener);
	}

    void btnCancel_actionPerformed(ActionEvent e)
    {
        intCloseWindow();
    }

    /**
     * Adds a cell with 5-pixel insets. The equal weights of 100 make every cell share extra space
     * evenly.
     */
    private void addComp(JPanel thePanel, JComponent comp, int xPos, int yPos, int compWidth, int compHeight, int place, int stretch)
    {
        GridBagConstraints gridConstraints = new GridBagConstraints();
        gridConstraints.gridx      = xPos;
        gridConstraints.gridy      = yPos;
        gridConstraints.gridwidth	= compWidth;
        gridConstraints.gridheight	= compHeight;
        gridConstraints.anchor		= place;
        gridConstraints.fill			= stretch;
        gridConstraints.weightx		= 100;
        gridConstraints.weighty		= 100;
        gridConstraints.insets		= new Insets(5,5,5,5);
        thePanel.add(comp, gridConstraints);
    }

}
