package beltavik;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Modal dialog that shows an error description, advice and a table of exception and system
 * details.
 */
public class ExceptionMessageBox extends JDialog
{
	private static final long serialVersionUID = 1L;

	JPanel jpMain = new JPanel();
	BorderLayout bl_jpMain = new BorderLayout();
	JPanel jpIcon = new JPanel();
	JLabel jlblIcon = new JLabel();
	JPanel jpButton = new JPanel();
	JButton jbtnOK = new JButton();

	JPanel jpContent = new JPanel();
	JStaticTextArea jtxtMessage = new JStaticTextArea();
    JStaticTextArea jtxtWhatCanYouDo = new JStaticTextArea();
    JPanel jpDetails = new JPanel();
    JTable jtabSysProps = new JTable();
    JScrollPane jScrollSysProps = new JScrollPane();
    BorderLayout bl_jpDetails = new BorderLayout();





	/**
	 * Read-only model so the user can view but not edit the details table.
	 */
	private class PropsTableModel
			extends DefaultTableModel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * all cells are readonly
		 * @param row int
		 * @param col int
		 * @return boolean
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}

	/**
	 * Fills the details table with the exception and system information
	 * @param ex Exception exception to show
	 */
	private void intPresetErrorInfo(Exception ex)
	{
		// The model is set on the table before columns are added, so getColumn("Name") below finds
		// the column.
		PropsTableModel oTableModel = new PropsTableModel();
		// fill properties table
		jtabSysProps.setModel(oTableModel);

        oTableModel.addColumn("Name");
        oTableModel.addColumn("Value");

        oTableModel.addRow(new Object[]
        {
            "Exception", ex.getClass().getName()
        });
        oTableModel.addRow(new Object[]
        {
            "Exception message", ex.getLocalizedMessage()
        });
        oTableModel.addRow(new Object[]
        {
            "Java version", getProperty("java.version")
        });
        oTableModel.addRow(new Object[]
        {
            "Java vendor", getProperty("java.vendor")
        });
        oTableModel.addRow(new Object[]
        {
            "Operating system", getProperty("os.name")
        });
        oTableModel.addRow(new Object[]
        {
            "Operating system version", getProperty("os.version")
        });
        oTableModel.addRow(new Object[]
        {
            "Operating system architecture", getProperty("os.arch")
        });
        oTableModel.addRow(new Object[]
        {
            "Virtual machine name", getProperty("java.vm.name")
        });
        oTableModel.addRow(new Object[]
        {
            "Virtual machine version", getProperty("java.vm.version")
        });
        oTableModel.addRow(new Object[]
        {
            "Virtual machine vendor", getProperty("java.vm.vendor")
        });


        // fix column widths
        TableColumn oCol = jtabSysProps.getColumn("Name");
        // setWidth alone may be replaced when the table lays out its columns.
        oCol.setWidth(80);
	}

    private String getProperty(String sProperty)
    {
        String sAnswer = "Value not found.";

        try
        {
            // A property that is not set returns null, not the default text; only a thrown
            // exception keeps "Value not found.".
            sAnswer = System.getProperty(sProperty);
        }
        catch (Exception ex)
        {
        }
        return sAnswer;
    }


	/**
	 * construction.
	 *
	 * @param frame Frame
     * @param modal boolean
	 * @param exception Exception
	 * @param sDescription String
	 * @param sWhatCanYouDo String
	 * @param sTitle String
	 */
    public ExceptionMessageBox
    (
        Frame frame,
        boolean modal,
        Exception exception,
        String sDescription,
        String sWhatCanYouDo,
        String sTitle
    )
    {
        super(frame, sTitle, modal);

        try
        {
            // Components are built first and the texts set afterwards, replacing the placeholder
            // texts.
            jbInit();

            jtxtMessage.setText(sDescription);
            jtxtWhatCanYouDo.setText(sWhatCanYouDo);

            // Initialize the data in the form
            intInitForm(exception);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	/**
	 * Initializes the form fields
	 */
	private void intInitForm(Exception ex)
	{
        // Initiallize components
        intPresetErrorInfo(ex);

		// Show the form in the middle of the screen
		CenterForm(this);

        // Set "Additional information" panel height to whatever remains
        int iHeight = jpContent.getHeight()
            - jtxtMessage.getHeight()
            - jtxtWhatCanYouDo.getHeight()
            - 80;
		// Details keep the 358 by 126 size from jbInit when the message texts fill the panel.
		if (iHeight > 0)
		{
			// Set after packing, so it only matters if the dialog is packed again.
			jpDetails.setPreferredSize(new Dimension(jtxtMessage.getWidth(), iHeight));
		}
	}

	/**
	 * Shows the form in the center of the screen
	 * @param objFrame Window frame that will be shown in the center of the screen
	 */
	private void CenterForm(Window objFrame)
	{
		// Pack frames that have useful preferred size info, e.g. from their layout
		objFrame.pack();

		// Center the form
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = objFrame.getSize();
		if (frameSize.height > screenSize.height)
		{
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width)
		{
			frameSize.width = screenSize.width;
		}
		objFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
	} // CenterForm

	/**
	 * jbInit
	 *
	 * @throws Exception
	 */
                           void jbInit() throws Exception
    {
// *******************************************************************************************
        // Panel: Main
        jpMain.setLayout(bl_jpMain);
        // jbutton: OK
        jbtnOK.setText("OK");
        jbtnOK.setActionCommand("cmdOK");
        jbtnOK.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                jbtnOK_actionPerformed(e);
                }
            }
            );
        jpButton.add(jbtnOK, null);

