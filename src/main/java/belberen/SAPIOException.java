/*
 * Checked exception that may also carry the server's response text; getServerResponse returns an
 * empty string when the constructor used supplied none.
 */
package belberen;

public class SAPIOException extends Exception
{
	private static final long serialVersionUID = 7058756301682536648L;
	private String msServerResponse = "";
    
    public String getServerResponse()
    {
        return msServerResponse;
    }
    public SAPIOException() {
        super();
    }

    public SAPIOException(String s) {
        super(s);
    }

    public SAPIOException(String s, String sResponse) {
        super(s);
        msServerResponse = sResponse;
    }
}
