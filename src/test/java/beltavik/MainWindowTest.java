/*
 * Each test adds ARCH_TWO with 3000 bytes and CAR_THREE with 9000 bytes to the fixture's default
 * object, opens the main window, and checks the basket table, its menus and buttons, downloads and
 * pauses. The helpers read a table cell on the event thread and click a column header with a
 * synthetic mouse event. Downloads and basket reads run in the background, so results are polled
 * until refresh is enabled again.
 */
package beltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import belberen.PortalFixture;
import belberen.PortalTest;

/**
 * The main window: the basket table, its menus and toolbar, downloads and pauses.
 */
class MainWindowTest extends PortalTest
{
    private CAppSettings moSettings;

    @BeforeEach
    void setUp() throws Exception
    {
        // 3000 bytes is shown as "3 KB" in the size column.
        moPortal.addObject("ARCH_TWO", "x.zip", "z".repeat(3000));
        moPortal.addObject("CAR_THREE", "y.car", "c".repeat(9000));
        moSettings = moPortal.saveSettings(moPortal.url(false));
    }

    @AfterEach
    void closeWindows() throws Exception
    {
        Gui.disposeAll();
    }

    private String cell(MainFrame oFrame, int iRow, int iCol) throws Exception
    {
        return Gui.edt(() -> oFrame.jtabBasket.getValueAt(iRow, iCol).toString());
    }

    private void clickHeader(MainFrame oFrame, int iCol) throws Exception
    {
        Gui.edt(() -> {
            JTableHeader oHeader = oFrame.jtabBasket.getTableHeader();
            int iX = (int) oHeader.getHeaderRect(iCol).getCenterX();
            // A single click at the centre of the header cell, 5 pixels down, is what sorts the
            // table by that column.
            oHeader.dispatchEvent(new MouseEvent(oHeader, MouseEvent.MOUSE_CLICKED, 0, 0, iX, 5, 1, false));
        });
    }

    @Test
    void basketTableShowsSortsAndSelectsTheObjects() throws Exception
    {
        // ARCH_TWO is the first row before any sorting.
        MainFrame oFrame = Gui.openWithBasket(moSettings, 3);
        assertEquals("ARCH_TWO", cell(oFrame, 0, 0));
        assertEquals("3 KB", cell(oFrame, 0, 1));
        assertFalse(cell(oFrame, 0, 2).isEmpty());
        assertEquals("Download not started", cell(oFrame, 0, 3));
        // Rendering cell 0,0 yields a label whose icon must be the archive icon for the zip
        // object.
        JLabel oRendered = Gui.edt(() -> (JLabel) oFrame.jtabBasket.prepareRenderer(oFrame.jtabBasket.getCellRenderer(0, 0), 0, 0));
        assertEquals(oFrame.mimgIconArchive, oRendered.getIcon());
        // Sorting by name puts DOC_ONE first; by size it comes first as the smallest and CAR_THREE
        // with 9000 bytes last; a second click reverses that.
        clickHeader(oFrame, 0);
        assertEquals("DOC_ONE", cell(oFrame, 0, 0));
        clickHeader(oFrame, 1);
        assertEquals("DOC_ONE", cell(oFrame, 0, 0));
        assertEquals("CAR_THREE", cell(oFrame, 2, 0));
        clickHeader(oFrame, 1);
        assertEquals("CAR_THREE", cell(oFrame, 0, 0));

        // Download is disabled while nothing is selected.
        Gui.edt(() -> assertFalse(oFrame.jbtnDownload.isEnabled()));
        Gui.edt(() -> oFrame.jbtnSelectAll.doClick());
        Gui.edt(() -> {
            assertEquals(3, oFrame.jtabBasket.getSelectedRowCount());
            // With all three rows selected, download is on, select-all is off, and the protocol
            // menu stays disabled.
            assertTrue(oFrame.jbtnDownload.isEnabled() && oFrame.jMenuStartDownload.isEnabled());
            assertFalse(oFrame.jbtnSelectAll.isEnabled());
            assertFalse(oFrame.jMenuObjectProtocol.isEnabled());
            oFrame.jMenuDeselectAll.doClick();
        });
        Gui.edt(() -> {
            assertEquals(0, oFrame.jtabBasket.getSelectedRowCount());
            assertFalse(oFrame.jbtnDeselectAll.isEnabled());
            // With nothing selected, remove is disabled while download-all stays enabled.
            assertTrue(oFrame.jMenuRemoveItem.isEnabled() == false && oFrame.jbtnDownloadA.isEnabled());
        });

        moPortal.addObject("DOC_FOUR", "d.txt", "four");
        Gui.edt(() -> oFrame.jMenuRefresh.doClick());
        // The object added after the first read only shows up once refresh has read the basket
        // again.
        Gui.waitFor("the new object", () -> oFrame.jtabBasket.getRowCount() == 4);
    }

