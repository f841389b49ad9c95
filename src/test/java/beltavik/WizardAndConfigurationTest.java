/*
 * Drives the welcome wizard, the configuration dialog and the directory chooser by setting their
 * fields and clicking their buttons, then checks which buttons are enabled. What was saved is
 * checked by building a fresh CAppSettings and reading its values back. Settings are first written
 * either by the UI or by moPortal.saveSettings. Windows that a test leaves open are closed by
 * Gui.disposeAll after each test. Windows opened from an action started with Gui.later are picked
 * up afterwards with Gui.window.
 */
package beltavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import belberen.PortalFixture;
import belberen.PortalTest;
import belberen.Tracer;

/**
 * The welcome wizard and the configuration dialog, driven through their handlers.
 */
class WizardAndConfigurationTest extends PortalTest
{
    /**
     * wizardCancelSavesNothing expects this file to be absent after Cancel, so it passes only if
     * nothing earlier in that test has written it.
     */
    private File moSettingsFile = new File(System.getProperty("user.home"), "dlgmanager.config");

    /**
     * Runs after every test, so windows left open, including those a failed assertion leaves
     * behind, do not carry over into the next test.
     */
    @AfterEach
    void closeWindows() throws Exception
    {
        Gui.disposeAll();
    }

    @Test
    void wizardNeedsTheConnectionDataAndFinishSavesAllButThePasswords() throws Exception
    {
        WelcomeFrame oWizard = Gui.edt(() -> new WelcomeFrame("Welcome", true, new CAppSettings(), new Tracer()));
        // Next stays disabled until URL, user and password are all filled in. Ticking proxy use
        // disables it again until a proxy host is given. A port of "80x" is not a number and
        // disables it. A proxy password without a proxy user also disables it. Back returns to the
        // first page, where Back is disabled. Two clicks of Next reach the last page, whose button
        // reads "Finish".
        Gui.edt(() -> {
            assertFalse(oWizard.jbBackWelcome.isEnabled());
            oWizard.jbNextWelcome.doClick();
            assertTrue(oWizard.jbBackWelcome.isEnabled());
            oWizard.txtSAPURL.setText(moPortal.url(true));
            oWizard.txtSAPUserName.setText(PortalFixture.USER);
            assertFalse(oWizard.jbNextWelcome.isEnabled());
            oWizard.txtSAPPassword.setText(PortalFixture.PASSWORD);
            assertTrue(oWizard.jbNextWelcome.isEnabled());
            oWizard.chkProxyUse.doClick();
            assertFalse(oWizard.jbNextWelcome.isEnabled());
            oWizard.txtProxyURL.setText("localhost");
            assertTrue(oWizard.jbNextWelcome.isEnabled());
            oWizard.txtProxyPort.setText("80x");
            assertFalse(oWizard.jbNextWelcome.isEnabled());
            oWizard.txtProxyPort.setText("80");
            oWizard.txtProxyPassword.setText("proxy");
            assertFalse(oWizard.jbNextWelcome.isEnabled());
            oWizard.txtProxyUserName.setText("proxyuser");
            oWizard.jbBackWelcome.doClick();
            assertFalse(oWizard.jbBackWelcome.isEnabled());
            oWizard.jbNextWelcome.doClick();
            oWizard.jbNextWelcome.doClick();
            assertEquals("Finish", oWizard.jbNextWelcome.getText());
            // Setting the chooser's path is expected to copy the same path into jtaDirectory, and
            // the Finish click then saves the settings.
            oWizard.jDirChooser.setPath(moPortal.moStore.getAbsolutePath());
            assertEquals(moPortal.moStore.getAbsolutePath(), oWizard.jtaDirectory.getText());
            oWizard.jbNextWelcome.doClick();
        });
        // Read back from storage: the URL, the proxy user and the port (text "80" saved as the
        // number 80) are kept, while both passwords come back empty.
        CAppSettings oSaved = new CAppSettings();
        assertTrue(oSaved.isConfigurationComplete());
        assertEquals(moPortal.url(true), oSaved.getValue(CAppSettings.SAP_URL, ""));
        assertEquals("proxyuser", oSaved.getValue(CAppSettings.PROXY_USERNAME, ""));
        assertEquals(80, oSaved.getValue(CAppSettings.PROXY_PORT, 0));
        assertEquals(0, oSaved.getValue(CAppSettings.SAP_PASSWORD, new StringWrapper("")).length());
        assertEquals(0, oSaved.getValue(CAppSettings.PROXY_PASSWORD, new StringWrapper("")).length());
    }

    @Test
    void wizardCancelSavesNothing() throws Exception
    {
        WelcomeFrame oWizard = Gui.edt(() -> new WelcomeFrame("Welcome", true, new CAppSettings(), new Tracer()));
        Gui.edt(() -> {
            oWizard.jbNextWelcome.doClick();
            // The URL is changed before Cancel, so an empty result shows the change was dropped
            // rather than never made.
            oWizard.txtSAPURL.setText(moPortal.url(false));
            oWizard.jbCancel.doClick();
        });
        assertFalse(moSettingsFile.exists());
    }

