/*
 * Carries one downloader notice to listeners, either as a bare message (optionally flagged as
 * component processing) or, through the long constructor, with byte counts, timing, component
 * counts, server, source and target. The long constructor stamps the current time, so the rate and
 * elapsed-time strings measure from the caller-given start time to the moment the event was built.
 * getHasStatusInfo tells consumers whether those numeric fields were filled; otherwise they keep
 * their zero or empty defaults.
 */
package belberen;

import java.text.NumberFormat;
import java.util.EventObject;

public class ObjectDownloaderEvent extends EventObject
{
	private static final long serialVersionUID = 306351175388301385L;
	private String msSource     = "";
	private String msTarget     = "";
	private String msMessage    = "";
    private String mstrComponent = "";
    private String msDownloadServer = "";
    private long mlSize         = 0;
    private long mlPosition     = 0;
    private long mlPreDownloaded    = 0;
    private long mlStartMillSec = 0;
    private long mlCurrMilliSec = 0;
    private int miCompTotal    = 0;
    private int miCompDownloaded = 0;
    private int miBytesDownloaded = 0;
    private boolean mbHasStatusInfo = false;
    private boolean mbProcessingComponents = false;
    
	public String getDownloadServer() {
        return msDownloadServer;        
    }

    public ObjectDownloaderEvent(Object source, String sMessage)
	{
		super(source);
        msMessage = sMessage;
        mbHasStatusInfo = false;
	}
    
    public ObjectDownloaderEvent(Object source, String sMessage, String sComponent, 
                                 long lPreDownloaded, long lPosition, long lSize,
                                 long lStartMilliSec, int iBytesDownloaded, String sDownloadServer,
								 String sSource, String sTarget, int iCompTotal,
								 int iCompDownloaded)
    {
        super(source);
        mbHasStatusInfo = true;
        msMessage = sMessage;
        mstrComponent = sComponent;
        mlSize = lSize;
        mlPosition = lPosition;
        mlPreDownloaded = lPreDownloaded;
        mlStartMillSec = lStartMilliSec;
        // Captured at construction, so getDataRate and getTimeElapsed measure up to this moment,
        // not up to when they are called.
        mlCurrMilliSec = System.currentTimeMillis();
		msSource = sSource;
		msTarget = sTarget;
		miCompTotal = iCompTotal;
		miCompDownloaded = iCompDownloaded;
        msDownloadServer = sDownloadServer;
        miBytesDownloaded = iBytesDownloaded;
    }

    public ObjectDownloaderEvent(Object source, String sMessage, boolean bProcessingComponents)
    {
        super(source);
        msMessage = sMessage;
        mbHasStatusInfo = false;
        mbProcessingComponents = bProcessingComponents;
    }
    
    public boolean getProcessingComponents()
    {
        return mbProcessingComponents;
    }

	public int getBytesDownloaded() {
        return miBytesDownloaded;
    }
    
    public long getStartTimeMilliSec()
    {
        return mlStartMillSec;
    }

    public long getCurrTimeMilliSec()
    {
        return mlCurrMilliSec;
    }
    
    public String getDataRate()
    {
        double dRate = 0;
        // Counts only bytes moved in this session. Example: position 3,145,728, pre-downloaded
        // 1,048,576, two seconds elapsed gives 2,097,152 / 2 / 1024 = 1024 KB/s.
        dRate = (mlPosition - mlPreDownloaded);
        double dTime = 0;        
        // elapsed time in seconds, with its fraction
        dTime = (mlCurrMilliSec - mlStartMillSec) / 1000.0;
        // A zero span, as in events from the short constructors where both times stay 0, yields an
        // empty string instead of a division by zero.
        if(dTime > 0)
        {
            dRate /= dTime;
            NumberFormat oFormat = NumberFormat.getInstance();
            oFormat.setMinimumFractionDigits(2);
            dRate /= 1024;
            // The rate is truncated to a whole number, so 1023.9 becomes "1023 KB/s".
            return new StringBuilder(String.valueOf(new Double(dRate).intValue())).append(" KB/s").toString();
        }
        else
            return "";
    }
    
    public String getTimeElapsed()
    {
        // The elapsed span as hours:minutes:seconds, for example 3725000 ms gives "1:02:05".
        long lSeconds = (mlCurrMilliSec - mlStartMillSec) / 1000;
        return String.format("%d:%02d:%02d", lSeconds / 3600, lSeconds / 60 % 60, lSeconds % 60);
    }

    public String getMessage()
	{
		return msMessage;
	}
    
    public long getPosition()
    {
        return mlPosition;
    }
    
    public long getSize()
    {
        return mlSize;
    }
    
    public String getComponent()
    {
        return mstrComponent;
    }

    // bytes to megabytes, at most two fraction digits
    private String getFormattedBytes(long lValue)
    {
        // Example: 1,572,864 bytes gives 1.5; grouping and decimal separator follow the default
        // locale.
        double dValue = lValue;
        dValue /= 1024;
        dValue /= 1024;
        NumberFormat oFormat = NumberFormat.getNumberInstance();
        oFormat.setMaximumFractionDigits(2);
        return oFormat.format(dValue);
    }
    
    public int getPercentComplete()
    {
        double dPercent = 0;
        dPercent = mlPosition;
        // Truncates toward zero, so 2047 of 2048 bytes gives 99; 100 appears only once the
        // position reaches the size.
        dPercent /= mlSize;
        dPercent *= 100;
        return new Double(dPercent).intValue();
    }

    public boolean getHasStatusInfo()
    {
        return mbHasStatusInfo;
    }
    
    public String getTranslatedMessage()
    {
        String sReturn = "";        
        // Example result: " 1.5MB of 10MB downloaded", with the leading space; events without
        // status info give an empty string.
        if(mbHasStatusInfo)
            sReturn += new StringBuilder(" ").append(getFormattedBytes(mlPosition)).append(
                "MB of ").append(getFormattedBytes(mlSize)).append("MB downloaded").toString();

        return sReturn;
    }

	public String getSourceString() {
		return msSource;
	}

	public String getTargetString() {
		return msTarget;
	}

	public int getCompTotal() {
		return miCompTotal;
	}

	public int getCompDownloaded() {
		return miCompDownloaded;
	}
}
