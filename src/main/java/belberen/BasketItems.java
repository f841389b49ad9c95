/*
 * Parses a download-basket response into a table of BasketItem objects keyed by document key.
 * Account and client-upgrade details are kept in fields. The parsing constructor uses a key=value
 * line reader when the host string contains "service" and a JSON reader otherwise, then asks the
 * optional LocalStatusItems to read its local status. In the line format, attribute lines follow a
 * DOCKEY line and apply to the item it created; in JSON, each unlisted Name/Value pair carries one
 * whole item as a pipe-separated string. Both readers build a full name and throw
 * ResponseParseException on a reported error code or a malformed value.
 */
package belberen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.json.Json;
import javax.json.stream.JsonParser;

public class BasketItems extends Hashtable<String, Object>
{

	private static final long serialVersionUID = -2782613581193036357L;
/**
 * The line reader compares these keys after upper-casing the incoming key; the JSON reader
 * compares Name strings exactly as sent.
 */
public static final String ITEM_VERSION = "VERSION";
  public static final String ITEM_USERIP = "!USER_IP";
  public static final String ITEM_SERVER = "SERVER";
  public static final String ITEM_OBJCOUNT = "OBJCNT";
  public static final String ITEM_DOCKEY = "DOCKEY";
  public static final String ITEM_TEXT = "TEXT";
  public static final String ITEM_SIZE = "SIZE";
  public static final String ITEM_DOCTYPE = "DOCTYPE";
  public static final String ITEM_BASKETSTAT = "BASKETSTATUS";
  public static final String ITEM_GLOBALSTAT = "GLOBALSTATUS";
  public static final String ITEM_SAPPORT = "SAPPORT";
  public static final String ITEM_INFOPAGE = "INFOPAGE";
  public static final String ITEM_WELCOMEPAGE = "WELCOMEPAGE";
  public static final String ITEM_HELPPAGE = "HELPPAGE";
  public static final String ITEM_USERID = "USERID";
  public static final String ITEM_USERNAME1 = "USERNAME1";
  public static final String ITEM_USERNAME2 = "USERNAME2";

  /**
   * Only the line reader uses these two keys, to set the current item's registration date and
   * time.
   */
  public static final String ITEM_REGDATE = "01100107900000000633";
  public static final String ITEM_REGTIME = "01100107900000000634";
  public static final String ITEM_REGSTAMP = "REGSTAMP";
  public static final String ERROR_CODE = "ERRORCODE";
  public static final String ERROR_INFO = "ERRORINFO";
  public static final String ITEM_INFOHDVERS = "INFOHDVERSION";

  public static final String  STATUSFILE_NAME = "sapdlclient.status";
  
  
  /**
   * The upgrade fields stay null unless the response names them, so callers must allow for null
   * rather than an empty string.
   */
  public static final String DLM_UPG_VERSION = "DLM_UPG_VERSION";
  public static final String DLM_UPG_EXPDATE = "DLM_UPG_EXPDATE";
  public static final String DLM_UPG_INFO = "DLM_UPG_INFO";
  public static final String DLM_UPG_URL = "DLM_UPG_URL";
  
  /**
   * Only the line reader sets the port, version, user IP and page fields; after a JSON load they
   * keep their initial values.
   */
  private int miSAPPort = 0;
  private String msVersion = "";
  private String msUserIP = "";
  private String msInfoPage = "";
  private String msWelcomePage = "";
  private String msHelpPage = "";
  private String msFullName = "";
  private String msUpgradeUrl = null;
  private String msUpgradeInfo = null;
  private String msUpgradeVersion = null;
  private String msUpgradeExpDate = null;

  private Tracer moTracer = null;
  /**
   * Trimmed SERVER values in response order; getServers returns this vector itself, so changes a
   * caller makes show up here.
   */
  private Vector<Object> moServers = new Vector<Object>(10);



  public String getVersion()
  {
    return msVersion;
  }

  public String getUserIP()
  {
    return msUserIP;
  }

  public int getSAPPort()
  {
    return miSAPPort;
  }

  public String getInfoPage()
  {
    return msInfoPage;
  }

  public String getWelcomePage()
  {
    return msWelcomePage;
  }

  public String getHelpPage()
  {
    return msHelpPage;
  }

