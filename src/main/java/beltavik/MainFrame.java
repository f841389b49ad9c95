/*
 * Implements the main window of a download manager: it builds the Swing menus, toolbar, basket
 * table, status bar and a progress panel that can be shown or hidden, and keeps them in step with
 * a DownloadClient. Basket items read by the client become rows of TableCellEntry cells in a
 * BasketTableModel, which sorts itself by rewriting its own rows. A download run fills
 * moDownloadList, and intProcessNextItem starts one DownloadHandler at a time; each handler's
 * DownloadTerminated callback calls intProcessNextItem again until getNextProcessItem finds
 * nothing left to fetch. Worker threads (scheduler, progress updater, watch animation) share plain
 * fields with the event thread and post widget changes through EventQueue.invokeLater, while
 * miCurrentOperation and miCurrentMode decide which actions intUpdateMenu enables.
 */
package beltavik;

import belberen.BasketContentStoreException;
import belberen.BasketItem;
import belberen.DownloadClient;
import belberen.DownloadClientBusyException;
import belberen.DownloadClientEvent;
import belberen.DownloadClientEventListener;
import belberen.DownloadHandler;
import belberen.DownloadHistoryEntry;
import belberen.ItemNotFoundException;
import belberen.LocalObjectDataException;
import belberen.LocalStatusItem;
import belberen.ObjectDownloaderEvent;
import belberen.ObjectDownloaderEventListener;
import belberen.SAPIOException;
import belberen.Tracer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Window state lives in plain fields shared by the event thread and the worker threads.
 * moProgressLock guards the progress values written by the download listener, and BasketTableModel
 * guards its rows with its own monitor. Widget changes requested from other threads are queued
 * with EventQueue.invokeLater, so they take effect later, in posting order, after the calling
 * method has already returned.
 */
public class MainFrame extends JFrame {
  private static final long serialVersionUID = -4368611189496950692L;
  // scheduler time options (AM / PM)
  private static final int SELECTION_AM = 0;
  /**
   * These are compared with the SCHEDULE_TIMEOPTION setting in getNextScheduledDate. Any other
   * stored value, the 24-hour option included, falls to the default branch and leaves the
   * configured hour as it is.
   */
  private static final int SELECTION_PM = 1;
  // 24-hour notation
  private static final int SELECTION_24 = 2;
  // current operation
  private static final int CURRENTOP_NONE = 0;
  /**
   * checkConnection sets this operation before it asks the client for the basket. The client
   * listener sets it back to none once the client reports it is no longer busy, or when it reports
   * an exception. While it is set, intUpdateMenu ignores the download mode, and the pause actions
   * interrupt the basket read instead of stopping a download.
   */
  private static final int CURRENTOP_READ_BASKET_CONTENT = 1;
  // download modes
  private static final int CURRENTMODE_NONE = 0;
  /**
   * miCurrentMode holds one of these. The start methods set a download mode; the scheduler thread
   * on a stop, a failed ProcessItem call, or the end-of-run branch of intProcessNextItem sets it
   * back to none. intUpdateMenu looks at the mode only while no operation is pending.
   */
  private static final int CURRENTMODE_DOWNLOAD_MANUAL = 1;
  private static final int CURRENTMODE_DOWNLOAD_AUTOMATIC = 2;
  private static final int CURRENTMODE_DOWNLOAD_SCHEDULED = 3;
  // column positions in download basket
  private static final int COLPOS_OBJECT = 0;
  /**
   * These indexes must match the order in which the BasketTableModel constructor adds its columns
   * and the order in which intFillBasketContent adds the cells of a row. Renderers are attached by
   * column title, but cell values are read and written by these indexes.
   */
  private static final int COLPOS_SIZE = 1;
  private static final int COLPOS_DATETIME = 2;
  private static final int COLPOS_STATUS = 3;
  // column titles
  private static final String COLTITLE_OBJECT = "Object";
  /**
   * intPrepareBasketTable finds each column through JTable.getColumn by these titles, so the four
   * titles must stay distinct from one another.
   */
  private static final String COLTITLE_SIZE = "Size";
  private static final String COLTITLE_DATETIME = "Date and time";
  private static final String COLTITLE_STATUS = "Download status";
  // *********************** VARIABLES ************************
  // *** the current internal mode of download
  int miCurrentMode = CURRENTMODE_NONE;
  // *** the current internal operation we are pending
  int miCurrentOperation = CURRENTOP_NONE;
  // *** the current status text (before the "(...)" section in the status bar
  String msCurrentStatusText = "";
  // *** the current item we are processing and the index of the
  // table row the current item is visible at
  private int miNextItemIndex = -1;
  /**
   * miNextItemIndex is an index into moDownloadList, and -1 means no item has been started yet;
   * getNextProcessItem begins its search at this value plus one, so -1 starts the search at the
   * first item. miCurrTableRow is the table row of that item as found by intFindTableRow; it stays
   * -1 when no cell holds the item, and then intProcessNextItem skips resetting the previous row.
   */
  private int miCurrTableRow = -1;
  // *** a flag set to true, if a request to stop the
  // current download/scheduling operation below was issued
  private boolean mblnStopRequest = false;
  // *** a flag which is set to true, if a request to skip the
  // current download/scheduling operation below was issued
  private boolean mbSkipRequest = false;
  // *** the list of objects to be downloaded
  private Vector<Object> moDownloadList = new Vector<Object>();
  // *** variables for the updater thread
  // text strings for informations on the download
  private String msPercent = "";
  /**
   * msRate is written by the ComponentStatusUpdated listener under moProgressLock and read by
   * updateDownloadInfo under the same lock. msTotalSize and msCurrentPos are only read and written
   * through their public getters and setters.
   */
  private String msRate = "";
  private String msTotalSize = "";
  private String msCurrentPos = "";
  /**
   * Adds up the per-event byte counts over every item of a run. The manual and automatic start
   * methods reset it to 0, and while it is 0 updateDownloadInfo leaves the status bar text
   * unchanged.
   */
  private long mlBytesDownloaded = 0;
  // the thread which handles UI updates
  private DownloaderUpdateThread moUpdaterThread = null;
  // true, if the thread should stop its operation
  private boolean mblnStopUpdater = false;
  // *** variables used to display the current download progress
  private String msDownloadServer = "";
  /**
   * msDownloadServer, the component position and the component size come from the last
   * ComponentStatusUpdated event and are set inside moProgressLock. The server name is combined
   * with msRate into the status bar text.
   */
  private long mlComponentSize = 0;
  public long getComponentSize() {
    return mlComponentSize;
  }

  public void setComponentSize(long lComponentSize) {
    mlComponentSize = lComponentSize;
  }

  private long mlComponentPos = 0;
  public long getComponentPos() {
    return mlComponentPos;
  }

  /**
   * Public accessor for the DownloadClient handed to the constructor; the frame itself never
   * replaces it.
   */
  public DownloadClient getBelbeRen() {
    return moBelbeRen;
  }

  public void setComponentPos(long lComponentPos) {
    this.mlComponentPos = lComponentPos;
  }

  /**
   * The fields from here down form a snapshot of the current download. The progress listener
   * writes them and updateDownloadInfo hands them to intUpdateStatusInfo every half second. When a
   * run ends, the final branch of intProcessNextItem resets most of them on the event thread.
   */
  private String msComponentString = "";
  private String msSource = "";
  private String msTarget = "";
  private String msProgressString = "";
  /**
   * True after a component status event and false after an action change. It controls whether the
   * component, target and progress rows of the panel are shown at all.
   */
  private boolean mbProcessingComponents = false;
  private String msActionText = "";
  /**
   * miProgress is the current component's percentage as the event reports it. miOverallProgress is
   * the percentage computed for the whole run and shown in the upper progress bar.
   */
  private int miProgress = 0;
  private int miOverallProgress = 0;
  /**
   * Both counts cover only the items of moDownloadList whose global status is OK, and they are
   * recounted each time intProcessNextItem starts an item. The progress listener divides by
   * miObjectsTotal only when it is above zero.
   */
  private int miObjectsTotal = 0;
  private int miObjectsDownloaded = 0;
  /**
   * Kept in a field so the Runnable that intProcessNextItem queues can read the object name when
   * it runs on the event thread.
   */
  private String msObjectText = "";
  // the settings object
  private CAppSettings moAppSettings = null;
  // *** variables related to the download logic
  private DownloadClient moBelbeRen = null;
  /**
   * The handler for the item being downloaded. intProcessNextItem replaces it for each item, and
   * intStopDownload asks it to stop only while it reports that it is downloading.
   */
  private DownloadHandler moDLHandler = null;
  /**
   * Read and written only inside Runnables on the event thread. A show of the panel starts a new
   * animation thread, and a hide interrupts it and drops the reference.
   */
  private WatchAnimationThread moWatchThread = null;
  // where the queued changes leave the protocol panel; it starts shown and the constructor hides it
  private boolean mbProtocolShown = true;
  /**
   * Cleared through setScheduler(null) when a run stops, fails or finishes.
   */
  private ScheduledDownloadThread moScheduler = null;
  // guards the download fields the progress events write and the updater reads
  private final Object moProgressLock = new Object();
  /**
   * writeTrace calls this tracer, so the constructor assigns it before initControls, which traces
   * icon load errors.
   */
  private Tracer moTracer = null;
  // *** images
  ImageIcon mimgIconConnected;
  /**
   * Loaded from class-path resources in initControls. If one load there throws, the error is
   * traced and the remaining icons of that try block stay null.
   */
  ImageIcon mimgIconDisconnected;
  ImageIcon mimgIconChecked;
  ImageIcon mimgIconUnchecked;
  ImageIcon mimgIconEmpty;
  ImageIcon mimgIconLocked;
  ImageIcon mimgIconUnlocked;
  ImageIcon mimgIconDocument;
  ImageIcon mimgIconArchive;
  ImageIcon mimgIconAlert;
  ImageIcon mimgIconWarning;
  ImageIcon mimgIconDownloaded;
  /**
   * The two sort icons are loaded in their own try block, so a failure among the other icons does
   * not leave the header arrows empty.
   */
  ImageIcon mimgIconSortAscending;
  ImageIcon mimgIconSortDescending;
  // icon list
  ImageIcon mimgWatch[] = new ImageIcon[9];

  /**
   * One cell of the basket table: display text, optional icon, foreground colour, gray-background
   * and bold flags, the BasketItem, and a separate sort key. Object cells always carry the item,
   * because getSelectedBasketItems, intFindTableRow and intFindItemPosition read it back from that
   * column.
   */
  private class TableCellEntry {
    // ******************** VARIABLES **********************
    private ImageIcon moIcon = null;
    private String msText = "";
    private boolean mbFontBold = false;
    private Color moForeGround = null;
    private boolean mbBackGray = false;
    private BasketItem moItem = null;
    private String msSortKey = "";
    // ******************** CONSTRUCTOR *********************
    public TableCellEntry(ImageIcon oIcon, String sText, Color oForeGround, boolean bBackGray, boolean bFontBold, BasketItem oItem) {
      this.moIcon = oIcon;
      this.msText = sText;
      this.moForeGround = oForeGround;
      this.moItem = oItem;
      this.mbFontBold = bFontBold;
      this.mbBackGray = bBackGray;
      // With this constructor the sort key is the display text, so the column sorts by what the
      // user sees.
      this.msSortKey = sText;
    }
    // *********************** OVERLOAD 1 **********************
    public TableCellEntry(String sSortKey, ImageIcon oIcon, String sText, Color oForeGround, boolean bBackGray, boolean bFontBold, BasketItem oItem) {
      this.moIcon = oIcon;
      this.msText = sText;
      this.moForeGround = oForeGround;
      this.moItem = oItem;
      this.mbFontBold = bFontBold;
      this.mbBackGray = bBackGray;
      // Takes the sort key apart from the text, so the size and date columns can sort by the keys
      // the item supplies instead of the displayed strings. TableCellEntryComparator calls
      // compareTo on this key, so any column that can be sorted needs non-null keys.
      this.msSortKey = sSortKey;
    }
    // ********************* PUBLIC FUNCTIONS ******************
    public String getSortKey() {
      return this.msSortKey;
    }
    public boolean getBackGray() {
      return this.mbBackGray;
    }
    public BasketItem getBasketItem() {
      return this.moItem;
    }
    /**
     * Returns the display text, so any code that turns the cell into a string, the default Swing
     * renderers included, shows the same text.
     */
    public String toString() {
      return this.msText;
    }
    public String getText() {
      return this.msText;
    }
    public ImageIcon getIcon() {
      return this.moIcon;
    }
    public Color getForeGround() {
      return this.moForeGround;
    }
    public boolean getFontBold() {
      return this.mbFontBold;
    }
  }

