package beltavik;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Hashtable;

/**
 * Settings are held as one serialized Hashtable in the user's home directory, keyed by the
 * constants below.
 */
public class CAppSettings
{
    // Local data entities
    private static final String CONFIG_FILE_NAME = ("dlgmanager.config");

    public static final String WND_LEFT							= "WND_LEFT";
    public static final String WND_TOP							= "WND_TOP";
    public static final String WND_HEIGHT						= "WND_HEIGHT";
    public static final String WND_WIDTH						= "WND_WIDTH";
    public static final String WND_STATE						= "WND_STATE";

    public static final String SAP_URL							= "SAP_URL";
    public static final String SAP_USERNAME						= "SAP_USERNAME";
    public static final String SAP_PASSWORD						= "SAP_PASSWORD";
	public static final String PROXY_HOST						= "PROXY_HOST";
	public static final String PROXY_USERNAME					= "PROXY_USERNAME";
	public static final String PROXY_PASSWORD					= "PROXY_PASSWORD";
    public static final String USE_PROXY						= "USE_PROXY";
    public static final String PROXY_PORT						= "PROXY_PORT";
    public static final String DOWNLOAD_STORE					= "DOWNLOAD_STORE";
    public static final String LOOKANDFEEL_CLASS				= "LOOKANDFEEL_CLASS";
    public static final String CREATE_SUBDIRECTORY				= "CREATE_SUBDIRECTORY";
    public static final String SAVE_DESCRIPTION					= "SAVE_DESCRIPTION";

    public static final String SCHEDULE_STARTTIME_HOURS			= "SCHEDULE_STARTTIME_HOURS";
    public static final String SCHEDULE_STARTTIME_MINUTES		= "SCHEDULE_STARTTIME_MINUTES";

    public static final String SCHEDULE_OPTION					= "SCHEDULE_OPTION";
    public static final String SCHEDULE_DATE					= "SCHEDULE_DATE";
    public static final String SCHEDULE_TIMEOPTION				= "SCHEDULE_TIMEOPTION";
    public static final String SCHEDULE_DONT_REMIND				= "SCHEDULE_DONT_REMIND";

	public static final String APPLICATION_TRACE				= "APP_TRACE";

    // Support url
    public static final String SAP_SUPPORT_URL			= "https://tech.support.acme.example";

    /**
     * Stays false, so saveSettings always drops both passwords and isConfigurationComplete never
     * requires one.
     */
    private boolean mbPassword = false;

    /**
     * Hashtable containing the setting values
     */
    private Hashtable<String, Object> moHashtable = new Hashtable<String, Object>();


    /**
     * Loads the settings from the config file in the user's home directory.
     */
    public CAppSettings()
    {
		File oFile = new File(System.getProperty("user.home"), CONFIG_FILE_NAME);

		// Read the hashtable from the config file; the streams are closed also when reading fails
		try (FileInputStream oFileStream = new FileInputStream(oFile);
			ObjectInputStream oStream = new ObjectInputStream(oFileStream))
		{
			// A missing, unreadable or incompatible file is ignored and the settings start empty.
			moHashtable = (Hashtable<String, Object>) oStream.readObject();
		}
		catch (Exception ex)
		{
		}

		// Runs after loading, so an empty or absent download folder always falls back to the home
		// directory.
		if (getValue(DOWNLOAD_STORE, "").length() == 0)
		{
			setValue(DOWNLOAD_STORE, System.getProperty("user.home"));
		}

    }

    /**
     * Write all settings to the config file.
     */
    public void saveSettings()
    {
		ObjectOutputStream oStream = null;
		FileOutputStream oFileStream = null;
		File oFile = new File(System.getProperty("user.home"), CONFIG_FILE_NAME);
        // The clone lets passwords be removed from the written copy while they stay in memory for
        // this session.
        Hashtable<String, Object> oHashtable = (Hashtable<String, Object>) moHashtable.clone();

		if (!mbPassword)
        {	// don't save passwords
            oHashtable.remove(SAP_PASSWORD);
            oHashtable.remove(PROXY_PASSWORD);
        }

		try
		{
			// Write the hashtable to the config file
			oFileStream = new FileOutputStream(oFile);
			oStream = new ObjectOutputStream(oFileStream);

			// Keys mapped to different types must keep the type each getter casts to, or reading
			// them back throws ClassCastException.
			oStream.writeObject(oHashtable);
		}
		catch (Exception ex)
		{
			ExceptionMessageBox oBox = new ExceptionMessageBox(null,
						true,
						ex,
						"An error occured while trying to save your local settings.",
						"The local settings file might be unaccessible or locked by another process. Try again later. If the problem persists, contact your system administrator.",
						"Error saving settings");
			oBox.setVisible(true);
		}
		finally 
        {
			try
			{
				if (oStream != null)
					oStream.close();
				if (oFileStream != null)
					oFileStream.close();
			}
			catch (Exception ex2)
			{
			}
		}
	}

