/*
 * Holds the state of one basket entry, keyed by its document key: descriptive text and type,
 * sizes, registration date and time, basket and global status codes, a reported version and an
 * error text. BasketItems creates instances and fills them through the protected setters, and
 * callers read them through the public getters. parseStatusInfo refreshes the global status and
 * reported version from a server response. It picks a key=value line reader or a JSON reader
 * depending on whether the host string contains "service". removeFromBasket sends the delete
 * request for this key and picks its URL path by the same host test.
 */
package belberen;

import beltavik.CAppSettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.json.Json;
import javax.json.stream.JsonParser;

public class BasketItem
{
  // global status values
  public static final int GLOBALSTATUS_OK = 0;
  public static final int GLOBALSTATUS_DELETED = 1;
  /**
   * GLOBALSTATUS_NOT_AUTH and GLOBALSTATUS_ERR_OTHER are assigned by the JSON status reader when
   * an error code arrives: an error code of NOT_AUTHORIZED maps to 2 and any other code maps to 3.
   */
  public static final int GLOBALSTATUS_NOT_AUTH = 2;
  public static final int GLOBALSTATUS_ERR_OTHER = 3;

  // basket status values
  public static final int BASKETSTATUS_EMPTY = 0;
  public static final int BASKETSTATUS_NEW = 1;
  public static final int BASKETSTATUS_UPDATE = 2;
  public static final int BASKETSTATUS_DL_STARTED    = 3;
  public static final int BASKETSTATUS_DL_FINISHED   = 4;
  public static final int BASKETSTATUS_ERROR  = 5;
  public static final int BASKETSTATUS_DELETED  = 6;




  public static final String ITEM_PARAMETER_ERROR = "PARAMETER_ERROR";
  /**
   * Compared against the error code value in the JSON status reader to choose between the two
   * error global statuses.
   */
  public static final String ITEM_NOT_AUTHORIZED = "NOT_AUTHORIZED";
  public static final String ITEM_INTERNAL_ERROR = "INTERNAL_ERROR";
  public static final String ITEM_ERROR_OTHERS = "ERROR_OTHERS";
  public static final String ITEM_UNKNOWN_MODE = "UNKNOWN_MODE";

  // error info from current download link
  private String msErrorText = "";
  /**
   * setErrorText keeps this flag in step with msErrorText: it is true exactly when the text is
   * non-empty.
   */
  private boolean mbHadError = false;

  private String msDocKey = "";
  private String msText = "";
  private String msDocType = "";
  private String msRegDate = "";
  private String msRegTime = "";
  private int miSizeKB = 0;
  private long mlTotalSize = 0;
  private int miBasketStatus = 0;
  private int miGlobalStatus = 0;
  /**
   * Holds the INFOHDVERSION value from the last status response, or whatever setReportedVersion
   * last stored.
   */
  private int miReportedVersion = 0;
  private boolean mbDownloadComplete = false;


  /**
   * Pads sizes to twenty digits so that comparing sort keys as strings matches numeric order, e.g.
   * 1536 becomes 00000000000000001536 and sorts after 00000000000000000999.
   */
  private static DecimalFormat m_oDecimalFormat = new DecimalFormat("00000000000000000000");

  /**
   * The document key is fixed here and is the same string BasketItems uses as this item's table
   * key.
   */
  protected BasketItem(String sDocKey)
  {
    msDocKey = sDocKey;
  }

  /**
   * Sends an OBJDEL request for this item's document key over a connection derived from the
   * client's current one. The response returned by getResponse is not used. A
   * MalformedURLException is rethrown as SAPIOException, and other failures of the call propagate
   * as thrown.
   */
  public void removeFromBasket(DownloadClient oBelbeRen) throws SAPIOException
  {
    CAppSettings oSettings = new CAppSettings();
	String sHost = oSettings.getValue("SAP_URL",""); // as from Settings

    // use a basic clone of the current connection
    SAPConnection oConn = oBelbeRen.getCurrentConnection().getBasicClone();
    try {
    	
        // A SAP_URL setting containing "service" selects the form endpoint; any other value
        // selects the OData endpoint and asks for JSON.
        if(sHost.contains("service")){
        	oConn.getResponse("GET",
      	  "/~form/download_basket?_MODE=OBJDEL&OBJID="+msDocKey+"&",new Vector<String>(), oBelbeRen);
        }
        else {
        	oConn.getResponse("GET",
        	  "/odata/svt/swdcuisrv/DownloadContentSet?_MODE=OBJDEL&OBJID="+msDocKey+"&" + "$format=json", new Vector<String>(), oBelbeRen);
        }
    } catch (MalformedURLException e) {
    	throw new SAPIOException(e.toString());
    }

  }