// *******************************************************************************************
        // Panel: Left
        jpIcon.add(jlblIcon, null);
        // The icon is looked up relative to MainFrame's package; a missing resource makes
        // getResource return null and this call throws.
        jlblIcon.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconExclamation.gif")));
// *******************************************************************************************
        // jtxtMessage
        jtxtMessage.setLineWrap(true);
        jtxtMessage.setWrapStyleWord(true);
        jtxtMessage.setText("<errormessage>");
        jtxtMessage.setBackground(UIManager.getColor("control"));
        jtxtMessage.setBorder(new TitledBorder("What happened?"));
        // jtxtWhatCanYouDo
        jtxtWhatCanYouDo.setLineWrap(true);
        jtxtWhatCanYouDo.setWrapStyleWord(true);
        jtxtWhatCanYouDo.setText("<whatcanyoudo>");
        jtxtWhatCanYouDo.setBackground(UIManager.getColor("control"));
        jtxtWhatCanYouDo.setBorder(new TitledBorder("What can you do?"));
        // JScrollSysProps
        jScrollSysProps.getViewport().add(jtabSysProps, null);
        jScrollSysProps.setMinimumSize(new Dimension(22, 100));
        // A negative size leaves the scroll pane's size to the minimum and the GridBag fill.
        jScrollSysProps.setPreferredSize(new Dimension(-1, -1));
        // jpDetails
        jpDetails.setLayout(bl_jpDetails);
        jpDetails.setPreferredSize(new Dimension(358, 126));
        jpDetails.setBorder(new TitledBorder("Additional information"));
        // Add data to panel jpDetails
        jpDetails.add(jScrollSysProps, BorderLayout.CENTER);

// *******************************************************************************************
        // Panel: Center
        jpContent.setLayout(new GridBagLayout());
        jpContent.setMinimumSize(new Dimension(450, 300));
        // Width is fixed at 450 while height may grow without bound.
        jpContent.setMaximumSize(new Dimension(450, 32767));
        jpContent.setPreferredSize(new Dimension(450, 300));

        // Add components to jpContent
        addComp(jpContent, jtxtMessage, 0, 0, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        addComp(jpContent, jtxtWhatCanYouDo, 0, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
        addComp(jpContent, jpDetails, 0, 2, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH);

	jpMain.add(jpIcon, java.awt.BorderLayout.WEST);
	jpMain.add(jpContent, java.awt.BorderLayout.CENTER);
	jpMain.add(jpButton, java.awt.BorderLayout.SOUTH);

// *******************************************************************************************
        // Add content to this component
		this.setModal(true);
		this.setResizable(false);
        getContentPane().add(jpMain);

    } // jbInit

    /**
     * jbtnOK_actionPerformed
     *
     * @param e ActionEvent
     */
    void jbtnOK_actionPerformed(ActionEvent e)
    {
        this.dispose();
        return;
    }



    /**
     * addComp adds a control to a panel
     * @param thePanel Panel
     * @param comp Component
     * @param xPos int
     * @param yPos int
     * @param compWidth int
     * @param compHeight int
     * @param place int
     * @param stretch int
     */
    private void addComp(JPanel thePanel, JComponent comp,
                         int xPos, int yPos, int compWidth, int compHeight,
                         int place, int stretch)
    {
        GridBagConstraints gridConstraints = new GridBagConstraints();

        gridConstraints.gridx = xPos;
	gridConstraints.gridy = yPos;
        gridConstraints.gridwidth = compWidth;
        gridConstraints.gridheight = compHeight;
        // All cells get the same weight, so extra space is shared evenly among rows.
        gridConstraints.weightx = 100;
        gridConstraints.weighty = 100;
        gridConstraints.insets = new Insets(5, 5, 5, 5);
        gridConstraints.anchor = place;
        gridConstraints.fill = stretch;

        thePanel.add(comp, gridConstraints);

    } // addComp

}