    /**
     * Get a string value from the hashtable with default
     */
    public String getValue(
    	String sKey,
    	String sDefault)
    {
    	Object oValue = moHashtable.get(sKey);
    	if (oValue != null)
        {
    		// A value stored under this key with another type throws ClassCastException here.
    		return (String) oValue;
        }
        else
        {
            // A null default throws NullPointerException here instead of returning null.
            return new String(sDefault);
        }
    }

    /**
     * Get a boolean value from the hashtable with default
     */
    public boolean getValue(
    	String sKey,
    	boolean bDefault)
    {
    	Boolean oVal = null;
    	Object oValue = moHashtable.get(sKey);
        if (oValue != null)
        {
        	oVal = (Boolean) oValue;
            return oVal.booleanValue();
        }
        else
        {
        	return bDefault;
        }
    }

    /**
     * Get an integer value from the hashtable with default
     */
    public int getValue(
    	String sKey,
    	int iDefault)
    {
		Integer oVal = null;
		Object oValue = moHashtable.get(sKey);
		if (oValue != null)
		{
			oVal = (Integer) oValue;
			return oVal.intValue();
		}
		else
		{
			return iDefault;
		}
    }

    /**
     * Get a date value from the hashtable with default
     */
    public Date getValue(
    	String sKey,
    	Date oDefault)
    {
		Date oVal = null;
		Object oValue = moHashtable.get(sKey);
		if (oValue != null)
		{
			oVal = (Date) oValue;
			return oVal;
		}
		else
		{
			return oDefault;
		}
    }

    /**
     * Get a stringwrap value from the hashtable with default
     */
    public StringWrapper getValue(
    	String sKey,
    	StringWrapper oDefault)
    {
		Object oValue = moHashtable.get(sKey);
        if (oValue != null)
        {
        	// Unlike the other getters, a value of the wrong type here falls back to the default.
        	try
            {
                return (StringWrapper) oValue;
            }
            catch (Exception ex)
            {
                return oDefault;
            }
        }
        else
        {
            return oDefault;
        }
    }

    /**
     * Set a stringwrap value in the hashtable
     */
    public void setValue(String sKey, StringWrapper oValue)
    {
    	moHashtable.put(sKey, oValue);
    }

    /**
     * Set a string value in the hashtable
     */
    public void setValue(String sKey, String sValue)
    {
    	moHashtable.put(sKey, sValue);
    }

    /**
     * Set an int value in the hashtable
     */
    public void setValue(String sKey, int iValue)
    {
        moHashtable.put(sKey, new Integer(iValue));
    }

    /**
     * Set a boolean value in the hashtable
     */
    public void setValue(String sKey, boolean bValue)
    {
        moHashtable.put(sKey, new Boolean(bValue));
    }

    /**
     * Set a date value in the hashtable
     */
    public void setValue(String sKey, Date oValue)
    {
        moHashtable.put(sKey, oValue);
    }

    /**
     * Remove a value from the hashtable
     */
    public void removeValue(String sKey)
    {
        moHashtable.remove(sKey);
    }

    /**
     * Checks if all required configuration data is available
     *
     * @return boolean
     */
    public boolean isConfigurationComplete()
    {
        String sEmpty = "";
        StringWrapper oString = new StringWrapper("");
        boolean bComplete = true;

        bComplete = bComplete && (getValue(SAP_URL, sEmpty).length() > 0);
        bComplete = bComplete && (getValue(SAP_USERNAME, sEmpty).length() > 0);
        if( mbPassword )
            bComplete = bComplete && (getValue(SAP_PASSWORD, oString).length() > 0);
        // Proxy host and port are required only when the proxy is switched on; a port of zero or
        // below counts as missing.
        if( bComplete && getValue( USE_PROXY, false) )
        {
            bComplete = bComplete && (getValue(PROXY_HOST, sEmpty).length() > 0);
            bComplete = bComplete && (getValue(PROXY_PORT, 0) > 0);
        }
        bComplete = bComplete && (getValue(DOWNLOAD_STORE, sEmpty).length() > 0);
        return bComplete;
    }

}
