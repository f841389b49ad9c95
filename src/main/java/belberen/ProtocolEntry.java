/*
 * Serializable record of one log line holding a message, a type code and the time it was created.
 * The two constants name the known types, but the constructor accepts any int.
 */
package belberen;

import java.io.Serializable;
import java.util.Date;

public class ProtocolEntry implements Serializable{
    private static final long serialVersionUID = -2079081372016159474L;

	public static final int ENTRYTYPE_INFO = 1;
    public static final int ENTRYTYPE_EXCEPTION = 2;
    
    private String msMessage = "";
    private Date moDate = null;
    private int miType = 0;
    
    public ProtocolEntry(String sMessage, int iType)
    {
        msMessage = sMessage;
        // Timestamp is taken when the entry is constructed and has no setter.
        moDate = new Date();
        miType = iType;
    }    

    public int getType()
    {
        return miType;
    }
    
    public String getMessage()
    {
        return msMessage;
    }

    public Date getDate()
    {
        return moDate;
    }
}
