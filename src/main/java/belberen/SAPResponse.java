/*
 * Sends one SAPRequest through an Apache HTTP client built for this call and exposes the final
 * answer's status, length and body. sendRequest must run first: it sets up credentials, an
 * optional proxy and timeouts, follows redirects itself by rewriting the request's effective data,
 * and leaves moResponse and moHttpClient open for the getters when the status is below 400.
 * getInputStream wraps the entity so that reading to its end, or closing the stream, calls the
 * private close, which releases both response and client. On any error sendRequest closes both
 * before it throws.
 */
package belberen;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

/**
 * The answer to one SAPRequest, sent with the Apache HTTP client. Redirects are followed here, so
 * the request's effective endpoint tells where the answer came from. Each response has a client of
 * its own, so an answer that is never read holds no connection another request waits for.
 */
public class SAPResponse
{
    /**
     * Number of redirect hops followed before the last answer is kept as it is: with 10, up to 11
     * requests go out, and the eleventh answer is kept even if it is another redirect.
     */
    private static final int MAX_REDIRECTS = 10;

    private SAPRequest moRequest = null;
    private Tracer moTracer = null;
    private CloseableHttpClient moHttpClient = null;
    private CloseableHttpResponse moResponse = null;
    /**
     * Stays -1 until a status arrives, and stays -1 when the connection fails before any answer.
     */
    private int miResponseCode = -1;
    /**
     * Empty unless an IOException ended sendRequest; it then holds that exception's toString,
     * which is its class name and message.
     */
    private String msExceptionMessage = "";

    public SAPResponse(SAPRequest oRequest, Tracer oTracer)
    {
        moRequest = oRequest;
        moTracer = oTracer;
    }

