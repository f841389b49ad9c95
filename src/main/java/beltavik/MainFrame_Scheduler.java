/*
 * Modal dialog that lets the user choose the date and start time of an automatic download, and
 * keeps that choice in CAppSettings under the SCHEDULE_* keys. The constructor runs jbInit to
 * build the layout, packs, attaches the date-picker listener, then calls presetScheduleSettings,
 * which fills the combos, loads the saved values and moves a past moment forward to the next
 * matching time. A change to the date, hour, minute or AM/PM/24hrs combo always ends in
 * checkOKButton. That method turns the selection into a 24-hour moment and, while the moment lies
 * in the past, disables OK and shows a red warning. OK saves the selection before closing, Cancel
 * only closes, and the caller reads getOKPressed after the modal dialog returns.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class MainFrame_Scheduler extends JDialog {
	private static final long serialVersionUID = -8730796913815761313L;
	/**
	 * Indices into jcmbAMPM, whose items presetScheduleSettings adds in this same order; the
	 * stored SCHEDULE_TIMEOPTION value is one of these.
	 */
	private static final int SELECTION_AM = 0;
	private static final int SELECTION_PM = 1;
	private static final int SELECTION_24 = 2;
	
	/**
	 * Becomes true only in the OK handler, after the settings are saved; Cancel leaves it false.
	 */
	private boolean mbOKPressed = false;
	private CAppSettings moAppSettings = null;
	
  JPanel jpContentPane = new JPanel();
  JPanel jpStartTime = new JPanel();
  JPanel jpContent = new JPanel();
  JPanel jpButtons = new JPanel();
  BorderLayout bl_jpContentPane = new BorderLayout();
  BorderLayout bl_jpContent = new BorderLayout();
  JSeparator jsButtons = new JSeparator();
  JDatePicker jpickDate = new JDatePicker();
  JButton jbOK = new JButton();
  JButton jbCancel = new JButton();
  JLabel jlblTime = new JLabel();
  JLabel jlblDate = new JLabel();
  JLabel jlblFuture = new JLabel();
  JComboBox<String> jcmbHour = new JComboBox<String>();
  JComboBox<String> jcmbMinute = new JComboBox<String>();
  JComboBox<String> jcmbAMPM = new JComboBox<String>();
  Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  TitledBorder titledBorder = new TitledBorder("");

  /**
   * Any exception during setup is printed and swallowed, so the dialog can still be returned half
   * built.
   */
  public MainFrame_Scheduler(Frame frame, String title, boolean modal, CAppSettings oAppSettings) {
    super(frame, title, modal);
    moAppSettings = oAppSettings;
    try  
    {
        jbInit();
        pack();
        addEventListeners();
        // Runs after the combo listeners from jbInit and the date listener are attached, so its
        // selections go through the same hour and AM/PM adjustments, and its final checkOKButton
        // sees the loaded date.
        presetScheduleSettings();
        setCorrectPositions();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public boolean getOKPressed() {
  	return mbOKPressed;
  }
  
  
  private void addEventListeners() {
  	jpickDate.addDatePickerEventListener(new DatePickerEventListener() {
			@Override
			public void DatePicked(DatePickedEvent ev) {
				checkOKButton();
			}});
  }

  private void setCorrectPositions() {
  	// Runs after pack(), when the hour combo has a real height to copy onto the label.
  	jlblTime.setSize(-1, jcmbHour.getHeight());
  }
  
  private void checkOKButton() {
  	int iYear = 0;
		int iMonth = 0;
		int iDate = 0;
		int iHour = 0;
		int iMinute = 0;
		int iHourOption = jcmbAMPM.getSelectedIndex();
		boolean bOK = true;
		
		Calendar oNow = new GregorianCalendar();
		iYear = oNow.get(Calendar.YEAR);
		iMonth = oNow.get(Calendar.MONTH);
		iDate = oNow.get(Calendar.DATE);
		
		// Hour items are the strings "0" to "23", so the index equals the shown number.
		iHour = jcmbHour.getSelectedIndex();
		// Minute items are quarter hours, so index 2 gives 30.
		iMinute = jcmbMinute.getSelectedIndex() * 15;
		
		// Turns the 12-hour choice into 0 to 23: 12 AM becomes 0, 12 PM stays 12, and 3 PM becomes
		// 15; 24hrs leaves the hour as it is.
		switch(iHourOption) {
			case SELECTION_AM:
				if (iHour == 12) {
					iHour = 0;
				}
				break;
				
			case SELECTION_PM:
				if (iHour != 12) {
					iHour += 12;
				}
				break;
				
			default:
				break;
		}
		// Only year, month and day come from the picker; hour and minute come from the combos.
		Date oDate = jpickDate.getDate();
		Calendar oCalDate = new GregorianCalendar();
		oCalDate.setTime(oDate);
		
		iYear = oCalDate.get(Calendar.YEAR);
		iMonth = oCalDate.get(Calendar.MONTH);
		iDate = oCalDate.get(Calendar.DATE);
		
  	if (bOK) {
  		// Seconds default to zero. With the clock at 14:20, a pick of today, 2 PM, :15 builds
  		// 14:15, which lies before now, so the warning shows and OK is disabled.
  		Calendar oTest = new GregorianCalendar(iYear, iMonth, iDate, iHour, iMinute);
  		if (oTest.before(new GregorianCalendar())) {
  			jlblFuture.setVisible(true);
  			bOK = false;
  		} else {
  			jlblFuture.setVisible(false);
  		}
  	} else {
			jlblFuture.setVisible(false);
  	}
  	
		// jpButtons has a null layout, so OK is placed by hand to the left of Cancel at x 310.
		jbOK.setBounds(225,9,80,30);
		jbOK.setEnabled(bOK);
		return;
  }
  
  private void presetScheduleSettings() {
  	// The hour items' text doubles as the hour value, and jcmbAMPM is still empty while these
  	// items go in, which the size check in jcmbHour_actionPerformed allows for.
  	for(int i=0;i<24;i++) {
    	jcmbHour.addItem(new String("" + i));
    }
    jcmbHour.setSelectedIndex(0);

    jcmbMinute.addItem(":00");
    jcmbMinute.addItem(":15");
    jcmbMinute.addItem(":30");
    jcmbMinute.addItem(":45");
    jcmbMinute.setSelectedIndex(0);
    
    jcmbAMPM.addItem("AM");
    jcmbAMPM.addItem("PM");
    jcmbAMPM.addItem("24hrs");
    jcmbAMPM.setSelectedIndex(0);
    
		Date oDateValue = null;
		
		Date oDate = new Date();
		// With no saved date, the current date is the default.
		oDateValue = moAppSettings.getValue("SCHEDULE_DATE", oDate);
		
		// 0=AM, 1=PM, 2=24hrs
		int iTimeOption = moAppSettings.getValue("SCHEDULE_TIMEOPTION", getSelectionAm());
    // The option is selected before the hour, so the saved hour then replaces whatever the AM/PM
    // handler wrote; selecting hour 0 or an hour above 12 may in turn switch the option to 24hrs.
    jcmbAMPM.setSelectedIndex(iTimeOption);
		
		int iHours = moAppSettings.getValue("SCHEDULE_STARTTIME_HOURS", 1);
		// The saved hour is used directly as an index, so it must lie in 0 to 23.
		jcmbHour.setSelectedIndex(iHours);
		
		int iMinutes = moAppSettings.getValue("SCHEDULE_STARTTIME_MINUTES", 0);
		// Minutes map to quarter indices: 45 gives 3, and a stored 20 would truncate to 1.
		jcmbMinute.setSelectedIndex(iMinutes / 15);
		
		// Check if default date and time don't allready have passed, if so
		// default to tomorrow instead.
		
		Calendar oCalDate = new GregorianCalendar();
		oCalDate.setTime(oDateValue);

		int iYear = oCalDate.get(Calendar.YEAR);
		int iMonth = oCalDate.get(Calendar.MONTH);
		int iDate = oCalDate.get(Calendar.DATE);
		
		// The saved hour is the one shown with its AM/PM option; as in checkOKButton, 12 AM is 0,
		// 12 PM stays 12 and other PM hours get 12 added.
		int iHourOfDay = iHours;
		if (iTimeOption == SELECTION_AM && iHours == 12) {
			iHourOfDay = 0;
		}
		if (iTimeOption == SELECTION_PM && iHours != 12) {
			iHourOfDay += 12;
		}
		Calendar oTest = new GregorianCalendar(iYear, iMonth, iDate, iHourOfDay, iMinutes);
		
		// Example: the saved moment is 9 PM yesterday and it is now 10 PM. Today at 21:00 is still
		// past, so the date moves to tomorrow at 21:00 and all four keys are rewritten with it.
		if (oTest.before(new GregorianCalendar())) {
			// The new calendar keeps the current seconds and milliseconds, since only the hour and
			// minute are set.
			oCalDate = new GregorianCalendar();
			oCalDate.set(Calendar.HOUR_OF_DAY, iHourOfDay);
			oCalDate.set(Calendar.MINUTE, iMinutes);
			if (oCalDate.before(new GregorianCalendar())) {
				oCalDate.add(Calendar.DATE, 1);
			}
			oDateValue = oCalDate.getTime();
			moAppSettings.setValue("SCHEDULE_DATE", oDateValue);
			moAppSettings.setValue("SCHEDULE_STARTTIME_HOURS", iHours);
			moAppSettings.setValue("SCHEDULE_STARTTIME_MINUTES", iMinutes);
			// 0 = AM, 1 = PM, 2 = 24hr
			moAppSettings.setValue("SCHEDULE_TIMEOPTION", iTimeOption);
		}
		// The picker gets the date before checkOKButton, which reads it back.
		jpickDate.setDate(oDateValue);
		
		checkOKButton();
		
		// Enter in the dialog activates OK.
		getRootPane().setDefaultButton(jbOK);
  }
  
  private void saveScheduleSettings() {
  	// The saved hour is the combo text, which is the 12-hour number when AM or PM is chosen;
  	// SCHEDULE_TIMEOPTION, saved next to it, tells presetScheduleSettings how to read it.
  	moAppSettings.setValue("SCHEDULE_STARTTIME_HOURS", new Integer((String)jcmbHour.getSelectedItem()).intValue());
  	moAppSettings.setValue("SCHEDULE_STARTTIME_MINUTES", jcmbMinute.getSelectedIndex() * 15);
  	moAppSettings.setValue("SCHEDULE_TIMEOPTION", jcmbAMPM.getSelectedIndex());
  	Date oDate = jpickDate.getDate();
  	try 
  	{
  		// If storing the date throws, the SCHEDULE_DATE key is removed instead, so the next
  		// opening falls back to the current date.
  		moAppSettings.setValue("SCHEDULE_DATE", oDate);
  	}
  	catch (Exception ex) 
  	{
  		moAppSettings.removeValue("SCHEDULE_DATE");
  	}
  }
  
  /**
   * Builds a fixed-size layout: a titled grid panel above a hand-placed button bar. Row 0 holds
   * the time label and three combos, row 1 the date label and a picker spanning four columns, and
   * row 2 the warning label.
   */
  void jbInit() throws Exception
  {
		jpButtons.setMaximumSize(new Dimension(400, 45));
		jpButtons.setMinimumSize(new Dimension(400, 45));
		jpButtons.setPreferredSize(new Dimension(400, 45));
		jbOK.setActionCommand("cmdOK");
		jbOK.setMnemonic('B');
		jbOK.setText("OK");
		jbOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbOK_actionPerformed(e);
			}
		});
		jbCancel.setBounds(310, 9, 80, 30);
		jbCancel.setMaximumSize(new Dimension(73, 32));
		jbCancel.setMinimumSize(new Dimension(73, 32));
		jbCancel.setPreferredSize(new Dimension(73, 32));
		jbCancel.setActionCommand("cmdCancel");
		jbCancel.setText("Cancel");
		jbCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				jbCancel_actionPerformed(e);
			}
		});
		jpStartTime.setBorder(titledBorder);
		jpStartTime.setMinimumSize(new Dimension(10, 270));
		jpStartTime.setPreferredSize(new Dimension(10, 270));
		titledBorder.setTitle("Start automatic download at");
		// With a null layout, the separator and buttons appear only where setBounds puts them.
		jpButtons.setLayout(null);
		jsButtons.setBounds(0, 0, 500, 2);
		jpButtons.add(jsButtons, null);
		jpButtons.add(jbCancel, null);
		jpButtons.add(jbOK, null);
		
		GridBagLayout gbl_jpStartTime = new GridBagLayout();
		gbl_jpStartTime.columnWidths = new int[]{60, 50, 50, 50, 150, 0};
		gbl_jpStartTime.rowHeights = new int[]{40, 150, 15, 0};
		gbl_jpStartTime.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_jpStartTime.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		jpStartTime.setLayout(gbl_jpStartTime);
		jcmbMinute.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmbMinute_actionPerformed(e);
			}
		});
		
		
		
		jlblTime.setDisplayedMnemonic('S');
		jlblTime.setText("Start time:");
		GridBagConstraints gbc_jlblTime = new GridBagConstraints();
		gbc_jlblTime.anchor = GridBagConstraints.NORTHWEST;
		gbc_jlblTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_jlblTime.insets = new Insets(5, 0, 5, 5);
		gbc_jlblTime.gridx = 0;
		gbc_jlblTime.gridy = 0;
		jpStartTime.add(jlblTime, gbc_jlblTime);
		
		
		
		jcmbHour.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmbHour_actionPerformed(e);
			}
		});
		GridBagConstraints gbc_jcmbHour = new GridBagConstraints();
		gbc_jcmbHour.anchor = GridBagConstraints.NORTHWEST;
		gbc_jcmbHour.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcmbHour.insets = new Insets(5, 0, 5, 5);
		gbc_jcmbHour.gridx = 1;
		gbc_jcmbHour.gridy = 0;
		jpStartTime.add(jcmbHour, gbc_jcmbHour);
		
		GridBagConstraints gbc_jcmbMinute = new GridBagConstraints();
		gbc_jcmbMinute.anchor = GridBagConstraints.NORTHWEST;
		gbc_jcmbMinute.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcmbMinute.insets = new Insets(5, 0, 5, 5);
		gbc_jcmbMinute.gridx = 2;
		gbc_jcmbMinute.gridy = 0;
		jpStartTime.add(jcmbMinute, gbc_jcmbMinute);
		jcmbAMPM.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jcmbAMPM_actionPerformed(e);
			}
		});
		
		GridBagConstraints gbc_jcmbAMPM = new GridBagConstraints();
		gbc_jcmbAMPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_jcmbAMPM.anchor = GridBagConstraints.NORTHWEST;
		gbc_jcmbAMPM.insets = new Insets(5, 0, 5, 0);
		gbc_jcmbAMPM.gridx = 3;
		gbc_jcmbAMPM.gridy = 0;
		jpStartTime.add(jcmbAMPM, gbc_jcmbAMPM);
		
		
		
		jlblDate.setToolTipText("");
		jlblDate.setDisplayedMnemonic('A');
		jlblDate.setText("Start Date:");
		GridBagConstraints gbc_jlblDate = new GridBagConstraints();
		gbc_jlblDate.anchor = GridBagConstraints.NORTHWEST;
		gbc_jlblDate.insets = new Insets(0, 0, 5, 5);
		gbc_jlblDate.gridx = 0;
		gbc_jlblDate.gridy = 1;
		jpStartTime.add(jlblDate, gbc_jlblDate);
		
		GridBagConstraints gbc_jpickDate = new GridBagConstraints();
		gbc_jpickDate.fill = GridBagConstraints.BOTH;
		gbc_jpickDate.insets = new Insets(0, 0, 5, 0);
		gbc_jpickDate.gridwidth = 4;
		gbc_jpickDate.gridx = 1;
		gbc_jpickDate.gridy = 1;
		jpStartTime.add(jpickDate, gbc_jpickDate);
		
		jpContent.setBorder(border);
		jpContent.setLayout(bl_jpContent);
		jpContent.add(jpStartTime, BorderLayout.NORTH);
		
		jlblFuture.setForeground(Color.red);
		jlblFuture.setToolTipText("");
		jlblFuture.setText("The specified date lies in the past.");
		GridBagConstraints gbc_jlblFuture = new GridBagConstraints();
		gbc_jlblFuture.anchor = GridBagConstraints.WEST;
		gbc_jlblFuture.insets = new Insets(0, 0, 0, 5);
		gbc_jlblFuture.gridwidth = 4;
		gbc_jlblFuture.gridx = 1;
		gbc_jlblFuture.gridy = 2;
		jpStartTime.add(jlblFuture, gbc_jlblFuture);
		jpContentPane.setMinimumSize(new Dimension(400, 330));
		jpContentPane.setPreferredSize(new Dimension(400, 330));
		jpContentPane.setLayout(bl_jpContentPane);

		jpContentPane.add(jpContent, BorderLayout.CENTER);
		jpContentPane.add(jpButtons, BorderLayout.SOUTH);
		this.setModal(true);
		this.setResizable(false);
		this.getContentPane().add(jpContentPane, null);
	}

  void jbOK_actionPerformed(ActionEvent e)
  {
  	// Settings are written before the flag is set and the dialog disposed, so they are already
  	// stored when the modal caller resumes.
  	saveScheduleSettings();
  	mbOKPressed = true;
    dispose();
  }

  void jbCancel_actionPerformed(ActionEvent e)
  {
    // Closes without saving, so mbOKPressed stays false.
    dispose();
  }

  void jcmbHour_actionPerformed(ActionEvent e)
  {
  	int iValue = new Integer((String)jcmbHour.getSelectedItem()).intValue();
  	// Hours 0 and 13 to 23 have no 12-hour form, so picking 15, for example, switches the option
  	// to 24hrs; the size check skips this until jcmbAMPM holds all three items.
  	if ((iValue > 12) || (iValue == 0)) {
  		if (jcmbAMPM.getSelectedIndex() != SELECTION_24) {
  			if (jcmbAMPM.getModel().getSize() == 3) {
  				jcmbAMPM.setSelectedIndex(SELECTION_24);
  			}
  		}
  	}
		checkOKButton();
  }

  void jcmbAMPM_actionPerformed(ActionEvent e)
  {
		// Picking AM or PM turns the hour into 1 to 12: 0 becomes 12 and 15 becomes 3. The AM or
		// PM choice itself is kept, so 15 with AM selected gives 3 AM.
		if (jcmbAMPM.getSelectedIndex() < SELECTION_24) {
			if (jcmbHour.getSelectedIndex() == 0) {
				jcmbHour.setSelectedIndex(12);
			} else if (jcmbHour.getSelectedIndex() > 12) {
				jcmbHour.setSelectedIndex(jcmbHour.getSelectedIndex() % 12);
			}
		}
		checkOKButton();
  }

  void joptOnDate_actionPerformed(ActionEvent e)
  {
   checkOKButton();
  }

  void joptTodayOnly_actionPerformed(ActionEvent e)
  {
		checkOKButton();
  }

	void jcmbMinute_actionPerformed(ActionEvent e) {
		checkOKButton();
	}
	
	/**
	 * These accessors expose the option indices so other code can interpret SCHEDULE_TIMEOPTION.
	 */
	public static int getSelectionPm() {
		return SELECTION_PM;
	}

	public static int getSelection24() {
		return SELECTION_24;
	}

	public static int getSelectionAm() {
		return SELECTION_AM;
	}
}
