/*
 * Shows a dialog listing past downloads in a read-only two-column table of formatted time and an
 * icon-plus-text entry. The constructor builds the Swing layout in jbInit, packs the dialog, then
 * intPrepareHistory installs a fresh table model and adds one row per element of the given vector.
 * Each row's icon is an archive or document icon, chosen from the entry's document type. The
 * second column holds PicAndTextEntry values, which PicAndTextCellRenderer casts and draws. The OK
 * button disposes the dialog.
 */
package beltavik;

import belberen.DownloadHistoryEntry;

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
import java.util.Vector;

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
 * <p>Diese Klasse stellt das Fenster für die History-Anzeige zur Verfügung.</p>
 */
public class MainFrame_DownloadHistory extends JDialog {

	private static final long serialVersionUID = -8726248381431730771L;
	JPanel jpMain = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    FlowLayout flowLayout1 = new FlowLayout();
    JPanel jpButtons = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    JPanel jpProtocol = new JPanel();
    JButton jbOK = new JButton();
    /**
     * Empty 5-pixel margin, created in jbInit and set on jpProtocol around the scroll pane.
     */
    Border border1;
    JScrollPane jScrollHistory = new JScrollPane();
    JTable jtabHistory = new JTable();

    /**
     * Der Konstruktor öffnet den Dialog und füllt die History-Tabelle.
     *
     * @param frame Parent-Frame
     * @param title Titel des Dialogs
     * @param modal wenn der Dialog modal sein soll, wird true übergeben
     * @param oHistory History-Object
     */
    public MainFrame_DownloadHistory(Frame frame, String title,
                                     boolean modal,
                                     Vector<DownloadHistoryEntry> oHistory) {
        super(frame, title, modal);
        try {
            // jbInit must run first so the components exist for pack to size; the history rows are
            // added only after packing.
            jbInit();
            pack();
            intPrepareHistory(oHistory);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * History-Model
     */
    private class HistoryTableModel extends DefaultTableModel {
	private static final long serialVersionUID = -945858868965081792L;

		/**
		 * These header names are the keys intPrepareHistory passes to JTable.getColumn, so
		 * renaming one means changing both places, or getColumn throws IllegalArgumentException.
		 */
		public HistoryTableModel() {
            addColumn("Time");
            addColumn("Object");
        }

        /**
         * Returns false for every cell, so the table is display-only.
         */
        public boolean isCellEditable(int row, int col) {
            return false;
        }

    }

    /**
     * Interner Entry fuer die History-Darstellung
     */
    private class PicAndTextEntry {
        private ImageIcon moIcon = null;
        private String msText = null;

        public PicAndTextEntry(ImageIcon oIcon, String sText) {
            moIcon = oIcon;
            msText = sText;
        }

        /**
         * Returning the text lets any code that falls back to toString still show the entry's
         * label.
         */
        public String toString() {
            return msText;
        }

        public ImageIcon getIcon() {
            return moIcon;
        }

        public String getText() {
            return msText;
        }

    }

    /**
     * Replaces the table model with a new empty one on each call, then appends rows in the
     * vector's enumeration order; an empty vector yields an empty table.
     */
    private void intPrepareHistory(Vector<DownloadHistoryEntry> oHistory) {
        /* Tabelle initialisieren */
        HistoryTableModel oModel = new HistoryTableModel();
        jtabHistory.setModel(oModel);
        TableColumn oColumn = null;
        oColumn = jtabHistory.getColumn("Time");
        oColumn.setWidth(100);
        oColumn = jtabHistory.getColumn("Object");
        // Only the Object column gets the custom renderer; the Time column holds plain strings
        // drawn by the table's default renderer.
        oColumn.setCellRenderer(new PicAndTextCellRenderer());
        jtabHistory.setShowHorizontalLines(false);
        jtabHistory.setShowVerticalLines(false);

        DownloadHistoryEntry oEntry = null;
        Enumeration<DownloadHistoryEntry> oEnum = oHistory.elements();
        // Class.getResource resolves the relative path against this class's package, so the icons
        // must lie in an etc folder beside it on the classpath.
        ImageIcon imgIconDocument = new ImageIcon(MainFrame_DownloadHistory.class.getResource("etc/iconDocument.gif"));
        ImageIcon imgIconArchive = new ImageIcon(MainFrame_DownloadHistory.class.getResource("etc/iconArchive.gif"));
        ImageIcon oIcon = null;
        // SHORT date and time style in the default locale; one formatter serves every row.
        DateFormat oFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT);
        while (oEnum.hasMoreElements()) {
            oEntry = (DownloadHistoryEntry)oEnum.nextElement();
            // The type is compared ignoring case: "zip" or "CAR" get the archive icon, while any
            // other value, such as "PDF", gets the document icon.
            if (oEntry.getDocType().equalsIgnoreCase("ZIP")) {
                oIcon = imgIconArchive;
            } else if (oEntry.getDocType().equalsIgnoreCase("CAR")) {
                oIcon = imgIconArchive;
            } else {
                oIcon = imgIconDocument;
            }
            // Value order must match the model's columns: the time string first, then the
            // icon/text pair that the renderer casts.
            oModel.addRow(new Object[]{oFormatter.format(oEntry.getDate()),
                                       new PicAndTextEntry(oIcon, oEntry.getText())});
        }
        // Asks the table to fit its columns once the rows are in, once for each of the two column
        // indexes.
        jtabHistory.sizeColumnsToFit(0);
        jtabHistory.sizeColumnsToFit(1);
    }

    /**
     * Draws a PicAndTextEntry as its icon followed by its text. The one renderer instance is
     * returned for every cell, so each call sets colours, font, border and icon afresh rather than
     * relying on what the previous cell left.
     */
    private class PicAndTextCellRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -1138859912218344859L;

		public PicAndTextCellRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            // Any value in this column that is not a PicAndTextEntry causes a ClassCastException
            // here.
            PicAndTextEntry oEntry = (PicAndTextEntry)value;

            setText(oEntry.getText());

            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }

