/*
 * Application is started on a daemon thread as a user would start it, with the switches /p-
 * followed by a password, /a, /c and /r- followed by a proxy password. The test thread meanwhile
 * answers the windows the start opens through Gui. The daemon flag keeps a start that hangs from
 * holding the JVM open.
 */
package beltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belberen.PortalFixture;
import belberen.PortalTest;

/**
 * The program's start as a user runs it, with its command-line switches.
 */
class StartTest extends PortalTest
{
    private Thread moStart;

    @AfterEach
    void closeWindows() throws Exception
    {
        Gui.disposeAll();
    }

    private void start(String... aArgs)
    {
        // The constructor runs the start off the test thread, so the test can answer the wizard or
        // dialogs it opens.
        moStart = new Thread(() -> new Application(aArgs));
        moStart.setDaemon(true);
        moStart.start();
    }

    /**
     * The main window, once the start has built and shown it: joining the start makes all it set
     * up visible to the test.
     */
    private MainFrame mainFrame() throws Exception
    {
        // The join waits at most 60 seconds; Gui.window then waits on its own if the window is not
        // showing yet.
        moStart.join(60000);
        return Gui.window(MainFrame.class);
    }

    private MainFrame mainFrameWithBasket() throws Exception
    {
        MainFrame oFrame = mainFrame();
        // The default basket of the fixture has exactly one object.
        Gui.waitFor("the basket", () -> oFrame.jtabBasket.getRowCount() == 1);
        return oFrame;
    }

    @Test
    void firstStartRunsTheWizardThenOpensTheMainWindow() throws Exception
    {
        start();
        WelcomeFrame oWizard = Gui.window(WelcomeFrame.class);
        Gui.edt(() -> {
            oWizard.jbNextWelcome.doClick();
            // The first Next leaves the welcome page; the second leaves the portal and proxy page;
            // the third leaves the folder page.
            oWizard.txtSAPURL.setText(moPortal.url(false));
            oWizard.txtSAPUserName.setText(PortalFixture.USER);
            oWizard.txtSAPPassword.setText(PortalFixture.PASSWORD);
            oWizard.chkProxyUse.doClick();
            oWizard.txtProxyURL.setText("localhost");
            // The fixture's own port serves as proxy.
            oWizard.txtProxyPort.setText("" + moPortal.miPort);
            oWizard.jbNextWelcome.doClick();
            oWizard.jDirChooser.setPath(moPortal.moStore.getAbsolutePath());
            oWizard.jbNextWelcome.doClick();
        });
        mainFrameWithBasket();
        CAppSettings oSaved = new CAppSettings();
        assertEquals(moPortal.url(false), oSaved.getValue(CAppSettings.SAP_URL, ""));
        assertEquals(moPortal.moStore.getAbsolutePath(), oSaved.getValue(CAppSettings.DOWNLOAD_STORE, ""));
        // The password typed in the wizard is saved as empty.
        assertEquals(0, oSaved.getValue(CAppSettings.SAP_PASSWORD, new StringWrapper("")).length());
    }

    @Test
    void startsWithThePasswordAndKeepsTheWindowPlace() throws Exception
    {
        moPortal.saveSettings(moPortal.url(false));
        start("/p-" + PortalFixture.PASSWORD);
        MainFrame oFrame = mainFrameWithBasket();
        Gui.edt(() -> {
            oFrame.setBounds(30, 40, 700, 500);
            // The closing handler runs first, with a null event, so the window's bounds are stored
            // for the next start; dispose then closes it.
            oFrame.this_windowClosing(null);
            oFrame.dispose();
        });
        start("/p-" + PortalFixture.PASSWORD);
        MainFrame oNext = mainFrameWithBasket();
        assertFalse(oNext == oFrame);
        // The second start's frame is placed and sized where the first one was closed.
        assertEquals(new Point(30, 40), Gui.edt(() -> oNext.getLocation()));
        assertEquals(new Dimension(700, 500), Gui.edt(() -> oNext.getSize()));
    }

    @Test
    void withoutPasswordOpensTheConfigurationAndIgnoresTheOtherSwitches() throws Exception
    {
        moPortal.saveSettings(moPortal.url(false));
        // Without a password the configuration dialog opens; after cancelling, /a starts no
        // download and /c opens no wizard.
        start("/a", "/c");
        MainFrame_Configuration oDialog = Gui.window(MainFrame_Configuration.class);
        assertEquals(moPortal.url(false), Gui.edt(() -> oDialog.txtSAPURL.getText()));
        Gui.edt(() -> oDialog.jbCancel.doClick());
        MainFrame oFrame = mainFrame();
        assertEquals(0, Gui.edt(() -> oFrame.jtabBasket.getRowCount()));
        assertEquals(0, moPortal.moStore.list().length);
    }

    @Test
    void automaticStartDownloadsTheWholeBasket() throws Exception
    {
        moPortal.saveSettings(moPortal.url(false));
        // /a downloads the whole basket, and /r- sets the proxy password, read back as "proxy".
        start("/p-" + PortalFixture.PASSWORD, "/a", "/r-proxy");
        MainFrame oFrame = mainFrameWithBasket();
        Gui.waitFor("the download", () -> new File(moPortal.moStore, "b.zip").exists() && oFrame.jbtnRefresh.isEnabled());
        assertTrue(new File(moPortal.moStore, "a.txt").exists());
        assertEquals("This object was completely downloaded.", Gui.edt(() -> oFrame.jtabBasket.getValueAt(0, 3).toString()));
        assertEquals("proxy", oFrame.getBelbeRen().getCurrentConnection().getProxyPassword());
    }

    @Test
    void theConfigSwitchOpensTheWizardOverCompleteSettings() throws Exception
    {
        moPortal.saveSettings(moPortal.url(false));
        // /c opens the wizard filled from the saved settings; cancelling it still reads the
        // basket.
        start("/p-" + PortalFixture.PASSWORD, "/c");
        WelcomeFrame oWizard = Gui.window(WelcomeFrame.class);
        assertEquals(moPortal.url(false), Gui.edt(() -> oWizard.txtSAPURL.getText()));
        Gui.edt(() -> oWizard.jbCancel.doClick());
        mainFrameWithBasket();
    }
}