    @Test
    void configurationShowsTheSettingsAndOkSavesThemAndSwitchesTheTrace() throws Exception
    {
        // The fixture's saved settings are expected to show up in the dialog: plain URL, the
        // fixture port as proxy port with proxy use ticked, and the store folder.
        CAppSettings oSettings = moPortal.saveSettings(moPortal.url(false));
        Tracer oTracer = new Tracer();
        MainFrame_Configuration oDialog = Gui.edt(() -> new MainFrame_Configuration(null, "Configuration", true, oSettings, oTracer));
        Gui.edt(() -> {
            assertEquals(moPortal.url(false), oDialog.txtSAPURL.getText());
            assertEquals("" + moPortal.miPort, oDialog.txtProxyPort.getText());
            assertTrue(oDialog.chkProxyUse.isSelected());
            assertEquals(moPortal.moStore.getAbsolutePath(), oDialog.jtaDirectory.getText());
            // No edits yet, so the dialog reports no change.
            assertFalse(oDialog.getChanged());
            oDialog.txtSAPURL.setText(moPortal.url(true));
            oDialog.jchkTrace.setSelected(true);
            oDialog.jOptSaveInSubdir.setSelected(true);
            oDialog.txtProxyPort.setText("80x");
            assertFalse(oDialog.jbOK.isEnabled());
            // Blanks around the port are accepted, and the value is later read back as plain
            // miPort, so surrounding spaces do not reach the stored number.
            oDialog.txtProxyPort.setText(" " + moPortal.miPort + " ");
            oDialog.jbOK.doClick();
        });
        assertTrue(oDialog.getOKPressed() && oDialog.getChanged());
        CAppSettings oSaved = new CAppSettings();
        assertEquals(moPortal.url(true), oSaved.getValue(CAppSettings.SAP_URL, ""));
        assertTrue(oSaved.getValue(CAppSettings.CREATE_SUBDIRECTORY, false));
        assertTrue(oSaved.getValue(CAppSettings.APPLICATION_TRACE, false));
        assertEquals(moPortal.miPort, oSaved.getValue(CAppSettings.PROXY_PORT, 0));
        // Tracing switched on through OK takes effect on the same Tracer passed to the dialog: a
        // trace call right after OK lands in the trace file in the user's home.
        oTracer.trace("traced at once");
        assertTrue(Files.readString(new File(System.getProperty("user.home"), Tracer.TRACE_FILE_NAME).toPath()).contains("traced at once"));
    }

    @Test
    void configurationOkReadsTheBasketAgain() throws Exception
    {
        CAppSettings oSettings = moPortal.saveSettings(moPortal.url(false));
        // An empty SAP password leaves OK disabled when the dialog opens. Entering the fixture
        // password enables it, and OK is expected to make the main frame load the basket again,
        // awaited until the table shows one row.
        oSettings.setValue(CAppSettings.SAP_PASSWORD, new StringWrapper(""));
        MainFrame oFrame = Gui.open(oSettings);
        Gui.later(() -> oFrame.jMnuConfig_actionPerformed());
        MainFrame_Configuration oDialog = Gui.window(MainFrame_Configuration.class);
        Gui.edt(() -> {
            assertFalse(oDialog.jbOK.isEnabled());
            oDialog.txtSAPPassword.setText(PortalFixture.PASSWORD);
            oDialog.jbOK.doClick();
        });
        Gui.waitFor("the basket", () -> oFrame.jtabBasket.getRowCount() == 1);
    }

    @Test
    void directoryChooserGoesUpHomeIntoAFolderAndCreatesOne() throws Exception
    {
        // Up from moDir/sub must give moDir, and Home must give user.home.
        File oSub = new File(moDir, "sub");
        oSub.mkdirs();
        JDirChooser oChooser = Gui.edt(() -> new JDirChooser());
        Gui.edt(() -> {
            oChooser.setPath(oSub.getAbsolutePath());
            oChooser.jbtnUp.doClick();
            assertEquals(moDir.getAbsolutePath(), oChooser.getPath());
            oChooser.jbtnHome.doClick();
            assertEquals(new File(System.getProperty("user.home")).getAbsolutePath(), oChooser.getPath());
            oChooser.setPath(moDir.getAbsolutePath());
            // The loop has no upper bound, so it depends on "sub" being listed.
            int iIndex = 0;
            while (!((NamePicIndentItem) oChooser.jlDirectories.getModel().getElementAt(iIndex)).getText().equals("sub"))
            {
                iIndex++;
            }
            oChooser.jlDirectories.setSelectedIndex(iIndex);
            // A click count of 2 at point (5,5) acts as a double click, entering the selected
            // folder.
            oChooser.jlDirectories.dispatchEvent(new java.awt.event.MouseEvent(oChooser.jlDirectories, java.awt.event.MouseEvent.MOUSE_CLICKED,
                0, 0, 5, 5, 2, false));
            assertEquals(oSub.getAbsolutePath(), oChooser.getPath());
        });
        // Create folder opens a name dialog whose OK stays disabled while the name is empty. After
        // "made" is entered, the chooser's path is expected to move into the new folder, which
        // must then exist on disk.
        Gui.later(() -> oChooser.jbtnCreateFolder.doClick());
        JDirChooser_FolderName oName = Gui.window(JDirChooser_FolderName.class);
        Gui.edt(() -> {
            assertFalse(oName.jbOK.isEnabled());
            oName.txtDirectory.setText("made");
            oName.jbOK.doClick();
        });
        Gui.waitFor("the new folder", () -> oChooser.getPath().equals(new File(oSub, "made").getAbsolutePath()));
        assertTrue(new File(oSub, "made").isDirectory());
    }
}
