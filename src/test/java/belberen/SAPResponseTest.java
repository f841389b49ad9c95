package belberen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * SAPConnection.getResponse against a small server on this machine: /moved redirects to /target
 * under another host name, which answers with what it received; anything else is 401.
 */
class SAPResponseTest
{
    private HttpServer moServer;
    private int miPort;

    @BeforeEach
    void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, read back into miPort after start; the handler
        // reads miPort only per request, so the Location header carries the real port.
        moServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moServer.createContext("/", oExchange -> {
            String sPath = oExchange.getRequestURI().getPath();
            String sAuth = oExchange.getRequestHeaders().getFirst("Authorization");
            byte[] aBody;
            // Every echoed body the tests expect contains user:password, so those answers are only
            // reached once the client has answered this 401 challenge with credentials.
            if (sAuth == null)
            {
                oExchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
                aBody = "logon first".getBytes();
                oExchange.sendResponseHeaders(401, aBody.length);
            }
            else if (sPath.equals("/moved"))
            {
                oExchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + miPort + "/target?x=1");
                aBody = new byte[0];
                // A length of -1 tells HttpServer the response has no body; the empty array keeps
                // the shared write below harmless.
                oExchange.sendResponseHeaders(302, -1);
            }
            else
            {
                // substring(6) strips the "Basic " prefix before decoding, giving "user:secret";
                // an absent Cookie header is written as the text "null", which the error test
                // expects.
                aBody = (oExchange.getRequestURI() + "|" + new String(Base64.getDecoder().decode(sAuth.substring(6))) + "|"
                         + oExchange.getRequestHeaders().getFirst("Cookie")).getBytes();
                // Any path but /target answers 401 even with credentials, so the error test gets a
                // status together with a readable body.
                oExchange.sendResponseHeaders(sPath.equals("/target") ? 200 : 401, aBody.length);
            }
            oExchange.getResponseBody().write(aBody);
            oExchange.close();
        });
        moServer.start();
        miPort = moServer.getAddress().getPort();
    }

    @AfterEach
    void stopServer()
    {
        moServer.stop(0);
    }

    private SAPConnection connection(String sPassword) throws Exception
    {
        SAPConnection oConnection = new SAPConnection("http://localhost:" + miPort, new Tracer());
        oConnection.setSAPCredentials("user", sPassword);
        return oConnection;
    }

    @Test
    void sendsCredentialsAndHeadersAndFollowsRedirect() throws Exception
    {
        SAPConnection oConnection = connection("secret");
        Vector<Object> oHeaders = new Vector<Object>();
        // A header is passed as a two-element name and value String array inside the Vector.
        oHeaders.add(new String[] { "Cookie", "dltoken=abc" });
        SAPResponse oResponse = oConnection.getResponse("GET", "/moved", oHeaders, new DownloadClient(new Tracer()));
        assertEquals(200, oResponse.getResponseCode());
        try (InputStream oStream = oResponse.getInputStream())
        {
            // Path and query of the redirected request, the credentials and the cookie all show up
            // at /target, so each survived the redirect.
            assertEquals("/target?x=1|user:secret|dltoken=abc", new String(oStream.readAllBytes(), StandardCharsets.UTF_8));
        }
        // After the redirect the effective host and port are those of the final request, not of
        // the configured URL.
        assertEquals("127.0.0.1", oConnection.getEffectiveHostName());
        assertEquals(miPort, oConnection.getEffectivePort());
    }

    @Test
    void turnsErrorStatusIntoExceptionWithStatusLineAndBody() throws Exception
    {
        SAPIOException oEx = assertThrows(SAPIOException.class,
            () -> connection("wrong").getResponse("GET", "/other", new Vector<Object>(), new DownloadClient(new Tracer())));
        // The message is the HTTP status line; getServerResponse carries the body, whose null is
        // the missing Cookie header.
        assertEquals("HTTP/1.1 401 Unauthorized", oEx.getMessage());
        assertEquals("/other|user:wrong|null", oEx.getServerResponse());
    }

    @Test
    void namesTheCauseOfAFailedConnection() throws Exception
    {
        // Stopping the server before the call leaves the port closed, so the connection is
        // refused.
        moServer.stop(0);
        SAPIOException oEx = assertThrows(SAPIOException.class,
            () -> connection("secret").getResponse("GET", "/target", new Vector<Object>(), new DownloadClient(new Tracer())));
        // The message begins with the class name of the Apache HttpClient exception; it is also
        // passed as the failure text.
        assertTrue(oEx.getMessage().startsWith("org.apache.http.conn.HttpHostConnectException"), oEx.getMessage());
    }
}