  /**
   * An empty text clears the error flag and any other text, even a single space, sets it; a null
   * argument throws NullPointerException at the length check.
   */
  public void setErrorText(String sErrorText)
  {
	  if (sErrorText.length() == 0){
		  msErrorText = "";
		  mbHadError = false;
	  } else {
		  msErrorText = sErrorText;
		  mbHadError = true;
	  }
  }

  public boolean getHadError()
  {
    return mbHadError;
  }

  public String getErrorText()
  {
    return msErrorText;
  }
  public boolean getDownloadComplete()
  {
    return mbDownloadComplete;
  }

  public long getTotalSize()
  {
    return mlTotalSize;
  }
  public String getDocKey()
  {
    return msDocKey;
  }

  public String getText()
  {
    return msText;
  }

  public String getDocType()
  {
    return msDocType;
  }

  public int getBasketStatus()
  {
    return miBasketStatus;
  }

  public int getGlobalStatus()
  {
    return miGlobalStatus;
  }

  public int getSizeKB()
  {
    return miSizeKB;
  }

  /**
   * Zero is what the parsers store for a missing or non-numeric size, so it yields a fixed text.
   * Other values use the default locale's number grouping, e.g. 1536 gives "1,536 KB" in an
   * English locale.
   */
  public String getSizeText()
  {
    if(miSizeKB == 0)
      return "unknown size.";
    else
    {
      java.text.NumberFormat oFormat = java.text.NumberFormat.getNumberInstance();
      return ""+oFormat.format(miSizeKB) +" KB";
    }

  }

  public String getSizeSortKey()
  {
    return m_oDecimalFormat.format(miSizeKB);
  }

  /**
   * With the eight-character date and six-character time that getRegDateTime expects, the
   * concatenation sorts chronologically when compared as text.
   */
  public String getRegDateTimeKey()
  {
    return msRegDate+msRegTime;
  }

  public int getReportedVersion()
  {
	  return miReportedVersion;
  }
  /**
   * Formats only when the date has eight characters and the time six, read as year-month-day and
   * hour-minute-second. Any other length, or a non-numeric part, gives an empty string.
   */
  public String getRegDateTime()
  {
    if(msRegDate.length() == 8 && msRegTime.length() == 6)
    {
      try
      {
        int iYear = new Integer(msRegDate.substring(0,4));
        int iMonth = new Integer(msRegDate.substring(4,6));
        int iDate = new Integer(msRegDate.substring(6,8));
        int iHour = new Integer(msRegTime.substring(0,2));
        int iMinute = new Integer(msRegTime.substring(2,4));
        int iSec = new Integer(msRegTime.substring(4,6));
        java.text.DateFormat oFormat = java.text.DateFormat.getDateTimeInstance();
        java.util.Calendar oCal = oFormat.getCalendar();
        // Calendar months are zero-based, hence iMonth-1. The formatter's own calendar is set, so
        // the result uses the default locale and time zone.
        oCal.set(iYear,iMonth-1,iDate,iHour,iMinute,iSec);
        return oFormat.format(oCal.getTime());
      }
      catch(Exception ex)
      {
        return "";
      }
    }
    else
      return "";
  }

  /**
   * Dispatches on the host string the same way removeFromBasket does; both readers report failures
   * as ResponseParseException.
   */
  protected void parseStatusInfo(InputStream oStream, String sHost) throws ResponseParseException
  {
	  if(sHost.contains("service")){
	  		parseStatusInfoFromServiceMarketplace( oStream);
	      } else {
	  		parseStatusInfoFromSupportPortal( oStream);
	      }		
  }
  protected void setReportedVersion(int iVersion)
  {
	  miReportedVersion = iVersion;;
  }
  
  protected void setText(String sText)
  {
    msText = sText;
  }

  protected void setDocType(String sDocType)
  {
    msDocType = sDocType;
  }

  protected void setBasketStatus(int iBasketStatus)
  {
    miBasketStatus = iBasketStatus;
  }

  protected void setGlobalStatus(int iGlobalStatus)
  {
    miGlobalStatus = iGlobalStatus;
  }

  protected void setSizeKB(int iSizeKB)
  {
    miSizeKB = iSizeKB;
  }

  protected void setTotalSize(long lTotalSize)
  {
    mlTotalSize = lTotalSize;
  }
  
  protected void setRegDate(String sRegDate)
  {
    msRegDate = sRegDate;
  }

  protected void setRegTime(String sRegTime)
  {
    msRegTime = sRegTime;
  }

  protected void setDownloadComplete(boolean bDownloadComplete)
  {
    mbDownloadComplete = bDownloadComplete;
  }

