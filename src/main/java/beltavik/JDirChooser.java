/*
 * Lets the user browse directories: a combo box shows the chain from a file-system root down to
 * the current directory, and a list shows that directory's subdirectories. Double-clicking the
 * list, picking a combo entry, and the Up, Home and Create buttons all call setPath. setPath falls
 * back to the home directory for a path that is not an existing directory, then hands off to
 * gotoDirectory. gotoDirectory stores the new absolute path in msPath, notifies the registered
 * listeners and rebuilds both models. Both methods skip the work when the path equals msPath.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.MatteBorder;

public class JDirChooser extends JPanel {

	private static final long serialVersionUID = 4664301803801493011L;
	
		/**
		 * Picture keys passed with each entry added to the list and combo models.
		 */
		static final String ICON_FOLDER = new String("FileView.directoryIcon");
		static final String ICON_COMPUTER = new String("FileView.computerIcon");
		static final String ICON_HARDDRIVE = new String("FileView.hardDriveIcon");
		static final String ICON_FLOPPYDRIVE = new String("FileView.floppyDriveIcon");

		/**
		 * Set during a rebuild to the deepest directory built from the current path's components.
		 */
		File moCurrentDir = null;

		boolean mbSetting = false;
		/**
		 * Absolute path now shown; starts empty so the first setPath always differs and triggers a
		 * full build.
		 */
		String msPath = new String("");

		/**
		 * Guarded by this object's lock through the synchronized add and remove methods.
		 */
		Vector<Object> moListeners = new Vector<Object>();
		
		public synchronized void addDirChooserEventListener(DirChooserEventListener l) {
	        moListeners.add(l);
	    }

	    public synchronized void removeDirChooserEventListener(DirChooserEventListener l) {
	        moListeners.remove(l);
	    }

		/**
		 * Listeners are called on the caller's thread. They are called after msPath has changed,
		 * so getPath already returns the new directory.
		 */
		public void fireDireChooserEvent(DirChooserEvent oEvent )
	    {
	        Vector<Object> oCurrListeners;
	        synchronized(this)
	        {
	            // The copy lets a listener add or remove listeners while being notified without
	            // disturbing this loop.
	            oCurrListeners = (Vector<Object>)moListeners.clone();
	        }
	        for (int i = 0; i < oCurrListeners.size(); i++) {
	        	DirChooserEventListener oListener = (DirChooserEventListener) oCurrListeners.elementAt(i);
	        	oListener.DirectorySelected(oEvent);
	        }
	    }

		/**
		 * Navigates when the combo selection changes. gotoDirectory detaches it while refilling
		 * and reselecting the combo, so those changes do not call setPath again.
		 */
		ActionListener oAListener = new ActionListener() 
		{
			public void actionPerformed( ActionEvent e ) 
			{
				// Item data holds the absolute path recorded by gotoDirectory.
				NamePicIndentItem oItem = (NamePicIndentItem)(jcmbLookIn.getModel()).getSelectedItem();
				if ( oItem != null )
				{
					setPath((String)oItem.getData());
				}
			} 
		};

		JPanel jpTop = new JPanel(); 
		JPanel jpSubset = new JPanel();
		JPanel jpButtons = new JPanel(); 

		JPanel jpSpaceOne = new JPanel(); 
		JPanel jpSpaceTwo = new JPanel(); 

		JPanel jpBrowser = new JPanel();
		JPanel jpBottom = new JPanel();

		JLabel lblDirectory = new JLabel(); 
		JComboBox<Object> jcmbLookIn = new JComboBox<Object>();
		JButton jbtnUp = new JButton(); 
		JButton jbtnCreateFolder = new JButton(); 
		JButton jbtnHome = new JButton(); 

		JScrollPane jScrollPane = new JScrollPane(); 
		JList<Object> jlDirectories = new JList<Object>();

		BorderLayout bl_JPanel = new BorderLayout(); 
		BorderLayout bl_jpBrowser = new BorderLayout();
		
		/**
		 * Precondition: initControls has installed the custom models, or the casts below fail.
		 */
		private void gotoDirectory(File oFile)
		{
			if ( !oFile.getAbsolutePath().equals(msPath))
			{

				jcmbLookIn.removeActionListener(oAListener);

				msPath = oFile.getAbsolutePath();
				// Fire the event message to anyone listening
				fireDireChooserEvent(new DirChooserEvent(this, msPath));
				
				int iIndex = 0;
				int iIndent = 0;

				File oSubFile;
				NameAndPicListModel oModel = (NameAndPicListModel)jlDirectories.getModel();
				oModel.removeAllElements();

				NamePicIndentComboModel oComboModel = (NamePicIndentComboModel)jcmbLookIn.getModel();
				oComboModel.removeAllElements();

				// A null result (not a directory or an I/O error) leaves both models empty with
				// nothing selected, and the Up button disabled.
				File arrFiles[] = oFile.listFiles();

				if (arrFiles != null) 
				{
					for ( int i = 0; i < arrFiles.length; i++) 
					{
						oSubFile = arrFiles[i];

						if ( oSubFile.isDirectory() ) 
						{
							// Only directories are listed, in the order listFiles returns them,
							// without sorting.
							oModel.addNameAndPic(oSubFile.getName(), ICON_FOLDER, 0, oSubFile.getAbsolutePath());
						}
					}

					String sSep = File.separator;

					File arrRoots[] = File.listRoots();
					String sName;
					String sNameTrunc;
					String sSubType = ICON_FOLDER; 

					// Example: "/usr/local" gives ["", "usr", "local"]; "D:\a\b" gives ["D:", "a",
					// "b"].
					Object arrComponents[] = splitString(oFile.getAbsolutePath(), File.separatorChar);
					File oDirComponent;

					for (int i = 0; i < arrRoots.length; i++) 
					{
						oSubFile = arrRoots[i];

						// With a backslash separator a root such as "D:\" is shown and matched as
						// "D:". Otherwise "/" is shown as "/" but matched as "", which is the
						// first component of any absolute Unix path.
						if ( sSep.equals("\\"))
						{
							sSubType = ICON_HARDDRIVE;
							sName  = oSubFile.getPath();
							sName = sName.substring( 0, sName.length()-1 );
							sNameTrunc = sName;
						}
						else
						{
							sSubType = ICON_FOLDER;
							sName  = oSubFile.getPath();
							sNameTrunc = sName.substring(0, sName.length()-1);
						}

						// Add the file system root
						oComboModel.addNameAndPic(sName, sSubType, 0, oSubFile.getAbsolutePath());
																
						oDirComponent = oSubFile;
						
						// Add the subfolders from that root
						if ( sNameTrunc.equals(arrComponents[0]))
						{
							// Covers the case where the current directory is the root itself and
							// the inner loop adds nothing.
							iIndex = oComboModel.getSize()-1;
							moCurrentDir = oDirComponent;
							for( int j=1; j < arrComponents.length; j++ )
							{
								oDirComponent = new File(oDirComponent, arrComponents[j].toString() );
								oComboModel.addNameAndPic(arrComponents[j].toString(), ICON_FOLDER, j, oDirComponent.getAbsolutePath());

								// Record where the currently selected folder is
								iIndex = oComboModel.getSize()-1;
								iIndent = j;

								moCurrentDir = oDirComponent;
							}
						}
					}

					// If no root matched, iIndex is still 0 and the first root is selected.
					jcmbLookIn.setSelectedIndex(iIndex);
				}

				jcmbLookIn.addActionListener(oAListener);

				// If the folder selected is indented, enable the UP button
				jbtnUp.setEnabled( iIndent > 0 );
			}
		}

		/**
		 * The early comparison uses the raw string. A relative path therefore always reaches
		 * gotoDirectory, which compares its absolute form.
		 */
		public void setPath(String sPath)
		{
			if ( !sPath.equals(msPath))
			{
				File oFile = new File(sPath);

				if ( !oFile.exists() || !oFile.isDirectory())
				{
					String sHomeDir = System.getProperty("user.home");
					oFile = new File(sHomeDir);
				}
				gotoDirectory(oFile);				
			}
		}

		public String getPath()
		{
			return msPath;
		}

		/**
		 * jbInit builds the layout first, and initControls then installs the models that setPath
		 * needs. An exception is printed and swallowed, which can leave the panel partly built.
		 */
		public JDirChooser() {
			try {
				jbInit();
				initControls();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Falls back to the Java installation directory when no home directory property is set.
		 */
		private static String getInitialDirectory()
		{
			String sDir = System.getProperty("user.home");

			if (sDir == null) 
			{
				sDir = System.getProperty("java.home");
			}
			return sDir;
		}

		private void initControls() 
		{
			// Initialise the List component
			NameAndPicListModel oModel = new NameAndPicListModel();
			jlDirectories.setModel(oModel);

			NameAndPicCellRenderer oRenderer = new NameAndPicCellRenderer();
			jlDirectories.setCellRenderer(oRenderer);

			// Initialise the combox
			NamePicIndentComboModel oComboModel = new NamePicIndentComboModel();
			jcmbLookIn.setModel(oComboModel);

			NamePicIndentCellRenderer oCellRenderer = new NamePicIndentCellRenderer();
			jcmbLookIn.setRenderer(oCellRenderer);

			// Must come after both setModel calls, because gotoDirectory casts the list and combo
			// models to the custom types.
			setPath(getInitialDirectory());		

			// Fire the event message to anyone listening
			fireDireChooserEvent(new DirChooserEvent(this, msPath));

			
			// When the user clicks on an item in the list box
			MouseAdapter oListMouseAdapter = new MouseAdapter() 
			{
				public void mouseClicked(MouseEvent ev) 
				{
					// double clicking will cause it to be selected
					if (ev.getClickCount() == 2) 
					{
						// The first click of a double-click has already selected the item under
						// the pointer.
						NamePicIndentItem oItem = (NamePicIndentItem)jlDirectories.getSelectedValue();
						if ( oItem != null )
						{
							String sName = (String)oItem.getData();
							setPath(sName); 
						}
						
					}
				}
			};
			jlDirectories.addMouseListener(oListMouseAdapter);
		}

		/**
		 * Splits the input at each delimiter; a trailing empty part is dropped.
		 *
		 * @param sInput
		 * @param sDelimiter
		 * @return the parts
		 */
		private Object[] splitString( String sInput, char sDelimiter )
		{
			// Example: "/a//b/" gives ["", "a", "", "b"]. A leading delimiter or a doubled one
			// yields an empty part, but a trailing one does not.
			Vector<Object> oVector = new Vector<Object>();
			StringBuffer sBuffer = new StringBuffer("");
			
			char aChars[] = sInput.toCharArray();
		
			for (int i = 0; i < aChars.length; i++) 
			{
				if ( aChars[i] == sDelimiter )
				{
					oVector.addElement(sBuffer.toString());
					sBuffer = new StringBuffer("");
				}
				else
				{
					sBuffer.append(aChars[i]);
				}
			}
			
			if ( sBuffer.length() > 0 )
			{
				oVector.addElement(sBuffer.toString());
			}
			
			return oVector.toArray();
		}
		
		/**
		 * Top row holds the label, the combo between two spacer panels, and the Up, Home and
		 * Create buttons. The centre holds the scrolling directory list, and the south holds an
		 * empty panel.
		 */
		private void jbInit() throws Exception {
			setBackground(UIManager.getColor("control"));
			setLayout(bl_JPanel);

			jpTop.setMinimumSize(new Dimension(10, 40));
			jpTop.setPreferredSize(new Dimension(10, 40));
			lblDirectory.setDisplayedMnemonic('D');
			lblDirectory.setText("Directory");

			jcmbLookIn.setMaximumSize(new Dimension(32767, 24));
			jcmbLookIn.setMinimumSize(new Dimension(126, 24));
			jcmbLookIn.setPreferredSize(new Dimension(130, 24));
			jpSpaceOne.setMaximumSize(new Dimension(10, 32767));
			jpSpaceTwo.setMaximumSize(new Dimension(10, 32767));
			jbtnUp.setBorder(new MatteBorder(null));
			jbtnUp.setMaximumSize(new Dimension(28, 24));
			jbtnUp.setMinimumSize(new Dimension(28, 24));
			jbtnUp.setOpaque(false);
			jbtnUp.setPreferredSize(new Dimension(28, 24));
			jbtnUp.setRequestFocusEnabled(false);
			jbtnUp.setToolTipText("Up one level");
			jbtnUp.setFocusPainted(false);
			// Icon resources are looked up relative to the beltavik package through MainFrame's
			// class.
			jbtnUp.setIcon(new ImageIcon(beltavik.MainFrame.class.getResource("etc/iconStdMoveUp.gif")));
			jbtnUp.setMnemonic('0');
			jbtnUp.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					jbtnUp_actionPerformed(e);
				}
			});
			jbtnCreateFolder.setMnemonic('0');
			jbtnCreateFolder.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					jbtnCreateFolder_actionPerformed(e);
				}
			});
			jbtnCreateFolder.setIcon(new ImageIcon(beltavik.MainFrame.class.getResource("etc/iconStdFolder.gif")));
			jbtnCreateFolder.setToolTipText("Create directory");
			jbtnCreateFolder.setFocusPainted(false);
			jbtnCreateFolder.setPreferredSize(new Dimension(28, 24));
			jbtnCreateFolder.setRequestFocusEnabled(false);
			jbtnCreateFolder.setOpaque(false);
			jbtnCreateFolder.setMinimumSize(new Dimension(28, 24));
			jbtnCreateFolder.setBorder(new MatteBorder(null));
			jbtnCreateFolder.setMaximumSize(new Dimension(28, 24));
			jpBrowser.setLayout(bl_jpBrowser);
			jbtnHome.setMnemonic('0');
			jbtnHome.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					jbtnHome_actionPerformed(e);
				}
			});
			jbtnHome.setIcon(new ImageIcon(beltavik.MainFrame.class.getResource("etc/iconStdHome.gif")));
			jbtnHome.setToolTipText("Home directory");
			jbtnHome.setFocusPainted(false);
			jbtnHome.setPreferredSize(new Dimension(28, 24));
			jbtnHome.setRequestFocusEnabled(false);
			jbtnHome.setOpaque(false);
			jbtnHome.setMinimumSize(new Dimension(28, 24));
			jbtnHome.setMaximumSize(new Dimension(28, 24));
			jbtnHome.setBorder(new MatteBorder(null));
			jlDirectories.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			add(jpTop, BorderLayout.NORTH);
			jpTop.setLayout(new BoxLayout(jpTop, BoxLayout.X_AXIS));
			jpTop.add(lblDirectory, null);
			jpTop.add(jpSubset, null);
			jpSubset.setLayout(new BoxLayout(jpSubset, BoxLayout.X_AXIS));
			jpSubset.add(jpSpaceOne, null);
			jpSubset.add(jcmbLookIn, null);
			jpSubset.add(jpSpaceTwo, null);
			jpSubset.add(jpButtons, null);
			jpButtons.setLayout(new BoxLayout(jpButtons, BoxLayout.X_AXIS));
			jpButtons.add(jbtnUp, null);
			jpButtons.add(jbtnHome, null);
			jpButtons.add(jbtnCreateFolder, null);

			add(jpBrowser, BorderLayout.CENTER);
			jpBrowser.add(jScrollPane, BorderLayout.CENTER);

			jScrollPane.setViewportView(jlDirectories);

			add(jpBottom, BorderLayout.SOUTH);
		}

		/**
		 * Gets the selected entry's path from the combo model and navigates there; a null path is
		 * ignored.
		 */
		void jcmbLookIn_actionPerformed(ActionEvent e) 
		{
			NamePicIndentComboModel oModel = (NamePicIndentComboModel)jcmbLookIn.getModel();
			if ( oModel != null )
			{
				String sName = (String)oModel.getData(jcmbLookIn.getSelectedItem());
				if ( sName != null )
				{
					setPath(sName);
				}
			}
		}

		void jbtnUp_actionPerformed(ActionEvent e) 
		{
			// Get the model
			NamePicIndentComboModel oModel = (NamePicIndentComboModel)jcmbLookIn.getModel();
			if ( oModel != null )
			{
				// Get the current selected item
				int iIndex = jcmbLookIn.getSelectedIndex();
				// Guards against no selection (-1) and the first entry, which is always a root.
				if ( iIndex >= 1 )
				{
					NamePicIndentItem oItem = (NamePicIndentItem)jcmbLookIn.getItemAt(iIndex);
					if ( oItem.getIndent() > 0 )
					{
						// Get the previous path
						oItem = (NamePicIndentItem) jcmbLookIn.getItemAt(iIndex-1);
						String sPath = (String)oItem.getData();
						setPath(sPath);
					}
				}
			}
		}

		void jbtnHome_actionPerformed(ActionEvent e) 
		{
			// Get the home directory
			String sHomeDir = System.getProperty("user.home");
			setPath(sHomeDir);
		}

		/**
		 * Asks for a folder name and creates it inside the current directory, then navigates into
		 * it.
		 */
		void jbtnCreateFolder_actionPerformed(ActionEvent e) 
		{
			JDirChooser_FolderName dlg = new JDirChooser_FolderName(null, "Create Folder", true);
			// Get the size of the dialog.
			Dimension dlgSize = dlg.getPreferredSize();

			// Get the size of the screen.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

			// Determine the new location of the window
			dlg.setLocation((screenSize.width-dlgSize.width)/2, (screenSize.height-dlgSize.height)/2);

			// Show the dialog.
			dlg.setVisible(true);
			String sDirectory = dlg.DirectoryName;

			// Cancel leaves DirectoryName empty, so nothing is created.
			if ( sDirectory.length() > 0 )
			{
				File oDirectory = new File(msPath, sDirectory);

				// Create the directory
				if ( oDirectory.mkdir())
				{
					// set the path to the created directory
					setPath(oDirectory.getAbsolutePath());
				}
				else
				{
					JOptionPane.showMessageDialog(null, 
							"The directory '" + sDirectory + "' could not be created.", 
							"Unabled to create directory",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
}