  public String getFullName()
  {
    return msFullName;
  }

  public Vector<Object> getServers()
  {
    return moServers;
  }

  public String getUpgradeVersion()
  {
	return msUpgradeVersion;
  }
  
  public String getUpgradeExpDate()
  {
	return msUpgradeExpDate;
  }
  
  public String getUpgradeInfo()
  {
	return msUpgradeInfo;
  }
  
  public String getUpgradeUrl()
  {
	return msUpgradeUrl;
  }
  
  /**
   * Builds an empty table without parsing; the initial capacity of 40 only sizes the table and is
   * not a limit.
   */
  protected BasketItems(Tracer oTracer)
  {
    super(40);
    moTracer = oTracer;
  }

  /**
   * Parses immediately, so a constructed instance always holds a complete, error-free response;
   * any parse failure leaves no object at all.
   */
  protected BasketItems(InputStream oStream, String sHost, LocalStatusItems oLocalStatusItems,
                        Tracer oTracer) throws
                        ResponseParseException, BasketContentStoreException
  {
    super(40);
    moTracer = oTracer;

    // pre-check for servicemarketplace string, if not present, then initiate to support portal 
    if(sHost.contains("service")){
    	loadFromServiceMarketplace(oStream);
    }
    else {
    	loadFromSupportPortal(oStream);
    }
    // Runs only after parsing succeeds; a null LocalStatusItems skips it.
    intCheckLocalStatus(oLocalStatusItems);

  }

  // read info according to servicemarketplace
  
