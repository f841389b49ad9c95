package portal;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the support portal, which cannot be had here. It serves a download basket from a
 * folder: each subfolder is one object (its name is the document key, its files are the
 * components, a description.txt gives the description lines; an upgrade.txt beside the objects
 * offers a new program version). It answers the JSON form
 * (/odata/svt/swdcuisrv/DownloadContentSet) and the line form (/~form/download_basket) with the
 * modes BASKET_CONTENT, OBJECT_VERSION, DOWNLOAD_START2, DOWNLOAD_END and OBJDEL, checks HTTP
 * basic credentials, and serves the component files with Range support. The download URLs name a
 * host under .edgesuite.net, which nothing resolves: the program reaches them through its proxy
 * settings, which point at this server too.
 *
 * Start: java stubs/portal/PortalStub.java port basket-folder user password
 */
public class PortalStub
{
    public static final String DOWNLOAD_HOST = "files.portal.edgesuite.net";
    public static final String TOKEN_NAME = "dltoken";

    private File moBasket;
    private String msUser;
    private String msPassword;
    // basket status per document key; a key that is missing has status 1 (new)
    private Map<String, Integer> moStatus = new ConcurrentHashMap<String, Integer>();
    private Set<String> moRemoved = ConcurrentHashMap.newKeySet();
    // download tokens handed out, as "key/token"
    private Set<String> moTokens = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException
    {
        HttpServer oServer = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3]);
        System.out.println("Portal stand-in on port " + oServer.getAddress().getPort() + ", basket " + args[1]);
    }

    /**
     * Port 0 takes a free one; the server listens on this machine only.
     */
    public static HttpServer start(int iPort, File oBasket, String sUser, String sPassword) throws IOException
    {
        PortalStub oStub = new PortalStub();
        oStub.moBasket = oBasket;
        oStub.msUser = sUser;
        oStub.msPassword = sPassword;
        HttpServer oServer = HttpServer.create(new InetSocketAddress("localhost", iPort), 0);
        oServer.setExecutor(Executors.newCachedThreadPool());
        oServer.createContext("/", oExchange -> {
            try
            {
                oStub.handle(oExchange);
            }
            finally
            {
                oExchange.close();
            }
        });
        oServer.start();
        return oServer;
    }

    private void handle(HttpExchange oExchange) throws IOException
    {
        String sPath = oExchange.getRequestURI().getPath();
        if (sPath.startsWith("/files/"))
        {
            sendFile(oExchange, sPath.substring("/files/".length()));
            return;
        }
        boolean bJson = sPath.equals("/odata/svt/swdcuisrv/DownloadContentSet");
        if (!bJson && !sPath.equals("/~form/download_basket"))
        {
            send(oExchange, 404, "not found");
            return;
        }
        String sExpected = "Basic " + Base64.getEncoder().encodeToString((msUser + ":" + msPassword).getBytes(StandardCharsets.UTF_8));
        if (!sExpected.equals(oExchange.getRequestHeaders().getFirst("Authorization")))
        {
            oExchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"portal\"");
            send(oExchange, 401, "logon required");
            return;
        }
        Map<String, String> oQuery = new HashMap<String, String>();
        for (String sPair : String.valueOf(oExchange.getRequestURI().getRawQuery()).split("&"))
        {
            String[] aPair = sPair.split("=", 2);
            oQuery.put(aPair[0], aPair.length > 1 ? URLDecoder.decode(aPair[1], StandardCharsets.UTF_8) : "");
        }
        String sMode = oQuery.getOrDefault("_MODE", "");
        String sKey = oQuery.getOrDefault("OBJID", "");
        File oObject = object(sKey);
        List<String[]> oAnswer = new ArrayList<String[]>();
        if (sMode.equals("BASKET_CONTENT"))
        {
            File[] aObjects = objects();
            oAnswer.add(new String[] { "USERNAME2", msUser });
            oAnswer.add(new String[] { "OBJCNT", "" + aObjects.length });
            // a new version of the program is offered while the basket folder holds upgrade.txt:
            // its first line is the version, its second the address
            File oUpgrade = new File(moBasket, "upgrade.txt");
            if (oUpgrade.isFile())
            {
                List<String> oLines = Files.readAllLines(oUpgrade.toPath());
                oAnswer.add(new String[] { "DLM_UPG_VERSION", oLines.get(0) });
                oAnswer.add(new String[] { "DLM_UPG_URL", oLines.get(1) });
            }
            for (File oEntry : aObjects)
            {
                addObject(oAnswer, oEntry, bJson);
            }
        }
        else if (!sMode.equals("OBJECT_VERSION") && !sMode.equals("DOWNLOAD_START2") && !sMode.equals("DOWNLOAD_END") && !sMode.equals("OBJDEL"))
        {
            oAnswer.add(new String[] { "ERRORCODE", "UNKNOWN_MODE" });
            oAnswer.add(new String[] { "ERRORINFO", "Unknown mode " + sMode });
        }
        else if (oObject == null)
        {
            oAnswer.add(new String[] { "ERRORCODE", "PARAMETER_ERROR" });
            oAnswer.add(new String[] { "ERRORINFO", "No object " + sKey + " in the basket" });
        }
        else if (sMode.equals("OBJECT_VERSION"))
        {
            oAnswer.add(new String[] { "GLOBALSTATUS", "0" });
            oAnswer.add(new String[] { "INFOHDVERSION", "" + version(oObject) });
            oAnswer.add(new String[] { "ERRORINFO", "" });
        }
        else if (sMode.equals("DOWNLOAD_START2"))
        {
            String sToken = UUID.randomUUID().toString();
            moTokens.add(sKey + "/" + sToken);
            moStatus.put(sKey, 3);
            oAnswer.add(new String[] { bJson ? "DOCKEY" : "OBJID", sKey });
            for (File oFile : components(oObject))
            {
                // each token follows its URL: the program keeps it with the URL before it
                oAnswer.add(new String[] { "DOWNLOAD_" + oFile.getName(), "http://" + DOWNLOAD_HOST + "/files/" + sKey + "/"
                    + URLEncoder.encode(oFile.getName(), StandardCharsets.UTF_8).replace("+", "%20") });
                oAnswer.add(new String[] { "TOKEN_" + TOKEN_NAME, sToken });
            }
            File oDescription = new File(oObject, "description.txt");
            if (oDescription.isFile())
            {
                for (String sLine : Files.readAllLines(oDescription.toPath()))
                {
                    oAnswer.add(new String[] { "DESCRIPTION", sLine });
                }
            }
        }
        else if (sMode.equals("DOWNLOAD_END"))
        {
            moStatus.put(sKey, 4);
            oAnswer.add(new String[] { "BASKETSTATUS", "4" });
        }
        else
        {
            moRemoved.add(sKey);
            oAnswer.add(new String[] { bJson ? "DOCKEY" : "OBJID", sKey });
        }
        StringBuilder oBody = new StringBuilder(bJson ? "{\"d\":{\"results\":[" : "");
        for (int i = 0; i < oAnswer.size(); i++)
        {
            if (bJson)
            {
                oBody.append(i > 0 ? "," : "").append("{\"Name\":\"").append(json(oAnswer.get(i)[0]))
                    .append("\",\"Value\":\"").append(json(oAnswer.get(i)[1])).append("\"}");
            }
            else
            {
                oBody.append(oAnswer.get(i)[0]).append('=').append(oAnswer.get(i)[1]).append('\n');
            }
        }
        send(oExchange, 200, oBody.append(bJson ? "]}}" : "").toString());
    }

    /**
     * JSON: one value "DOCKEY|DOCTYPE|TEXT|SIZE|BASKETSTATUS|REGSTAMP|GLOBALSTATUS"; line form: one
     * line per attribute after the DOCKEY line.
     */
    private void addObject(List<String[]> oAnswer, File oObject, boolean bJson)
    {
        List<File> oFiles = components(oObject);
        long lBytes = 0;
        for (File oFile : oFiles)
        {
            lBytes += oFile.length();
        }
        String sKey = oObject.getName();
        String sName = oFiles.isEmpty() ? "" : oFiles.get(0).getName();
        String sType = sName.contains(".") ? sName.substring(sName.lastIndexOf('.') + 1).toUpperCase() : "DOC";
        String sSize = "" + (lBytes + 1023) / 1024;
        String sStatus = "" + moStatus.getOrDefault(sKey, 1);
        String sStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(oObject.lastModified()));
        if (bJson)
        {
            oAnswer.add(new String[] { "OBJECT", String.join("|", sKey, sType, sKey, sSize, sStatus, sStamp, "0") });
        }
        else
        {
            oAnswer.add(new String[] { "DOCKEY", sKey });
            oAnswer.add(new String[] { "DOCTYPE", sType });
            oAnswer.add(new String[] { "TEXT", sKey });
            oAnswer.add(new String[] { "SIZE", sSize });
            oAnswer.add(new String[] { "BASKETSTATUS", sStatus });
            oAnswer.add(new String[] { "GLOBALSTATUS", "0" });
            // registration date and time
            oAnswer.add(new String[] { "01100107900000000633", sStamp.substring(0, 8) });
            oAnswer.add(new String[] { "01100107900000000634", sStamp.substring(8) });
        }
    }

    private File[] objects()
    {
        File[] aObjects = moBasket.listFiles(oFile -> oFile.isDirectory() && !moRemoved.contains(oFile.getName()));
        Arrays.sort(aObjects);
        return aObjects;
    }

    private File object(String sKey)
    {
        for (File oObject : objects())
        {
            if (oObject.getName().equals(sKey))
            {
                return oObject;
            }
        }
        return null;
    }

    private List<File> components(File oObject)
    {
        File[] aFiles = oObject.listFiles(oFile -> oFile.isFile() && !oFile.getName().equals("description.txt"));
        Arrays.sort(aFiles);
        return Arrays.asList(aFiles);
    }

    /**
     * Changes when a component changes, so stale partial data is dropped by the program.
     */
    private int version(File oObject)
    {
        long lNewest = 0;
        for (File oFile : components(oObject))
        {
            lNewest = Math.max(lNewest, oFile.lastModified());
        }
        return (int) (lNewest / 60000) + 1;
    }

    /**
     * The request must carry a token handed out for the object; "Range: bytes=a-b" gives 206 with
     * the bytes from a up to b or the end of the file.
     */
    private void sendFile(HttpExchange oExchange, String sPart) throws IOException
    {
        String[] aPart = sPart.split("/", 2);
        File oObject = object(aPart[0]);
        String sCookie = String.valueOf(oExchange.getRequestHeaders().getFirst("Cookie"));
        boolean bToken = false;
        for (String sToken : moTokens)
        {
            bToken |= sToken.startsWith(aPart[0] + "/") && sCookie.contains(TOKEN_NAME + "=" + sToken.substring(aPart[0].length() + 1));
        }
        if (oObject == null || aPart.length < 2 || !components(oObject).contains(new File(oObject, aPart[1])))
        {
            send(oExchange, 404, "no such file");
            return;
        }
        if (!bToken)
        {
            send(oExchange, 403, "no download token");
            return;
        }
        File oFile = new File(oObject, aPart[1]);
        long lLength = oFile.length();
        long lStart = 0;
        long lEnd = lLength - 1;
        String sRange = oExchange.getRequestHeaders().getFirst("Range");
        if (sRange != null && sRange.startsWith("bytes="))
        {
            String[] aRange = sRange.substring(6).split("-", 2);
            lStart = Long.parseLong(aRange[0]);
            if (aRange.length > 1 && aRange[1].length() > 0)
            {
                lEnd = Math.min(lEnd, Long.parseLong(aRange[1]));
            }
            if (lStart >= lLength)
            {
                oExchange.getResponseHeaders().add("Content-Range", "bytes */" + lLength);
                send(oExchange, 416, "range not satisfiable");
                return;
            }
            oExchange.getResponseHeaders().add("Content-Range", "bytes " + lStart + "-" + lEnd + "/" + lLength);
        }
        oExchange.sendResponseHeaders(sRange == null ? 200 : 206, lEnd - lStart + 1);
        try (RandomAccessFile oSource = new RandomAccessFile(oFile, "r"); OutputStream oOut = oExchange.getResponseBody())
        {
            oSource.seek(lStart);
            byte[] aBuffer = new byte[65536];
            for (long lLeft = lEnd - lStart + 1; lLeft > 0; )
            {
                int iRead = oSource.read(aBuffer, 0, (int) Math.min(aBuffer.length, lLeft));
                oOut.write(aBuffer, 0, iRead);
                lLeft -= iRead;
            }
        }
    }

    private static String json(String sText)
    {
        return sText.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange oExchange, int iCode, String sBody) throws IOException
    {
        byte[] aBody = sBody.getBytes(StandardCharsets.UTF_8);
        oExchange.sendResponseHeaders(iCode, aBody.length);
        oExchange.getResponseBody().write(aBody);
    }
}