    @Test
    void downloadsTheSelectedObject() throws Exception
    {
        MainFrame oFrame = Gui.openWithBasket(moSettings, 3);
        // After the initial read, row 2 holds the default object, whose components a.txt and b.zip
        // are checked below.
        Gui.edt(() -> oFrame.jtabBasket.setRowSelectionInterval(2, 2));
        Gui.edt(() -> oFrame.jbtnDownload.doClick());
        // A finished row's status begins with "This object"; refresh must be back too, so the
        // download has ended.
        Gui.waitFor("the download", () -> oFrame.jbtnRefresh.isEnabled() && oFrame.jtabBasket.getValueAt(2, 3).toString().startsWith("This object"));
        assertEquals("first component", Files.readString(new File(moPortal.moStore, "a.txt").toPath()));
        assertTrue(new File(moPortal.moStore, "b.zip").exists());
        assertFalse(new File(moPortal.moStore, "x.zip").exists());
        // The other rows are untouched: x.zip is absent and row 0 is still not started.
        assertEquals("Download not started", cell(oFrame, 0, 3));
        Gui.edt(() -> assertTrue(oFrame.jMenuViewHistory.isEnabled()));
    }

    @Test
    void downloadAllWithEveryObjectDownloadedLeavesTheProtocolHidden() throws Exception
    {
        MainFrame oFrame = Gui.openWithBasket(moSettings, 3);
        Gui.edt(() -> oFrame.jbtnDownloadA.doClick());
        // The first download-all fetches all three objects and ends with the protocol panel
        // hidden.
        Gui.waitFor("the download", () -> oFrame.jbtnRefresh.isEnabled() && !oFrame.jsProtocol.isVisible()
            && new File(moPortal.moStore, "a.txt").exists() && new File(moPortal.moStore, "x.zip").exists() && new File(moPortal.moStore, "y.car").exists());
        // A second download-all with every object already downloaded still leaves the protocol
        // panel hidden.
        Gui.edt(() -> oFrame.jbtnDownloadA.doClick());
        Gui.waitFor("the end", () -> oFrame.jbtnRefresh.isEnabled());
        Gui.edt(() -> assertFalse(oFrame.jsProtocol.isVisible()));
    }

