/*
 * Runs downloads end to end against the fixture's server and checks the files on disk, the
 * history, the local status store and the status reported back. The tests cover both basket forms,
 * with and without subfolder and description, resuming a download that pauseBigDownload stopped,
 * deleting partial data when the deletion fails and when it succeeds, and an end status error
 * caused by removing the object mid-transfer. PortalFixture.download blocks until
 * DownloadTerminated, so every assertion after it sees the finished state, while its lambda runs
 * as the handler works.
 */
package belberen;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Downloading objects from the portal stand-in through DownloadClient and DownloadHandler.
 */
class DownloadTest extends PortalTest
{

    private String read(File oFile) throws Exception
    {
        // Files.readString decodes the content as UTF-8.
        return Files.readString(oFile.toPath());
    }

    @Test
    void downloadsEveryComponentIntoTheObjectsFolderWithItsDescription() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, new Tracer());
        assertTrue(PortalFixture.readBasket(oClient));
        BasketItem oItem = (BasketItem) oClient.getBasketItems().get("DOC_ONE");
        PortalFixture.download(oClient, oItem, moPortal.moStore, true, true, oHandler -> {});

        // With bUseSubDir true the components land in a folder named after the object key.
        File oFolder = new File(moPortal.moStore, "DOC_ONE");
        assertEquals("first component", read(new File(oFolder, "a.txt")));
        assertEquals("second component", read(new File(oFolder, "b.zip")));
        // the description is named after the first component
        assertEquals(List.of("Line one", "Line two"), Files.readAllLines(new File(oFolder, "a").toPath()));
        assertTrue(oItem.getDownloadComplete());
        // A new DownloadHistory is used, so the entry must come from what the download stored, not
        // from the client's memory.
        assertEquals("DOC_ONE", new DownloadHistory().getHistory().get(0).getKey());
        LocalStatusItems oSaved = new LocalStatusItems(new Tracer());
        oSaved.readLocalStatusInfo();
        // The store file exists, yet it no longer lists DOC_ONE once the object is finished.
        assertTrue(new File(System.getProperty("user.home"), LocalStatusItems.STORE_FILE_NAME).exists());
        assertFalse(oSaved.containsKey("DOC_ONE"));
        // DOWNLOAD_END reached the portal
        assertTrue(PortalFixture.readBasket(oClient));
        assertEquals(BasketItem.BASKETSTATUS_DL_FINISHED, ((BasketItem) oClient.getBasketItems().get("DOC_ONE")).getBasketStatus());
    }

    @Test
    void downloadsIntoTheStoreWithoutDescriptionInTheLineForm() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(true), PortalFixture.PASSWORD, new Tracer());
        assertTrue(oClient.synchronousCheckBasketContent());
        BasketItem oItem = (BasketItem) oClient.getBasketItems().get("DOC_ONE");
        PortalFixture.download(oClient, oItem, moPortal.moStore, false, false, oHandler -> {});

        // Without a subfolder the components go straight into the store, and with no description
        // the file a is never written.
        assertEquals("first component", read(new File(moPortal.moStore, "a.txt")));
        assertEquals("second component", read(new File(moPortal.moStore, "b.zip")));
        assertFalse(new File(moPortal.moStore, "a").exists());
        assertTrue(oItem.getDownloadComplete());
        // Exactly one entry, since each test starts with its state files removed from the home
        // folder.
        assertEquals(1, oClient.getDownloadHistory().getHistory().size());
        assertTrue(oClient.synchronousCheckBasketContent());
        assertEquals(BasketItem.BASKETSTATUS_DL_FINISHED, ((BasketItem) oClient.getBasketItems().get("DOC_ONE")).getBasketStatus());
    }

    @Test
    void resumesAStoppedDownloadWhereItStopped() throws Exception
    {
        Tracer oTracer = new Tracer();
        // The trace is switched on so the resume message can be looked up in the trace file at the
        // end.
        oTracer.setActive(true);
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, oTracer);
        byte[] aData = moPortal.pauseBigDownload(oClient);

        BasketItem oItem = (BasketItem) oClient.getBasketItems().get("BIG");
        assertFalse(oItem.getDownloadComplete());
        LocalStatusItems oSaved = new LocalStatusItems(oTracer);
        oSaved.readLocalStatusInfo();
        // The committed count must lie strictly between 0 and the 24 MiB total and equal the .part
        // file's length, so the resumed download starts mid-file.
        long lCommitted = ((LocalStatusFile) oSaved.get("BIG").getLocalFiles().get(0)).getBytesCommitted();
        assertTrue(lCommitted > 0 && lCommitted < aData.length, "committed " + lCommitted);
        assertEquals(lCommitted, new File(moPortal.moStore, "big.bin.part").length());

        List<ObjectDownloaderEvent> oProgress = PortalFixture.download(oClient, oItem, moPortal.moStore, false, false, oHandler -> {});
        // the progress counts the bytes already on disk against the whole file
        List<Long> oSizes = oProgress.stream().filter(ObjectDownloaderEvent::getHasStatusInfo).map(ObjectDownloaderEvent::getSize).toList();
        assertFalse(oSizes.isEmpty());
        // Every reported size equals the full 25165824 bytes, not just the part still to fetch.
        assertTrue(oSizes.stream().allMatch(lSize -> lSize == aData.length), oSizes.toString());
        String sElapsed = oProgress.get(oProgress.size() - 1).getTimeElapsed();
        // The elapsed time reads H:MM:SS, and the pattern requires the resumed download to finish
        // within a minute.
        assertTrue(sElapsed.matches("0:00:\\d\\d"), sElapsed);
        assertTrue(oItem.getDownloadComplete());
        assertArrayEquals(aData, Files.readAllBytes(new File(moPortal.moStore, "big.bin").toPath()));
        // On completion the data sits in big.bin and the .part file is gone.
        assertFalse(new File(moPortal.moStore, "big.bin.part").exists());
        // The trace file sits in user.home among the belberen. files that the fixture deletes
        // before each test.
        assertTrue(read(new File(System.getProperty("user.home"), Tracer.TRACE_FILE_NAME)).contains("The server supports resume."));
    }

    @Test
    void deletesThePartiallyDownloadedData() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, new Tracer());
        moPortal.pauseBigDownload(oClient);
        File oPart = new File(moPortal.moStore, "big.bin.part");
        assertTrue(oPart.exists());

        // a folder in the way of the partial file makes the deletion fail and frees the client
        File oAside = new File(moDir, "aside");
        // renameTo and mkdirs return false on failure, so the setup itself is asserted.
        assertTrue(oPart.renameTo(oAside) && new File(oPart, "blocker").mkdirs());
        // The failed deletion surfaces as LocalObjectDataException and still clears the busy flag.
        assertThrows(LocalObjectDataException.class, () -> oClient.deleteLocalObjectData(moPortal.moStore.getAbsolutePath(), "BIG"));
        assertFalse(oClient.getBusy());
        // The blocker is removed and the data moved back, so the second deletion works on the real
        // partial file.
        assertTrue(new File(oPart, "blocker").delete() && oPart.delete() && oAside.renameTo(oPart));

        oClient.deleteLocalObjectData(moPortal.moStore.getAbsolutePath(), "BIG");
        assertFalse(new File(moPortal.moStore, "big.bin.part").exists());
        // After deletion the in-memory status falls back to not started, and the saved store no
        // longer lists BIG.
        assertEquals(LocalStatusItem.LOCALSTATUS_NOT_STARTED, oClient.getLocalStatusItems().resolveLocalStatus("BIG"));
        LocalStatusItems oSaved = new LocalStatusItems(new Tracer());
        oSaved.readLocalStatusInfo();
        assertFalse(oSaved.containsKey("BIG"));
        assertFalse(oClient.getBusy());
    }

    @Test
    void anEndStatusErrorLeavesTheObjectUnfinishedWithDataThatCanBeDeleted() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(true), PortalFixture.PASSWORD, new Tracer());
        File oObject = moPortal.addObject("SLOW", "slow.bin", "");
        // 2 MiB through a relay passing about 1 MiB per second takes roughly two seconds, which
        // leaves time to remove the object while the file is still arriving.
        Files.write(new File(oObject, "slow.bin").toPath(), new byte[2 * 1024 * 1024]);
        Files.writeString(new File(oObject, "description.txt").toPath(), "About slow\n");
        // The relay port is given as the proxy port, so every request passes through the slow
        // relay, the basket read included.
        oClient.setConnectionData(moPortal.url(true), PortalFixture.USER, PortalFixture.PASSWORD, "localhost", moPortal.slowRelay(1024 * 1024), "", "", true);
        assertTrue(oClient.synchronousCheckBasketContent());
        BasketItem oItem = (BasketItem) oClient.getBasketItems().get("SLOW");
        File oFolder = new File(moPortal.moStore, "SLOW");
        // the object leaves the basket while its file is on the way, so DOWNLOAD_END answers an error
        PortalFixture.download(oClient, oItem, moPortal.moStore, true, true, oHandler -> {
            // The wait ends when the first bytes reach slow.bin.part or after 30 seconds,
            // whichever comes first.
            long lEnd = System.currentTimeMillis() + 30000;
            while (new File(oFolder, "slow.bin.part").length() == 0 && System.currentTimeMillis() < lEnd)
            {
                Thread.onSpinWait();
            }
            // Removing the server's copy does not cut the transfer already streaming, which still
            // writes all 2 MiB.
            for (File oFile : oObject.listFiles())
            {
                oFile.delete();
            }
            oObject.delete();
        });
        // The file is whole and the description was saved, yet the item is not complete because
        // the end status failed.
        assertFalse(oItem.getDownloadComplete());
        assertEquals(2 * 1024 * 1024, new File(oFolder, "slow.bin").length());
        assertEquals(List.of("About slow"), Files.readAllLines(new File(oFolder, "slow").toPath()));

        // The deletion removes the whole object folder, including its files and the description.
        oClient.deleteLocalObjectData(moPortal.moStore.getAbsolutePath(), "SLOW");
        assertFalse(oFolder.exists());
    }
}
