/*
 * The tests drive the dialogs on settings saved for the portal fixture. A step whose handler opens
 * a modal dialog is queued with Gui.later. The test thread then finds the window with Gui.window
 * and presses its buttons inside Gui.edt. Conditions that change in the background are polled with
 * Gui.waitFor. After each test every window is disposed and Metal is restored.
 */
package beltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belberen.BasketItem;
import belberen.DownloadClient;
import belberen.PortalFixture;
import belberen.PortalTest;
import belberen.Tracer;

/**
 * The dialogs the main window opens: scheduler and reminder, object protocol, removal and
 * deletion, history, about box, and the error box.
 */
class DialogsTest extends PortalTest
{
    /**
     * Settings shared by the main window and the dialogs of one test; the tests assert on them
     * after a dialog has closed.
     */
    private CAppSettings moSettings;

    @BeforeEach
    void setUp() throws Exception
    {
        moSettings = moPortal.saveSettings(moPortal.url(false));
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        Gui.disposeAll();
        // The about-box test installs Nimbus through UIManager, which is global to the process, so
        // later tests would otherwise inherit it.
        UIManager.setLookAndFeel(new MetalLookAndFeel());
    }

    @Test
    void schedulesADownloadThenWaitsForItUntilPaused() throws Exception
    {
        Calendar oTomorrow = new GregorianCalendar();
        oTomorrow.add(Calendar.DATE, 1);
        // The default fixture basket shows as a single row.
        MainFrame oFrame = Gui.openWithBasket(moSettings, 1);
        // The click opens the modal scheduler; through Gui.edt the invokeAndWait would not return
        // until the dialog closed, so it is only queued.
        Gui.later(() -> oFrame.jbtnSchedule.doClick());
        MainFrame_Scheduler oScheduler = Gui.window(MainFrame_Scheduler.class);
        Gui.edt(() -> {
            // a key released in the calendar while no day is selected
            oScheduler.jpickDate.jtabDays.dispatchEvent(new KeyEvent(oScheduler.jpickDate.jtabDays, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_RIGHT,
                KeyEvent.CHAR_UNDEFINED));
            // Going one month forward and back must land on the label shown before.
            String sMonth = oScheduler.jpickDate.jlblCurrMonth.getText();
            oScheduler.jpickDate.jbtnNextMonth.doClick();
            assertNotEquals(sMonth, oScheduler.jpickDate.jlblCurrMonth.getText());
            oScheduler.jpickDate.jbtnPrevMonth.doClick();
            assertEquals(sMonth, oScheduler.jpickDate.jlblCurrMonth.getText());
            // PM with hour index 12 and minute index 2 is 12:30 PM, which the reminder check below
            // expects as half past noon.
            oScheduler.jcmbAMPM.setSelectedIndex(MainFrame_Scheduler.getSelectionPm());
            oScheduler.jcmbHour.setSelectedIndex(12);
            oScheduler.jcmbMinute.setSelectedIndex(2);
            // Yesterday, 86400000 ms being 24 hours, lies in the past, so OK is disabled and the
            // hint about a future time shows.
            oScheduler.jpickDate.setDate(new Date(System.currentTimeMillis() - 86400000L));
            assertFalse(oScheduler.jbOK.isEnabled());
            assertTrue(oScheduler.jlblFuture.isVisible());
            // a month later is ahead again
            oScheduler.jpickDate.jbtnNextMonth.doClick();
            assertTrue(oScheduler.jbOK.isEnabled());
            // Tomorrow at 12:30 is ahead at any time of day the test runs.
            oScheduler.jpickDate.setDate(oTomorrow.getTime());
            assertTrue(oScheduler.jbOK.isEnabled());
            oScheduler.jbOK.doClick();
        });
        // Confirming the scheduler leads to the reminder dialog, which is waited for like any
        // other window.
        MainFrame_Reminder oReminder = Gui.window(MainFrame_Reminder.class);
        // 12:30 PM is half past noon of the chosen day
        oTomorrow.set(Calendar.HOUR_OF_DAY, 12);
        oTomorrow.set(Calendar.MINUTE, 30);
        oTomorrow.set(Calendar.SECOND, 0);
        // The default locale's date and time format, the same text the reminder line and later the
        // status line show.
        String sStart = DateFormat.getDateTimeInstance().format(oTomorrow.getTime());
        Gui.edt(() -> {
            assertTrue(oReminder.jtxtLine.getText().contains(sStart), oReminder.jtxtLine.getText());
            // Ticking the box and confirming stores SCHEDULE_DONT_REMIND as true, asserted right
            // after.
            oReminder.jchkRemind.setSelected(true);
            oReminder.jbtnOK.doClick();
        });
        assertTrue(moSettings.getValue(CAppSettings.SCHEDULE_DONT_REMIND, false));

        // The start-scheduled button is enabled asynchronously after the dialogs close, hence the
        // wait.
        Gui.waitFor("the menu", () -> oFrame.jbtnStartSched.isEnabled());
        Gui.edt(() -> oFrame.jbtnStartSched.doClick());
        // While waiting for the planned time the status names the start, and refresh stays
        // disabled.
        Gui.waitFor("the wait", () -> oFrame.lblStatusInfo.getText().equals("Starting automatic download at " + sStart));
        Gui.edt(() -> {
            assertFalse(oFrame.jbtnRefresh.isEnabled());
            oFrame.jbtnPause.doClick();
        });
        // Pause ends the wait: refresh returns, the status empties, and the store stays empty
        // because no download ran.
        Gui.waitFor("the end of the wait", () -> oFrame.jbtnRefresh.isEnabled() && oFrame.lblStatusInfo.getText().isEmpty());
        assertEquals(0, moPortal.moStore.list().length);
    }