    /**
     * Returns normally for any status below 400; 400 and above throw with the status line as
     * message and the body as server response. A failed connection throws with the cause's class
     * name in the message.
     */
    public void sendRequest(int iTimeOut, DownloadClient oClient, Vector<Object> oHeaders)
        throws SAPIOException, MalformedURLException
    {
        // One provider serves both the server login and the proxy login, told apart by their
        // AuthScope.
        BasicCredentialsProvider oCredentials = new BasicCredentialsProvider();
        // Automatic redirects are off because the loop below follows them itself, so that each hop
        // is recorded in the request. The same iTimeOut in milliseconds bounds the connect and
        // each wait for data.
        HttpClientBuilder oBuilder = HttpClients.custom().disableRedirectHandling().setDefaultCredentialsProvider(oCredentials)
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(iTimeOut).setSocketTimeout(iTimeOut).build());
        // With an empty user name no server credentials are set at all.
        if (moRequest.getUserName().length() > 0)
        {
            oCredentials.setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(moRequest.getUserName(), moRequest.getPassword()));
        }
        if (moRequest.getUseProxy())
        {
            oBuilder.setProxy(new HttpHost(moRequest.getProxyHost(), moRequest.getProxyPort()));
            if (moRequest.getProxyUserName().length() > 0)
            {
                // The proxy's own host and port scope is narrower than AuthScope.ANY, so the
                // provider picks these credentials when the proxy challenges.
                oCredentials.setCredentials(new AuthScope(moRequest.getProxyHost(), moRequest.getProxyPort()),
                    new UsernamePasswordCredentials(moRequest.getProxyUserName(), moRequest.getProxyPassword()));
            }
        }
        // Kept in a field so that close can still release it after the body has been read.
        moHttpClient = oBuilder.build();
        try
        {
            for (int iRedirect = 0; ; iRedirect++)
            {
                // Rebuilt on every pass, so after a redirect it uses the effective data set at the
                // end of the previous pass.
                URL oURL = moRequest.buildURL();
                RequestBuilder oRequestBuilder = RequestBuilder.create(moRequest.getMethod()).setUri(oURL.toString());
                for (Object oHeader : oHeaders)
                {
                    // Only String[] entries become headers, with the name at index 0 and the value
                    // at 1; entries of other types are skipped.
                    if (oHeader instanceof String[])
                    {
                        oRequestBuilder.addHeader(((String[]) oHeader)[0], ((String[]) oHeader)[1]);
                    }
                }
                moTracer.trace("Sending request: " + moRequest.getMethod() + " " + oURL);
                moResponse = moHttpClient.execute(oRequestBuilder.build());
                miResponseCode = moResponse.getStatusLine().getStatusCode();
                Header oLocation = moResponse.getFirstHeader("Location");
                // The loop stops on any answer that is not a 3xx carrying a Location, or at the
                // hop limit. For example, a 302 without a Location ends the loop with code 302,
                // which the check below does not treat as an error.
                if (miResponseCode < 300 || miResponseCode > 399 || oLocation == null || iRedirect == MAX_REDIRECTS)
                {
                    break;
                }
                // The redirect answer is closed before the next execute so that its connection is
                // freed.
                moResponse.close();
                // Resolved against the current URL, so a relative Location such as /docs/x keeps
                // the current protocol, host and port.
                URL oTarget = new URL(oURL, oLocation.getValue());
                moTracer.trace("Redirected to " + oTarget);
                // oTarget.getPort() is -1 when the Location names no port; that value goes through
                // SAPConnection.getPort together with the protocol. getFile keeps both the path
                // and the query.
                moRequest.setEffectiveData(oTarget.getProtocol(), oTarget.getHost(),
                    SAPConnection.getPort(oTarget.getProtocol(), oTarget.getPort()), oTarget.getFile());
            }
            // The status and body are read before close, because close drops the connection; a
            // missing entity gives an empty server response.
            if (miResponseCode >= 400)
            {
                String sStatus = moResponse.getStatusLine().toString();
                String sBody = moResponse.getEntity() == null ? "" : EntityUtils.toString(moResponse.getEntity());
                close();
                moTracer.trace("Request failed: " + sStatus);
                throw new SAPIOException(sStatus, sBody);
            }
        }
        catch (MalformedURLException ex)
        {
            // MalformedURLException is a subclass of IOException, so this catch must come first.
            // It lets that exception pass out unwrapped once the client is freed.
            close();
            throw ex;
        }
        catch (IOException ex)
        {
            // This also covers a failed body read on the error path above.
            msExceptionMessage = ex.toString();
            close();
            moTracer.trace("Request failed: " + msExceptionMessage);
            throw new SAPIOException(msExceptionMessage);
        }
    }

    public int getResponseCode()
    {
        return miResponseCode;
    }

    /**
     * -1 when the server sent no length.
     */
    public long getContentLength()
    {
        // Needs a sendRequest that returned normally, since only that leaves moResponse set and
        // open.
        return moResponse.getEntity().getContentLength();
    }

    /**
     * The body; the response and its connection are closed at its end or when it is closed.
     */
    public InputStream getInputStream() throws IOException
    {
        // Reads pass straight through to the entity stream; only the end of data and close are
        // intercepted.
        return new FilterInputStream(moResponse.getEntity().getContent())
        {
            @Override
            public int read() throws IOException
            {
                int iByte = super.read();
                if (iByte == -1)
                {
                    // Reaching the end of the body frees the response and the client at once, so a
                    // caller that reads to -1 without closing leaves nothing open.
                    close();
                }
                return iByte;
            }

            @Override
            public int read(byte[] aBuffer, int iOffset, int iLength) throws IOException
            {
                int iRead = super.read(aBuffer, iOffset, iLength);
                if (iRead == -1)
                {
                    close();
                }
                return iRead;
            }

            @Override
            public void close()
            {
                // Qualified with SAPResponse.this because an unqualified close() here would call
                // this override again without end.
                SAPResponse.this.close();
            }
        };
    }

    /**
     * Closing drops the connection without reading what is left of the body.
     */
    private void close()
    {
        try
        {
            // Null when execute failed on the first pass.
            if (moResponse != null)
            {
                moResponse.close();
            }
            moHttpClient.close();
        }
        catch (IOException ex)
        {
            // Close failures are only traced, so they never replace the exception a caller is
            // about to receive.
            moTracer.trace("Closing the response failed: " + ex.getMessage());
        }
    }
}