  /**
   * Renders a TableCellEntry as text plus icon in the entry's colours. The object, size and date
   * columns each get their own instance of this renderer.
   */
  private class PictureAndTextCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 4900150350264419680L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      Font oldFont = null;
      Font oFont = null;
      TableCellEntry oEntry = null;
      // Every cell value must be a TableCellEntry; the cast fails for any other type.
      oEntry = (TableCellEntry) value;
      // Builds a new font from the current font's name and size, with only the style switched, so
      // the bold item in progress keeps the same size as the other rows.
      oldFont = getFont();
      if (oEntry.getFontBold()) {
        oFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
      } else {
        oFont = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize());
      }
      setFont(oFont);
      setText(oEntry.getText());
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        if (oEntry.getBackGray()) {
          // Entries flagged gray use the look and feel's "control" colour as their background.
          setBackground(UIManager.getColor("control"));
          setForeground(oEntry.getForeGround());
        } else {
          setBackground(table.getBackground());
          setForeground(oEntry.getForeGround());
        }
      }
      if (hasFocus) {
        setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
      } else {
        // Cells without focus get an empty one-pixel border instead of the focus highlight.
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      }
      // Alignment is never set back to left here. This works because each column has its own
      // renderer instance, so the object column's instance is only asked for column 0 and stays
      // left-aligned.
      if (col != 0) {
        setHorizontalAlignment(SwingConstants.RIGHT);
      }
      // Non-object cells carry a null icon, which clears any icon left over from an earlier use of
      // this renderer.
      setIcon(oEntry.getIcon());
      return this;
    }
  }

  /**
   * Header renderer that shows the ascending or descending arrow on the column the model is sorted
   * by, and no icon on the other columns.
   */
  private class SortedTableHeaderRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = -2508794300502401724L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {

      BasketTableModel oModel = null;
      int iSortCol;
      // The table's model must be a BasketTableModel; intPrepareBasketTable installs one before it
      // attaches this renderer.
      oModel = (BasketTableModel) table.getModel();
      iSortCol = oModel.getSortedIndex();
      if (iSortCol == col) {
        if (oModel.getSortAscending()) {
          setIcon(mimgIconSortAscending);
        } else {
          setIcon(mimgIconSortDescending);
        }
      } else {
        setIcon(null);
      }
      setText(table.getColumnName(col));
      // Puts the text to the left of the sort arrow.
      this.setHorizontalTextPosition(SwingConstants.LEFT);
      this.setHorizontalAlignment(SwingConstants.LEFT);
      // Header alignment follows the cells: the first column is left-aligned and all later columns
      // are right-aligned.
      if (col > 0) {
        setHorizontalAlignment(SwingConstants.RIGHT);
      }
      // Registers this instance again as the header renderer of the column being painted.
      table.getColumnModel().getColumn(col).setHeaderRenderer(this);
      setBorder(UIManager.getBorder("TableHeader.cellBorder"));
      return this;
    }
  }

  /**
   * Uses the same font and colour logic as PictureAndTextCellRenderer, but draws no icon and is
   * always right-aligned; only the status column uses it.
   */
  private class StatusCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -6887217883121881518L;

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
      Font oldFont = null;
      Font oFont = null;
      TableCellEntry oEntry = null;
      oEntry = (TableCellEntry) value;
      oldFont = getFont();
      if (oEntry.getFontBold()) {
        oFont = new Font(oldFont.getName(), Font.BOLD, oldFont.getSize());
      } else {
        oFont = new Font(oldFont.getName(), Font.PLAIN, oldFont.getSize());
      }
      setFont(oFont);
      setText(oEntry.getText());
      if (isSelected) {
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
      } else {
        if (oEntry.getBackGray()) {
          setBackground(UIManager.getColor("control"));
          setForeground(oEntry.getForeGround());
        } else {
          setBackground(table.getBackground());
          setForeground(oEntry.getForeGround());
        }
      }
      if (hasFocus) {
        setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
      } else {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
      }
      // Set on every call, because the status column always shows right-aligned text.
      setHorizontalAlignment(SwingConstants.RIGHT);
      return this;
    }
  }

  /**
   * Table model with four fixed columns whose cells are all TableCellEntry objects. Sorting is
   * done by rewriting the model rows in sorted order, not through a RowSorter, so view and model
   * row indexes stay equal. Row access is synchronized on the model, because the scheduler thread
   * fills it while the event thread reads and sorts it.
   */
  private class BasketTableModel extends DefaultTableModel {
    private static final long serialVersionUID = 6206196003233523721L;
    private int m_iSortIndex = -1;
    private boolean m_bSortAscending = true;

    // **************************** PUBLIC FUNCTIONS ***********************
    public BasketTableModel() {
      // The order of these calls fixes the COLPOS_ indexes used everywhere else.
      this.addColumn(COLTITLE_OBJECT);
      this.addColumn(COLTITLE_SIZE);
      this.addColumn(COLTITLE_DATETIME);
      this.addColumn(COLTITLE_STATUS);
    }

    public int getSortedIndex() {
      return this.m_iSortIndex;
    }

    public boolean getSortAscending() {
      return this.m_bSortAscending;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      // No cell can be edited by the user; values change only through setValueAt calls made by
      // this frame.
      return false;
    }

    /**
     * Removes the first row until none are left, under the model lock, so the rows cannot be
     * filled or sorted while it clears them.
     */
    public void clear() {
      synchronized (this) {
        while (this.getRowCount() > 0) {
          this.removeRow(0);
        }
      }
    }

    /**
     * Walks every row and keeps the BasketItem of each selected one, in table order. Row and
     * selection indexes match because the model rows are the view rows. With nothing selected it
     * returns an empty vector.
     */
    public Vector<Object> getSelectedBasketItems(ListSelectionModel oSelectionModel) {
      synchronized (this) {
        TableCellEntry oEntry = null;
        Vector<Object> oItems = new Vector<Object>();
        for (int i = 0; i < this.getRowCount(); i++) {
          if (oSelectionModel.isSelectedIndex(i)) {
            oEntry = (TableCellEntry) this.getValueAt(i, COLPOS_OBJECT);
            oItems.add(oEntry.getBasketItem());
          }
        }
        return oItems;
      }
    }

    /**
     * Returns the items in the order currently shown, which is the order an automatic download
     * searches them in.
     */
    public Vector<Object> getBasketItemsInCurrentOrder() {
      synchronized (this) {
        TableCellEntry oEntry = null;
        Vector<Object> oItems = new Vector<Object>();
        for (int i = 0; i < this.getRowCount(); i++) {
          oEntry = (TableCellEntry) this.getValueAt(i, COLPOS_OBJECT);
          oItems.add(oEntry.getBasketItem());
        }
        return oItems;
      }
    }

    /**
     * Compares two row vectors by the sort key of one column. The keys are compared with
     * String.compareTo, which goes by character codes: for example "Alpha" against "beta" gives a
     * negative result in ascending order, because 'A' comes before 'b', and a positive one once
     * the sign is flipped for descending order.
     */
    private class TableCellEntryComparator implements Comparator<Object> {
      private int m_theColumn;
      private boolean m_bAscending;
      private Vector<Object> m_theData;

      public TableCellEntryComparator(Vector<Object> oData, int column, boolean ascending) {
        this.m_theData = oData;
        this.m_theColumn = column;
        this.m_bAscending = ascending;
      }

      public int compare(Object o1, Object o2) {
        int iCompare;
        Vector<Object> oRow1 = (Vector<Object>) o1;
        Vector<Object> oRow2 = (Vector<Object>) o2;
        TableCellEntry oEntry1 = (TableCellEntry) oRow1.get(this.m_theColumn);
        TableCellEntry oEntry2 = (TableCellEntry) oRow2.get(this.m_theColumn);
        // Both rows must hold a TableCellEntry with a non-null sort key in the chosen column.
        iCompare = oEntry1.getSortKey().compareTo(oEntry2.getSortKey());
        if (!this.m_bAscending) {
          iCompare *= -1;
        }
        return iCompare;
      }

      public boolean equals(Object obj) {
        return this.m_theData.equals(obj);
      }
    }

    /**
     * Writes sorted rows back over the existing ones and keeps the selection. It first records the
     * selected items, then clears the selection, copies every cell of the sorted data into the row
     * with the same index, and finally reselects each recorded item at its new row. Only
     * sortByColumn calls it, while holding the model lock.
     */
    private void updateBaseModel(Vector<Object> data, ListSelectionModel oSelectionModel) {
      TableCellEntry oEntry = null;
      int iPos = 0;
      Vector<Object> oSelectedItems = new Vector<Object>();
      for (int i = 0; i < this.getRowCount(); i++) {
        if (oSelectionModel.isSelectedIndex(i)) {
          oEntry = (TableCellEntry) this.getValueAt(i, COLPOS_OBJECT);
          oSelectedItems.add(oEntry.getBasketItem());
        }
      }
      // Cleared before the rows are rewritten, because after the rewrite the old row indexes point
      // at other items.
      oSelectionModel.clearSelection();
      // The sorted data was built from this model, so it has the same number of rows and columns
      // and only existing cells are overwritten.
      for (int i = 0; i < data.size(); i++) {
        Vector<Object> oRow = (Vector<Object>) data.get(i);
        for (int j = 0; j < this.getColumnCount(); j++) {
          this.setValueAt(oRow.get(j), i, j);
        }
      }
      // Reselects by document key, not by old position. For example, an item selected in row 0
      // that sorts to row 3 ends up selected in row 3.
      Enumeration<Object> oEnum = oSelectedItems.elements();
      while (oEnum.hasMoreElements()) {
        BasketItem oItem = (BasketItem) oEnum.nextElement();
        iPos = this.intFindItemPosition(oItem);
        oSelectionModel.addSelectionInterval(iPos, iPos);
      }
    }

    /**
     * Linear search of the object column, matching document keys with equals. The first matching
     * row is returned, or -1 when no row has that key.
     */
    private int intFindItemPosition(BasketItem oItem) {
      TableCellEntry oEntry = null;
      for (int i = 0; i < this.getRowCount(); i++) {
        oEntry = (TableCellEntry) this.getValueAt(i, COLPOS_OBJECT);
        BasketItem oCompare = oEntry.getBasketItem();
        if (oItem.getDocKey().equals(oCompare.getDocKey())) {
          return i;
        }
      }
      return -1;
    }

    /**
     * Puts every cell write, including the writes updateActiveItemInfo queues on the event thread,
     * under the same monitor that guards sorting and clearing.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      synchronized (this) {
        super.setValueAt(aValue, rowIndex, columnIndex);
      }
    }

    /**
     * Sorts again by the current column and direction after the rows have been refilled. It relies
     * on intPrepareBasketTable having sorted once, which set the sort column.
     */
    public void resort(ListSelectionModel oSelectionModel) {
      synchronized (this) {
        this.sortByColumn(this.m_iSortIndex, oSelectionModel, true);
      }
    }

    /**
     * With keepOrder false a click switches direction on the current column and starts ascending
     * on any other column; with keepOrder true only the column is recorded and the direction
     * stays. Trace: sorted by Object ascending, a click on Object gives descending, a click on
     * Size then gives Size ascending, and resort leaves Size ascending.
     */
    public void sortByColumn(int column, ListSelectionModel oSelectionModel, boolean keepOrder) {
      synchronized (this) {
        if (this.m_iSortIndex == -1) {
          if (!keepOrder) {
            this.m_bSortAscending = true;
          }
          this.m_iSortIndex = column;
        } else if (this.m_iSortIndex == column) {
          if (!keepOrder) {
            this.m_bSortAscending = !this.m_bSortAscending;
          }
        } else {
          if (!keepOrder) {
            this.m_bSortAscending = true;
          }
          this.m_iSortIndex = column;
        }
        // Copies every row into its own vector of cell objects, so the list can be sorted without
        // touching the model while the comparator runs.
        Vector<Object> oData = new Vector<Object>();
        for (int i = 0; i < this.getRowCount(); i++) {
          Vector<Object> oRow = new Vector<Object>();
          for (int j = 0; j < this.getColumnCount(); j++) {
            oRow.add(this.getValueAt(i, j));
          }
          oData.add(oRow);
        }
        // Collections.sort is stable, so rows with equal keys keep their previous relative order.
        Collections.sort(oData, new TableCellEntryComparator(oData, column, this.m_bSortAscending));
        // Writes the sorted rows back and restores the selection, still inside the model lock.
        updateBaseModel(oData, oSelectionModel);
      }
    }
  }

  /* ------------------------------------------------------------------------- *
   * Thread WatchAnimationThread
   * 
   * "simulates" an animation effect on the clock field on displaying the
   * download protocol. The thread stops when interrupted.
   * ------------------------------------------------------------------------- */
  private class WatchAnimationThread extends Thread {
    /**
     * Cycles the nine watch frames every 150 ms until the thread is interrupted.
     */
    public void run() {
      // current icon number
      int iNumber = 0;
      // Needed because an interrupt that arrives during sleep surfaces as InterruptedException,
      // which clears the interrupted flag. The loop would otherwise see isInterrupted() as false
      // and keep animating.
      boolean bFinished = false;
      // loop until stop requested
      while (!this.isInterrupted() && !bFinished) {
        try {
          // emit the new animation object
          setAnimationIcon(iNumber);
          // display the current animation icon
          jlblAnimation.setIcon(mimgWatch[iNumber]);
          // sleep for a short while (150ms)
          sleep(150);
          // increment number
          iNumber++;
          // if we passed 8, start from the beginning
          if (iNumber > 8) {
            // The frame index runs 0 to 8 to match the nine-element mimgWatch array: after frame 8
            // the counter becomes 9 and wraps to 0.
            iNumber = 0;
          }
        }
        catch (InterruptedException ex) {
          // operation cancelled
          bFinished = true;
        }
      }
      // After stopping, queues a reset to the first frame so the panel shows it the next time it
      // opens.
      setAnimationIcon(0);
    }
  }

  /**
   * Queues the icon change for the event thread. iNumber must be between 0 and 8, the bounds of
   * mimgWatch.
   */
  private void setAnimationIcon(final int iNumber) {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        jlblAnimation.setIcon(mimgWatch[iNumber]);
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void intFillBasketContent()
   * 
   * Fills the basket table with the items read by the download client
   * ------------------------------------------------------------------------- */
  private void intFillBasketContent() {
    // Empties the table first, or builds it on the very first call, so each refill starts from no
    // rows.
    intPrepareBasketTable();
    BasketItem oItem = null;
    BasketTableModel oModel = (BasketTableModel) this.jtabBasket.getModel();
    // Holds the model lock while all rows are added and the table is resorted, so a header click
    // on the event thread cannot sort a half-filled table.
    synchronized (oModel) {
      Enumeration<Object> oItems = this.moBelbeRen.getBasketItems().elements();
      while (oItems.hasMoreElements()) {
        oItem = (BasketItem) oItems.nextElement();
        TableCellEntry oCellEntry = buildTableCellEntryItem(oItem, false);
        // The object cell decides the colour, gray flag and bold style, and the other three cells
        // copy them so the whole row looks the same. Size and date cells sort by the keys the item
        // provides, and the status cell sorts by its own text.
        oModel.addRow(new Object[] { oCellEntry,
            new TableCellEntry(oItem.getSizeSortKey(), null, oItem.getSizeText(), oCellEntry.getForeGround(), oCellEntry.getBackGray(), oCellEntry.getFontBold(), null),
            new TableCellEntry(oItem.getRegDateTimeKey(), null, oItem.getRegDateTime(), oCellEntry.getForeGround(), oCellEntry.getBackGray(), oCellEntry.getFontBold(), null),
            new TableCellEntry(null, getItemStatusText(oItem, oCellEntry.getFontBold()), oCellEntry.getForeGround(), oCellEntry.getBackGray(), oCellEntry.getFontBold(), null) });
      }
      // keep the current sort order
      oModel.resort(this.jtabBasket.getSelectionModel());
    }
  }

  /* ------------------------------------------------------------------------- *
   * TableCellEntry buildTableCellEntryItem(BasketItem oItem, boolean bProcessing)
   * 
   * Builds the object column entry for a basket item, with icon and colors
   * depending on the item status
   * ------------------------------------------------------------------------- */
  private TableCellEntry buildTableCellEntryItem(BasketItem oItem, boolean bProcessing) {
    // Builds the object-column cell for an item. Items of type ZIP or CAR, in any letter case, get
    // the archive icon and all others the document icon. bProcessing becomes the bold flag, and
    // the item's text serves as both display text and sort key.
    boolean bBackGray = false;
    ImageIcon oIcon = null;
    Color oForeGround = null;
    TableCellEntry oEntry = null;
    // archives get their own icon
    if (oItem.getDocType().equalsIgnoreCase("ZIP")) {
      oIcon = mimgIconArchive;
    } else if (oItem.getDocType().equalsIgnoreCase("CAR")) {
      oIcon = mimgIconArchive;
    } else {
      oIcon = mimgIconDocument;
    }
    // Colour rules in order: a completed download takes precedence over any status; a
    // not-authorized item is red; any other status except OK is dark gray on a gray background; an
    // OK item that is not complete keeps the table's normal foreground.
    oForeGround = this.jtabBasket.getForeground();
    if (oItem.getDownloadComplete()) {
      // already downloaded
      oForeGround = new Color(26, 185, 17);
    } else if (oItem.getGlobalStatus() == BasketItem.GLOBALSTATUS_NOT_AUTH) {
      // not allowed
      oForeGround = Color.red;
      bBackGray = false;
    } else if (oItem.getGlobalStatus() != BasketItem.GLOBALSTATUS_OK) {
      // other problem
      oForeGround = Color.darkGray;
      bBackGray = true;
    }
    oEntry = new TableCellEntry(oItem.getText(), oIcon, oItem.getText(), oForeGround, bBackGray, bProcessing, oItem);
    return oEntry;
  }

  /* ------------------------------------------------------------------------- *
   * void intPrepareBasketTable()
   * 
   * Clears the basket table, or sets up its model, columns and renderers on
   * the first call
   * ------------------------------------------------------------------------- */
  private synchronized void intPrepareBasketTable() {
    // A JTable starts with a default model that has no columns, so zero columns means this is the
    // first call. Later calls only clear the rows and keep the model, sort state and renderers.
    // The basket-read error path also calls it, which leaves the table empty.
    if (this.jtabBasket.getColumnCount() != 0) {
      BasketTableModel oModel = (BasketTableModel) this.jtabBasket.getModel();
      oModel.clear();
      return;
    }
    // Runs once, because afterwards the column count is no longer zero.
    this.jtabBasket.setModel(new BasketTableModel());
    this.jtabBasket.setShowHorizontalLines(false);
    this.jtabBasket.setShowVerticalLines(false);
    // Auto-resize is off while the preferred widths are applied and switched to last-column mode
    // further down, so extra width goes to the status column, the last one.
    this.jtabBasket.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
    rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
    TableColumn oColumn = null;
    // Every column gets its own renderer and header renderer instance, which the left and right
    // alignment of the cell renderers relies on.
    oColumn = this.jtabBasket.getColumn(COLTITLE_OBJECT);
    oColumn.setCellRenderer(new PictureAndTextCellRenderer());
    oColumn.setMinWidth(30);
    oColumn.setPreferredWidth(300);
    oColumn.setHeaderRenderer(new SortedTableHeaderRenderer());
    oColumn = this.jtabBasket.getColumn(COLTITLE_STATUS);
    oColumn.setCellRenderer(new StatusCellRenderer());
    oColumn.setMinWidth(150);
    oColumn.setPreferredWidth(300);
    oColumn.setHeaderRenderer(new SortedTableHeaderRenderer());
    oColumn = this.jtabBasket.getColumn(COLTITLE_SIZE);
    oColumn.setCellRenderer(new PictureAndTextCellRenderer());
    oColumn.setMinWidth(30);
    oColumn.setPreferredWidth(100);
    oColumn.setHeaderRenderer(new SortedTableHeaderRenderer());
    oColumn = this.jtabBasket.getColumn(COLTITLE_DATETIME);
    oColumn.setCellRenderer(new PictureAndTextCellRenderer());
    oColumn.setMinWidth(30);
    oColumn.setPreferredWidth(150);
    oColumn.setHeaderRenderer(new SortedTableHeaderRenderer());
    this.jtabBasket.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    // initially sort by object name
    BasketTableModel oModel = (BasketTableModel) this.jtabBasket.getModel();
    // With no sort column yet and keepOrder false, this records Object ascending. The table is
    // still empty, so only the sort state is set.
    oModel.sortByColumn(COLPOS_OBJECT, this.jtabBasket.getSelectionModel(), false);
    // Because this setup branch runs only once, the header gets exactly one sort click listener.
    initTableHeaderListener();
  }

  /* ------------------------------------------------------------------------- *
   * Class ScheduledDownloadThread
   * 
   * Downloads the objects from the client's download basket based on the
   * scheduling settings
   * ------------------------------------------------------------------------- */
  private class ScheduledDownloadThread extends Thread {
    // ************************* VARIABLES ***********************
    private Date moDate = null;

    // ********************* CONSTRUCTOR **********************
    public ScheduledDownloadThread(Date oDate) {
      this.moDate = oDate;
    }

    /**
     * Waits until moDate, then reloads the basket, fills the table, builds moDownloadList from
     * every basket item in the client's order, shows the progress panel and starts the first item.
     * syncStartAutomaticDownload passes the current time, so that path skips the wait at once,
     * since a date equal to or before now is not after now.
     */
    public void run() {
      writeTrace("ScheduledDownloadThread started.");
      // get date/time format for displaying current date
      DateFormat oFormat = DateFormat.getDateTimeInstance();
      // wait loop until the scheduler date/time is reached or the request is
      // cancelled
      while (!mblnStopRequest && this.moDate.after(new Date())) {
        // display message with scheduled date and time
        intSetStatus("Starting automatic download at " + oFormat.format(this.moDate), false);
        // Polls every half second and rewrites the status text each time, so a stop request is
        // noticed within about 500 ms.
        try {
          // sleep half a second
          sleep(500);
        }
        catch (InterruptedException ex) {
          // operation stopped
          mblnStopRequest = true;
        }
      }
      // A stop during the wait stops the updater loop, drops its reference, clears the scheduler
      // and returns to no mode, without reading the basket.
      if (mblnStopRequest) {
        // *** operation cancelled
        // stop updating the UI
        mblnStopUpdater = true;
        moUpdaterThread = null;
        // release the scheduler
        setScheduler(null);
        miCurrentMode = CURRENTMODE_NONE;
        intSetStatus("", false);
        intUpdateMenu();
      } else {
        // *** time to begin the download operation
        // reload the basket content into the internal storage
        boolean bSuccess = false;
        // retry on connection error
        while (!mblnStopRequest && !bSuccess) {
          // Each exception shows a retry message and waits five seconds before the next attempt. A
          // false result without an exception retries at once. An interrupted sleep sets the stop
          // flag, which ends the loop.
          try {
            bSuccess = moBelbeRen.synchronousCheckBasketContent();
          }
          catch (Exception ex) {
            intSetStatus("Unable to read basket content. Retry activated.", true);
            try {
              sleep(5000);
            }
            catch (Exception ex2) {
              mblnStopRequest = true;
            }
          }
        }
        // A stop during the retries ends the run the same way as a stop during the wait.
        if (mblnStopRequest) {
          // stop updating the UI
          mblnStopUpdater = true;
          moUpdaterThread = null;
          miCurrentMode = CURRENTMODE_NONE;
          // release the scheduler
          setScheduler(null);
          intSetStatus("", false);
          intUpdateMenu();
        }
        if (bSuccess && !mblnStopRequest) {
          // update the UI
          intFillBasketContent();
          // search for files which are to be downloaded
          moDownloadList = new Vector<Object>();
          // The list takes every basket item; getNextProcessItem later skips the ones that are
          // complete or whose status is not OK.
          BasketItem oItem = null;
          Enumeration<Object> oEnum = moBelbeRen.getBasketItems().elements();
          while (oEnum.hasMoreElements()) {
            oItem = (BasketItem) oEnum.nextElement();
            moDownloadList.add(oItem);
          }
        }
        // The panel is hidden between runs, so flipping it here shows it. The first item is
        // started from this thread; later items follow through the handler's DownloadTerminated
        // callback.
        if (bSuccess && !mblnStopRequest) {
          // toggle visibility of the protocol to display the
          // current status of downloading
          intToggleProtocolVisibility();
          intProcessNextItem();
        }
      }
      // Reached on every path, so the trace records each time the thread ends.
      writeTrace("Download Scheduler Thread terminated.");
    }
  }

  /* ------------------------------------------------------------------------- *
   * Date getNextScheduledDate(boolean bNextDay)
   * 
   * Returns a Date object representing the date and time for the next scheduled
   * event, or null, if an error occurs.
   * ------------------------------------------------------------------------- */
  private Date getNextScheduledDate(boolean bNextDay) {
    // Builds the start time from the stored schedule: the date comes from SCHEDULE_DATE (today if
    // unset), and hour and minute from their settings with seconds at zero. It returns null when
    // that time already lies before now. Example: stored date with 9:30 AM gives 09:30:00 on that
    // day; if it is already 10:00 that day, the result is null.
    int iMonth = -1;
    int iYear = -1;
    int iDay = -1;
    int iHour = -1;
    int iMinute = -1;
    int iHourOption = 0;
    Calendar oCal = null;
    // read the current time options from configuration
    iHour = moAppSettings.getValue("SCHEDULE_STARTTIME_HOURS", 0);
    // 12 AM becomes hour 0 and 12 PM stays 12; any other PM hour gets 12 added. For example 3 PM
    // becomes 15 and 12 AM becomes 0, while the 24-hour option keeps the stored hour unchanged.
    iMinute = moAppSettings.getValue("SCHEDULE_STARTTIME_MINUTES", 0);
    iHourOption = moAppSettings.getValue("SCHEDULE_TIMEOPTION", 0);
    // choose a 12 hour/24 hour notation based on the
    // scheduler settings
    switch (iHourOption) {
    // AM selected
    case SELECTION_AM:
      // if we have 12.00, this means midnight which
      // in 24-hour notation is 0.00
      if (iHour == 12) {
        iHour = 0;
      }
      break;
    // PM selected
    case SELECTION_PM:
      // add 12 to the hour field; 12 PM is noon and stays 12
      if (iHour != 12) {
        iHour += 12;
      }
      break;
    default:
      break;
    }
    // read the date the scheduler should start next
    Date oDate = moAppSettings.getValue("SCHEDULE_DATE", new Date());
    // create a calendar object from this date
    oCal = new GregorianCalendar();
    // Only year, month and day are taken from the stored date; its own time of day is replaced by
    // the configured hour and minute.
    oCal.setTime(oDate);
    // get single fields from the date
    iYear = oCal.get(Calendar.YEAR);
    // get month (January = 0)
    iMonth = oCal.get(Calendar.MONTH);
    // get day (1..31)
    iDay = oCal.get(Calendar.DAY_OF_MONTH);
    // Calendar.get returns a real year, so a result is always built here.
    if (iYear != -1) {
      // now create a new GregorianCalendar date based on
      // date from top section and time from second section and
      // return the new date as java.util.Date
      Calendar oNextEvent = new GregorianCalendar(iYear, iMonth, iDay, iHour, iMinute);
      // get the current date from the calendar
      Date oReturn = oNextEvent.getTime();
      // if the date is before the current date/time, return null
      if (oReturn.before(new Date())) {
        // A time that has already passed gives null, which intStartScheduledDownload treats as a
        // settings error.
        return null;
      } else {
        return oReturn;
      }
    }
    // return null on invalid data
    return null;
  }

  /* ------------------------------------------------------------------------- *
   * void intStartScheduledDownload()
   * 
   * Starts the scheduled automatic download processing
   * ------------------------------------------------------------------------- */
  private synchronized void intStartScheduledDownload() {
    // get the nearest date the scheduler must start
    Date oCurrentDate = this.getNextScheduledDate(false);
    // if we didn't get a date value, there has been some incorrect data. Display
    // a message and return
    if (oCurrentDate == null || oCurrentDate.before(new Date())) {
      // Repeats the past-time test as well; in either case the message is shown and the mode stays
      // unchanged. The message is queued for the event thread, so this method returns before the
      // dialog appears.
      intDisplayErrorMessage("The date and time specified for the download scheduler lies before " + "the current date and time.\nCheck your settings and try again.",
          "Unable to start the scheduled download");
      return;
    }
    // set the current mode to scheduled downlaod
    this.miCurrentMode = CURRENTMODE_DOWNLOAD_SCHEDULED;
    // Sets the mode and refreshes the menu before the thread starts, so only pause stays enabled
    // while the scheduler waits.
    this.miNextItemIndex = -1;
    intUpdateMenu();
    // reset stop request
    this.mblnStopRequest = false;
    // create a new ScheduledDownloadThread instance
    ScheduledDownloadThread oThread = new ScheduledDownloadThread(oCurrentDate);
    // start the thread
    oThread.start();
  }

  /* ------------------------------------------------------------------------- *
   * void syncStartAutomaticDownload()
   * 
   * Starts the automatic download processing immediately
   * ------------------------------------------------------------------------- */
  public synchronized void syncStartAutomaticDownload() {
    // Used as the default for the two password lookups; the settings object returns a wrapper
    // whose getValue gives the text.
    StringWrapper oWrapper = new StringWrapper("");
    // remove next item index
    this.miNextItemIndex = -1;
    // reset stop request
    this.mblnStopRequest = false;
    // set the current mode to automatic download
    this.miCurrentMode = CURRENTMODE_DOWNLOAD_AUTOMATIC;
    intUpdateMenu();
    // set the application settings in the DownloadClient class
    try {
      // Pushes the current connection and proxy settings into the client before the thread reads
      // the basket, so changed settings apply to this run.
      moBelbeRen.setConnectionData(moAppSettings.getValue("SAP_URL", ""), moAppSettings.getValue("SAP_USERNAME", ""),
          moAppSettings.getValue("SAP_PASSWORD", oWrapper).getValue(), moAppSettings.getValue("PROXY_HOST", ""),
          moAppSettings.getValue("PROXY_PORT", 0), moAppSettings.getValue("PROXY_USERNAME", ""), moAppSettings.getValue("PROXY_PASSWORD", oWrapper).getValue(), moAppSettings
              .getValue("USE_PROXY", false));
      // The start time is now, so the scheduler thread skips its wait loop and reads the basket
      // immediately.
      Date oCurrentDate = new Date();
      // create a new ScheduledDownloadThread instance
      ScheduledDownloadThread oThread = new ScheduledDownloadThread(oCurrentDate);
      // start the thread
      oThread.start();
    }
    catch (DownloadClientBusyException ex) {
      // On a busy client the status text is cleared and an error dialog is shown right away on the
      // calling thread.
      this.msCurrentStatusText = "";
      intSetStatus("", false);
      JOptionPane.showMessageDialog(null, "Unexpected error: the DownloadClient instance is already busy.", "Unexpected error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /* ------------------------------------------------------------------------- *
   * void intStartManualDownload()
   * 
   * Starts the download processing of the selected items
   * ------------------------------------------------------------------------- */
  private synchronized void intStartManualDownload() {
    // Downloads the selected rows. The selection is copied, completed items are removed, and with
    // anything left the run is set up and the first item started. With nothing left, no mode,
    // cursor or panel changes.
    int iNextItem = 0;
    BasketTableModel oModel = (BasketTableModel) this.jtabBasket.getModel();
    // Items come from the object cells, so they are the same instances the table holds, which
    // intFindTableRow needs to find their rows.
    this.moDownloadList = oModel.getSelectedBasketItems(this.jtabBasket.getSelectionModel());
    // remove all downloaded files from the list
    while (iNextItem < this.moDownloadList.size()) {
      // The index grows only when an item stays, so neighbouring removals are not skipped. Trace:
      // [done, done, open] removes index 0 twice, then keeps "open" at index 0.
      BasketItem oItem = (BasketItem) this.moDownloadList.get(iNextItem);
      if (oItem.getDownloadComplete()) {
        this.moDownloadList.remove(iNextItem);
      } else {
        iNextItem++;
      }
    }
    // if an item were selected, start downloading
    if (this.moDownloadList.size() > 0) {
      // reset the number of downloaded bytes
      this.mlBytesDownloaded = 0;
      // make sure the download protocol panel is visible
      intToggleProtocolVisibility();
      // set the cursor to 'busy' in the root pane of this JFrame
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // set the current mode to manual download and store a local
      // reference to the download list
      this.miCurrentMode = CURRENTMODE_DOWNLOAD_MANUAL;
      // reset the "next item" index
      this.miNextItemIndex = -1;
      // The menu refresh is queued after the mode change, so it sees the manual mode.
      intUpdateMenu();
      // reset stop request
      this.mblnStopRequest = false;
      // getNextProcessItem also skips items whose local status is already complete and items whose
      // status is not OK.
      intProcessNextItem();
    }
  }

  /* ------------------------------------------------------------------------- *
   * void intStartAutomaticDownload()
   * 
   * Starts automatic download
   * ------------------------------------------------------------------------- */
  private synchronized void intStartAutomaticDownload() {
    // reset downloaded bytes
    this.mlBytesDownloaded = 0;
    // make sure the download protocol panel is visible
    intToggleProtocolVisibility();
    // set the cursor to 'busy' in the root pane of this JFrame
    getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    // Takes every row in display order, without a selection or emptiness check.
    BasketTableModel oModel = (BasketTableModel) this.jtabBasket.getModel();
    // If none of these items can be downloaded, intProcessNextItem goes straight to its end-of-run
    // branch, which hides the panel again and returns the mode to none.
    this.moDownloadList = oModel.getBasketItemsInCurrentOrder();
    // set mode to automatic download and reset the
    // "next item" index
    this.miCurrentMode = CURRENTMODE_DOWNLOAD_AUTOMATIC;
    this.miNextItemIndex = -1;
    intUpdateMenu();
    // reset stop request
    this.mblnStopRequest = false;
    // Starts the first item on the calling thread, normally the event thread.
    intProcessNextItem();
  }

  /* ------------------------------------------------------------------------- *
   * void intStopDownload()
   * 
   * Stops current file download
   * ------------------------------------------------------------------------- */
  private synchronized void intStopDownload() {
    // The stop flag is set in both cases; the handler is asked to stop only while it reports that
    // it is downloading. The flag then makes the next intProcessNextItem call end the run instead
    // of starting another item.
    if (this.moDLHandler != null && this.moDLHandler.getDownloading()) {
      this.mblnStopRequest = true;
      this.moDLHandler.stopDownload();
    } else {
      this.mblnStopRequest = true;
    }
  }

  /* ------------------------------------------------------------------------- *
   * String getItemStatusText(BasketItem oItem, boolean bDownloading)
   * 
   * Returns the status text for the displayed BasketItem
   * ------------------------------------------------------------------------- */
  private String getItemStatusText(BasketItem oItem, boolean bDownloading) {
    // Builds the status text shown for an item. A completed download wins over everything, then an
    // item in progress, then the global status; for an OK item the local status item decides, and
    // a missing one means the download has not started.
    String sAnswer = "";
    // the current local item we get from the local storage
    LocalStatusItem oLocalStatus = moBelbeRen.getLocalStatusItems().get(oItem.getDocKey());
    // if the item is downloaded, this information is important and precedes the
    // global status
    if (oItem.getDownloadComplete()) {
      // *** item downloaded
      sAnswer = "This object was completely downloaded.";
    } else if (bDownloading) {
      // Used while the item is in progress, so the row shows this no matter what its stored status
      // says.
      sAnswer = "Download is in progress.";
    } else {
      // process based on global status
      switch (oItem.getGlobalStatus()) {
      // *** everything seems to be o.k. We get the status info from the local
      // status storage
      case BasketItem.GLOBALSTATUS_OK:
        // The local status lookup happens for every item, but only this branch uses it.
        if (oLocalStatus != null) {
          switch (oLocalStatus.getLocalStatus()) {
          case LocalStatusItem.LOCALSTATUS_NOT_STARTED:
            sAnswer = "Download not started";
            break;
          case LocalStatusItem.LOCALSTATUS_PARTIAL:
            sAnswer = "Partially downloaded";
            break;
          case LocalStatusItem.LOCALSTATUS_DOWNLOADED:
            sAnswer = "Downloaded, basket status not set";
            break;
          case LocalStatusItem.LOCALSTATUS_COMPLETE:
            sAnswer = "Completely downloaded";
            break;
          }
        } else {
          // No local status record yet is treated the same as a download that has not started.
          sAnswer = "Download not started";
        }
        break;
      // *** object no longer available
      case BasketItem.GLOBALSTATUS_DELETED:
        sAnswer = "This object is no longer available.";
        break;
      // *** no authorization
      case BasketItem.GLOBALSTATUS_NOT_AUTH:
        sAnswer = "You are not authorized to download selected object.";
        break;
      // *** some other error message was sent in
      // the object item description
      case BasketItem.GLOBALSTATUS_ERR_OTHER:
        // The item carries its own error text for this status, and that text is shown as it is.
        sAnswer = oItem.getErrorText();
        break;
      // *** system error
      case 5:
        sAnswer = "System error occurs. Try again later.";
        break;
      // Any other status code leaves the text empty.
      default:
        break;
      }
    }
    return sAnswer;
  }

  /* ------------------------------------------------------------------------- *
   * void intUpdateStatusInfo
   * 
   * Updates the status info fields in the protocol
   * ------------------------------------------------------------------------- */
  private void intUpdateStatusInfo(boolean bProcessingComponents, String sActionText, String sComponentText, String sSourceText, String sTargetText, String sProgressText,
      int iProgress, int iOverallProgress) {
    // Queues one update of every label and bar of the progress panel. The values are captured when
    // the Runnable is created, except miCurrTableRow, which is read when it runs.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        jlblActionMinor.setText(sActionText);
        jlblComponentMinor.setText(sComponentText);
        jlblTargetMinor.setText(sTargetText);
        jlblProgressMinor.setText(sProgressText);
        jpgbProgressMinor.setValue(iProgress);
        // The component, target and progress rows, with the lower bar and its percentage, appear
        // only while component data is being processed.
        jlblInfoMinorContent.setVisible(bProcessingComponents);
        jlblInfoMinorTarget.setVisible(bProcessingComponents);
        jlblInfoMinorProgress.setVisible(bProcessingComponents);
        jlblComponentMinor.setVisible(bProcessingComponents);
        jlblTargetMinor.setVisible(bProcessingComponents);
        jlblProgressMinor.setVisible(bProcessingComponents);
        jlblPercentMinor.setVisible(bProcessingComponents);
        jpgbProgressMinor.setVisible(bProcessingComponents);
        // The upper bar and its percentage show the overall progress of the run.
        jpgbProgressMajor.setValue(iOverallProgress);
        jlblPercentMajor.setText(iOverallProgress + "%");
        jlblPercentMinor.setText(iProgress + "%");
        // refresh table row
        TableCellEntry oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(miCurrTableRow, COLPOS_STATUS);
        // Writes the same status cell back into its row; setValueAt fires a table-change event, so
        // the row repaints with the latest state.
        jtabBasket.getModel().setValueAt(oEntry, miCurrTableRow, COLPOS_STATUS);
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void intProcessNextItem()
   * 
   * Processes the next download list item and initiates download (or downloads
   * the item, depending on the current mode. If all items were processed, hides
   * the protocol again and returns the current mode back to CURRENTMODE_NONE)
   * ------------------------------------------------------------------------- */
  private synchronized void intProcessNextItem() {
    // Runs at the start of a run and again from each handler's DownloadTerminated callback, so the
    // run goes on item by item. It is synchronized on the frame, so two callers cannot start items
    // at the same time.
    int iNextItem = -1;
    // update the visuals for the current processing item
    if (this.miNextItemIndex != -1 && this.miCurrTableRow != -1) {
      // Turns the previous item's row back to normal style and status text before a new one is
      // picked.
      updateActiveItemInfo(false, this.miNextItemIndex, this.miCurrTableRow);
    }
    // check the "skip" flag
    if (mbSkipRequest) {
      // reset skip flag
      mbSkipRequest = false;
      // start with the item next to the current item
      iNextItem++;
      // if we have no more items, start with the
      // first item again. in the loop below
      // this item will already be identified
      // as "downloaded" or "in process" and will be skipped
      if (iNextItem == this.moDownloadList.size()) {
        iNextItem = 0;
      }
    }
    // *** find a new download list entry
    if (!mblnStopRequest) {
      // Searches from the item after the current one; while a stop is requested no search is made
      // and iNextItem stays -1, which ends the run below.
      iNextItem = this.getNextProcessItem();
      // reset the stop download flag
      mblnStopRequest = false;
    }
    // Found an item: make sure the updater runs, highlight the row, count the totals, reset the
    // panel and start a handler for the item.
    if (iNextItem != -1) {
      // begin or awake from idle the DownloaderUpdateThread
      this.mblnStopUpdater = false;
      // A new updater thread is started only when none is recorded; the end of a run drops the
      // reference, so the next run starts a fresh one.
      if (this.moUpdaterThread == null) {
        this.moUpdaterThread = new DownloaderUpdateThread();
        this.moUpdaterThread.start();
      }
      // next item found. store its position and object into internal variables
      BasketItem oItem = (BasketItem) this.moDownloadList.get(iNextItem);
      // find the table row of the item
      intFindTableRow(oItem);
      // update the next item index
      this.miNextItemIndex = iNextItem;
      // emit the marker color for the current table row
      updateActiveItemInfo(true, this.miNextItemIndex, this.miCurrTableRow);
      // set the current status text
      this.msCurrentStatusText = "Processing object '" + oItem.getText() + "'";
      // The status text is kept in msCurrentStatusText, so the client's own status messages are
      // shown inside parentheses after it.
      intSetStatus(this.msCurrentStatusText + "...", true);
      // read the storage path for replication files and process
      // the item
      String sStore = this.moAppSettings.getValue("DOWNLOAD_STORE", "");

      // Counts only items with OK status, and among them the completed ones. Items with any other
      // status do not count toward the totals or the percentages.
      int iTotal = 0;
      int iDownloaded = 0;
      BasketItem oBasketItem = null;
      Enumeration<Object> oEnum = this.moDownloadList.elements();
      while (oEnum.hasMoreElements()) {
        oBasketItem = (BasketItem) oEnum.nextElement();
        // preset total count in advance
        switch (oBasketItem.getGlobalStatus()) {
        // from here, we assume everything was o.k. at the request initiation
        case BasketItem.GLOBALSTATUS_OK:
          iTotal++;
          if (oBasketItem.getDownloadComplete()) {
            iDownloaded++;
          }
          break;
        }

      }

      this.miObjectsDownloaded = iDownloaded;
      this.miObjectsTotal = iTotal;
      // Queued because this method can run on a worker thread; the Runnable reads the count fields
      // when it runs.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          jlblOverallMajor.setText(miObjectsDownloaded + " object(s) downloaded, " + miObjectsTotal + " total.");
        }
      });
      // Stored in a field so the next queued Runnable can show the object name.
      this.msObjectText = oItem.getText();

      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          jlblObjectMinor.setText(msObjectText);
          jlblActionMinor.setText("Preparing to download ...");
        }
      });

      // Overall percentage at the start of this item. Example: 4 OK items with 1 complete gives 1
      // / 4 = 0.25, which becomes 25. With no OK items it stays 0.
      int iOverall = 0;
      if (iTotal > 0) {
        double dblValue = iDownloaded;
        dblValue = dblValue / iTotal;
        iOverall = new Double(dblValue * 100).intValue();
      }
      // Resets the panel for the new item: component rows hidden, no component data, lower bar at
      // zero.
      intUpdateStatusInfo(false, "Preparing to download ...", "", "", "", "", 0, iOverall);
      // create DownloadHandler
      moDLHandler = moBelbeRen.getDownloadHandler(oItem, sStore);

      // The listener links the handler back to the frame: component events fill the shared
      // snapshot, action changes update the action text, errors go to the status bar, and
      // termination starts the next item.
      moDLHandler.addObjectDownloaderEventListener(new ObjectDownloaderEventListener() {
        public void ObjectStatusUpdated(ObjectDownloaderEvent ev) {
        }

        // The only place that moves the run on to the next item.
        public void DownloadTerminated(ObjectDownloaderEvent ev, LocalStatusItem oStatusItem) {
          intProcessNextItem();
        }

        // Shows the message in the status bar with the normal cursor; the run is not stopped here.
        public void ReportObjectException(ObjectDownloaderEvent ev) {
          intSetStatus(ev.getMessage(), false);
        }

        // Hides the component rows and shows the new action text on the updater's next tick.
        public void ActionStateChanged(ObjectDownloaderEvent ev) {
          mbProcessingComponents = false;
          msActionText = ev.getMessage();
        }

        @Override
        public void ComponentStatusUpdated(ObjectDownloaderEvent ev) {
          // Writers and the reader in updateDownloadInfo share one lock object.
          synchronized (moProgressLock) {
            // The same lock as in updateDownloadInfo, so the status bar never shows the rate from
            // one event next to the server from another.
            msPercent = ev.getPercentComplete() + "%";
            msRate = ev.getDataRate();
            // Each event's byte count is added, not assigned, so the total grows over the whole
            // run.
            mlBytesDownloaded = mlBytesDownloaded + ev.getBytesDownloaded();
            msDownloadServer = ev.getDownloadServer();

            setComponentPos(ev.getPosition());
            setComponentSize(ev.getSize());

            mbProcessingComponents = true;
            msComponentString = ev.getMessage();
            msActionText = "Downloading object components ...";
            // Takes the event's values when it carries status information, or while the target is
            // still empty; otherwise the component fields are cleared.
            if (ev.getHasStatusInfo() || msTarget.equals("")) {
              miProgress = ev.getPercentComplete();
              msSource = ev.getSourceString();
              msTarget = ev.getTargetString();
              msProgressString = ev.getTranslatedMessage();
              double dPercent1 = 0;
              double dPercent2 = 0;
              // Overall progress equals the share of completed objects plus the current object's
              // share. Example: 4 objects, 1 done gives 25; with 2 components, 1 done and the
              // current at 50%, the object part is 50 + 50/2 = 75, divided by 4 is 18.75. That
              // makes 43.75, cut to 43.
              if (miObjectsTotal > 0) {
                int iCompTotal = ev.getCompTotal();
                int iCompDownloaded = ev.getCompDownloaded();
                dPercent1 = miObjectsDownloaded;
                dPercent1 = dPercent1 / miObjectsTotal;
                dPercent1 = dPercent1 * 100;
                // With no component count the current object adds nothing, so the bar shows only
                // the completed objects.
                if (ev.getCompTotal() > 0) {
                  dPercent2 = iCompDownloaded;
                  dPercent2 = dPercent2 / iCompTotal * 100;
                  double dSubValue = ev.getPercentComplete();
                  dSubValue = dSubValue / iCompTotal;
                  dPercent2 += dSubValue;
                  dPercent2 = dPercent2 / miObjectsTotal;
                }
                miOverallProgress = new Double(dPercent1 + dPercent2).intValue();
              }
            } else {
              // An event without status information after a target was set blanks the component
              // fields.
              miProgress = 0;
              msSource = "";
              msTarget = "";
              msProgressString = "";
            }
          }
        }
      });

      try {
        // Subdirectories are off and descriptions are saved unless the settings say otherwise.
        boolean bUseSubDir = moAppSettings.getValue("CREATE_SUBDIRECTORY", false);
        boolean bSaveDescription = moAppSettings.getValue("SAVE_DESCRIPTION", true);
        // The handler reports progress and its end through the listener registered above.
        moDLHandler.ProcessItem(oItem, bUseSubDir, bSaveDescription);
      }
      catch (Exception ex) {
        intSetStatus("", false);
        intDisplayErrorMessage(
            "An unexpected internal error occured. The application might be unstable.\n" + "Restart the SAP Download Manager.\n" + "\nException Details:\n" + "Exception Class: "
                + ex.getClass().getName() + "\n" + "Message: " + ex.getMessage(), "Unexpected internal error");
        // A failure here stops the updater loop, clears the scheduler and returns to no mode, and
        // the message tells the user to restart.
        mblnStopUpdater = true;
        this.setScheduler(null);
        this.miCurrentMode = CURRENTMODE_NONE;
        intUpdateMenu();
      }
    } else {
      // no more items. Reset internal variables and restore the menu structure
      this.miNextItemIndex = -1;
      // hide the download protocol
      intToggleProtocolVisibility();
      // End-of-run branch: the panel is hidden first, and every field and widget reset is queued
      // as one Runnable.
      writeTrace("exit protocol invoked.");
      // All resets, including the mode change, happen on the event thread. intUpdateMenu queues
      // yet another Runnable, which runs after this one and so sees the mode as none.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          jlblPercentMajor.setText("");
          jpgbProgressMinor.setValue(0);
          jlblPercentMinor.setText("");
          jpgbProgressMajor.setValue(0);
          jlblProgressMinor.setText("calculating ...");
          miObjectsDownloaded = 0;
          miObjectsTotal = 0;
          miOverallProgress = 0;
          miProgress = 0;
          msSource = "";
          msTarget = "";
          msRate = "";
          msActionText = "";
          msComponentString = "";
          msProgressString = "calculating ...";
          // The updater loop leaves after its current sleep, and dropping the reference lets the
          // next run create a new thread.
          mblnStopUpdater = true;
          moUpdaterThread = null;
          miCurrentMode = CURRENTMODE_NONE;
          setScheduler(null);
          intSetStatus("", false);
          intUpdateMenu();
        }
      });
    }
  }

  /* ------------------------------------------------------------------------- *
   * int getNextProcessItem()
   * 
   * retrieve for scheduled and automatic download the next item to process
   * ------------------------------------------------------------------------- */
  private int getNextProcessItem() {
    // *** find a new download list entry
    // found nothing
    int iChecked = 0;
    // Circular search over moDownloadList that checks each item at most once, starting just after
    // the current one. It returns the first item that is neither locally complete nor marked
    // complete and whose status is OK, or -1 if none is found.
    int iNextItem = -1;
    int iCurrIndex = 0;
    // An empty list gives a count of 0: the start index becomes 0, the loop never runs, and the
    // method returns -1.
    int iItemCount = this.moDownloadList.size();
    BasketItem oItem = null;
    // get the item next to the currently processed one
    // (in automatic download mode)
    iCurrIndex = this.miNextItemIndex + 1;
    // overrun, start with the first in list
    if (iCurrIndex == iItemCount) {
      // Wraps to the start. Example: 3 items with the current at index 2 start the search at 0.
      iCurrIndex = 0;
    }
    // The current item itself is checked last. Example: 3 items, current at 1, checks 2, then 0,
    // then 1, so a stopped item that is still incomplete can be picked again.
    while (iChecked < iItemCount && iNextItem == -1) {
      iChecked++;
      // Checks both the local status records and the item's own complete flag, so an item finished
      // in an earlier run is skipped even if the basket has not been reread.
      oItem = (BasketItem) this.moDownloadList.get(iCurrIndex);
      // if the item is not downloaded, set the flag and store
      // the next item to download
      if (this.moBelbeRen.getLocalStatusItems().resolveLocalStatus(oItem.getDocKey()) != LocalStatusItem.LOCALSTATUS_COMPLETE && !oItem.getDownloadComplete()
          && oItem.getGlobalStatus() == BasketItem.GLOBALSTATUS_OK) {
        // this is our next item
        iNextItem = iCurrIndex;
      } else {
        // continue searching. This item is not to be downloaded
        // (downloaded or in process, or item status contains error)
        iCurrIndex++;
        // if we passed the last item of list, start from
        // the beginning
        if (iCurrIndex == iItemCount) {
          // Wraps so items before the starting point are checked too.
          iCurrIndex = 0;
        }
      }
    }
    // all check positions performed.
    return iNextItem;
  }

  /* ------------------------------------------------------------------------- *
   * void updateActiveItemInfo
   * 
   * updates colors, font and status text of the table row of the given item
   * ------------------------------------------------------------------------- */
  private void updateActiveItemInfo(final boolean bProcessing, final int iNumber, final int iTableIndex) {
    // Queues a rebuild of all four cells of one row with colours matching the item's state, bold
    // while bProcessing is set, and a new status text. Sort keys are copied from the old cells, so
    // a later resort is not affected by the styling.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The item is read from moDownloadList when the Runnable runs, using the index passed in.
        if (iNumber != -1) {
          BasketItem oItem = (BasketItem) moDownloadList.get(iNumber);
          if (oItem != null) {
            Color oForeGround = null;
            boolean bBackGray = false;
            // Same precedence as buildTableCellEntryItem: complete, then not authorized, then any
            // status other than OK on a gray background. An OK item that is not complete gets a
            // null foreground here.
            if (oItem.getDownloadComplete()) {
              // already downloaded
              oForeGround = new Color(26, 185, 17);
            } else if (oItem.getGlobalStatus() == BasketItem.GLOBALSTATUS_NOT_AUTH) {
              // not allowed
              oForeGround = Color.red;
            } else if (oItem.getGlobalStatus() != BasketItem.GLOBALSTATUS_OK) {
              // other problem
              oForeGround = Color.gray;
              bBackGray = true;
            }
            // The status text comes from getItemStatusText, which puts the in-progress text first
            // while bProcessing is true.
            TableCellEntry oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(iTableIndex, COLPOS_STATUS);
            TableCellEntry oNewEntry = new TableCellEntry(null, getItemStatusText(oItem, bProcessing), oForeGround, bBackGray, bProcessing, oItem);
            jtabBasket.getModel().setValueAt(oNewEntry, iTableIndex, COLPOS_STATUS);
            oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(iTableIndex, COLPOS_OBJECT);
            oNewEntry = new TableCellEntry(oEntry.getSortKey(), oEntry.getIcon(), oEntry.getText(), oForeGround, bBackGray, bProcessing, oItem);
            jtabBasket.getModel().setValueAt(oNewEntry, iTableIndex, COLPOS_OBJECT);
            oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(iTableIndex, COLPOS_SIZE);
            oNewEntry = new TableCellEntry(oEntry.getSortKey(), oEntry.getIcon(), oEntry.getText(), oForeGround, bBackGray, bProcessing, oItem);
            jtabBasket.getModel().setValueAt(oNewEntry, iTableIndex, COLPOS_SIZE);
            oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(iTableIndex, COLPOS_DATETIME);
            oNewEntry = new TableCellEntry(oEntry.getSortKey(), oEntry.getIcon(), oEntry.getText(), oForeGround, bBackGray, bProcessing, oItem);
            jtabBasket.getModel().setValueAt(oNewEntry, iTableIndex, COLPOS_DATETIME);
            // Repaints the table once after all four cells have been replaced.
            jtabBasket.repaint();
          }
        }
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void updateDownloadInfo()
   * 
   * updates the status bar informations about the download rate and the
   * download server, and the protocol fields
   * ------------------------------------------------------------------------- */
  private void updateDownloadInfo() {
    // Queued on the event thread every half second by the updater. It sets the status bar text and
    // then passes the current snapshot to intUpdateStatusInfo, which queues the panel update.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        String sStatusBarInfo = lblStatusInfo.getText();
        // Before any bytes have been counted in this run, the status bar keeps whatever text it
        // already shows.
        if (mlBytesDownloaded != 0) {
          synchronized (moProgressLock) {
            // Until both the rate and the server are known, the bar shows a preparing message
            // instead of a half-empty line.
            if (msRate.length() == 0 || msDownloadServer.length() == 0) {
              sStatusBarInfo = "Preparing to download ...";
            } else {
              sStatusBarInfo = "Downloading at " + msRate + " from server '" + msDownloadServer + "'...";
            }
          }
        }
        lblStatusInfo.setText(sStatusBarInfo);
        intUpdateStatusInfo(mbProcessingComponents, msActionText, msComponentString, msSource, msTarget, msProgressString, miProgress, miOverallProgress);
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * Thread DownloaderUpdateThread
   * 
   * Keeps updating the status informations on the current download process
   * in the status bar
   * ------------------------------------------------------------------------- */
  private class DownloaderUpdateThread extends Thread {
    /**
     * Queues a panel refresh every 500 ms until mblnStopUpdater is set; an interrupt sets that
     * flag too.
     */
    public void run() {
      // loop while the download is active
      while (!mblnStopUpdater) {
        // update the display
        updateDownloadInfo();
        try {
          sleep(500);
        }
        catch (InterruptedException ex) {
          mblnStopUpdater = true;
        }
      }
    }
  }

  /* ------------------------------------------------------------------------- *
   * void intFindTableRow(BasketItem oItem)
   * 
   * Fills the index of the current item in the download table, but doesn't take
   * selection into accout
   * ------------------------------------------------------------------------- */
  private void intFindTableRow(BasketItem oItem) {
    // Finds the row whose object cell holds this very instance, compared by reference, not by
    // document key. With no such cell the row stays -1.
    this.miCurrTableRow = -1;
    for (int i = 0; i < this.jtabBasket.getRowCount(); i++) {
      if (oItem == ((TableCellEntry) this.jtabBasket.getValueAt(i, COLPOS_OBJECT)).getBasketItem()) {
        this.miCurrTableRow = i;
        break;
      }
    }
  }
  // ************************************************************************************************************
  // * root window components
  // ************************************************************************************************************
  JPanel contentPane;
  JMenuBar jMenuBar = new JMenuBar();
  JMenu jMenuDownload = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  JMenuItem jMenuHelpOnline = new JMenuItem();
  JToolBar jToolBar = new JToolBar();
  JPanel statusBar = new JPanel();
  BorderLayout borderLayout1 = new BorderLayout();
  JMenu jMenuView = new JMenu();
  JMenuItem jMenuRefresh = new JMenuItem();
  JMenuItem jMenuStartDownload = new JMenuItem();
  JMenuItem jMenuPauseDownload = new JMenuItem();
  JMenu jMenuEdit = new JMenu();
  JMenuItem jMenuSelectAll = new JMenuItem();
  JMenuItem jMenuDeselectAll = new JMenuItem();
  JMenuItem jMenuSchedule = new JMenuItem();
  JMenuItem jMenuScheduledDownload = new JMenuItem();
  JButton jbtnPause = new JButton();
  JButton jbtnRefresh = new JButton();
  JButton jbtnDownload = new JButton();
  JButton jbtnDownloadA = new JButton();
  JButton jbtnSelectAll = new JButton();
  JButton jbtnDeselectAll = new JButton();
  JButton jbtnSchedule = new JButton();
  JButton jbtnStartSched = new JButton();
  JButton jbtnObjectProtocol = new JButton();
  JButton jbtnNewVersion = new JButton();
  BorderLayout borderLayout2 = new BorderLayout();
  Border border1;
  Border border2;
  JStatusbarPanel jStatusbarPanel = new JStatusbarPanel();
  JLabel lblStatusInfo = new JLabel();
  Border border3;
  JPanel jpInfoLines = new JPanel();
  JLabel lblConnection = new JLabel();
  BorderLayout borderLayout3 = new BorderLayout();
  JLabel lblSecurity = new JLabel();
  JMenuItem jMenuStartDownloadA = new JMenuItem();
  JPanel jpParent = new JPanel();
  BorderLayout borderLayout4 = new BorderLayout();
  JScrollPane jsContent = new JScrollPane();
  /**
   * Field initialisers run before the constructor body, so jbInit can lay out these components.
   * The table starts with Swing's default empty model, which intPrepareBasketTable recognises by
   * its zero column count.
   */
  JTable jtabBasket = new JTable();
  JScrollPane jsProtocol = new JScrollPane();
  JMenuItem jMenuViewHistory = new JMenuItem();
  JPanel jpDownloadStatus = new JPanel();
  TitledBorder titledBorder1;
  JMenuItem jMenuObjectProtocol = new JMenuItem();
  JMenuItem jMenuRemoveItem = new JMenuItem();
  JMenuItem jMenuObjectDelete = new JMenuItem();
  JMenuItem jMnuConfig = new JMenuItem();
  TitledBorder titledBorder2;
  JPanel jpLeft = new JPanel();
  JLabel jlblAnimation = new JLabel();
  JPanel jpRight = new JPanel();
  JLabel jlblInfoMinorProgress = new JLabel();
  JLabel jlblPercentMinor = new JLabel();
  JLabel jlblInfoMinorTarget = new JLabel();
  JProgressBar jpgbProgressMinor = new JProgressBar();
  JLabel jlblComponentMinor = new JLabel();
  JLabel jlblInfoMinorContent = new JLabel();
  JLabel jlblProgressMinor = new JLabel();
  JLabel jlblActionMinor = new JLabel();
  JLabel jlblObjectMinor = new JLabel();
  JLabel jlblInfoMinorObject = new JLabel();
  JLabel jlblTargetMinor = new JLabel();
  JLabel jlblInfoMinorAction = new JLabel();
  JPanel jpMinorStatus = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  BorderLayout bl_jpRight = new BorderLayout();
  JPanel jpMajorStatus = new JPanel();
  TitledBorder titledBorder3;
  JLabel jlblOverallMajor = new JLabel();
  JLabel jlblInfoMajorProgress = new JLabel();
  JLabel jlblPercentMajor = new JLabel();
  JProgressBar jpgbProgressMajor = new JProgressBar();

  public ScheduledDownloadThread getScheduler() {
    return moScheduler;
  }

  public void setScheduler(ScheduledDownloadThread oScheduler) {
    this.moScheduler = oScheduler;
  }

  public String getCurrentPos() {
    return msCurrentPos;
  }

  public void setCurrentPos(String sCurrentPos) {
    this.msCurrentPos = sCurrentPos;
  }

  public String getTotalSize() {
    return msTotalSize;
  }

  public void setTotalSize(String sTotalSize) {
    this.msTotalSize = sTotalSize;
  }

  /* ------------------------------------------------------------------------- *
   * MainFrame
   * 
   * Constructor ----------- -- moTracer : tracer object
   */
  public MainFrame(CAppSettings oAppSettings, DownloadClient oBelbeRen, Tracer oTracer) {
    // The order matters: the references come first because initControls reads settings and traces;
    // jbInit builds the widgets before initControls gives them icons; the client listener is
    // registered; the table gets its model before any menu update counts rows; and the first
    // toggle flips mbProtocolShown from true to false, hiding the panel. Any exception is printed,
    // leaving the frame as far as it got.
    super();
    this.moTracer = oTracer;
    this.moBelbeRen = oBelbeRen;
    this.moAppSettings = oAppSettings;
    // enable the processing of window events
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    try {
      // Lays out all widgets and attaches their action listeners.
      jbInit();
      initControls();
      initEventListeners();
      // First call, so this builds the model, the renderers and the header listener.
      intPrepareBasketTable();
      intToggleProtocolVisibility();
      intUpdateStatusbar();
      // The mode is still none here, so idle-state enablement is applied.
      intUpdateMenu();
      updateUI();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /* ------------------------------------------------------------------------- *
   * void intDisplayErrorMessage(String sText, String sTitle)
   * 
   * Display the error message with the given text and title text
   * ------------------------------------------------------------------------- */
  private void intDisplayErrorMessage(final String sText, final String sTitle) {
    // Queues a modal error dialog for the event thread, so worker threads can call this method; it
    // returns before the dialog is shown. The null parent lets Swing place the dialog without an
    // owner frame.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        JOptionPane.showMessageDialog(null, sText, sTitle, JOptionPane.ERROR_MESSAGE);
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void initEventListeners()
   * 
   * Initializes the UI's event listener
   * ------------------------------------------------------------------------- */
  private void initEventListeners() {
    // Receives the client's status, busy, connection and exception events; every menu and status
    // bar change goes through the methods that queue work on the event thread.
    this.moBelbeRen.addDownloadClientEventListener(new DownloadClientEventListener() {
      @Override
      public void StatusTextChange(DownloadClientEvent ev, String sText) {
        // While busy with a known operation, the client text is added in parentheses. Example:
        // current text "Reading your basket content" with client text "x" shows "Reading your
        // basket content (x) ...".
        if (msCurrentStatusText.length() > 0 && ev.getBusy()) {
          intSetStatus(msCurrentStatusText + " (" + sText + ") ...", ev.getBusy());
        } else {
          intSetStatus(sText + " ...", ev.getBusy());
        }
      }

      @Override
      public void BusyStateChanged(DownloadClientEvent ev, int iOperationType, boolean bSuccess) {
        // Any finished basket check refills the table, whether or not it succeeded.
        switch (iOperationType) {
        // *** basket content reading finished
        case DownloadClient.OPERATION_CHECK_BASKETCONTENT:
          // update basket display
          intFillBasketContent();
          break;
        }
        // Only the transition to not busy ends the pending operation and clears the status text.
        if (!ev.getBusy()) {
          // operation completed. We return to no current operation
          miCurrentOperation = CURRENTOP_NONE;
          intSetStatus("", false);
        }
        intUpdateStatusbar();
        intUpdateMenu();
      }

      @Override
      public void ConnectionStateChanged(DownloadClientEvent ev) {
        intUpdateStatusbar();
        intUpdateMenu();
      }

      @Override
      public void ExceptionOccured(DownloadClientEvent ev) {
        // Builds an error text that depends on the pending operation, shows it, ends the operation
        // and refreshes the status bar and menu.
        String sText = "";
        String sTitle = "";
        // write the exception to trace
        writeTrace("Exception in DownloadClient: " + moBelbeRen.getLastException().getMessage());
        // Only two operations exist. With none pending the client's message is shown as it is; for
        // a basket read the exception text is checked further.
        switch (miCurrentOperation) {
        case CURRENTOP_NONE:
          sText = "The current operation could not be completed due to the following exception: \n" + moBelbeRen.getLastException().getMessage();
          sTitle = "Operation cannot be completed";
          break;
        // an exception occured while reading the basket content
        case CURRENTOP_READ_BASKET_CONTENT:
          sText = "The basket content could not be read. The following exception occured: \n" + moBelbeRen.getLastException().getMessage();
          sTitle = "Unable to read basket content";

          // Each check searches the text of the exception's toString, and a later match overwrites
          // an earlier one. Example: a text holding both "HTTP/1.1 401" and
          // "java.net.SocketException" ends with the firewall message.
          if (moBelbeRen.getLastException().toString().indexOf("HTTP/1.1 400") >= 0) {
            sText = "The request had bad syntax or was inherently impossible to be satisfied.";
          }

          if (moBelbeRen.getLastException().toString().indexOf("HTTP/1.1 401") >= 0) {
            sText = "The basket content could not be read. Verify your SAP Support Portal logon credentials and try again.";
          }

          if (moBelbeRen.getLastException().toString().indexOf("HTTP/1.1 403") >= 0) {
            sText = "The basket content could not be read. Access forbidden. Check URL and try again.";
          }

          if (moBelbeRen.getLastException().toString().indexOf("HTTP/1.1 404") >= 0) {
            sText = "The basket content could not be read. The server not found. Check URL and try again.";
          }

          if (moBelbeRen.getLastException().toString().indexOf("HTTP/1.1 503") >= 0) {
            sText = "The basket content could not be read. Service is not available. Check URL and try again.";

          }

          if (moBelbeRen.getLastException().toString().indexOf("java.net.MalformedURLException") >= 0) {
            sText = "The basket content could not be read. SAP Support Portal address protocol is unknown. 'https' is required.";
          }

          // Either of the two connection failures points the user at the proxy settings.
          if (moBelbeRen.getLastException().toString().indexOf("org.apache.http.conn.HttpHostConnectException") >= 0 || moBelbeRen.getLastException().toString().indexOf("java.net.UnknownHostException") >= 0) {
            sText = "The basket content could not be read. Check proxy settings and try again.";
          }

          if (moBelbeRen.getLastException().toString().indexOf("java.net.SocketException") >= 0) {
            sText = "Connect permission denied. Check firewall settings and try again.";
          }

          // A response parse error shows the part of its message between "<errorinfo>" and "<url>"
          // and opens the rest in the system browser. Example: "x<errorinfo>Msg<url> ADDR" splits
          // first into "x" and "Msg<url> ADDR", then into "Msg" and " ADDR"; "Msg" is shown and
          // the trimmed "ADDR" opened.
          if (moBelbeRen.getLastException().toString().indexOf("belberen.ResponseParseException") >= 0) {
            sText = moBelbeRen.getLastException().getMessage();
            // Without the marker the whole message is shown.
            if (sText.contains("<errorinfo>")) {
              String[] parts = sText.split("<errorinfo>");

              // Without a "<url>" part the text stays the full message, not only what follows the
              // marker.
              if (parts[1].contains("<url>")) {
                parts = parts[1].split("<url>");
                sText = parts[0];

                try {
                  // Any failure to open the browser is ignored, so the error dialog still appears.
                  Desktop.getDesktop().browse(new URI(parts[1].trim()));
                }
                catch (Exception e) {
                }
              }
            }
          }

          // remove any bold formatting from the item list
          intPrepareBasketTable();
          break;
        }
        // display a simple errormessage box with the given text and title
        intDisplayErrorMessage(sText, sTitle);
        // operation finished with exception ...
        miCurrentOperation = CURRENTOP_NONE;
        // Runs after the basket-read branch has emptied the table, so the menu reflects the empty
        // basket.
        intUpdateStatusbar();
        intUpdateMenu();
      }
    });
    // add list selection listener

    jtabBasket.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      // Every selection change refreshes the enablement, including the changes updateBaseModel
      // makes while sorting.
      public void valueChanged(ListSelectionEvent evt) {
        intUpdateMenu();
      }
    });
  }

  /**
   * Only refreshes the menu state; it reads nothing itself.
   */
  protected void readBasketContent() {
    intUpdateMenu();
  }

  /**
   * Sorting by header click: a single click on a column header sorts by it or flips the direction.
   */
  private void initTableHeaderListener() {
    // ** set appearance of basket table
    // columns cannot be selected, but the table header
    // can be used to sort columns
    this.jtabBasket.setColumnSelectionAllowed(false);

    MouseAdapter listMouseListener = new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TableColumnModel columnModel = jtabBasket.getColumnModel();
        // Maps the click position to the view column and then to the model column; a click to the
        // right of the last column gives -1 and is ignored.
        int viewColumn = columnModel.getColumnIndexAtX(e.getX());
        int column = jtabBasket.convertColumnIndexToModel(viewColumn);
        // Only a click count of 1 sorts, so the second event of a double click does not flip the
        // order back.
        if (e.getClickCount() == 1 && column != -1) {
          BasketTableModel oModel = (BasketTableModel) jtabBasket.getModel();
          oModel.sortByColumn(column, jtabBasket.getSelectionModel(), false);
        }
      }
    };
    // Registered once, because only the first-call branch of intPrepareBasketTable calls this
    // method.
    JTableHeader th = jtabBasket.getTableHeader();
    th.addMouseListener(listMouseListener);
  }

  /**
   * Sets the window icon, restores or centres the position, restores the size and loads the icon
   * images.
   */
  private void initControls() {
    // set Icons for header and window
    setIconImage(new ImageIcon(MainFrame.class.getResource("etc/iconApplication.png")).getImage());
    // center the dialog on screen
    // get the screen dimensions
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    // get the dialog dimensions
    Dimension frameSize = this.getSize();
    // get current position
    Point oPoint = getLocation();
    // if no valid position has been read, center of screen
    if (moAppSettings.getValue("WND_LEFT", -1) > -1) {
      // A stored left position above -1 means a saved position exists; a negative stored left
      // counts as no position and the window is centred instead.
      setLocation(moAppSettings.getValue("WND_LEFT", oPoint.x), moAppSettings.getValue("WND_TOP", oPoint.y));
    } else {
      // center window
      if (frameSize.height > screenSize.height) {
        // Centring uses the size set in jbInit, clamped to the screen. Example: a 1920x1080 screen
        // and a 542x433 frame give (689, 323), the height half rounded down by integer division.
        frameSize.height = screenSize.height;
      }
      if (frameSize.width > screenSize.width) {
        frameSize.width = screenSize.width;
      }
      setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
    }
    // The stored size is applied after the position, so the centring above was computed for the
    // default size.
    setSize(moAppSettings.getValue("WND_WIDTH", getWidth()), moAppSettings.getValue("WND_HEIGHT", getHeight()));
    // load images
    try {
      mimgIconSortAscending = new ImageIcon(MainFrame.class.getResource("etc/iconSortAscending.gif"));
      mimgIconSortDescending = new ImageIcon(MainFrame.class.getResource("etc/iconSortDescending.gif"));
    }
    catch (Exception ex) {
      writeTrace("Icon load error: " + ex.getMessage());
    }

    try {
      // The watch frames are in the same try block as the other icons, so one failing load leaves
      // all later frames null.
      mimgIconConnected = new ImageIcon(MainFrame.class.getResource("etc/iconConnected.gif"));
      mimgIconDisconnected = new ImageIcon(MainFrame.class.getResource("etc/iconDisconnected.gif"));
      mimgIconChecked = new ImageIcon(MainFrame.class.getResource("etc/iconMenuSelected.gif"));
      mimgIconUnchecked = new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif"));
      mimgIconEmpty = new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif"));
      mimgIconLocked = new ImageIcon(MainFrame.class.getResource("etc/iconLocked.gif"));
      mimgIconUnlocked = new ImageIcon(MainFrame.class.getResource("etc/iconUnlocked.gif"));
      mimgIconDocument = new ImageIcon(MainFrame.class.getResource("etc/iconDocument.gif"));
      mimgIconArchive = new ImageIcon(MainFrame.class.getResource("etc/iconArchive.gif"));
      mimgIconAlert = new ImageIcon(MainFrame.class.getResource("etc/iconAlert.gif"));
      mimgIconWarning = new ImageIcon(MainFrame.class.getResource("etc/iconWarning.gif"));
      mimgIconDownloaded = new ImageIcon(MainFrame.class.getResource("etc/iconDownloaded.gif"));
      // watch icon list
      mimgWatch[0] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch0.gif"));
      mimgWatch[1] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch1.gif"));
      mimgWatch[2] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch2.gif"));
      mimgWatch[3] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch3.gif"));
      mimgWatch[4] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch4.gif"));
      mimgWatch[5] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch5.gif"));
      mimgWatch[6] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch6.gif"));
      mimgWatch[7] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch7.gif"));
      mimgWatch[8] = new ImageIcon(MainFrame.class.getResource("etc/iconWatch8.gif"));

      // Shows the first frame while the panel is idle.
      jlblAnimation.setIcon(mimgWatch[0]);
    }
    catch (Exception ex) {
      writeTrace("Icon load error: " + ex.getMessage());
    }
    // Applies the idle-state enablement now that the icons are loaded.
    intUpdateMenu();
  }

  /**
   * Builds the menus, toolbar, status bar and progress panel and wires every action to its handler
   * method. The icons here are loaded outside any try block, so a missing resource leaves this
   * method and is printed by the constructor.
   */
  private void jbInit() throws Exception {
    // Closing does nothing by default; the window listener saves the geometry and
    // processWindowEvent ends the program.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setSize(new Dimension(542, 433));
    this.setTitle("SAP Download Manager");
    // The listener runs inside super.processWindowEvent, so the settings are saved before
    // processWindowEvent calls exit.
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        this_windowClosing(e);
      }
    });
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    // border1 and border2 are built here; border3 frames the connection label.
    border1 = BorderFactory.createEmptyBorder();
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(142, 142, 142), new Color(99, 99, 99)),
        BorderFactory.createEmptyBorder(2, 0, 2, 0));
    border3 = BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.white, Color.white, new Color(142, 142, 142), new Color(99, 99, 99));
    titledBorder1 = new TitledBorder("");
    titledBorder2 = new TitledBorder("");
    titledBorder3 = new TitledBorder("");
    jMenuDownload.setActionCommand("cmdDownload");
    jMenuDownload.setMnemonic('O');
    jMenuDownload.setText("Object");
    // Menu items without a real icon get the empty icon, which keeps their text lined up with
    // items that have one.
    jMenuFileExit.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
    jMenuFileExit.setMnemonic('X');
    jMenuFileExit.setText("Exit");

    jMenuFileExit.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuFileExit_actionPerformed(e);
      }
    });

    jMenuHelp.setMnemonic('H');
    jMenuHelp.setText("Help");

    jMenuHelpAbout.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
    jMenuHelpAbout.setText("About SAP Download Manager");

    jMenuHelpAbout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpAbout_actionPerformed(e);
      }
    });

    jMenuHelpOnline.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
    jMenuHelpOnline.setText("SAP Download Manager online help");
    jMenuHelpOnline.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuHelpOnline_actionPerformed(e);
      }
    });

    jMenuObjectProtocol.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol22Normal.png")));
    jMenuObjectProtocol.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol22Disabled.png")));
    jMenuRemoveItem.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
    jMenuViewHistory.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
    // Toolbar buttons paint no border and get normal, pressed, rollover and disabled icons, so
    // only the icon shows their state.
    jbtnDownload.setBorder(null);
    jbtnDownload.setMnemonic('0');
    jbtnDownload.setFocusPainted(false);
    jbtnDownload.setBorderPainted(false);
    jbtnDownload.setDoubleBuffered(true);
    jbtnDownload.setRequestFocusEnabled(false);
    jbtnDownload.setActionCommand("cmdDownload");
    jbtnDownload.setToolTipText("Download selected objects");
    jbtnDownload.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart36Normal.png")));
    jbtnDownload.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart36Pressed.png")));
    jbtnDownload.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart36Hover.png")));
    jbtnDownload.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart36Disabled.png")));
    jbtnDownload.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnDownload_actionPerformed(e);
      }
    });

    jMenuView.setMnemonic('V');
    jMenuView.setText("View");

    jMenuRefresh.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh22Normal.png")));
    jMenuRefresh.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh22Disabled.png")));
    jMenuRefresh.setMnemonic('R');
    jMenuRefresh.setText("Refresh");
    // Keyboard shortcuts: F5 refresh, Ctrl+F1 download all, Ctrl+F2 download selected, Ctrl+F3
    // start the scheduled download, Ctrl+S schedule settings, Ctrl+A select all.
    jMenuRefresh.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, false));

    jMenuRefresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuRefresh_actionPerformed(e);
      }
    });

    jMenuStartDownload.setActionCommand("cmdStart");
    jMenuStartDownload.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart22Normal.png")));
    jMenuStartDownload.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart22Disabled.png")));
    jMenuStartDownload.setMnemonic('O');
    jMenuStartDownload.setText("Download selected objects");
    jMenuStartDownload.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK, false));

    jMenuStartDownload.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuStartDownload_actionPerformed(e);
      }
    });

    jMenuPauseDownload.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause22Normal.png")));
    jMenuPauseDownload.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause22Disabled.png")));
    jMenuPauseDownload.setMnemonic('P');
    jMenuPauseDownload.setText("Pause download");

    jMenuPauseDownload.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuPauseDownload_actionPerformed(e);
      }
    });

    jbtnPause.setBorder(null);
    jbtnPause.setFocusPainted(false);
    jbtnPause.setBorderPainted(false);
    jbtnPause.setActionCommand("cmdPause");
    jbtnPause.setRequestFocusEnabled(false);
    jbtnPause.setToolTipText("Pause download");
    jbtnPause.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause36Normal.png")));
    jbtnPause.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause36Hover.png")));
    jbtnPause.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause36Pressed.png")));
    jbtnPause.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconPause36Disabled.png")));
    jbtnPause.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnPause_actionPerformed(e);
      }
    });

    jMenuEdit.setMnemonic('E');
    jMenuEdit.setText("Edit");

    jMenuSelectAll.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll22Normal.png")));
    jMenuSelectAll.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll22Disabled.png")));
    jMenuSelectAll.setMnemonic('A');
    jMenuSelectAll.setText("Select all");
    jMenuSelectAll.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK, false));

    jMenuSelectAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuSelectAll_actionPerformed(e);
      }
    });

    jMenuDeselectAll.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll22Normal.png")));
    jMenuDeselectAll.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll22Disabled.png")));
    jMenuDeselectAll.setMnemonic('D');
    jMenuDeselectAll.setText("Deselect all");

    jMenuDeselectAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuDeselectAll_actionPerformed(e);
      }
    });

    jMenuSchedule.setActionCommand("Schedule download ...");
    jMenuSchedule.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched22Normal.png")));
    jMenuSchedule.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched22Disabled.png")));
    jMenuSchedule.setMnemonic('C');
    jMenuSchedule.setText("Schedule download ...");
    jMenuSchedule.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));

    jMenuSchedule.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuSchedule_actionPerformed(e);
      }
    });

    jMenuScheduledDownload.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched22Normal.png")));
    jMenuScheduledDownload.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched22Disabled.png")));
    jMenuScheduledDownload.setMnemonic('T');
    jMenuScheduledDownload.setText("Start scheduled download");
    jMenuScheduledDownload.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK, false));

    jMenuScheduledDownload.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuScheduledDownload_actionPerformed(e);
      }
    });

    jbtnStartSched.setBorder(null);
    jbtnStartSched.setFocusPainted(false);
    jbtnStartSched.setBorderPainted(false);
    jbtnStartSched.setRequestFocusEnabled(false);
    jbtnStartSched.setActionCommand("cmdStartSched");
    jbtnStartSched.setToolTipText("Start scheduled download");
    jbtnStartSched.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched36Normal.png")));
    jbtnStartSched.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched36Hover.png")));
    jbtnStartSched.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched36Pressed.png")));
    jbtnStartSched.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartSched36Disabled.png")));
    jbtnStartSched.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnStartSched_actionPerformed(e);
      }
    });

    jbtnSchedule.setBorder(null);
    jbtnSchedule.setFocusPainted(false);
    jbtnSchedule.setBorderPainted(false);
    jbtnSchedule.setRequestFocusEnabled(false);
    jbtnSchedule.setActionCommand("cmdSchedule");
    jbtnSchedule.setToolTipText("Schedule download");
    jbtnSchedule.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched36Normal.png")));
    jbtnSchedule.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched36Hover.png")));
    jbtnSchedule.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched36Pressed.png")));
    jbtnSchedule.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSched36Disabled.png")));
    jbtnSchedule.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnSchedule_actionPerformed(e);
      }
    });

    jbtnSelectAll.setBorder(null);
    jbtnSelectAll.setFocusPainted(false);
    jbtnSelectAll.setBorderPainted(false);
    jbtnSelectAll.setRequestFocusEnabled(false);
    jbtnSelectAll.setToolTipText("Select all");
    jbtnSelectAll.setActionCommand("cmdSelectAll");
    jbtnSelectAll.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll36Normal.png")));
    jbtnSelectAll.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll36Hover.png")));
    jbtnSelectAll.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll36Pressed.png")));
    jbtnSelectAll.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconSelectAll36Disabled.png")));
    jbtnSelectAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnSelectAll_actionPerformed(e);
      }
    });

    jbtnDeselectAll.setBorder(null);
    jbtnDeselectAll.setBorderPainted(false);
    jbtnDeselectAll.setRequestFocusEnabled(false);
    jbtnDeselectAll.setToolTipText("Deselect all");
    jbtnDeselectAll.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll36Normal.png")));
    jbtnDeselectAll.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll36Hover.png")));
    jbtnDeselectAll.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll36Pressed.png")));
    jbtnDeselectAll.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconDeselectAll36Disabled.png")));
    jbtnDeselectAll.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnDeselectAll_actionPerformed(e);
      }
    });

    jbtnRefresh.setBorder(null);
    jbtnRefresh.setFocusPainted(false);
    jbtnRefresh.setBorderPainted(false);
    jbtnRefresh.setRequestFocusEnabled(false);
    jbtnRefresh.setToolTipText("Refresh");
    jbtnRefresh.setActionCommand("cmdRefresh");
    jbtnRefresh.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh36Normal.png")));
    jbtnRefresh.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh36Hover.png")));
    jbtnRefresh.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh36Pressed.png")));
    jbtnRefresh.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconRefresh36Disabled.png")));
    jbtnRefresh.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnRefresh_actionPerformed(e);
      }
    });

    jbtnNewVersion.setBorder(null);
    // Starts disabled; intUpdateMenu enables it once the basket reports an upgrade version.
    jbtnNewVersion.setEnabled(false);
    jbtnNewVersion.setFocusPainted(false);
    jbtnNewVersion.setBorderPainted(false);
    jbtnNewVersion.setRequestFocusEnabled(false);
    jbtnNewVersion.setActionCommand("cmdNewVersion");
    jbtnNewVersion.setToolTipText("Download new version of SAP Download Manager");
    jbtnNewVersion.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconNewVersion36Normal.png")));
    jbtnNewVersion.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconNewVersion36Hover.png")));
    jbtnNewVersion.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconNewVersion36Pressed.png")));
    jbtnNewVersion.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconNewVersion36Disabled.png")));
    jbtnNewVersion.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnNewVersion_actionPerformed(e);
      }
    });

    statusBar.setLayout(borderLayout2);
    lblConnection.setBorder(border3);
    lblConnection.setText("not connected");
    jpInfoLines.setLayout(borderLayout3);
    lblSecurity.setBorder(BorderFactory.createLoweredBevelBorder());
    jbtnDownloadA.setBorder(null);
    jbtnDownloadA.setFocusPainted(false);
    jbtnDownloadA.setBorderPainted(false);
    jbtnDownloadA.setToolTipText("Download all objects");
    jbtnDownloadA.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartA36Normal.png")));
    jbtnDownloadA.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartA36Hover.png")));
    jbtnDownloadA.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartA36Pressed.png")));
    jbtnDownloadA.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartA36Disabled.png")));
    jbtnDownloadA.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnDownloadA_actionPerformed(e);
      }
    });

    jMenuStartDownloadA.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStartA22Normal.png")));
    jMenuStartDownloadA.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconStart22Disabled.png")));
    jMenuStartDownloadA.setMnemonic('D');
    jMenuStartDownloadA.setText("Download all objects");
    jMenuStartDownloadA.setAccelerator(javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_F1, InputEvent.CTRL_MASK, false));

    jMenuStartDownloadA.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuStartDownloadA_actionPerformed(e);
      }
    });

    jpParent.setLayout(borderLayout4);
    jsContent.getViewport().setBackground(UIManager.getColor("window"));
    jsContent.setMinimumSize(new Dimension(-1, -1));
    jsContent.setPreferredSize(new Dimension(-1, -1));
    // The progress panel's scroll pane gets a fixed height range of 230 to 250, while the table's
    // scroll pane takes the remaining space.
    jsProtocol.setMaximumSize(new Dimension(-1, 250));
    jsProtocol.setMinimumSize(new Dimension(-1, 230));
    jsProtocol.setPreferredSize(new Dimension(-1, 230));
    jMenuViewHistory.setMnemonic('H');
    jMenuViewHistory.setText("Local download history");
    jMenuViewHistory.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuViewHistory_actionPerformed(e);
      }
    });

    jpDownloadStatus.setLayout(borderLayout5);
    jMenuObjectProtocol.setMnemonic('P');
    jMenuObjectProtocol.setText("Object protocol ...");
    jMenuObjectProtocol.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuObjectProtocol_actionPerformed(e);
      }
    });

    jMenuRemoveItem.setMnemonic('R');
    jMenuRemoveItem.setText("Remove from Download Basket");
    jMenuRemoveItem.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuRemoveItem_actionPerformed(e);
      }
    });

    jbtnObjectProtocol.setBorder(null);
    jbtnObjectProtocol.setFocusPainted(false);
    jbtnObjectProtocol.setBorderPainted(false);
    jbtnObjectProtocol.setRequestFocusEnabled(false);
    jbtnObjectProtocol.setActionCommand("cmdSchedule");
    jbtnObjectProtocol.setToolTipText("Object protocol");
    jbtnObjectProtocol.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol36Normal.png")));
    jbtnObjectProtocol.setRolloverIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol36Hover.png")));
    jbtnObjectProtocol.setPressedIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol36Pressed.png")));
    jbtnObjectProtocol.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconProtocol36Disabled.png")));
    jbtnObjectProtocol.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jbtnObjectProtocol_actionPerformed(e);
      }
    });

    jMenuObjectDelete.setMnemonic('E');
    jMenuObjectDelete.setText("Delete partially downloaded object data");
    jMenuObjectDelete.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMenuObjectDelete_actionPerformed(e);
      }
    });

    jMnuConfig.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconConfig22Normal.png")));
    jMnuConfig.setDisabledIcon(new ImageIcon(MainFrame.class.getResource("etc/iconConfig22Disabled.png")));
    jMnuConfig.setMnemonic('C');
    jMnuConfig.setText("Download Manager configuration ...");
    jMnuConfig.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jMnuConfig_actionPerformed(e);
      }
    });

    jpDownloadStatus.setMinimumSize(new Dimension(367, 190));
    jpDownloadStatus.setPreferredSize(new Dimension(367, 190));
    titledBorder2.setTitle("Current object");
    jlblAnimation.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconWatch0.gif")));
    jpMinorStatus.setBorder(titledBorder2);
    jpMinorStatus.setMinimumSize(new Dimension(350, 150));
    jpMinorStatus.setPreferredSize(new Dimension(350, 150));
    jpRight.setLayout(bl_jpRight);
    jpMajorStatus.setMinimumSize(new Dimension(350, 70));
    jpMajorStatus.setBorder(titledBorder3);
    jpMajorStatus.setPreferredSize(new Dimension(350, 70));
    titledBorder3.setTitle("Download progress");

    // Each toolbar button is added in its own try block, and any exception is ignored, so a
    // failure with one button does not keep the next ones out.
    try {
      this.jToolBar.setFloatable(false);
      jToolBar.add(jbtnDownloadA);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnDownload);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnPause);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnSchedule);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnStartSched);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnObjectProtocol);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnSelectAll);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnDeselectAll);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnRefresh);
    }
    catch (Exception e1) {
    }

    try {
      jToolBar.add(jbtnNewVersion);
    }
    catch (Exception e1) {
    }

    // The Object menu groups downloading, scheduling, per-object actions and exit, separated into
    // four groups.
    jMenuDownload.add(jMenuStartDownloadA);
    jMenuDownload.add(jMenuStartDownload);
    jMenuDownload.add(jMenuPauseDownload);
    jMenuDownload.addSeparator();
    jMenuDownload.add(jMenuSchedule);
    jMenuDownload.add(jMenuScheduledDownload);
    jMenuDownload.addSeparator();
    jMenuDownload.add(jMenuObjectProtocol);
    jMenuDownload.add(jMenuRemoveItem);
    jMenuDownload.add(jMenuObjectDelete);
    jMenuDownload.addSeparator();
    jMenuDownload.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuHelp.add(jMenuHelpOnline);
    jMenuBar.add(jMenuDownload);
    jMenuBar.add(jMenuEdit);
    jMenuBar.add(jMenuView);
    jMenuBar.add(jMenuHelp);
    this.setJMenuBar(jMenuBar);
    // Toolbar on top, status bar at the bottom, and in the centre the basket table above the
    // progress panel.
    contentPane.add(jToolBar, BorderLayout.NORTH);
    contentPane.add(statusBar, BorderLayout.SOUTH);
    statusBar.add(jStatusbarPanel, BorderLayout.NORTH);
    jStatusbarPanel.add(lblStatusInfo, BorderLayout.WEST);
    jStatusbarPanel.add(jpInfoLines, BorderLayout.EAST);
    jpInfoLines.add(lblConnection, BorderLayout.CENTER);
    jpInfoLines.add(lblSecurity, BorderLayout.WEST);
    contentPane.add(jpParent, BorderLayout.CENTER);
    jpParent.add(jsContent, BorderLayout.CENTER);
    // The progress panel sits at the bottom of the centre area; intToggleProtocolVisibility shows
    // and hides it.
    jpParent.add(jsProtocol, BorderLayout.SOUTH);
    jsProtocol.setViewportView(jpDownloadStatus);
    jpDownloadStatus.add(jpLeft, BorderLayout.WEST);
    jpLeft.add(jlblAnimation, null);
    jpDownloadStatus.add(jpRight, BorderLayout.CENTER);
    jpRight.add(jpMinorStatus, BorderLayout.CENTER);
    // Current-object grid: caption column 90, value column 230, percentage column 20; rows 0 to 4
    // hold caption and value pairs, row 5 the lower progress bar and its percentage.
    GridBagLayout gbl_jpMinorStatus = new GridBagLayout();
    gbl_jpMinorStatus.columnWidths = new int[] { 90, 230, 20, 0 };
    gbl_jpMinorStatus.rowHeights = new int[] { 20, 20, 20, 20, 20, 20, 0 };
    gbl_jpMinorStatus.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gbl_jpMinorStatus.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    jpMinorStatus.setLayout(gbl_jpMinorStatus);
    jlblInfoMinorObject.setMaximumSize(new Dimension(100, 25));
    jlblInfoMinorObject.setText("Object:");
    GridBagConstraints gbc_jlblInfoMinorObject = new GridBagConstraints();
    gbc_jlblInfoMinorObject.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMinorObject.insets = new Insets(5, 5, 0, 0);
    gbc_jlblInfoMinorObject.gridx = 0;
    gbc_jlblInfoMinorObject.gridy = 0;
    jpMinorStatus.add(jlblInfoMinorObject, gbc_jlblInfoMinorObject);
    jlblObjectMinor.setMaximumSize(new Dimension(1000, 17));
    jlblObjectMinor.setText("???");
    GridBagConstraints gbc_jlblObjectMinor = new GridBagConstraints();
    gbc_jlblObjectMinor.anchor = GridBagConstraints.WEST;
    gbc_jlblObjectMinor.insets = new Insets(5, 0, 0, 0);
    gbc_jlblObjectMinor.gridx = 1;
    gbc_jlblObjectMinor.gridy = 0;
    jpMinorStatus.add(jlblObjectMinor, gbc_jlblObjectMinor);
    jlblInfoMinorAction.setText("Action:");
    jlblInfoMinorAction.setMaximumSize(new Dimension(100, 25));
    GridBagConstraints gbc_jlblInfoMinorAction = new GridBagConstraints();
    gbc_jlblInfoMinorAction.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMinorAction.insets = new Insets(5, 5, 0, 0);
    gbc_jlblInfoMinorAction.gridx = 0;
    gbc_jlblInfoMinorAction.gridy = 1;
    jpMinorStatus.add(jlblInfoMinorAction, gbc_jlblInfoMinorAction);
    jlblActionMinor.setText("???");
    jlblActionMinor.setMaximumSize(new Dimension(1000, 17));
    GridBagConstraints gbc_jlblActionMinor = new GridBagConstraints();
    gbc_jlblActionMinor.anchor = GridBagConstraints.WEST;
    gbc_jlblActionMinor.insets = new Insets(5, 0, 0, 0);
    gbc_jlblActionMinor.gridx = 1;
    gbc_jlblActionMinor.gridy = 1;
    jpMinorStatus.add(jlblActionMinor, gbc_jlblActionMinor);
    jlblInfoMinorContent.setText("Component:");
    GridBagConstraints gbc_jlblInfoMinorContent = new GridBagConstraints();
    gbc_jlblInfoMinorContent.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMinorContent.insets = new Insets(5, 5, 0, 0);
    gbc_jlblInfoMinorContent.gridx = 0;
    gbc_jlblInfoMinorContent.gridy = 2;
    jpMinorStatus.add(jlblInfoMinorContent, gbc_jlblInfoMinorContent);
    jlblComponentMinor.setText("???");
    jlblComponentMinor.setMaximumSize(new Dimension(1000, 17));
    jlblComponentMinor.setText("Processing component 1 of 1");
    GridBagConstraints gbc_jlblComponentMinor = new GridBagConstraints();
    gbc_jlblComponentMinor.anchor = GridBagConstraints.WEST;
    gbc_jlblComponentMinor.insets = new Insets(5, 0, 0, 0);
    gbc_jlblComponentMinor.gridx = 1;
    gbc_jlblComponentMinor.gridy = 2;
    jpMinorStatus.add(jlblComponentMinor, gbc_jlblComponentMinor);
    jlblInfoMinorTarget.setText("Target:");
    GridBagConstraints gbc_jlblInfoMinorTarget = new GridBagConstraints();
    gbc_jlblInfoMinorTarget.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMinorTarget.insets = new Insets(5, 5, 0, 0);
    gbc_jlblInfoMinorTarget.gridx = 0;
    gbc_jlblInfoMinorTarget.gridy = 3;
    jpMinorStatus.add(jlblInfoMinorTarget, gbc_jlblInfoMinorTarget);
    jlblTargetMinor.setText("???");
    jlblTargetMinor.setMaximumSize(new Dimension(1000, 17));
    jlblTargetMinor.setText("Processing component 1 of 1");
    GridBagConstraints gbc_jlblTargetMinor = new GridBagConstraints();
    gbc_jlblTargetMinor.anchor = GridBagConstraints.WEST;
    gbc_jlblTargetMinor.insets = new Insets(5, 0, 0, 0);
    gbc_jlblTargetMinor.gridx = 1;
    gbc_jlblTargetMinor.gridy = 3;
    jpMinorStatus.add(jlblTargetMinor, gbc_jlblTargetMinor);
    jlblInfoMinorProgress.setText("Progress:");
    GridBagConstraints gbc_jlblInfoMinorProgress = new GridBagConstraints();
    gbc_jlblInfoMinorProgress.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMinorProgress.insets = new Insets(5, 5, 0, 0);
    gbc_jlblInfoMinorProgress.gridx = 0;
    gbc_jlblInfoMinorProgress.gridy = 4;
    jpMinorStatus.add(jlblInfoMinorProgress, gbc_jlblInfoMinorProgress);
    jlblProgressMinor.setText("Processing component 1 of 1");
    jlblProgressMinor.setMaximumSize(new Dimension(1000, 17));
    jlblProgressMinor.setText("???");
    GridBagConstraints gbc_jlblProgressMinor = new GridBagConstraints();
    gbc_jlblProgressMinor.anchor = GridBagConstraints.NORTHWEST;
    gbc_jlblProgressMinor.insets = new Insets(5, 0, 0, 0);
    gbc_jlblProgressMinor.gridx = 1;
    gbc_jlblProgressMinor.gridy = 4;
    jpMinorStatus.add(jlblProgressMinor, gbc_jlblProgressMinor);

    // The lower bar spans the value column in the last row with extra height.
    GridBagConstraints gbc_jpgbProgressMinor = new GridBagConstraints();
    gbc_jpgbProgressMinor.ipady = 7;
    gbc_jpgbProgressMinor.anchor = GridBagConstraints.NORTHWEST;
    gbc_jpgbProgressMinor.fill = GridBagConstraints.HORIZONTAL;
    gbc_jpgbProgressMinor.gridx = 1;
    gbc_jpgbProgressMinor.gridy = 5;
    jpMinorStatus.add(jpgbProgressMinor, gbc_jpgbProgressMinor);

    jlblPercentMinor.setText("???");
    jlblPercentMinor.setMaximumSize(new Dimension(1000, 17));
    jlblPercentMinor.setText("0%");
    GridBagConstraints gbc_jlblPercentMinor = new GridBagConstraints();
    gbc_jlblPercentMinor.insets = new Insets(0, 5, 0, 0);
    gbc_jlblPercentMinor.anchor = GridBagConstraints.NORTHWEST;
    gbc_jlblPercentMinor.gridx = 2;
    gbc_jlblPercentMinor.gridy = 5;
    jpMinorStatus.add(jlblPercentMinor, gbc_jlblPercentMinor);
    jpRight.add(jpMajorStatus, BorderLayout.NORTH);
    // Overall grid: row 0 holds the object count text across three columns, row 1 the caption, bar
    // and percentage.
    GridBagLayout gbl_jpMajorStatus = new GridBagLayout();
    gbl_jpMajorStatus.columnWidths = new int[] { 60, 30, 230, 15, 0 };
    gbl_jpMajorStatus.rowHeights = new int[] { 20, 20, 0 };
    gbl_jpMajorStatus.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
    gbl_jpMajorStatus.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
    jpMajorStatus.setLayout(gbl_jpMajorStatus);
    jlblOverallMajor.setText("Processing object 0 of 1.");
    jlblOverallMajor.setMaximumSize(new Dimension(100, 25));
    GridBagConstraints gbc_jlblOverallMajor = new GridBagConstraints();
    gbc_jlblOverallMajor.anchor = GridBagConstraints.WEST;
    gbc_jlblOverallMajor.insets = new Insets(5, 5, 0, 0);
    gbc_jlblOverallMajor.gridwidth = 3;
    gbc_jlblOverallMajor.gridx = 0;
    gbc_jlblOverallMajor.gridy = 0;
    jpMajorStatus.add(jlblOverallMajor, gbc_jlblOverallMajor);
    jlblInfoMajorProgress.setText("Progress:");
    GridBagConstraints gbc_jlblInfoMajorProgress = new GridBagConstraints();
    gbc_jlblInfoMajorProgress.anchor = GridBagConstraints.WEST;
    gbc_jlblInfoMajorProgress.insets = new Insets(0, 5, 0, 0);
    gbc_jlblInfoMajorProgress.gridx = 0;
    gbc_jlblInfoMajorProgress.gridy = 1;
    jpMajorStatus.add(jlblInfoMajorProgress, gbc_jlblInfoMajorProgress);

    GridBagConstraints gbc_jpgbProgressMajor = new GridBagConstraints();
    gbc_jpgbProgressMajor.insets = new Insets(5, 5, 5, 0);
    gbc_jpgbProgressMajor.ipady = 7;
    gbc_jpgbProgressMajor.anchor = GridBagConstraints.NORTHWEST;
    gbc_jpgbProgressMajor.fill = GridBagConstraints.HORIZONTAL;
    gbc_jpgbProgressMajor.gridx = 2;
    gbc_jpgbProgressMajor.gridy = 1;
    jpMajorStatus.add(jpgbProgressMajor, gbc_jpgbProgressMajor);

    jlblPercentMajor.setText("0%");
    jlblPercentMajor.setMaximumSize(new Dimension(1000, 17));
    jlblPercentMajor.setText("0%");
    GridBagConstraints gbc_jlblPercentMajor = new GridBagConstraints();
    gbc_jlblPercentMajor.insets = new Insets(0, 5, 0, 0);
    gbc_jlblPercentMajor.anchor = GridBagConstraints.WEST;
    gbc_jlblPercentMajor.gridx = 3;
    gbc_jlblPercentMajor.gridy = 1;
    jpMajorStatus.add(jlblPercentMajor, gbc_jlblPercentMajor);
    // The table goes into the upper scroll pane.
    jsContent.setViewportView(jtabBasket);
    jMenuView.add(jMnuConfig);
    jMenuView.addSeparator();
    jMenuView.add(jMenuViewHistory);
    jMenuView.addSeparator();
    jMenuView.add(jMenuRefresh);
    jMenuEdit.add(jMenuSelectAll);
    jMenuEdit.add(jMenuDeselectAll);
    jMenuObjectDelete.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconEmpty.gif")));
  }

  /* ------------------------------------------------------------------------- *
   * void intUpdateStatusbar()
   * 
   * updates the status bar of the main window
   * ------------------------------------------------------------------------- */
  private void intUpdateStatusbar() {
    // Queues a status bar update from the client's connection state: host name with a locked icon
    // for an https connection in any letter case, an unlocked icon for other protocols, and the
    // disconnected icon with an empty security icon when there is no connection.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // show the connection state of the download client
        if (moBelbeRen.getConnected()) {
          lblConnection.setIcon(mimgIconConnected);
          lblConnection.setText(moBelbeRen.getServerHostName());
          if (moBelbeRen.getServerProtocol().equalsIgnoreCase("https")) {
            lblSecurity.setIcon(mimgIconLocked);
          } else {
            lblSecurity.setIcon(mimgIconUnlocked);
          }
        } else {
          lblConnection.setIcon(mimgIconDisconnected);
          lblConnection.setText("not connected");
          lblSecurity.setIcon(mimgIconEmpty);
        }
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void intSetStatus(String sStatusText, boolean blnBusy)
   * 
   * displays the given status text in the status info field of the status bar
   * ------------------------------------------------------------------------- */
  private void intSetStatus(String sStatusText, boolean blnBusy) {
    // The root pane is fetched on the calling thread and the change is applied on the event
    // thread: the text is set and the cursor switches between wait and default according to
    // blnBusy.
    final JRootPane oRootPane = getRootPane();

    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        lblStatusInfo.setText(sStatusText);
        if (blnBusy) {
          oRootPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
          oRootPane.getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
      }
    });
  }

  /* ------------------------------------------------------------------------- *
   * void intUpdateMenu()
   * 
   * updates the menu and button states for the current internal mode
   * ------------------------------------------------------------------------- */
  private void intUpdateMenu() {
    // Queues one pass that sets the enabled state of every menu item, toolbar button and the
    // table. A pending operation is checked before the mode, so a basket read overrides any
    // download mode.
    EventQueue.invokeLater(new Runnable() {
      @Override
      public void run() {
        // The two switches read the fields when the Runnable runs, not when it is queued.
        switch (miCurrentOperation) {
        case CURRENTOP_NONE:
          switch (miCurrentMode) {
          case CURRENTMODE_NONE:
            // display start buttons only, if an item is in the basket
            jMenuStartDownloadA.setEnabled(jtabBasket.getRowCount() > 0);
            // set scheduler settings item always to enabled
            jMenuSchedule.setEnabled(true);
            // button to start a scheduled download is always enabled
            jMenuScheduledDownload.setEnabled(true);
            // menu 'File'
            jMenuStartDownload.setEnabled(jtabBasket.getSelectedRowCount() > 0);
            // Idle: the counts decide. Example: 5 rows with 2 selected enables download-all,
            // download-selected, select-all (2 < 5) and deselect-all; with all 5 selected,
            // select-all is off.
            jMenuPauseDownload.setEnabled(false);
            jMenuSelectAll.setEnabled(jtabBasket.getSelectedRowCount() < jtabBasket.getRowCount());
            jMenuDeselectAll.setEnabled(jtabBasket.getSelectedRowCount() > 0);
            jMenuRefresh.setEnabled(true);
            jMnuConfig.setEnabled(true);
            jMenuHelpAbout.setEnabled(true);
            jMenuHelpOnline.setEnabled(true);
            jMenuFileExit.setEnabled(true);
            // toolbar buttons
            jbtnDownloadA.setEnabled(jtabBasket.getRowCount() > 0);
            jbtnDownload.setEnabled(jtabBasket.getSelectedRowCount() > 0);
            jbtnPause.setEnabled(false);
            jbtnSchedule.setEnabled(true);
            jbtnStartSched.setEnabled(true);
            jbtnSelectAll.setEnabled(jtabBasket.getSelectedRowCount() < jtabBasket.getRowCount());
            jbtnDeselectAll.setEnabled(jtabBasket.getSelectedRowCount() > 0);
            // view all items always
            jMenuRefresh.setEnabled(true);
            jbtnRefresh.setEnabled(true);
            // History is offered only when it has entries, which matches the check in
            // jMenuViewHistory_actionPerformed.
            jMenuViewHistory.setEnabled(moBelbeRen.getDownloadHistory().getHistory().size() > 0);
            // object table responds to user interaction
            jtabBasket.setEnabled(true);
            // enable object protocol menu entry,
            // if the selected download status is an error or it has not been downloaded
            if (jtabBasket.getSelectedRowCount() == 1) {
              // Per-object actions need exactly one selected row, and its object cell supplies the
              // item.
              TableCellEntry oEntry = (TableCellEntry) jtabBasket.getModel().getValueAt(jtabBasket.getSelectedRow(), COLPOS_OBJECT);
              // download protocol is enabled by default for incomplete downloads
              boolean bEnabled = oEntry.getBasketItem().getGlobalStatus() == BasketItem.GLOBALSTATUS_OK && !oEntry.getBasketItem().getDownloadComplete();
              // get the current local item
              LocalStatusItem oLocalStatus = moBelbeRen.getLocalStatusItems().get(oEntry.getBasketItem().getDocKey());
              // download protocol is only enabled if a local status item is present
              bEnabled = bEnabled && oLocalStatus != null;
              jMenuObjectProtocol.setEnabled(bEnabled);
              // Removal is offered for any single item that is not yet complete, whatever its
              // status.
              jMenuRemoveItem.setEnabled(!oEntry.getBasketItem().getDownloadComplete());
              jbtnObjectProtocol.setEnabled(bEnabled);
              // delete local object data files is enabled if a local status item is
              // found
              jMenuObjectDelete.setEnabled(oLocalStatus != null);
            } else {
              jMenuObjectProtocol.setEnabled(false);
              jMenuRemoveItem.setEnabled(false);
              jbtnObjectProtocol.setEnabled(false);
              // With zero or several selected rows all per-object actions are off.
              jMenuObjectDelete.setEnabled(false);
            }
            // only display the new version button, if the basket contains one
            if (moBelbeRen.getBasketItems() != null && moBelbeRen.getBasketItems().getUpgradeVersion() != null) {
              // The new-version button is only ever enabled here.
              jbtnNewVersion.setEnabled(true);
            }
            break;
          // Automatic, manual and scheduled downloads enable the same set: only pause is active,
          // and the table ignores input.
          case CURRENTMODE_DOWNLOAD_AUTOMATIC:
            jMenuStartDownloadA.setEnabled(false);
            jMenuStartDownload.setEnabled(false);
            jMenuPauseDownload.setEnabled(true);
            jMenuSchedule.setEnabled(false);
            jMenuScheduledDownload.setEnabled(false);
            jMenuSelectAll.setEnabled(false);
            jMenuDeselectAll.setEnabled(false);
            jMenuRefresh.setEnabled(false);
            jMnuConfig.setEnabled(false);
            jMenuHelpAbout.setEnabled(false);
            jMenuHelpOnline.setEnabled(false);
            jMenuFileExit.setEnabled(false);
            // download
            jbtnDownloadA.setEnabled(false);
            jbtnDownload.setEnabled(false);
            jbtnPause.setEnabled(true);
            jbtnSchedule.setEnabled(false);
            jbtnStartSched.setEnabled(false);
            jbtnSelectAll.setEnabled(false);
            jbtnDeselectAll.setEnabled(false);
            jbtnRefresh.setEnabled(false);
            jtabBasket.setEnabled(false);
            jMenuObjectProtocol.setEnabled(false);
            jMenuRemoveItem.setEnabled(false);
            jMenuViewHistory.setEnabled(false);
            jbtnObjectProtocol.setEnabled(false);
            jMenuObjectDelete.setEnabled(false);
            break;
          // manual download
          case CURRENTMODE_DOWNLOAD_MANUAL:
            jMenuStartDownloadA.setEnabled(false);
            jMenuStartDownload.setEnabled(false);
            jMenuPauseDownload.setEnabled(true);
            jMenuSchedule.setEnabled(false);
            jMenuScheduledDownload.setEnabled(false);
            jMenuFileExit.setEnabled(false);
            jMenuSelectAll.setEnabled(false);
            jMenuDeselectAll.setEnabled(false);
            jMenuRefresh.setEnabled(false);
            jMnuConfig.setEnabled(false);
            jMenuHelpAbout.setEnabled(false);
            jMenuHelpOnline.setEnabled(false);
            jbtnDownloadA.setEnabled(false);
            jbtnDownload.setEnabled(false);
            jbtnPause.setEnabled(true);
            jbtnSchedule.setEnabled(false);
            jbtnStartSched.setEnabled(false);
            jbtnSelectAll.setEnabled(false);
            jbtnDeselectAll.setEnabled(false);
            jbtnRefresh.setEnabled(false);
            jtabBasket.setEnabled(false);
            jMenuObjectProtocol.setEnabled(false);
            jMenuRemoveItem.setEnabled(false);
            jMenuViewHistory.setEnabled(false);
            jbtnObjectProtocol.setEnabled(false);
            jMenuObjectDelete.setEnabled(false);
            break;
          // scheduled download
          case CURRENTMODE_DOWNLOAD_SCHEDULED:
            jMenuStartDownloadA.setEnabled(false);
            jMenuStartDownload.setEnabled(false);
            jMenuPauseDownload.setEnabled(true);
            jMenuSchedule.setEnabled(false);
            jMenuScheduledDownload.setEnabled(false);
            jMenuFileExit.setEnabled(false);
            jMenuSelectAll.setEnabled(false);
            jMenuDeselectAll.setEnabled(false);
            jMenuRefresh.setEnabled(false);
            jMnuConfig.setEnabled(false);
            jMenuHelpAbout.setEnabled(false);
            jMenuHelpOnline.setEnabled(false);
            jbtnDownloadA.setEnabled(false);
            jbtnDownload.setEnabled(false);
            jbtnPause.setEnabled(true);
            jbtnSchedule.setEnabled(false);
            jbtnStartSched.setEnabled(false);
            jbtnSelectAll.setEnabled(false);
            jbtnDeselectAll.setEnabled(false);
            jbtnRefresh.setEnabled(false);
            jtabBasket.setEnabled(false);
            jMenuObjectProtocol.setEnabled(false);
            jMenuRemoveItem.setEnabled(false);
            jMenuViewHistory.setEnabled(false);
            jbtnObjectProtocol.setEnabled(false);
            jMenuObjectDelete.setEnabled(false);
            break;
          }
          break;
        // reading basket content
        case CURRENTOP_READ_BASKET_CONTENT:
          // menu...
          jMenuStartDownloadA.setEnabled(false);
          // While the basket is read only pause stays enabled, which interrupts the read.
          jMenuStartDownload.setEnabled(false);
          jMenuPauseDownload.setEnabled(true);
          jMenuSchedule.setEnabled(false);
          jMenuScheduledDownload.setEnabled(false);
          jMenuSelectAll.setEnabled(false);
          jMenuDeselectAll.setEnabled(false);
          jMenuRefresh.setEnabled(false);
          jMnuConfig.setEnabled(false);
          jMenuHelpAbout.setEnabled(false);
          jMenuHelpOnline.setEnabled(false);
          jMenuObjectProtocol.setEnabled(false);
          jMenuRemoveItem.setEnabled(false);
          jMenuFileExit.setEnabled(false);
          // toolbar...
          jbtnDownloadA.setEnabled(false);
          jbtnDownload.setEnabled(false);
          jbtnPause.setEnabled(true);
          jbtnSchedule.setEnabled(false);
          jbtnStartSched.setEnabled(false);
          jbtnSelectAll.setEnabled(false);
          jbtnDeselectAll.setEnabled(false);
          jbtnRefresh.setEnabled(false);
          jtabBasket.setEnabled(false);
          jbtnObjectProtocol.setEnabled(false);
          jMenuObjectDelete.setEnabled(false);
          break;
        }
      }
    });
  }

  /**
   * Ends the JVM at once; window geometry is saved only by this_windowClosing on the close path.
   */
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    System.exit(0);
  }

  /**
   * Shows the modal About dialog centred on the frame and afterwards saves the look-and-feel class
   * that is active at that point, along with the other settings.
   */
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    getRootPane().repaint();
    MainFrame_AboutBox dlg = new MainFrame_AboutBox(this, this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    // Centres the dialog on the frame. Example: a 542x433 frame at (100, 50) and a 300x200 dialog
    // give (221, 166).
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.setVisible(true);
    // save the application settings for the next application start
    this.moAppSettings.setValue("LOOKANDFEEL_CLASS", UIManager.getLookAndFeel().getClass().getName());
    // Writes all settings, not only the look-and-feel entry.
    this.moAppSettings.saveSettings();
  }

  /**
   * Opens a fixed online help page in the system browser; failures are only printed.
   */
  public void jMenuHelpOnline_actionPerformed(ActionEvent e) {
    try {
      Desktop.getDesktop().browse(new URI("https://support.example/dlm-help"));
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }
    catch (URISyntaxException e1) {
      e1.printStackTrace();
    }
  }

  /**
   * The base class runs the registered window listeners first, so this_windowClosing saves the
   * geometry before the program exits here.
   */
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      jMenuFileExit_actionPerformed(null);
    }
  }

  void this_windowClosing(WindowEvent e) {
    // Returns the frame from iconified to normal state before its bounds are read and stored.
    this.setState(Frame.NORMAL);
    // save the application settings for the next application start
    Point oPoint = getLocation();
    // These four values are what initControls restores at the next start.
    moAppSettings.setValue("WND_LEFT", oPoint.x);
    moAppSettings.setValue("WND_TOP", oPoint.y);
    Dimension oSize = getSize();
    moAppSettings.setValue("WND_WIDTH", oSize.width);
    moAppSettings.setValue("WND_HEIGHT", oSize.height);
    moAppSettings.saveSettings();
  }

  /* ------------------------------------------------------------------------- *
   * void intToggleProtocolVisibility
   * 
   * hides or displays the panel at bottom of main menu, which keeps the current
   * informations on transfers to local file system
   * ------------------------------------------------------------------------- */
  private void intToggleProtocolVisibility() {
    // The panel changes on the event thread, so two toggles in a row are decided on the state the
    // first one leaves, not on the panel as it is still shown.
    this.mbProtocolShown = !this.mbProtocolShown;
    // The flag is flipped right away on the calling thread, while the widget work is queued.
    // Trace: the constructor turns true into false and hides the panel; a run start shows it and
    // starts the watch; the run end hides it and stops the watch.
    if (!this.mbProtocolShown) {
      // Hiding: the watch thread started by a queued show is interrupted and the scroll pane is
      // hidden.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          // stop the watch animation a queued show has started, then hide the panel
          if (moWatchThread != null) {
            moWatchThread.interrupt();
            moWatchThread = null;
          }
          jsProtocol.setVisible(false);
        }
      });

      // A separate queued call refreshes the root pane's look and feel after the hide has run.
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          jsProtocol.getRootPane().updateUI();
        }
      });
    } else {
      // display the information fields
      // hide eventual values from last run
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          jlblObjectMinor.setText("");
          jlblComponentMinor.setText("");
          jlblTargetMinor.setText("");
          jlblProgressMinor.setText("");
          jlblPercentMinor.setText("0%");
          // Fixes the lower bar's range at 0 to 100, matching the percentages intUpdateStatusInfo
          // sets.
          jpgbProgressMinor.setMinimum(0);
          jpgbProgressMinor.setMaximum(100);
          jpgbProgressMinor.setValue(0);
          // begin to animate the watch icon
          // in an extra thread
          moWatchThread = new WatchAnimationThread();
          // A new animation thread for each show; the hide branch interrupts it.
          moWatchThread.start();
          // The pane becomes visible in the same Runnable that started the animation.
          jsProtocol.setVisible(true);
          jsProtocol.getRootPane().updateUI();
        }
      });
    }
  }

  // ************************************************************************************************************
  // * EVENT HANDLERS
  // ************************************************************************************************************

  /* ------------------------------------------------------------------------- *
   * void writeTrace
   * 
   * Writes a message to the trace
   * ------------------------------------------------------------------------- */
  private void writeTrace(String sMsg) {
    // Requires moTracer to be set, which the constructor does first.
    this.moTracer.trace(sMsg);
  }

  /* ------------------------------------------------------------------------- *
   * void jMnuConfig_actionPerformed()
   * 
   * Displays the configuration window
   * ------------------------------------------------------------------------- */
  void jMnuConfig_actionPerformed() {
    // Differs from the ActionEvent variant below only in asking for focus on the dialog's password
    // field before it opens.
    getRootPane().repaint();
    MainFrame_Configuration dlg = new MainFrame_Configuration(this, "SAP Download Manager Configuration", true, this.moAppSettings, this.moTracer);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.txtSAPPassword.requestFocusInWindow();
    dlg.setModal(true);
    dlg.setVisible(true);
    getRootPane().repaint();
    if (dlg.getOKPressed() && dlg.getChanged()) {
      // refresh the basket content
      this.checkConnection();
    }
    this.jsContent.setBackground(this.jtabBasket.getBackground());
  }

  /**
   * Shows the configuration dialog modally, centred on the frame. If it was confirmed with
   * changes, the basket is read again with the new settings.
   */
  void jMnuConfig_actionPerformed(ActionEvent e) {
    getRootPane().repaint();
    MainFrame_Configuration dlg = new MainFrame_Configuration(this, "SAP Download Manager Configuration", true, this.moAppSettings, this.moTracer);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.setVisible(true);
    getRootPane().repaint();
    if (dlg.getOKPressed() && dlg.getChanged()) {
      // refresh the basket content
      this.checkConnection();
    }
    // The content background is reapplied from the table's background after the dialog closes.
    this.jsContent.setBackground(this.jtabBasket.getBackground());
  }

  void jbtnRefresh_actionPerformed(ActionEvent e) {
    intActionRefresh();
  }

  void jMenuRefresh_actionPerformed(ActionEvent e) {
    intActionRefresh();
  }

  /**
   * Opens the upgrade address the basket reports in the system browser; failures are only printed.
   */
  void jbtnNewVersion_actionPerformed(ActionEvent e) {
    try {
      Desktop.getDesktop().browse(new URI(moBelbeRen.getBasketItems().getUpgradeUrl()));
    }
    catch (IOException e1) {
      e1.printStackTrace();
    }
    catch (URISyntaxException e1) {
      e1.printStackTrace();
    }
  }

  /* ------------------------------------------------------------------------- *
   * void intActionSelectAll()
   * 
   * Selects all items in the download list, then updates the menu state
   * ------------------------------------------------------------------------- */
  private void intActionSelectAll() {
    // Needs at least one row: JTable rejects row index 0 when the table is empty. intUpdateMenu
    // keeps select-all disabled then, because 0 selected rows are not fewer than 0 rows.
    this.jtabBasket.setRowSelectionInterval(0, this.jtabBasket.getRowCount() - 1);
    intUpdateMenu();
  }

  /* ------------------------------------------------------------------------- *
   * void intActionDeselectAll()
   * 
   * deselects all items in the download list, then updates the menu state
   * ------------------------------------------------------------------------- */
  private void intActionDeselectAll() {
    // Clearing an empty selection is harmless, so no row check is needed.
    this.jtabBasket.getSelectionModel().clearSelection();
    intUpdateMenu();
  }

  void jbtnSelectAll_actionPerformed(ActionEvent e) {
    intActionSelectAll();
  }

  void jbtnDeselectAll_actionPerformed(ActionEvent e) {
    intActionDeselectAll();
  }

  void jMenuSelectAll_actionPerformed(ActionEvent e) {
    intActionSelectAll();
  }

  void jMenuDeselectAll_actionPerformed(ActionEvent e) {
    intActionDeselectAll();
  }

  /* ------------------------------------------------------------------------- *
   * void displaySchedulerSettings()
   * 
   * Displays the scheduler settings dialog box
   * ------------------------------------------------------------------------- */
  private void displaySchedulerSettings() {
    // Shows the scheduler settings dialog modally, centred on the frame. After a confirmed change
    // it shows a reminder, unless the user turned reminders off.
    getRootPane().repaint();
    MainFrame_Scheduler dlg = new MainFrame_Scheduler(this, "Scheduled Download Configuration", true, moAppSettings);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.setVisible(true);
    // if the dialog box was commited, show a reminder
    if (dlg.getOKPressed() && !this.moAppSettings.getValue("SCHEDULE_DONT_REMIND", false)) {
      // The reminder is centred on the frame the same way as the settings dialog.
      MainFrame_Reminder dlgRem = new MainFrame_Reminder(this, "Scheduler configured", true, moAppSettings);
      Dimension dlgRemSize = dlgRem.getPreferredSize();
      frmSize = this.getSize();
      loc = this.getLocation();
      dlgRem.setLocation((frmSize.width - dlgRemSize.width) / 2 + loc.x, (frmSize.height - dlgRemSize.height) / 2 + loc.y);
      dlgRem.setModal(true);
      dlgRem.setVisible(true);
    }
  }

  void jbtnSchedule_actionPerformed(ActionEvent e) {
    this.displaySchedulerSettings();
  }

  void jMenuSchedule_actionPerformed(ActionEvent e) {
    this.displaySchedulerSettings();
  }

  void jbtnStartSched_actionPerformed(ActionEvent e) {
    intStartScheduledDownload();
  }

  void jMenuScheduledDownload_actionPerformed(ActionEvent e) {
    intStartScheduledDownload();
  }

  void jbtnDownloadA_actionPerformed(ActionEvent e) {
    intStartAutomaticDownload();
  }

  void jbtnDownload_actionPerformed(ActionEvent e) {
    intStartManualDownload();
  }

  void jMenuStartDownloadA_actionPerformed(ActionEvent e) {
    intStartAutomaticDownload();
  }

  void jMenuStartDownload_actionPerformed(ActionEvent e) {
    intStartManualDownload();
  }

  /**
   * Pause does different things by state: during a basket read it interrupts the read, otherwise
   * it requests a stop of the download run.
   */
  void jbtnPause_actionPerformed(ActionEvent e) {
    if (this.miCurrentOperation == CURRENTOP_READ_BASKET_CONTENT) {
      this.moBelbeRen.interruptGetBasketContent();
    } else {
      intStopDownload();
    }
  }

  void jMenuPauseDownload_actionPerformed(ActionEvent e) {
    if (this.miCurrentOperation == CURRENTOP_READ_BASKET_CONTENT) {
      this.moBelbeRen.interruptGetBasketContent();
    } else {
      intStopDownload();
    }
  }

  /**
   * Shows the protocol dialog for the single selected row. intUpdateMenu enables this only when
   * exactly one row is selected and a local status item exists, so the status item passed is not
   * null when the action is enabled.
   */
  private void showDownloadProtocol() {
    // get the currently selected item in the basket and display the
    // protocol dialog box with item and download status item
    TableCellEntry oEntry = (TableCellEntry) this.jtabBasket.getModel().getValueAt(this.jtabBasket.getSelectedRow(), COLPOS_OBJECT);
    BasketItem oItem = oEntry.getBasketItem();
    // get the current status item
    LocalStatusItem oStatusItem = this.moBelbeRen.getLocalStatusItems().get(oItem.getDocKey());
    MainFrame_Protocol dlg = new MainFrame_Protocol(this, "SAP Download Manager Object Protocol", true, oItem, oStatusItem);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.setVisible(true);
  }

  void jMenuObjectProtocol_actionPerformed(ActionEvent e) {
    showDownloadProtocol();
  }

  void jbtnObjectProtocol_actionPerformed(ActionEvent e) {
    showDownloadProtocol();
  }

  /* ------------------------------------------------------------------------- *
   * void updateUI()
   * 
   * Updates the UI when changing the display themes.
   * ------------------------------------------------------------------------- */
  protected void updateUI() {
    // Sets both the table and its scroll pane to the look and feel's "window" colour, so the empty
    // area below the rows matches the rows.
    this.jtabBasket.setBackground(UIManager.getColor("window"));
    this.jsContent.setBackground(UIManager.getColor("window"));
  }

  /* ------------------------------------------------------------------------- *
   * void deleteLocalFiles()
   * 
   * delete partitally downloaded local object data files
   * ------------------------------------------------------------------------- */
  private void deleteLocalFiles() {
    // Deletes the partial local data of the selected item after a confirmation. The download store
    // setting and the item's document key identify the data.
    int iOption = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete partially downloaded data for the selected object?", "Delete partially downloaded object data",
        JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // A busy client, a store error and a local data error each get their own message.
    if (iOption == JOptionPane.YES_OPTION) {
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // get the currently selected item in the basket
      TableCellEntry oEntry = (TableCellEntry) this.jtabBasket.getModel().getValueAt(this.jtabBasket.getSelectedRow(), COLPOS_OBJECT);
      BasketItem oItem = oEntry.getBasketItem();
      // delete the local file
      String sErrorMessage = null;
      Exception oError = null;

      // Any other exception type leaves this method without a message.
      try {
        this.moBelbeRen.deleteLocalObjectData(this.moAppSettings.getValue("DOWNLOAD_STORE", ""), oItem.getDocKey());
      }
      catch (DownloadClientBusyException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to delete the local object data: " + "\n\n" + "The download client is busy at the moment.";
      }
      catch (BasketContentStoreException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to delete the local object data: " + "\n\n" + "An error occured while saving the local object data.";
      }
      catch (LocalObjectDataException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to delete the local object data: " + "\n\n" + "An error occured while deleting all partially downloaded object data:\n." + ex.getMessage();
      }

      // if we got an error message, display the message and error details
      if (sErrorMessage != null) {
        // The cursor goes back to normal before the modal error box opens, so the box is not shown
        // with a wait cursor.
        getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        ExceptionMessageBox oBox = new ExceptionMessageBox(null, true, oError, sErrorMessage,
            "The partially downloaded object data files might be unaccessible at the moment or locked by another process. Try again later." + " If the problem persists, contact your system administrator.",
            "Unable to delete partially downloaded object data");
        oBox.setVisible(true);
      }
      // Also reached without an error, so the cursor is reset on every confirmed path. The basket
      // is reread after this whether or not the user confirmed.
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    // simulate user answer to the function to reload the basket content
    intActionRefresh();
  }

  /* ------------------------------------------------------------------------- *
   * void intActionRefresh()
   * 
   * simulate user action on refreshing the display of basket download items
   * ------------------------------------------------------------------------- */
  private void intActionRefresh() {
    // Refreshing always rereads the basket through checkConnection.
    this.checkConnection();
  }

  /**
   * Marks a basket read as pending, shows a busy status, pushes the current connection settings
   * into the client and asks it to check the basket. The listener's BusyStateChanged refills the
   * table when the check ends, and ExceptionOccured reports failures.
   */
  public void checkConnection() {
    // Set before the client call, so exceptions reported during the read are handled as
    // basket-read errors.
    miCurrentOperation = CURRENTOP_READ_BASKET_CONTENT;
    // build our status text
    msCurrentStatusText = "Reading your basket content";
    intSetStatus("Reading your basket content ...", true);
    StringWrapper oWrapper = new StringWrapper("");
    try {
      // Settings are pushed on every refresh, so changes from the configuration dialog take effect
      // on the next read.
      this.moBelbeRen.setConnectionData(moAppSettings.getValue("SAP_URL", ""), moAppSettings.getValue("SAP_USERNAME", ""), moAppSettings.getValue("SAP_PASSWORD", oWrapper).getValue(),
          moAppSettings.getValue("PROXY_HOST", ""), moAppSettings.getValue("PROXY_PORT", 0), moAppSettings.getValue("PROXY_USERNAME", ""),
          moAppSettings.getValue("PROXY_PASSWORD", oWrapper).getValue(), moAppSettings.getValue("USE_PROXY", false));
      this.moBelbeRen.checkBasketContent();
    }
    catch (DownloadClientBusyException ex) {
      // A busy client clears the status text and shows an error dialog right away.
      this.msCurrentStatusText = "";
      intSetStatus("", false);
      JOptionPane.showMessageDialog(null, "Unexpected error: the DownloadClient instance is already busy.", "Unexpected error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /* ------------------------------------------------------------------------- *
   * void removeObjectFromBasket()
   * 
   * removes the currently selected object from the basket
   * ------------------------------------------------------------------------- */
  private void removeObjectFromBasket() {
    // confirm the deletion operation
    int iOption = JOptionPane.showConfirmDialog(null,
        "Are you sure you want to to remove this object from your Download Basket?\n" + "Note: this will also remove any partially downloaded object data from your machine.",
        "Remove an item from the download basket", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    // cancel operation, if the user pressed 'No'
    if (iOption == JOptionPane.YES_OPTION) {
      // Removes the selected item from the basket after a confirmation, then rereads the basket
      // whatever the answer was. An item the client cannot find is ignored without a message.
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // get the currently selected item in the basket
      TableCellEntry oEntry = (TableCellEntry) this.jtabBasket.getModel().getValueAt(this.jtabBasket.getSelectedRow(), COLPOS_OBJECT);
      BasketItem oItem = oEntry.getBasketItem();
      // remove the item from the basket
      String sErrorMessage = null;
      Exception oError = null;
      // Communication, busy, store and local-data errors each get their own message; all are shown
      // in the same error box.
      try {
        this.moBelbeRen.removeFromDownloadBasket(this.moAppSettings.getValue("DOWNLOAD_STORE", ""), oItem.getDocKey());
      }
      catch (ItemNotFoundException e) {
      }
      catch (SAPIOException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to remove this object from your Download Basket: " + "\n\n"
            + "An error occured while communicating with the SAP Support Portal:\n" + ex.getMessage();
      }
      catch (DownloadClientBusyException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to remove this object from your Download Basket: " + "\n\n" + "The download client is busy at the moment.";
      }
      catch (BasketContentStoreException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to remove this object from your Download Basket: " + "\n\n" + "An error occured while saving the local object data.";
      }
      catch (LocalObjectDataException ex) {
        oError = ex;
        sErrorMessage = "An error occure while trying to remove this object from your Download Basket: " + "\n\n"
            + "An error occured while deleting all partially downloaded object data:\n." + ex.getMessage();
      }

      // if we got an error message, display the message and error details
      if (sErrorMessage != null) {
        // The cursor is reset before the modal box opens and again after it, so it ends normal on
        // every confirmed path.
        getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        ExceptionMessageBox oBox = new ExceptionMessageBox(null, true, oError, sErrorMessage,
            "Check your connection to the SAP Support Portal and try again.", "Error removing item from the SAP Download Basket");
        oBox.setVisible(true);
      }
      getRootPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    // simulate user answer to the function to reload the basket content
    intActionRefresh();
  }

  void jMenuObjectDelete_actionPerformed(ActionEvent e) {
    deleteLocalFiles();
  }

  void jMenuRemoveItem_actionPerformed(ActionEvent e) {
    removeObjectFromBasket();
  }

  /**
   * Opens the history dialog only when the history has entries; with an empty history nothing
   * happens.
   */
  void jMenuViewHistory_actionPerformed(ActionEvent e) {
    getRootPane().repaint();
    Vector<DownloadHistoryEntry> oHistory = moBelbeRen.getDownloadHistory().getHistory();
    // Same condition that intUpdateMenu uses to enable the menu item.
    if (oHistory.size() > 0) {
      MainFrame_DownloadHistory dlg = new MainFrame_DownloadHistory(this, "Local Download History", true, oHistory);

      Dimension dlgSize = dlg.getPreferredSize();
      Dimension frmSize = this.getSize();
      Point loc = this.getLocation();
      dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
      dlg.setModal(true);
      dlg.setVisible(true);
    }
  }
}