            // Rebuilds the current font as plain with the same name and size, so the label never
            // shows bold or italic text.
            Font oFont = new Font(getFont().getName(), Font.PLAIN,getFont().getSize());
            setFont(oFont);

            // Unfocused cells get a 1-pixel empty border in place of the look-and-feel focus
            // border.
            if (hasFocus) {
                setBorder( UIManager.getBorder("List.focusCellHighlightBorder") );
            } else {
                setBorder(BorderFactory.createEmptyBorder(1,1,1,1));
            }

            setIcon(oEntry.getIcon());

            return this;
        }
    }

    void jbInit() throws Exception {
        border1 = BorderFactory.createEmptyBorder(5,5,5,5);
        jpMain.setLayout(borderLayout1);
        // Setting minimum, preferred and maximum to the same 400 by 40 pins the button strip's
        // requested size.
        jpButtons.setMaximumSize(new Dimension(400, 40));
        jpButtons.setMinimumSize(new Dimension(400, 40));
        jpButtons.setPreferredSize(new Dimension(400, 40));
        jpButtons.setLayout(flowLayout1);
        jpProtocol.setLayout(borderLayout2);
        jbOK.setActionCommand("cmdOK");
        jbOK.setText("OK");
        jbOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jbOK_actionPerformed(e);
            }
        });
        jpProtocol.setBorder(border1);
        // Gives the viewport the look-and-feel "window" colour, which shows wherever the table
        // does not cover the scroll area.
        jScrollHistory.getViewport().setBackground(UIManager.getColor("window"));
        getContentPane().add(jpMain);
        jpMain.add(jpButtons, BorderLayout.SOUTH);
        jpButtons.add(jbOK, null);
        jpMain.add(jpProtocol, BorderLayout.CENTER);
        jpProtocol.add(jScrollHistory, BorderLayout.CENTER);
        jScrollHistory.getViewport().add(jtabHistory, null);
    }

    /**
     * Closes and releases the dialog; nothing is saved or returned.
     */
    void jbOK_actionPerformed(ActionEvent e) {
        dispose();
    }

}