    @Test
    void schedulerMovesAPastScheduleToItsNextTimeOfDay() throws Exception
    {
        // 15:30 in 24-hour notation and 5:30 PM, both passed yesterday: each moves to that hour of
        // the day, whichever half of the day it is now
        for (int[] aCase : new int[][] {{MainFrame_Scheduler.getSelection24(), 15, 15}, {MainFrame_Scheduler.getSelectionPm(), 5, 17}})
        {
            moSettings.setValue(CAppSettings.SCHEDULE_DATE, new Date(System.currentTimeMillis() - 86400000L));
            moSettings.setValue(CAppSettings.SCHEDULE_TIMEOPTION, aCase[0]);
            moSettings.setValue(CAppSettings.SCHEDULE_STARTTIME_HOURS, aCase[1]);
            moSettings.setValue(CAppSettings.SCHEDULE_STARTTIME_MINUTES, 30);
            // Opening the scheduler is enough to move the stored past date; cancelling then closes
            // it without choosing anything.
            MainFrame_Scheduler oScheduler = Gui.edt(() -> new MainFrame_Scheduler(null, "Schedule", true, moSettings));
            Gui.edt(() -> oScheduler.jbCancel.doClick());
            assertEquals(30, moSettings.getValue(CAppSettings.SCHEDULE_STARTTIME_MINUTES, 0));
            assertEquals(":30", Gui.edt(() -> oScheduler.jcmbMinute.getSelectedItem()));
            // Expected is today at that hour and :30, or tomorrow if it has passed; run at 16:00,
            // the 15:30 case expects tomorrow and the 17:30 case today.
            Calendar oExpected = new GregorianCalendar();
            oExpected.set(Calendar.HOUR_OF_DAY, aCase[2]);
            oExpected.set(Calendar.MINUTE, 30);
            if (oExpected.before(new GregorianCalendar()))
            {
                oExpected.add(Calendar.DATE, 1);
            }
            Calendar oMoved = new GregorianCalendar();
            oMoved.setTime(moSettings.getValue(CAppSettings.SCHEDULE_DATE, new Date()));
            // Only day of year, hour and minute are compared, so seconds left over from the
            // current time do not matter.
            assertEquals(oExpected.get(Calendar.DAY_OF_YEAR), oMoved.get(Calendar.DAY_OF_YEAR));
            assertEquals(aCase[2], oMoved.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, oMoved.get(Calendar.MINUTE));
        }
    }