  /**
   * Reads key=value lines and upper-cases each key. Only the global status, header version, error
   * code and error info keys are used; other keys are skipped. A line without '=' or a non-numeric
   * status or version aborts the read. The fields change only after the whole stream has been read
   * with no error code, so a failed read leaves the item's previous values.
   */
  private void parseStatusInfoFromServiceMarketplace(InputStream oStream) throws ResponseParseException
  {

    	  
    int iPos = 0;
    int iVersion = 0;
    int iGlobalStatus = 0;
    String sKey = "";
    String sValue = "";
    String sDataLine = "";
    String sErrorCode = "";
    String sErrorText = "";

    BufferedReader in = new BufferedReader(new InputStreamReader(oStream));
    try
    {
      while((sDataLine = in.readLine()) != null)
      {
        iPos = sDataLine.indexOf('=');

        if(iPos == -1)
          throw new ResponseParseException("Invalid line in object info data: "+sDataLine);
        else
        {
          sKey = sDataLine.substring(0,iPos).toUpperCase();
          // The value is everything after the first '=', so "ERRORINFO=a=b" stores "a=b".
          sValue = sDataLine.substring(iPos+1, sDataLine.length());

          if(sKey.equals(BasketItems.ITEM_GLOBALSTAT))
            iGlobalStatus = new Integer(sValue.trim());
          else if(sKey.equals(BasketItems.ITEM_INFOHDVERS))
        	iVersion = new Integer(sValue.trim());
          else if(sKey.equals(BasketItems.ERROR_CODE))
            sErrorCode = sValue;
          else if(sKey.equals(BasketItems.ERROR_INFO))
            sErrorText = sValue;
        }
      }
    }
    catch(Exception ex)
    {
      throw new ResponseParseException("Error reading info object data.");
    }
    finally
    {
      // Closing in finally releases the reader on both the normal and the failing path; a failure
      // to close is ignored.
      try
      {
        in.close();
      }
      catch(Exception ex1){}
    }

    if(sErrorCode.length() > 0)
      throw new ResponseParseException("The SAP Support Portal reported an error: "+
        "["+sErrorCode+"] "+sErrorText);
    else
    {
      miGlobalStatus = iGlobalStatus;
      miReportedVersion = iVersion;
    }
  }

  /**
   * Walks the JSON event stream and pairs each "Value" with the most recent "Name". The status and
   * version are applied as soon as they are read, and error info becomes the error text. Error
   * text, version and global status are reset first, and fields change as parsing goes, so a
   * failure partway through leaves them partly updated.
   */
  private void parseStatusInfoFromSupportPortal(InputStream oStream) throws ResponseParseException
  {
		String sKey = "";
		String sErrorCode = "";
		String sErrorText = "";
		setErrorText(" ");
		setReportedVersion(0);
		setGlobalStatus(0);
		
		try { JsonParser parser = Json.createParser(oStream);
		
	        while (parser.hasNext()) {
				JsonParser.Event e = parser.next();
				if (e == JsonParser.Event.KEY_NAME) {
			         // Only the keys "Name" and "Value" matter. The event after either is read as
			         // a string; if it is neither a string nor a number, getString throws and the
			         // catch below reports a ResponseParseException.
			         switch (parser.getString()) {
			          case "Name":
						e = parser.next();
			        	sKey = parser.getString();
						break;
			          case "Value":
						e = parser.next();
						
			        	if (sKey.equals(BasketItems.ITEM_GLOBALSTAT))
			        			setGlobalStatus(new Integer(parser.getString().trim()));
			        	else if (sKey.equals(BasketItems.ITEM_INFOHDVERS))        	
			        			setReportedVersion(new Integer(parser.getString().trim()));
			          	else if (sKey.equals(BasketItems.ERROR_CODE)){
			            	// The global status is set here, before the error is thrown after
			            	// parsing, so a caller that catches it still sees 2 or 3.
			            	sErrorCode = parser.getString();
			            	if(ITEM_NOT_AUTHORIZED.equals(sErrorCode))
			    		            setGlobalStatus(BasketItem.GLOBALSTATUS_NOT_AUTH);
			            	else
			    		            setGlobalStatus(BasketItem.GLOBALSTATUS_ERR_OTHER);	
			          	}
			          else if (sKey.equals(BasketItems.ERROR_INFO)){
			            	sErrorText = parser.getString();
			          	    setErrorText(sErrorText);
			          	}
			          break;	        	
			         }
				}
	        }
	
		} catch (Exception ex) {
	    	  throw new ResponseParseException("Error reading info object data.");
	       }
	    // Raised only after the whole stream is consumed, so status and error text are already
	    // applied when it is thrown.
	    if(sErrorCode.length() > 0){
	        throw new ResponseParseException("The SAP Support Portal reported an error: "+
	            "["+sErrorCode+"] "+sErrorText);
	    }
	  }

}