    @Test
    void downloadAllShowsItsProgressAndPauses() throws Exception
    {
        // addObject returns the object's folder; a 3 MiB file of zeros (3 * 1024 * 1024 = 3145728
        // bytes) replaces the empty one.
        Files.write(new File(moPortal.addObject("BIG", "big.bin", ""), "big.bin").toPath(), new byte[3 * 1024 * 1024]);
        // Routing the download through the fixture's slow relay keeps BIG in progress long enough
        // to inspect.
        moSettings.setValue(CAppSettings.PROXY_PORT, moPortal.slowRelay(1024 * 1024));
        MainFrame oFrame = Gui.openWithBasket(moSettings, 4);
        Gui.edt(() -> oFrame.jbtnDownloadA.doClick());
        Gui.waitFor("the data rate", () -> oFrame.lblStatusInfo.getText().startsWith("Downloading at "));
        Gui.edt(() -> {
            assertTrue(oFrame.lblStatusInfo.getText().endsWith("from server '" + portal.PortalStub.DOWNLOAD_HOST + "'..."), oFrame.lblStatusInfo.getText());
            assertTrue(oFrame.jsProtocol.isVisible());
            assertEquals("BIG", oFrame.jlblObjectMinor.getText());
            // BIG sits in row 1 of the four rows.
            assertEquals("Download is in progress.", oFrame.jtabBasket.getValueAt(1, 3).toString());
            assertTrue(oFrame.jpgbProgressMinor.getValue() > 0);
            assertTrue(oFrame.jbtnPause.isEnabled());
            assertFalse(oFrame.jbtnRefresh.isEnabled());
            oFrame.jbtnPause.doClick();
        });
        Gui.waitFor("the pause", () -> oFrame.jbtnRefresh.isEnabled() && !oFrame.jsProtocol.isVisible());
        assertTrue(new File(moPortal.moStore, "ARCH_TWO").exists() || new File(moPortal.moStore, "x.zip").exists());
        // The pause leaves only the part file of BIG, not the finished file.
        assertTrue(new File(moPortal.moStore, "big.bin.part").exists());
        assertFalse(new File(moPortal.moStore, "big.bin").exists());
    }

    @Test
    void pauseStopsTheBasketRead() throws Exception
    {
        // A proxy port that never answers keeps the basket read running, so pause has something to
        // stop.
        moSettings.setValue(CAppSettings.PROXY_PORT, moPortal.silentPort());
        MainFrame oFrame = Gui.open(moSettings);
        oFrame.checkConnection();
        Gui.waitFor("the read", () -> oFrame.jbtnPause.isEnabled() && !oFrame.jbtnRefresh.isEnabled());
        Gui.edt(() -> oFrame.jMenuPauseDownload.doClick());
        Gui.waitFor("the end of the read", () -> oFrame.jbtnRefresh.isEnabled() && !oFrame.jbtnPause.isEnabled());
        // A stopped read leaves the connection label at "not connected".
        assertEquals("not connected", Gui.edt(() -> oFrame.lblConnection.getText()));
    }

    @Test
    void aFailedReadTellsWhyAndTheNewVersionButtonFollowsTheBasket() throws Exception
    {
        // A wrong password makes the read fail; the message box tells the user to check the logon
        // credentials.
        moSettings.setValue(CAppSettings.SAP_PASSWORD, new StringWrapper("wrong"));
        MainFrame oFrame = Gui.open(moSettings);
        oFrame.checkConnection();
        assertTrue(Gui.answer(JOptionPane.OK_OPTION).contains("Verify your SAP Support Portal logon credentials"));

        moSettings.setValue(CAppSettings.SAP_PASSWORD, new StringWrapper(PortalFixture.PASSWORD));
        oFrame.checkConnection();
        Gui.waitFor("the basket", () -> oFrame.jtabBasket.getRowCount() == 3 && oFrame.jbtnRefresh.isEnabled());
        Gui.edt(() -> assertFalse(oFrame.jbtnNewVersion.isEnabled()));
        // A version line and a URL in upgrade.txt of the basket folder enable the new-version
        // button after refresh and expose the URL.
        Files.writeString(new File(moPortal.moBasket, "upgrade.txt").toPath(), "3.2\nhttp://localhost/new\n");
        Gui.edt(() -> oFrame.jbtnRefresh.doClick());
        Gui.waitFor("the new version button", () -> oFrame.jbtnNewVersion.isEnabled());
        assertEquals("http://localhost/new", oFrame.getBelbeRen().getBasketItems().getUpgradeUrl());
    }
}
