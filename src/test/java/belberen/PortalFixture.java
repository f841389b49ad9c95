package belberen;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import beltavik.CAppSettings;
import beltavik.StringWrapper;
import com.sun.net.httpserver.HttpServer;

import portal.PortalStub;

/**
 * The portal stand-in on a free port with a basket in a scratch folder, the program's settings
 * pointing at it (its proxy too), and an empty user home for each test.
 */
public class PortalFixture
{
    public static final String USER = "user";
    public static final String PASSWORD = "secret";

    public final File moBasket;
    public final File moStore;
    public final HttpServer moServer;
    public final int miPort;
    private List<Closeable> moSockets = new Vector<Closeable>();

    /**
     * The basket holds DOC_ONE: a.txt, b.zip and a description of two lines.
     */
    public PortalFixture(File oDir) throws Exception
    {
        // user.home must point to a scratch folder. The program's files, belberen.* and
        // dlgmanager.config, are deleted there, so each test starts empty.
        File oHome = new File(System.getProperty("user.home"));
        oHome.mkdirs();
        for (File oFile : oHome.listFiles(
            oFile -> oFile.getName().startsWith("belberen.") || oFile.getName().equals("dlgmanager.config")))
        {
            oFile.delete();
        }
        moBasket = new File(oDir, "basket");
        moStore = new File(oDir, "store");
        moStore.mkdirs();
        addObject("DOC_ONE", "a.txt", "first component");
        Files.writeString(new File(moBasket, "DOC_ONE/b.zip").toPath(), "second component");
        Files.writeString(new File(moBasket, "DOC_ONE/description.txt").toPath(), "Line one\nLine two\n");
        // Port 0 lets the system choose a free port, which is read back below.
        moServer = PortalStub.start(0, moBasket, USER, PASSWORD);
        miPort = moServer.getAddress().getPort();
    }

    public File addObject(String sKey, String sFile, String sContent) throws Exception
    {
        File oObject = new File(moBasket, sKey);
        oObject.mkdirs();
        Files.writeString(new File(oObject, sFile).toPath(), sContent);
        return oObject;
    }

    /**
     * The line form is chosen by "service" in the address.
     */
    public String url(boolean bLineForm)
    {
        return "http://localhost:" + miPort + (bLineForm ? "/service" : "");
    }

    /**
     * Saves complete settings as the welcome wizard does; the password is given on the command
     * line or typed in, so it is only kept in memory.
     */
    public CAppSettings saveSettings(String sUrl)
    {
        CAppSettings oSettings = new CAppSettings();
        oSettings.setValue(CAppSettings.SAP_URL, sUrl);
        oSettings.setValue(CAppSettings.SAP_USERNAME, USER);
        // The proxy is the stub itself, so the client's proxy path is used and still reaches the
        // basket.
        oSettings.setValue(CAppSettings.USE_PROXY, true);
        oSettings.setValue(CAppSettings.PROXY_HOST, "localhost");
        oSettings.setValue(CAppSettings.PROXY_PORT, miPort);
        oSettings.setValue(CAppSettings.DOWNLOAD_STORE, moStore.getAbsolutePath());
        oSettings.saveSettings();
        // The password is set after saving, so it is never written with the settings.
        oSettings.setValue(CAppSettings.SAP_PASSWORD, new StringWrapper(PASSWORD));
        return oSettings;
    }

    /**
     * A client set up as MainFrame sets it up from the settings.
     */
    public DownloadClient client(String sUrl, String sPassword, Tracer oTracer) throws Exception
    {
        saveSettings(sUrl);
        DownloadClient oClient = new DownloadClient(oTracer);
        oClient.setConnectionData(sUrl, USER, sPassword, "localhost", miPort, "", "", true);
        return oClient;
    }

    /**
     * Reads the basket as MainFrame does and waits for the end; true on success.
     */
    public static boolean readBasket(DownloadClient oClient) throws Exception
    {
        CountDownLatch oDone = new CountDownLatch(1);
        // A one-element array can be written from the listener. The latch's countDown makes the
        // value visible after await.
        boolean[] aSuccess = new boolean[1];
        oClient.addDownloadClientEventListener(new DownloadClientEventListener()
        {
            public void ConnectionStateChanged(DownloadClientEvent oEvent)
            {
            }

            public void BusyStateChanged(DownloadClientEvent oEvent, int iOperation, boolean bSuccess)
            {
                // Only the event that ends the busy state finishes the wait.
                if (!oEvent.getBusy())
                {
                    aSuccess[0] = bSuccess;
                    oDone.countDown();
                }
            }

            public void ExceptionOccured(DownloadClientEvent oEvent)
            {
            }

            public void StatusTextChange(DownloadClientEvent oEvent, String sText)
            {
            }
        });
        oClient.checkBasketContent();
        await(oDone);
        return aSuccess[0];
    }