    @Test
    void twelveAmIsTheStartOfTheDayAndTwelvePmIsNoon() throws Exception
    {
        Calendar oNoon = new GregorianCalendar();
        oNoon.set(Calendar.HOUR_OF_DAY, 12);
        oNoon.set(Calendar.MINUTE, 0);
        oNoon.set(Calendar.SECOND, 0);
        MainFrame_Scheduler oScheduler = Gui.edt(() -> new MainFrame_Scheduler(null, "Schedule", true, moSettings));
        Gui.edt(() -> {
            oScheduler.jcmbHour.setSelectedIndex(12);
            oScheduler.jcmbMinute.setSelectedIndex(0);
            // 12 AM today is midnight, already past whenever the test runs, so OK is disabled.
            oScheduler.jcmbAMPM.setSelectedIndex(MainFrame_Scheduler.getSelectionAm());
            oScheduler.jpickDate.setDate(oNoon.getTime());
            assertFalse(oScheduler.jbOK.isEnabled());
            oScheduler.jcmbAMPM.setSelectedIndex(MainFrame_Scheduler.getSelectionPm());
            // 12 PM is noon, so OK is enabled exactly when the test runs before noon.
            assertEquals(new Date().before(oNoon.getTime()), oScheduler.jbOK.isEnabled());
            oScheduler.jbCancel.doClick();
        });

        // The reminder is checked on tomorrow at 12:00, stored as hour 12 and minute 0.
        oNoon.add(Calendar.DATE, 1);
        moSettings.setValue(CAppSettings.SCHEDULE_DATE, oNoon.getTime());
        moSettings.setValue(CAppSettings.SCHEDULE_STARTTIME_HOURS, 12);
        moSettings.setValue(CAppSettings.SCHEDULE_STARTTIME_MINUTES, 0);
        // The PM pass expects noon tomorrow; the hour is then set to 0, so the AM pass expects
        // midnight at the start of tomorrow.
        for (int iOption : new int[] {MainFrame_Scheduler.getSelectionPm(), MainFrame_Scheduler.getSelectionAm()})
        {
            moSettings.setValue(CAppSettings.SCHEDULE_TIMEOPTION, iOption);
            MainFrame_Reminder oReminder = Gui.edt(() -> new MainFrame_Reminder(null, "Reminder", true, moSettings));
            String sStart = DateFormat.getDateTimeInstance().format(oNoon.getTime());
            assertTrue(Gui.edt(() -> oReminder.jtxtLine.getText()).contains(sStart), sStart);
            oNoon.set(Calendar.HOUR_OF_DAY, 0);
        }
    }

    @Test
    void protocolDeletionAndRemovalOfPartlyDownloadedObjects() throws Exception
    {
        // A separate client starts BIG and pauses it, so the window later lists BIG as partially
        // downloaded with big.bin.part in the store.
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, new Tracer());
        moPortal.pauseBigDownload(oClient);
        // Two rows: BIG and the default object.
        MainFrame oFrame = Gui.openWithBasket(moSettings, 2);
        assertEquals("Partially downloaded", Gui.edt(() -> oFrame.jtabBasket.getValueAt(0, 3).toString()));
        Gui.edt(() -> oFrame.jtabBasket.setRowSelectionInterval(0, 0));
        // Both menus follow the selection and are enabled asynchronously, so the test waits before
        // clicking.
        Gui.waitFor("the protocol menu", () -> oFrame.jMenuObjectProtocol.isEnabled() && oFrame.jMenuObjectDelete.isEnabled());
        Gui.later(() -> oFrame.jbtnObjectProtocol.doClick());
        MainFrame_Protocol oProtocol = Gui.window(MainFrame_Protocol.class);
        Gui.edt(() -> {
            assertEquals("'BIG' Protocol", oProtocol.getTitle());
            // The first protocol row names the component URL on the fixture's download host.
            assertEquals("Downloading component http://" + portal.PortalStub.DOWNLOAD_HOST + "/files/BIG/big.bin",
                oProtocol.jTabProtocol.getValueAt(0, 1).toString());
            oProtocol.jbOK.doClick();
        });

        Gui.later(() -> oFrame.jMenuObjectDelete.doClick());
        // Delete asks for confirmation; Gui.answer presses Yes on the showing box and returns its
        // message.
        assertTrue(Gui.answer(JOptionPane.YES_OPTION).startsWith("Are you sure you want to delete"));
        // After deletion BIG is back to not started and its part file is gone.
        Gui.waitFor("the basket", () -> oFrame.jbtnRefresh.isEnabled() && oFrame.jtabBasket.getValueAt(0, 3).toString().equals("Download not started"));
        assertFalse(new File(moPortal.moStore, "big.bin.part").exists());

