/*
 * Carries the parameters of one request from SAPConnection.getResponse to SAPResponse: method,
 * configured endpoint, path, headers, credentials, proxy settings and timeout. Separately it
 * tracks an effective protocol, host and port, which start equal to the configured ones and can be
 * replaced through the protected setters. buildURL reads only the effective values and the current
 * path, and resetEffectiveData returns to the configured endpoint. After sending, SAPConnection
 * reads the effective values back to remember where the request ended up.
 */
package belberen;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class SAPRequest
{

	private SAPConnection moConn = null;
    private Vector<Object> moHeaders = null;
    private String  msMethod    = "";
    private String  msProtocol  = "";
    private String  msHostName  = "";
    private int     miPort      = -1;
    private String  msRequest   = "";
    private String  msProxyHost = "";
    private int     miProxyPort = -1;
    private String  msProxyUserName = "";
    private String  msProxyPassword = "";
    private boolean mbUseProxy  = false;
    private String  msUserName  = "";
    private String  msPassword  = "";
    private int     miTimeOut    = 0;

    private String msEffectiveHost = "";
    private String msEffectiveProtocol = "";
    private int miEffectivePort = -1;

    public SAPRequest(SAPConnection oConn,
                      Vector<Object> oHeaders,
                      String sMethod,
                      String sProtocol,
                      String sHostName,
                      int iPort,
                      String sRequest,
                      String sUserName,
                      String sPassword,
                      boolean bUseProxy,
                      String sProxyHost,
                      int iProxyPort,
                      String sProxyUserName,
                      String sProxyPassword,
                      int iTimeOut)
    {
        moConn = oConn;
        // Stored by reference, so getHeaders hands out the same vector that SAPConnection passed
        // to sendRequest.
        moHeaders = oHeaders;
        msMethod = sMethod;
        msProtocol = sProtocol;
        msHostName = sHostName;
        miPort = iPort;
        msRequest = sRequest;
        msUserName = sUserName;
        msPassword = sPassword;
        msProxyHost = sProxyHost;
        miProxyPort = iProxyPort;
        msProxyUserName = sProxyUserName;
        msProxyPassword = sProxyPassword;
        mbUseProxy = bUseProxy;
        miTimeOut = iTimeOut;
        msEffectiveHost = msHostName;
        msEffectiveProtocol = msProtocol;
        miEffectivePort = miPort;
    }

    public int getTimeOut() {
		return miTimeOut ;
	}
    
    public SAPConnection getConnection()
    {
        return moConn;
    }

    public Vector<Object> getHeaders()
    {
        return moHeaders;
    }
    
    public String getMethod()
    {
        return msMethod;
    }

    public String getProtocol()
    {
        return msProtocol;
    }

    public String getHostName()
    {
        return msHostName;
    }

    public int getPort()
    {
        return miPort;
    }

    public String getRequest()
    {
        return msRequest;
    }

    public String getUserName()
    {
        return msUserName;
    }
    public String getPassword()
    {
        return msPassword;
    }

    public String getProxyHost()
    {
        return msProxyHost;
    }
    public int getProxyPort()
    {
        return miProxyPort;
    }
    public String getProxyUserName()
    {
        return msProxyUserName;
    }
    public String getProxyPassword()
    {
        return msProxyPassword;
    }
    public boolean getUseProxy()
    {
        return mbUseProxy;
    }

    public URL buildURL() throws MalformedURLException
    {
        return new URL(msEffectiveProtocol, msEffectiveHost, miEffectivePort, msRequest);
    }

    public String getEffectiveHostName()
    {
        return msEffectiveHost;
    }

    public String getEffectiveProtocol()
    {
        return msEffectiveProtocol;
    }

    public int getEffectivePort()
    {
        return miEffectivePort;
    }

    /**
     * This overload also replaces the request path, which resetEffectiveData does not restore.
     */
    protected void setEffectiveData(String sEffectiveProtocol, String sEffectiveHost, int iEffectivePort, String sRequest)
    {
        msEffectiveHost = sEffectiveHost;
        msEffectiveProtocol = sEffectiveProtocol;
        miEffectivePort = iEffectivePort;
        msRequest = sRequest;
    }

    protected void setEffectiveData(String sEffectiveProtocol, String sEffectiveHost, int iEffectivePort)
    {
        msEffectiveHost = sEffectiveHost;
        msEffectiveProtocol = sEffectiveProtocol;
        miEffectivePort = iEffectivePort;
    }

    /**
     * Restores only protocol, host and port; a path replaced by the four-argument setEffectiveData
     * stays replaced.
     */
    protected void resetEffectiveData()
    {
        msEffectiveHost = msHostName;
        msEffectiveProtocol = msProtocol;
        miEffectivePort = miPort;
    }
}