    /**
     * Downloads the item as MainFrame does; oWhileRunning gets the handler while the download
     * runs. Returns the component progress it reported, once the download has terminated.
     */
    public static List<ObjectDownloaderEvent> download(DownloadClient oClient, BasketItem oItem, File oStore, boolean bUseSubDir, boolean bSaveDescription,
                                Consumer<DownloadHandler> oWhileRunning) throws Exception
    {
        CountDownLatch oDone = new CountDownLatch(1);
        // Events arrive on the download thread while the test thread may read, hence a concurrent
        // list.
        List<ObjectDownloaderEvent> oProgress = new CopyOnWriteArrayList<>();
        DownloadHandler oHandler = oClient.getDownloadHandler(oItem, oStore.getAbsolutePath());
        oHandler.addObjectDownloaderEventListener(new ObjectDownloaderEventListener()
        {
            public void DownloadTerminated(ObjectDownloaderEvent oEvent, LocalStatusItem oStatusItem)
            {
                oDone.countDown();
            }

            public void ObjectStatusUpdated(ObjectDownloaderEvent oEvent)
            {
            }

            public void ReportObjectException(ObjectDownloaderEvent oEvent)
            {
            }

            public void ComponentStatusUpdated(ObjectDownloaderEvent oEvent)
            {
                oProgress.add(oEvent);
            }

            public void ActionStateChanged(ObjectDownloaderEvent oEvent)
            {
            }
        });
        oHandler.ProcessItem(oItem, bUseSubDir, bSaveDescription);
        // This runs on the test thread while the download proceeds on its own.
        oWhileRunning.accept(oHandler);
        await(oDone);
        return oProgress;
    }

    /**
     * Adds BIG with one file of random bytes, reads the basket and stops the download of BIG as
     * soon as its first block is on disk. Returns the file's bytes.
     */
    public byte[] pauseBigDownload(DownloadClient oClient) throws Exception
    {
        // 24 MiB from a fixed seed give the same bytes on every run. That is large enough for the
        // stop to come before the end.
        byte[] aData = new byte[24 * 1024 * 1024];
        new Random(7).nextBytes(aData);
        Files.write(new File(addObject("BIG", "big.bin", ""), "big.bin").toPath(), aData);
        readBasket(oClient);
        File oPart = new File(moStore, "big.bin.part");
        download(oClient, (BasketItem) oClient.getBasketItems().get("BIG"), moStore, false, false, oHandler -> {
            long lEnd = System.currentTimeMillis() + 30000;
            // This spins until the first block is on disk, at most 30 seconds, then stops the
            // download.
            while (oPart.length() == 0 && System.currentTimeMillis() < lEnd)
            {
                Thread.onSpinWait();
            }
            oHandler.stopDownload();
        });
        return aData;
    }

    public static void await(CountDownLatch oLatch) throws InterruptedException
    {
        // The 60 second cap turns a hang into a failed test.
        if (!oLatch.await(60, TimeUnit.SECONDS))
        {
            throw new AssertionError("timed out");
        }
    }

    /**
     * A relay to the stand-in that passes about iBytesPerSecond towards the program, so that a
     * download takes a while; the program's proxy port is set to it. Returns its port.
     */
    public int slowRelay(int iBytesPerSecond) throws IOException
    {
        // The relay listens on loopback only, with a backlog of 50.
        ServerSocket oListener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Every socket is kept, so stop() can close it and its relay threads end.
        moSockets.add(oListener);
        daemon(() -> {
            while (true)
            {
                Socket oProgram = oListener.accept();
                Socket oPortal = new Socket("localhost", miPort);
                moSockets.add(oProgram);
                moSockets.add(oPortal);
                // The program-to-portal direction is not throttled; "> 0" only makes transferTo a
                // Callable.
                daemon(() -> oProgram.getInputStream().transferTo(oPortal.getOutputStream()) > 0);
                daemon(() -> {
                    // Chunks of a twentieth of the rate with a 50 ms pause give about the rate. 1
                    // MiB per second gives 52428-byte chunks, 20 times a second.
                    byte[] aBuffer = new byte[iBytesPerSecond / 20];
                    for (int iRead; (iRead = oPortal.getInputStream().read(aBuffer)) != -1; Thread.sleep(50))
                    {
                        oProgram.getOutputStream().write(aBuffer, 0, iRead);
                    }
                    return true;
                });
            }
        });
        return oListener.getLocalPort();
    }

    private static void daemon(Callable<?> oWork)
    {
        // Daemon threads do not keep the JVM alive when a relay stays blocked.
        Thread oThread = new Thread(() -> {
            try
            {
                oWork.call();
            }
            catch (Exception ex)
            {
                // the other side closed
            }
        });
        oThread.setDaemon(true);
        oThread.start();
    }

    /**
     * A port that takes connections and never answers.
     */
    public int silentPort() throws IOException
    {
        // Connections complete in the backlog but are never accepted, so no byte ever comes back.
        ServerSocket oListener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        moSockets.add(oListener);
        return oListener.getLocalPort();
    }

    public void stop() throws IOException
    {
        // stop(0) closes the server without waiting for exchanges in progress.
        moServer.stop(0);
        for (Closeable oSocket : moSockets)
        {
            oSocket.close();
        }
    }
}