        Gui.edt(() -> oFrame.jtabBasket.setRowSelectionInterval(1, 1));
        Gui.waitFor("the remove menu", () -> oFrame.jMenuRemoveItem.isEnabled());
        Gui.later(() -> oFrame.jMenuRemoveItem.doClick());
        assertTrue(Gui.answer(JOptionPane.YES_OPTION).startsWith("Are you sure you want to to remove"));
        // Removing the second row leaves only BIG in the table.
        Gui.waitFor("the basket", () -> oFrame.jbtnRefresh.isEnabled() && oFrame.jtabBasket.getRowCount() == 1);
        assertEquals("BIG", Gui.edt(() -> oFrame.jtabBasket.getValueAt(0, 0).toString()));
    }

    @Test
    void historyListsTheDownloadedObjects() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, new Tracer());
        // The basket is read first so DOC_ONE can be looked up in the client's items.
        PortalFixture.readBasket(oClient);
        // Downloading DOC_ONE outside the window gives the history one entry; the handler does
        // nothing with what it receives.
        PortalFixture.download(oClient, (BasketItem) oClient.getBasketItems().get("DOC_ONE"), moPortal.moStore, false, false, oHandler -> {});
        MainFrame oFrame = Gui.openWithBasket(moSettings, 1);
        Gui.waitFor("the history menu", () -> oFrame.jMenuViewHistory.isEnabled());
        Gui.later(() -> oFrame.jMenuViewHistory.doClick());
        MainFrame_DownloadHistory oHistory = Gui.window(MainFrame_DownloadHistory.class);
        Gui.edt(() -> {
            assertEquals(1, oHistory.jtabHistory.getRowCount());
            assertEquals("DOC_ONE", oHistory.jtabHistory.getValueAt(0, 1).toString());
            // Column 1 holds the object name and column 0 must not be empty.
            assertFalse(oHistory.jtabHistory.getValueAt(0, 0).toString().isEmpty());
            oHistory.jbOK.doClick();
        });
    }

    @Test
    void aboutBoxShowsTheSystemAndSwitchesTheLookAndFeelForTheNextStart() throws Exception
    {
        MainFrame oFrame = Gui.open(moSettings);
        Gui.later(() -> oFrame.jMenuHelpAbout.doClick());
        MainFrame_AboutBox oAbout = Gui.window(MainFrame_AboutBox.class);
        // The memory figures fill in after the box shows, so the test waits for their final text.
        Gui.waitFor("the memory figures", () -> oAbout.lblMemoryUsage.getText().endsWith("KB total."));
        Gui.edt(() -> {
            assertEquals("Version " + Application.APP_VERSION, oAbout.jlblVersion.getText());
            assertTrue(oAbout.jlblCopyright.getText().startsWith("Copyright"));
            assertTrue(oAbout.jTabSysInfo.getRowCount() > 10);
            oAbout.btnGC.doClick();
            // The GC button is enabled again once its click has run.
            assertTrue(oAbout.btnGC.isEnabled());
            // The look and feel switches at once; the saved class name is polled through a new
            // CAppSettings, which reads the settings afresh.
            oAbout.jcmbLookAndFeel.setSelectedItem("Nimbus");
            assertEquals("Nimbus", UIManager.getLookAndFeel().getName());
            oAbout.jbtnOK.doClick();
        });
        Gui.waitFor("the saved look and feel", () -> new CAppSettings().getValue(CAppSettings.LOOKANDFEEL_CLASS, "").endsWith("NimbusLookAndFeel"));
    }

    @Test
    void settingsThatCannotBeWrittenShowTheErrorBox() throws Exception
    {
        // A directory where the settings file belongs makes the save fail with
        // FileNotFoundException, which the error box lists.
        File oBlocked = new File(System.getProperty("user.home"), "dlgmanager.config");
        oBlocked.delete();
        oBlocked.mkdirs();
        // The error box is modal, so the save is queued rather than run with Gui.edt.
        Gui.later(() -> moSettings.saveSettings());
        ExceptionMessageBox oBox = Gui.window(ExceptionMessageBox.class);
        Gui.edt(() -> {
            assertEquals("An error occured while trying to save your local settings.", oBox.jtxtMessage.getText());
            assertEquals("java.io.FileNotFoundException", oBox.jtabSysProps.getValueAt(0, 1));
            oBox.jbtnOK.doClick();
        });
        // The directory is removed so the settings file can be written again.
        oBlocked.delete();
    }
}
