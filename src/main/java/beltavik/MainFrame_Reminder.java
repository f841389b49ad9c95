/*
 * Shows a notice telling the user when the scheduler will download the basket, built from stored
 * schedule settings. The constructor reads the date, hour, minute and AM/PM option from
 * CAppSettings, converts the 12-hour value to 24-hour form, and writes the resulting date and time
 * into the first text line before packing. The checkbox starts from SCHEDULE_DONT_REMIND. OK
 * writes true back to that setting when the box is checked, then disposes the dialog.
 */
package beltavik;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/**
 * <p>Diese Klasse stellt das Fenster für die modale Anzeige von Informationen zum Verhalten
 *    beim Starten des Scheduler-Services zur Verfügung.</p>
 */
public class MainFrame_Reminder extends JDialog {
    
	private static final long serialVersionUID = 6907713435800482601L;

	/**
     * Referenz auf das Objekt für die Verwaltung der Einstellungen
     */
    private CAppSettings moAppSettings = null;

    JPanel jpContentPane = new JPanel();
    BorderLayout bl_jpContentPane = new BorderLayout();
    JPanel jpContent = new JPanel();
    BorderLayout bl_jpContent = new BorderLayout();
    JPanel jpIcon = new JPanel();
    JLabel jlIcon = new JLabel();
    JPanel jpInner = new JPanel();
    JLabel jlSpacer = new JLabel();
    JCheckBox jchkRemind = new JCheckBox();
    JStaticTextArea jtxtLine = new JStaticTextArea();
    JStaticTextArea jStaticTextArea = new JStaticTextArea();
    JPanel jpSeparator = new JPanel();
    BorderLayout bl_jpSeparator = new BorderLayout();
    JSeparator jsControl = new JSeparator();
    JPanel jpOK = new JPanel();
    JButton jbtnOK = new JButton();

    /**
     * Der Konstruktor öffnet den Dialog und zeigt den geplanten Startzeitpunkt an.
     *
     * @param frame Parent-Frame
     * @param title Titel des Dialogs
     * @param modal wenn der Dialog modal sein soll, wird true übergeben
     * @param oAppSettings Übergabeobjekt für den Zugriff auf die Anwendungseinstellungen
     */
    public MainFrame_Reminder(Frame frame, String title, boolean modal, CAppSettings oAppSettings) {
        super(frame, title, modal);
        try {
            moAppSettings = oAppSettings;
            jbInit();
            // jpInner has no layout manager, so each child needs explicit bounds; the checkbox
            // sits below the spacer label at y 90.
            jchkRemind.setBounds(5, 90, 347, 23);
            jchkRemind.setSelected( moAppSettings.getValue("SCHEDULE_DONT_REMIND",false) );
            /* Aktuelle Einstellungen zur Anzeige vorbereiten */
            Date oStart = moAppSettings.getValue("SCHEDULE_DATE", new Date());
            int iHour = moAppSettings.getValue("SCHEDULE_STARTTIME_HOURS", 0);
            int iMinute = moAppSettings.getValue("SCHEDULE_STARTTIME_MINUTES", 0);
            int iHourOption = moAppSettings.getValue("SCHEDULE_TIMEOPTION", 0);
            /* 12-Stunden-Angabe mit AM/PM-Option in einen 24-Stunden-Wert umrechnen */
            switch (iHourOption) {
            case 0:
                if (iHour == 12) {
                    iHour = 0;
                }
                break;
            case 1:
                if (iHour != 12) {
                    iHour += 12;
                }
                break;
            }
            Calendar oCal = new GregorianCalendar();
            // Keeps the calendar day of the stored date and replaces its hour, minute and second
            // with the configured start time.
            oCal.setTime(oStart);

            oCal.set(Calendar.HOUR_OF_DAY, iHour);
            oCal.set(Calendar.MINUTE, iMinute);
            oCal.set(Calendar.SECOND, 0);
            oStart = oCal.getTime();

            // Default date and time style for the default locale.
            DateFormat oFormat = DateFormat.getDateTimeInstance();
            jtxtLine.setBounds(5, 5, 347, 36);
            // Overwrites the %1 placeholder text set in jbInit with the whole sentence rebuilt
            // around the formatted start time.
            jtxtLine.setText("The scheduler is now configured to download " +
                             "all objects in your download basket at " +
                             oFormat.format(oStart) + ".");
            pack();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void jbInit() throws Exception {
        jpContentPane.setLayout(bl_jpContentPane);
        jbtnOK.setText("OK");
        jbtnOK.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jbtnOK_actionPerformed(e);
            }
        });
        jpContent.setLayout(bl_jpContent);
        // MainFrame is used without an import, so it belongs to this package, and the icon path
        // resolves against that package's etc folder.
        jlIcon.setIcon(new ImageIcon(MainFrame.class.getResource("etc/iconWarningDlg.gif")));
        jtxtLine.setWrapStyleWord(true);
        jtxtLine.setLineWrap(true);
        jtxtLine.setText("The scheduler is now configured to download " +
                         "all objects in your download basket at %1.");
        // Gives the text areas the look-and-feel "control" colour rather than their own
        // background.
        jtxtLine.setBackground(UIManager.getColor("control"));
        jStaticTextArea.setBounds(5, 46, 347, 20);
        jStaticTextArea.setWrapStyleWord(true);
        jStaticTextArea.setLineWrap(true);
        jStaticTextArea.setText("To start the scheduler press \"Start scheduled download\".");
        jStaticTextArea.setBackground(UIManager.getColor("control"));
        jchkRemind.setText("Don't remind me again");
        jlSpacer.setBounds(5, 71, 347, 14);
        // Two spaces keep the label non-empty; it occupies the gap between the second text line
        // and the checkbox.
        jlSpacer.setText("  ");
        // jpInner gets a fixed size because it has no layout manager to compute one, and pack
        // relies on it to size the dialog.
        jpInner.setMinimumSize(new Dimension(357, 160));
        jpInner.setPreferredSize(new Dimension(357, 160));
        jpSeparator.setLayout(bl_jpSeparator);
        this.getContentPane().add(jpContentPane);
        jpContentPane.add(jpOK, BorderLayout.SOUTH);
        jpOK.add(jbtnOK, null);
        jpContentPane.add(jpContent, BorderLayout.CENTER);
        jpContent.add(jpIcon, BorderLayout.WEST);
        jpIcon.add(jlIcon, null);
        jpContent.add(jpInner, BorderLayout.CENTER);
        // With no layout, children appear only where their setBounds calls put them, which is why
        // jtxtLine and jchkRemind get bounds in the constructor.
        jpInner.setLayout(null);
        jpInner.add(jtxtLine);
        jpInner.add(jStaticTextArea);
        jpInner.add(jlSpacer);
        jpInner.add(jchkRemind);
        jpContent.add(jpSeparator, BorderLayout.SOUTH);
        jpSeparator.add(jsControl, BorderLayout.CENTER);
    }

    /**
     * Only a checked box is written; leaving it unchecked does not store false, so an earlier true
     * stays in the settings.
     */
    void jbtnOK_actionPerformed(ActionEvent e) {
        if (jchkRemind.isSelected()) {
            moAppSettings.setValue("SCHEDULE_DONT_REMIND",true);
        }
        dispose();
    }

}
