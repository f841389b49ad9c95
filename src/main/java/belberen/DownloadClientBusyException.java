package belberen;

/**
 * This class represents an exception for an busy download client.
 * 
 */
public class DownloadClientBusyException extends Exception {
    
	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -2487294487410069541L;
	
	/**
     * Constructor - DownloadClientBusyException
     */
    public DownloadClientBusyException(){
        // Thrown by intCheckBusyState when another operation is still active.
        super();
    }
    
    /**
     * Constructor - DownloadClientBusyException
     * 
     * @param sMessage				the message for the exeption 
     */
    public DownloadClientBusyException(String sMessage){
        super(sMessage);
    }
}
