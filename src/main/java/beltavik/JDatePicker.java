/*
 * Provides a month calendar panel: a header with the month name and previous/next buttons above a
 * six-by-seven day table whose weeks start on Monday. Each table cell holds a mutable DayEntry
 * that intDateChanged rewrites for the shown month, and DayCellRenderer paints it from those
 * flags. A click or key release in the table, or a month button, leads through setDate, which
 * redraws the grid and then sends a DatePickedEvent to every registered listener; the first fill
 * in initControl calls intDateChanged directly, so it fires nothing. jbInit must run before
 * initControl, which installs the model the other methods cast to MonthTableModel.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class JDatePicker extends JPanel 
{
	private static final long serialVersionUID = 879590461814323311L;
	/**
	 * Registered listeners; changed and copied for dispatch only under this object's lock.
	 */
	Vector<DatePickerEventListener> moListeners = new Vector<DatePickerEventListener>();
  /**
   * Date last shown or picked; getDate returns this same object.
   */
  private Date moDate = new Date();
  /**
   * Year, zero-based Calendar month and day of the shown date; intSelectionChanged combines the
   * first two with a clicked day number.
   */
  private int miYear = 0;
  private int miMonth = 0;
  private int miDay = 0;
  Border border1;
  Border border2;
  JPanel jpMonth = new JPanel();
  JLabel jlblCurrMonth = new JLabel();
  JButton jbtnPrevMonth = new JButton();
  JButton jbtnNextMonth = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  JScrollPane jScrollPane = new JScrollPane();
  JTable jtabDays = new JTable();

  public JDatePicker()
  {
    try
    {
      jbInit();
      initControl();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  public Date getDate()
  {
    return this.moDate;
  }

  public void setDate(Date oDate)
  {
    intDateChanged(oDate);

    fireDatePickedEvent(new DatePickedEvent(this, oDate));
  }

  void jbInit() throws Exception
  {
    this.setLayout(this.borderLayout2);
    this.setBorder(new JSimpleBorder(false));
    this.jpMonth.setBorder(new JSimpleBorder(true));
    this.jpMonth.setLayout(this.borderLayout1);
    this.jlblCurrMonth.setText("month");
    this.jlblCurrMonth.setHorizontalAlignment(SwingConstants.CENTER);
    this.jlblCurrMonth.setHorizontalTextPosition(SwingConstants.CENTER);
    this.jbtnPrevMonth.setBorder(null);
    // The BorderLayout edges use only the 16-pixel width; the height is stretched to the header
    // row.
    this.jbtnPrevMonth.setMaximumSize(new Dimension(16, -1));
    this.jbtnPrevMonth.setMinimumSize(new Dimension(16, -1));
    this.jbtnPrevMonth.setPreferredSize(new Dimension(16, -1));
    // Clicking an arrow does not take focus from the table, so keyboard navigation in the day grid
    // keeps working.
    this.jbtnPrevMonth.setRequestFocusEnabled(false);
    this.jbtnPrevMonth.setBorderPainted(false);
    this.jbtnPrevMonth.setFocusPainted(false);
    this.jbtnPrevMonth.setText("");
    this.jbtnPrevMonth.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbtnPrevMonth_actionPerformed(e);
      }
    });
    // Arrow images come from the etc folder next to the MainFrame class.
    this.jbtnPrevMonth.setIcon(new ImageIcon(MainFrame.class.getResource("etc/arrowLeft.gif")));
    this.jbtnPrevMonth.setMnemonic('0');
    this.jbtnNextMonth.setBorder(null);
    this.jbtnNextMonth.setMaximumSize(new Dimension(16, -1));
    this.jbtnNextMonth.setMinimumSize(new Dimension(16, -1));
    this.jbtnNextMonth.setPreferredSize(new Dimension(16, -1));
    this.jbtnNextMonth.setRequestFocusEnabled(false);
    this.jbtnNextMonth.setBorderPainted(false);
    this.jbtnNextMonth.setFocusPainted(false);
    this.jbtnNextMonth.setText("");
    this.jbtnNextMonth.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        jbtnNextMonth_actionPerformed(e);
      }
    });
    this.jbtnNextMonth.setIcon(new ImageIcon(MainFrame.class.getResource("etc/arrowRight.gif")));
    this.jScrollPane.setBorder(null);
    this.jtabDays.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        jtabDays_mouseClicked(e);
      }
    });
    this.jtabDays.addKeyListener(new KeyAdapter()
    {
      public void keyReleased(KeyEvent e)
      {
        jtabDays_keyReleased(e);
      }
    });
    this.add(this.jpMonth, BorderLayout.NORTH);
    this.jpMonth.add(this.jbtnPrevMonth, BorderLayout.WEST);
    this.jpMonth.add(this.jlblCurrMonth, BorderLayout.CENTER);
    this.jpMonth.add(this.jbtnNextMonth, BorderLayout.EAST);
    this.add(this.jScrollPane, BorderLayout.CENTER);
    this.jScrollPane.getViewport().add(this.jtabDays, null);
  }

  /**
   * Seven fixed columns, Monday first; the header names double as the keys initControl uses to
   * find each column.
   */
  private class MonthTableModel extends DefaultTableModel
  {
		private static final long serialVersionUID = 4117974110739149491L;
		public MonthTableModel()
    {
      addColumn("Mo");
      addColumn("Tu");
      addColumn("We");
      addColumn("Th");
      addColumn("Fr");
      addColumn("Sa");
      addColumn("Su");
    }

    /**
     * No cell is editable, so a double-click selects a day instead of opening an editor.
     */
    public boolean isCellEditable(int row, int col)
    {
      return false;
    }

    /**
     * Mutates the DayEntry already in the cell instead of calling setValueAt, so the table gets no
     * change notice; intDateChanged therefore repaints after its full pass.
     */
    public void setDayData(int iRow, int iCol, int iDay, boolean bSelected, boolean bToday)
    {
      DayEntry oEntry = (DayEntry)getValueAt(iRow, iCol);

      oEntry.setData(iDay, bSelected, bToday);
    }
  }

  /**
   * One cell's state: day number, where 0 means an empty cell, plus today, selected and weekend
   * flags. The weekend flag is fixed at construction and setData leaves it alone, since a column
   * is always the same weekday.
   */
  private class DayEntry
  {
    private int miDay = 0;
    private boolean mbToday = false;
    private boolean mbSelected = false;
    private boolean mbWeekEnd = false;

    public DayEntry(int iDay, boolean bToday, boolean bSelected, boolean bWeekEnd)
    {
      miDay = iDay;
      mbToday = bToday;
      mbSelected = bSelected;
      mbWeekEnd = bWeekEnd;
    }

    public boolean getWeekEnd()
    {
      return mbWeekEnd;
    }

    public DayEntry()
    {
      this(0, false, false, false);
    }

    public DayEntry(boolean bWeekEnd)
    {
      this(0, false, false, bWeekEnd);
    }

    public int getDay()
    {
      return miDay;
    }

    public void setDay(int iDay)
    {
      miDay = iDay;
    }

    public boolean getSelected()
    {
      return mbSelected;
    }

    public void setSelected(boolean bSelected)
    {
      mbSelected = bSelected;
    }

    public boolean getToday()
    {
      return mbToday;
    }

    public void setToday(boolean bToday)
    {
      mbToday = bToday;
    }

    public String toString()
    {
      if (miDay > 0)
      {
        return new String(miDay + "");
      }

      return "";
    }

    public void setData(int iDay, boolean bSelected, boolean bToday)
    {
      miDay = iDay;
      mbSelected = bSelected;
      mbToday = bToday;
    }
  }

  /**
   * One renderer instance is reused for every cell, so each branch sets every property the next
   * cell could inherit; blank cells skip the foreground since their text is empty. The table's own
   * isSelected and hasFocus are ignored: the red border marks the picked date stored in the
   * DayEntry.
   */
  private class DayCellRenderer extends DefaultTableCellRenderer
  {
		private static final long serialVersionUID = 8564508647169976532L;
		private Border moEmptyBorder = null;
    private Border moSelectedBorder = null;
    private Color moColControl = null;
    private Color moLightBlue = null;
    private Color moDarkBlue = null;

    public DayCellRenderer()
    {
      moEmptyBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);
      moSelectedBorder = BorderFactory.createLineBorder(Color.red, 2);
      moColControl = UIManager.getLookAndFeelDefaults().getColor("control");
      moDarkBlue = new Color(148, 170, 214);
      moLightBlue = new Color(218, 226, 242);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      DayEntry oEntry = (DayEntry) value;

      setText(oEntry.toString());
      setHorizontalAlignment(SwingConstants.CENTER);

      if (oEntry.getDay() == 0)
      {
        setBackground(moColControl);
        setBorder(moEmptyBorder);
      }
      else
      {
        // Today's number is drawn in yellow; weekend columns get the darker blue background.
        if (oEntry.getToday())
        {
          setForeground(Color.yellow);
        }
        else
        {
          setForeground(table.getForeground());
        }

        if (oEntry.getWeekEnd())
        {
          setBackground(moDarkBlue);
        }
        else
        {
          setBackground(moLightBlue);
        }

        if (oEntry.getSelected())
        {
          setBorder(moSelectedBorder);
        }
        else
        {
          setBorder(this.moEmptyBorder);
        }
      }

      return this;
    }
  }

  private void initControl()
  {
    DefaultTableModel oModel = new MonthTableModel();

    jtabDays.setModel(oModel);
    jtabDays.setCellSelectionEnabled(true);
    jtabDays.setRowSelectionAllowed(false);
    jtabDays.setColumnSelectionAllowed(false);
    jtabDays.setShowGrid(true);
    // Grid lines use the look-and-feel control color, the same color blank cells are filled with.
    jtabDays.setGridColor(UIManager.getLookAndFeelDefaults().getColor("control"));

    TableColumn oColumn = null;
    // One renderer shared by all seven columns; getColumn finds each by the header names from
    // MonthTableModel and throws if a name does not match.
    DayCellRenderer oRenderer = new DayCellRenderer();

    oColumn = jtabDays.getColumn("Mo");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("Tu");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("We");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("Th");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("Fr");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("Sa");
    oColumn.setCellRenderer(oRenderer);

    oColumn = jtabDays.getColumn("Su");
    oColumn.setCellRenderer(oRenderer);

    // Six rows of seven pre-built entries suffice for any month: at most six leading blanks plus
    // 31 days fill 37 of the 42 cells. The last two entries of each row carry the weekend flag for
    // Saturday and Sunday.
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });
    oModel.addRow(new Object[] {
        new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(), new DayEntry(),
        new DayEntry(true), new DayEntry(true)
    });

    // Shows the current month with today selected; calling intDateChanged rather than setDate
    // means no event fires during construction.
    this.intDateChanged(new Date());

    jtabDays.getSelectionModel().addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent ev)
      {
        intSelectionChanged();
      }
    }
    );
  }

  private void intSelectionChanged()
  {
    // Both mouse and key handlers call this too, so it can run several times per pick; the iDay !=
    // miDay check stops repeat events for the same day. With no cell selected there is no pick.
    if (jtabDays.getSelectedRow() < 0 || jtabDays.getSelectedColumn() < 0)
    {
      return;
    }
    DayEntry oEntry = (DayEntry) jtabDays.getValueAt(jtabDays.getSelectedRow(), jtabDays.getSelectedColumn());
    int iDay = oEntry.getDay();

    if ( (iDay != 0) && (iDay != this.miDay))
    {
      // The picked date is midnight of that day in the shown year and month, so the time of day of
      // the previous date is dropped.
      Calendar oCal = new GregorianCalendar(this.miYear, this.miMonth, iDay);
      setDate(oCal.getTime());
    }
  }

  /**
   * Stores oDate, then rewrites all 42 cells in place for its month: cells before the first
   * weekday and past the last day become blank, the rest get day numbers, flagging the picked day
   * and, only when the shown month is the current one, today.
   */
  private void intDateChanged(Date oDate)
  {
    int iMonth = 0;
    int iYear = 0;
    int iElement = 0;
    int iCurrDay = 0;
    MonthTableModel oModel = (MonthTableModel)jtabDays.getModel();

    this.moDate = oDate;

    Calendar oCal = new GregorianCalendar();

    oCal.setTime(oDate);

    iMonth = oCal.get(Calendar.MONTH);
    iYear = oCal.get(Calendar.YEAR);
    // Read before the calendar is moved to day 1 below, and used to mark the selected cell.
    this.miDay = oCal.get(Calendar.DAY_OF_MONTH);

    Calendar oToday = new GregorianCalendar();
    // Without the month and year check, the same day number in another month would be highlighted
    // as today.
    boolean bCorrectMonth = oToday.get(Calendar.YEAR) == iYear && oToday.get(Calendar.MONTH )== iMonth;
    int iToday = oToday.get(Calendar.DAY_OF_MONTH);

    this.jlblCurrMonth.setText(getMonthText(iMonth) + " " + iYear);
    this.miMonth = iMonth;
    this.miYear = iYear;

    oCal.set(Calendar.DAY_OF_MONTH, 1);

    int iDayOfWeek = oCal.get(Calendar.DAY_OF_WEEK);
    int iOffset = 0;

    // Converts Calendar's weekday of the 1st into a Monday-first column, e.g. a month starting on
    // Sunday gets offset 6, so day 1 lands in the last column of row 0.
    switch (iDayOfWeek)
    {
      case Calendar.SUNDAY:
        iOffset = 6;
        break;

      case Calendar.MONDAY:
        iOffset = 0;
        break;

      case Calendar.TUESDAY:
        iOffset = 1;
        break;

      case Calendar.WEDNESDAY:
        iOffset = 2;
        break;

      case Calendar.THURSDAY:
        iOffset = 3;
        break;

      case Calendar.FRIDAY:
        iOffset = 4;
        break;

      case Calendar.SATURDAY:
        iOffset = 5;
        break;
    }

    // Length of the shown month, e.g. 28 or 29 for February depending on the year.
    int iMaxDays = oCal.getActualMaximum(Calendar.DAY_OF_MONTH);

    for (int iRow = 0; iRow < 6; iRow++)
    {
      for (int iCol = 0; iCol < 7; iCol++)
      {
        if (iElement < iOffset)
        {
          oModel.setDayData(iRow, iCol, 0, false, false);
        }
        else
        {
          // With offset 6 and 31 days, day 31 lands at element 36, row 5 column 1; elements 37 to
          // 41 exceed iMaxDays and are blanked.
          if (++iCurrDay > iMaxDays)
          {
            oModel.setDayData(iRow, iCol, 0, false, false);
          }
          else
          {
            oModel.setDayData(iRow, iCol, iCurrDay, this.miDay == iCurrDay, iCurrDay == iToday && bCorrectMonth);
          }
        }
        iElement++;
      }
    }

    //Repaint once after all cells have been updated
    repaint();
  }

  /**
   * Builds the date one month away from moDate and hands it to setDate, which redraws the grid and
   * notifies listeners.
   */
  private void intChangeMonth(boolean bDecrease)
  {
    Calendar oCal = new GregorianCalendar();
    oCal.getMinimalDaysInFirstWeek();

    oCal.setTime(this.moDate);

    int iYear = oCal.get(Calendar.YEAR);
    int iMonth = oCal.get(Calendar.MONTH);
    int iDay = oCal.get(Calendar.DAY_OF_MONTH);

    if (bDecrease)
    {
      if (--iMonth == 0)
      {
        iMonth = 12;
        iYear--;
      }
    }
    else
    {
      if (++iMonth > 12)
      {
        iMonth = 1;
        iYear++;
      }
    }

    oCal = new GregorianCalendar(iYear, iMonth, 1);

    int iMaxDays = oCal.getActualMaximum(Calendar.DAY_OF_MONTH);

    // Clamps the day so it never spills into the following month, e.g. day 31 moving into a 30-day
    // month becomes 30.
    if (iDay > iMaxDays)
    {
      iDay = iMaxDays;
    }

    oCal.set(iYear, iMonth, iDay);

    // Month stepping changes the date, so listeners are told of it.
    setDate(oCal.getTime());
  }

  /**
   * Any value other than the twelve Calendar month constants yields an empty string.
   */
  private String getMonthText(int iMonth)
  {
    String sReturn = "";

    switch (iMonth)
    {
      case Calendar.JANUARY:
        sReturn = "January";
        break;

      case Calendar.FEBRUARY:
        sReturn = "February";
        break;

      case Calendar.MARCH:
        sReturn = "March";
        break;

      case Calendar.APRIL:
        sReturn = "April";
        break;

      case Calendar.MAY:
        sReturn = "May";
        break;

      case Calendar.JUNE:
        sReturn = "June";
        break;

      case Calendar.JULY:
        sReturn = "July";
        break;

      case Calendar.AUGUST:
        sReturn = "August";
        break;

      case Calendar.SEPTEMBER:
        sReturn = "September";
        break;

      case Calendar.OCTOBER:
        sReturn = "October";
        break;

      case Calendar.NOVEMBER:
        sReturn = "November";
        break;

      case Calendar.DECEMBER:
        sReturn = "December";
        break;
    }

    return sReturn;
  }

  void jbtnPrevMonth_actionPerformed(ActionEvent e)
  {
    intChangeMonth(true);
  }

  void jbtnNextMonth_actionPerformed(ActionEvent e)
  {
    intChangeMonth(false);
  }

  void jtabDays_mouseClicked(MouseEvent e)
  {
    intSelectionChanged();
  }

  void jtabDays_keyReleased(KeyEvent e)
  {
    intSelectionChanged();
  }

  /**
   * Duplicate registrations are kept, so a listener added twice is called twice per event.
   */
  public synchronized void addDatePickerEventListener(DatePickerEventListener l)
  {
    moListeners.add(l);
  }

  public synchronized void removeDatePickerEventListener(DatePickerEventListener l)
  {
    moListeners.remove(l);
  }

  /**
   * Dispatches on a copy taken under the lock, so listeners may add or remove listeners during the
   * callback without disturbing this loop, and no lock is held while they run. Listeners are
   * called in registration order.
   */
  public void fireDatePickedEvent(DatePickedEvent oEvent)
  {
    Vector<DatePickerEventListener> oCurrListeners;

    synchronized (this)
    {
      oCurrListeners = (Vector<DatePickerEventListener>)moListeners.clone();
    }

    for (int i = 0; i < oCurrListeners.size(); i++)
    {
      DatePickerEventListener oListener = oCurrListeners.elementAt(i);

      oListener.DatePicked(oEvent);
    }
  }
}
