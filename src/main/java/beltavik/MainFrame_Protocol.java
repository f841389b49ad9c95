/*
 * Shows a dialog with the protocol messages of one basket item's local status in a read-only table
 * of time and message. The constructor stores the status item, builds the layout in jbInit, packs,
 * retitles the dialog from the basket item's text and then fills the table in fillProtocol. Each
 * protocol entry's type picks a green or yellow icon. The message column holds EventEntry values
 * drawn by EventCellRenderer. OK, or Enter through the default button, disposes the dialog.
 */
package beltavik;

import belberen.BasketItem;
import belberen.LocalStatusItem;
import belberen.ProtocolEntry;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * <p>Diese Klasse stellt die Darstellung der Protokolldaten einer Datei zur Verfügung.</p>
 */
public class MainFrame_Protocol extends JDialog {

	private static final long serialVersionUID = 5730903352681442224L;
	/**
	 * Source of the rows: fillProtocol reads its protocol collection, so it must be set before
	 * fillProtocol runs, as the constructor does.
	 */
	private LocalStatusItem moStatusItem = null;
    /**
     * Kept for getMoItem; within this class only its text is used, for the title.
     */
    private BasketItem moItem = null;
    JPanel jpMain = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jpButtons = new JPanel();
    JButton jbOK = new JButton();
    JPanel jpProtocol = new JPanel();
    JScrollPane jScrollProtocol = new JScrollPane();
    BorderLayout borderLayout2 = new BorderLayout();
    Border border1;
    JTable jTabProtocol = new JTable();
    FlowLayout flowLayout1 = new FlowLayout();

    /**
     * Protokoll-Model
     */
    private class ProtocolTableModel extends DefaultTableModel {
	private static final long serialVersionUID = -7470439942258646620L;

		/**
		 * These header names are the keys fillProtocol passes to JTable.getColumn, so both places
		 * must change together or getColumn throws IllegalArgumentException.
		 */
		public ProtocolTableModel() {
            addColumn("Time");
            addColumn("Message");
        }

        /**
         * No cell can be edited, so the table is display-only.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

    }

    /**
     * Interner Entry fuer die Eventlist-Darstellung
     */
    private class EventEntry {
        private ImageIcon moIcon = null;
        private String msMessage = "";

        public EventEntry(ImageIcon oIcon, String sMessage) {
            moIcon = oIcon;
            msMessage = sMessage;
        }

        /**
         * Returning the message lets code that falls back to toString still show the text.
         */
        public String toString() {
            return msMessage;
        }

        public String getMessage() {
            return msMessage;
        }

        public ImageIcon getIcon() {
            return moIcon;
        }

    }

    /**
     * Draws an EventEntry as icon plus message. The single renderer instance is returned for every
     * cell, so each call sets text, colours, font, border and icon afresh.
     */
    private class EventCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -1761991699432408511L;

		public EventCellRenderer() {
            super();
        }

		@Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Any value in this column that is not an EventEntry causes a ClassCastException here.
            EventEntry oEntry = (EventEntry)value;

            setText(oEntry.getMessage());

            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            // Rebuilds the current font as plain with the same name and size, so messages never
            // render bold.
            Font oFont = new Font(getFont().getName(), Font.PLAIN, getFont().getSize());
            setFont(oFont);

            // Unfocused cells get a 1-pixel empty border in place of the look-and-feel focus
            // border.
            if (hasFocus) {
                setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
            } else {
                setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            }

            setIcon(oEntry.getIcon());

