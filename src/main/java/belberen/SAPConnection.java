/*
 * Holds the endpoint settings for a server (protocol, host, port, credentials, proxy and timeout)
 * and, per call to getResponse, builds a SAPRequest and a SAPResponse that sends it. Constructors
 * accept only http or https and resolve a missing port to the protocol default. The effective
 * host, port and protocol start equal to the configured ones and are overwritten after each
 * getResponse from the request's effective data, so they report where the last request ended up
 * while the configured values stay fixed for the next call. getBasicClone copies configuration and
 * credentials but not the effective data.
 */
package belberen;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class SAPConnection
{

    static final String PROTOCOL_HTTP = "http";
    static final String PROTOCOL_HTTPS = "https";
    static final int DEFAULTPORT_HTTP = 80;
    static final int DEFAULTPORT_HTTPS = 443;
    static final int DEFAULT_TIMEOUT = 0;

    // -1 means "no port given": use the protocol's default port
    public static final int getPort(String sProtocol, int iPort)
    {
        int iResult = 0;
        if(iPort == -1)
        {
            // Matched case-insensitively: ("HTTPS", -1) gives 443, ("http", 8080) gives 8080; any
            // port other than -1, even 0, is returned unchanged.
            if(sProtocol.equalsIgnoreCase(PROTOCOL_HTTP))
                iResult = DEFAULTPORT_HTTP;
            else
            if(sProtocol.equalsIgnoreCase(PROTOCOL_HTTPS))
                iResult = DEFAULTPORT_HTTPS;
        }
        else
            iResult = iPort;
        return iResult;
    }

    private int miTimeOut;
    private int miPort;
    private String msProtocol;
    private String msHostName;
    private String msUserName;
    private String msPassword;
    private int miProxyPort;
    private String msProxyHost;
    private String msProxyUserName;
    private String msProxyPassword;
    private boolean mblnUseProxy;
    private String msEffectiveHost;
    private int miEffectivePort;
    private String msEffectiveProtocol;
    
    private Tracer moTracer = null;

    public SAPConnection(URL oURL, Tracer oTracer)
        throws InvalidProtocolException, MalformedURLException
    {
        // URL.getPort returns -1 when the URL names no port, which getPort then turns into the
        // protocol default.
        this(oURL.getProtocol(), oURL.getHost(), oURL.getPort(), oTracer);
    }

    public SAPConnection(String sURL, Tracer oTracer)
        throws InvalidProtocolException, MalformedURLException
    {
        // The string is parsed once per argument, and any parse may throw MalformedURLException
        // before this constructor body runs.
        this((new URL(sURL)).getProtocol(), (new URL(sURL)).getHost(), (new URL(sURL)).getPort(), oTracer);
    }

    public SAPConnection(String sProtocol, String sSAPHost, int iPort, Tracer oTracer)
        throws InvalidProtocolException, MalformedURLException
    {
        miPort = 0;
        msProtocol = "";
        msHostName = "";
        msUserName = "";
        msPassword = "";
        // Proxy port stays -1 until setProxyParameters is called.
        miProxyPort = -1;
        msProxyHost = "";
        msProxyUserName = "";
        msProxyPassword = "";
        mblnUseProxy = false;
        msEffectiveHost = "";
        miEffectivePort = -1;
        msEffectiveProtocol = "";        
        
        moTracer = oTracer;
    
        // The check ignores case, but msProtocol keeps the caller's original spelling.
        String sLowerCaseProtocol = sProtocol.toLowerCase();
        if(sLowerCaseProtocol.equals(PROTOCOL_HTTP) || sLowerCaseProtocol.equals(PROTOCOL_HTTPS))
            miPort = getPort(sProtocol, iPort);
        else
            throw new InvalidProtocolException((new StringBuilder("The protocol '")).append(sProtocol).append("' is not supported.").toString());
        msProtocol = sProtocol;
        msHostName = sSAPHost;
        // Timeout starts at 0 until setTimeOut changes it.
        miTimeOut = DEFAULT_TIMEOUT;
        msEffectiveHost = sSAPHost;
        msEffectiveProtocol = sProtocol;
        miEffectivePort = miPort;
    }

    public int getProxyPort()
    {
        return miProxyPort;
    }

    public String getProxyHost()
    {
        return msProxyHost;
    }

    public String getProxyUserName()
    {
        return msProxyUserName;
    }

    public String getProxyPassword()
    {
        return msProxyPassword;
    }

    public String getUserName()
    {
        return msUserName;
    }

    public String getPassword()
    {
        return msPassword;
    }

    public boolean getUseProxy()
    {
        return mblnUseProxy;
    }

    public int getTimeOut()
    {
        return miTimeOut;
    }

    public String getHostName()
    {
        return msHostName;
    }

    public String getProtocol()
    {
        return msProtocol;
    }

    public int getPort()
    {
        return miPort;
    }

    public int getEffectivePort()
    {
        return miEffectivePort;
    }

    public void setEffectivePort(int iEffectivePort)
    {
        miEffectivePort = iEffectivePort;
    }

    public String getEffectiveHostName()
    {
        return msEffectiveHost;
    }

    public String getEffectiveProtocol()
    {
        return msEffectiveProtocol;
    }

    public void setTimeOut(int iTimeOut)
    {
        miTimeOut = iTimeOut;
    }

    public void setSAPCredentials(String sUserName, String sPassword)
    {
        msUserName = sUserName;
        msPassword = sPassword;
    }

    public void setUseProxy(boolean bUseProxy)
    {
        mblnUseProxy = bUseProxy;
    }

    public void setProxyParameters(String sProxyHost, int iProxyPort, String sProxyUserName, String sProxyPassword)
    {
        msProxyHost = sProxyHost;
        miProxyPort = iProxyPort;
        msProxyUserName = sProxyUserName;
        msProxyPassword = sProxyPassword;
    }

    public SAPResponse getResponse(String sMethod, String sRequest, Vector<?> oCallHeaders, DownloadClient oClient)
        throws SAPIOException, MalformedURLException
    {
        // Shallow copy: the request and sendRequest work on this vector, so the caller's vector
        // keeps its entries, while the header objects themselves are shared.
        Vector<Object> oHeaders = (Vector)oCallHeaders.clone();
        oClient.fireStatusTextChange(new DownloadClientEvent(this, true, false), ("Connecting to " + msEffectiveHost));
        // Built from the configured protocol, host and port, not the effective ones, so every call
        // starts again from the configured endpoint.
        SAPRequest oRequest = new SAPRequest(this, oHeaders, sMethod, msProtocol, msHostName, miPort, sRequest, msUserName, msPassword, mblnUseProxy, msProxyHost, miProxyPort, msProxyUserName, msProxyPassword, miTimeOut);
        SAPResponse oResponse = new SAPResponse(oRequest, moTracer);
        oResponse.sendRequest(miTimeOut, oClient, oHeaders);
        // remember where the request actually ended up
        msEffectiveHost = oRequest.getEffectiveHostName();
        miEffectivePort = oRequest.getEffectivePort();
        msEffectiveProtocol = oRequest.getEffectiveProtocol();
        return oResponse;
    }

    public SAPConnection getBasicClone()
    {
        // The clone's effective host, port and protocol start from the configured values rather
        // than this instance's last effective ones.
        SAPConnection oResult = null;
        try
        {
            oResult = new SAPConnection(msProtocol, msHostName, miPort, moTracer);
        }
        catch(Exception exception) { }
        oResult.setProxyParameters(msProxyHost, miProxyPort, msProxyUserName, msProxyPassword);
        oResult.setSAPCredentials(msUserName, msPassword);
        oResult.setUseProxy(mblnUseProxy);
        oResult.setTimeOut(miTimeOut);
        return oResult;
    }
}