  protected void loadFromServiceMarketplace(InputStream oStream)
		  throws
      ResponseParseException, BasketContentStoreException
  {
    // Reads the line format: each line is key=value, and a line without '=' aborts the load.
    // Account keys fill fields, SERVER lines collect server names, and a DOCKEY line starts a new
    // item that the following attribute lines describe. Unknown keys are only traced. An error
    // code is remembered and raised only after the stream ends.
    int iPos = 0;
    String sDataLine = "";
    String sKey = "";
    String sValue = "";
    String sFirstName = "";
    String sLastName = "";
    String sErrorInfo = "";
    String sErrorCode = "";
    BasketItem oItem = null;

    BufferedReader in = new BufferedReader(new InputStreamReader(oStream));

    try
    {
      while((sDataLine = in.readLine()) != null)
      {
        iPos = sDataLine.indexOf('=');

        if(iPos == -1)
          throw new ResponseParseException("Invalid line in basket content data: "+sDataLine);
        else
        {
          // Keys are upper-cased and the value keeps everything after the first '=', so "sapport=
          // 8080" matches SAPPORT and stores 8080 after the trim. A non-numeric port, count or
          // status throws NumberFormatException, which the catch below reports as a
          // ResponseParseException.
          sKey = sDataLine.substring(0,iPos).toUpperCase();
          sValue = sDataLine.substring(iPos+1, sDataLine.length());

          if(sKey.equals(ITEM_VERSION))
            msVersion = sValue;
          else if(sKey.equals(ITEM_HELPPAGE))
            msHelpPage = sValue;
          else if(sKey.equals(ITEM_INFOPAGE))
            msInfoPage = sValue;
          else if(sKey.equals(ITEM_SAPPORT))
            miSAPPort = new Integer(sValue.trim());
          else if(sKey.equals(ITEM_USERIP))
            msUserIP = sValue;
          else if(sKey.equals(ITEM_USERID))
            moTracer.trace("Warning: unrecognized token in data line: "+sValue);
          else if(sKey.equals(ITEM_USERNAME1))
            sFirstName = sValue;
          else if(sKey.equals(ITEM_USERNAME2))
            sLastName = sValue;
          else if(sKey.equals(ITEM_WELCOMEPAGE))
            msWelcomePage = sValue;
          else if(sKey.equals(ITEM_OBJCOUNT))
          {
            // value is only checked to be numeric
            new Integer(sValue.trim()).intValue();
          }
          else if(sKey.equals(ITEM_SERVER))
          {
            moServers.add(sValue.trim());
          }
          else if(sKey.equals(ITEM_REGDATE))
          {
            // Item attributes are only valid after a DOCKEY line; without a current item the whole
            // load fails.
            if(oItem != null)
              oItem.setRegDate(sValue);
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_REGTIME))
          {
            if(oItem != null)
              oItem.setRegTime(sValue);
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_DOCKEY))
          {
            // Each DOCKEY line starts a fresh current item, and later attribute lines apply to it.
            // A repeated key replaces the earlier entry in the table.
            oItem = new BasketItem(sValue);
            put(sValue,oItem);

          }
          else if(sKey.equals(ITEM_DOCTYPE))
          {
            if(oItem != null)
              oItem.setDocType(sValue);
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_GLOBALSTAT))
          {
            if(oItem != null)
              oItem.setGlobalStatus(new Integer(sValue.trim()));
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_BASKETSTAT))
          {
            if(oItem != null)
              oItem.setBasketStatus(new Integer(sValue.trim()));
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_SIZE))
          {
            if(oItem != null)
            {
              try
              {
                // A non-numeric size is stored as 0 rather than aborting, which getSizeText shows
                // as an unknown size; a non-numeric status still aborts.
                oItem.setSizeKB(new Integer(sValue.trim()));
              }
              catch(NumberFormatException ex)
              {
                oItem.setSizeKB(0);
              }
            }
              
            else
              throw new
                  ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ITEM_TEXT))
          {
            if(oItem != null)
              oItem.setText(sValue);
            else
              throw new
              ResponseParseException("Error in basket content stream: Info Object attribute specification without Info Object specification.");
          }
          else if(sKey.equals(ERROR_CODE))
          {
              // The error code is only remembered here; reading continues so that ERRORINFO, which
              // may come later, is captured too.
              sErrorCode = sValue;
          }
          else if(sKey.equals(ERROR_INFO))
          {
              sErrorInfo = sValue;
          }
          else if(sKey.equals(DLM_UPG_VERSION))
          {
              msUpgradeVersion = sValue;
          }
          else if(sKey.equals(DLM_UPG_EXPDATE))
          {
              msUpgradeExpDate = sValue;
          }
          else if(sKey.equals(DLM_UPG_INFO))
          {
              msUpgradeInfo = sValue;
          }
          else if(sKey.equals(DLM_UPG_URL))
          {
              msUpgradeUrl = sValue;
          }
          else
            moTracer.trace("Warning: unrecognized token in data line: "+sDataLine);
        }
      }
      in.close();
      // Items read before the error are already in the table, but the exception propagates out of
      // the constructor, so the caller never receives the partial table.
      if(sErrorCode.length() > 0)
        throw new ResponseParseException("SAP Support Portal System error: "+
        		"["+sErrorCode+"] "+sErrorInfo);

      // First name "A" and last name "B" give "A B". A missing first name gives just the last
      // name; a missing last name leaves the first name followed by a space.
      if(sFirstName.length() > 0)
        msFullName = sFirstName+' '+sLastName;
      else
        msFullName = sLastName;

    }
    catch(NumberFormatException ex)
    {
      throw new ResponseParseException(ex.toString());
    }
    catch(IOException ex)
    {
      // Covers read failures on the stream; number errors are handled by the catch above.
      throw new ResponseParseException("Faid to read download basket data.");
    }


  }

 // Extract info according to the support portal format
 
  
  protected void loadFromSupportPortal(InputStream oStream)
		  throws
      ResponseParseException, BasketContentStoreException
  {
    String sKey = "";
    String sFirstName = "";
    String sLastName = "";
    String sErrorInfo = "";
    String sErrorCode = "";
    BasketItem oItem = null;
    // The parser is created outside the try, and only number and array-index errors are caught
    // below; other exceptions from the parser pass through unchanged.
    JsonParser parser = Json.createParser(oStream);
    
   
      
      // A "Value" is interpreted by the last "Name"; any name not listed here is taken as an item
      // line. A non-numeric status or a line with fewer than seven fields aborts the load.
      try {
      while (parser.hasNext()) {
		JsonParser.Event e = parser.next();
		if (e == JsonParser.Event.KEY_NAME) {
	         // Only the keys "Name" and "Value" drive the parse; every other key, and the event
	         // after a "Value" that is not handled, are skipped.
	         switch (parser.getString()) {
	          case "Name":
				e = parser.next();
	        	sKey = parser.getString();
				break;
	          case "Value":
				e = parser.next();
				
	        	if (sKey.equals(ITEM_USERID))
	              moTracer.trace("Warning: unrecognized token in data line: "+parser.getString());
	        	else if (sKey.equals(ITEM_USERNAME1))
		            sFirstName = parser.getString();
	        	else if (sKey.equals(ITEM_USERNAME2))
		            sLastName = parser.getString();
	        	else if (sKey.equals(DLM_UPG_URL))
		            msUpgradeUrl = parser.getString();
	        	else if (sKey.equals(DLM_UPG_INFO))
		            msUpgradeInfo = parser.getString();
	        	else if (sKey.equals(DLM_UPG_VERSION))
		            msUpgradeVersion = parser.getString();
	        	else if (sKey.equals(DLM_UPG_EXPDATE))
		            msUpgradeExpDate = parser.getString();
	        	else if (sKey.equals("OBJCNT")){
	                   // value is only checked to be numeric
	                   new Integer(parser.getString().trim()).intValue();
	        	}
	        	else if (sKey.equals("ERRORCODE")){
	        	    sErrorCode = parser.getString();
	        	}
	        	else if (sKey.equals("ERRORINFO")){
	        		sErrorInfo = parser.getString();
	        	}
	        	else{
                    // object info as "DOCKEY|DOCTYPE|TEXT|SIZE|BASKETSTATUS|REGSTAMP|GLOBALSTATUS"
	        		String[] attrs = parser.getString().split("\\|");
	        		// Splitting "K|T|X|12|1|S|0" gives seven fields, read by position as key,
	        		// type, text, size, basket status, stamp and global status. Trailing empty
	        		// fields are dropped by split, so "K|T|X|12|1|S|" yields only six and attrs[6]
	        		// throws.
	        		oItem = new BasketItem(attrs[0]);
	                oItem.setDocType(attrs[1]);
	                oItem.setText(attrs[2]);
	                try
	                {
	                  // No trim here, unlike the line reader: a value of " 12" fails to parse and
	                  // becomes 0, while the same padding on a status field aborts the load.
	                  oItem.setSizeKB(new Integer(attrs[3]));
	                }
	                catch(NumberFormatException ex)
	                {
	                  oItem.setSizeKB(0);
	                }
	                oItem.setBasketStatus(new Integer(attrs[4]));
	            	// A stamp of eight or more characters splits into date and time. Fourteen
	            	// characters give an eight-character date and six-character time; a shorter
	            	// stamp leaves one or both parts empty, so getRegDateTime returns an empty
	            	// string.
	            	try { oItem.setRegTime(attrs[5].substring(8)); } catch (StringIndexOutOfBoundsException iexp){}
	                try { oItem.setRegDate(attrs[5].substring(0,8)); } catch (StringIndexOutOfBoundsException iexp){}
	                
	                oItem.setGlobalStatus(new Integer(attrs[6]));
	                // The item is added only after all fields parse, so a failing line adds
	                // nothing for that item. A duplicate key replaces the earlier entry.
	                put(attrs[0], oItem);
	        	} 
	        	break;	        	  
        }
  	  }
		
      } 
      }
      catch(NumberFormatException | ArrayIndexOutOfBoundsException ex)
      {
        // Array-index errors come from item strings with fewer than seven fields; both error kinds
        // become ResponseParseException with the original message.
        throw new ResponseParseException(ex.toString());
      }
      // The error code is checked only after the whole stream is read, as in the line reader, and
      // the full name follows the same first-and-last rule.
      if(sErrorCode.length() > 0)
          throw new ResponseParseException("SAP Support Portal System error: "+
        		"["+sErrorCode+"] "+sErrorInfo);
      if(sFirstName.length() > 0)
          msFullName = sFirstName+' '+sLastName;
        else
          msFullName = sLastName;

  }
  
  /**
   * Does nothing for a null argument; otherwise readLocalStatusInfo runs, and any
   * BasketContentStoreException it throws passes out of the parsing constructor.
   */
  private void intCheckLocalStatus(LocalStatusItems oLocalStatusItems) throws
      BasketContentStoreException
  {
    if(oLocalStatusItems != null)
    {
      oLocalStatusItems.readLocalStatusInfo();
    }
  }
  



}