            return this;
        }
    }

    /**
     * Der Konstruktor öffnet den Dialog und initialisiert die Controls/Content Protocoldaten.
     *
     * @param frame Parent-Frame
     * @param title Titel des Dialogs
     * @param modal Konstruktor-Parameter
     * @param oItem Basket-Item
     * @param oStatusItem Statusitem des lokalen Clients
     */
    public MainFrame_Protocol(Frame frame, String title, boolean modal, BasketItem oItem, LocalStatusItem oStatusItem) {
        super(frame, title, modal);
        moStatusItem = oStatusItem;
        setMoItem(oItem);
        try {
            jbInit();
            pack();
            // Replaces the title passed in: an item whose text is report gets the title 'report'
            // Protocol. A null oItem throws here, and the catch prints the error, leaving the
            // table unfilled.
            setTitle("\'" + oItem.getText() + "\' Protocol");
            fillProtocol();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installs a new empty model, configures the columns, then appends one row per protocol entry
     * in enumeration order; an empty protocol gives an empty table.
     */
    private void fillProtocol() {
        /* Tabelle initialisieren */
        ProtocolTableModel oModel = new ProtocolTableModel();
        jTabProtocol.setModel(oModel);
        TableColumn oColumn = null;
        oColumn = jTabProtocol.getColumn("Time");
        // The Time column may range from 80 to 200 pixels and starts at 100.
        oColumn.setMinWidth(80);
        oColumn.setMaxWidth(200);
        oColumn.setWidth(100);
        oColumn = jTabProtocol.getColumn("Message");
        oColumn.setCellRenderer(new EventCellRenderer());
        jTabProtocol.setShowHorizontalLines(false);
        jTabProtocol.setShowVerticalLines(false);
        jTabProtocol.sizeColumnsToFit(0);

        /* Items in die Liste fuellen */
        ProtocolEntry oEntry = null;
        EventEntry oEventEntry = null;
        // The protocol is enumerated as plain Objects, and each element is cast to ProtocolEntry
        // below, so the collection must hold only ProtocolEntry instances.
        Enumeration<Object> oEnum = moStatusItem.getProtocol().elements();
        // Class.getResource resolves these paths against this class's package, so the icons must
        // sit in an etc folder beside it.
        ImageIcon oIconWarning = new ImageIcon(MainFrame_Protocol.class.getResource("etc/icon_led_yellow.gif"));
        ImageIcon oIconInfo = new ImageIcon(MainFrame_Protocol.class.getResource("etc/icon_led_green.gif"));
        ImageIcon oIcon = null;
        while (oEnum.hasMoreElements()) {
            oEntry = (ProtocolEntry) oEnum.nextElement();
            // Info entries get the green icon and exception entries the yellow one.
            switch (oEntry.getType()) {
            case ProtocolEntry.ENTRYTYPE_INFO:
                oIcon = oIconInfo;
                break;
            case ProtocolEntry.ENTRYTYPE_EXCEPTION:
                oIcon = oIconWarning;
                break;
            }
            oEventEntry = new EventEntry(oIcon, oEntry.getMessage());
            // SHORT date and time style in the default locale.
            DateFormat oTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            oModel.addRow(new Object[]{oTimeFormat.format(oEntry.getDate()), oEventEntry});
        }
    }

    void jbInit() throws Exception {
        // 10 pixels above and below and 5 at the sides of the scroll pane.
        border1 = BorderFactory.createEmptyBorder(10,5,10,5);
        this.jpMain.setLayout(this.borderLayout1);
        this.jpButtons.setMaximumSize(new Dimension(400, 40));
        this.jpButtons.setMinimumSize(new Dimension(400, 40));
        this.jpButtons.setPreferredSize(new Dimension(400, 40));
        this.jpButtons.setLayout(this.flowLayout1);
        this.jbOK.setActionCommand("cmdOK");
        this.jbOK.setText("OK");
        this.jbOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jbOK_actionPerformed(e);
            }
        });
        this.jpProtocol.setLayout(this.borderLayout2);
        this.jpProtocol.setBorder(border1);
        this.jScrollProtocol.getViewport().setBackground(UIManager.getColor("window"));
        this.getContentPane().add(this.jpMain);
        this.jpMain.add(this.jpButtons, BorderLayout.SOUTH);
        this.jpButtons.add(this.jbOK, null);
        this.jpMain.add(this.jpProtocol, BorderLayout.CENTER);
        this.jpProtocol.add(this.jScrollProtocol, BorderLayout.CENTER);
        this.jScrollProtocol.getViewport().add(this.jTabProtocol, null);
        // Makes OK the root pane's default button, so pressing Enter closes the dialog just as
        // clicking OK does.
        this.getRootPane().setDefaultButton(this.jbOK);
    }

    void jbOK_actionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Returns the basket item passed to the constructor, unless setMoItem replaced it since.
     */
    public BasketItem getMoItem() {
        return moItem;
    }

    public void setMoItem(BasketItem moItem) {
        this.moItem = moItem;
    }
}
