package belberen;

/**
 * 
 * This class represents an exception for the download history.
 * 
 *
 */
public class DownloadHistoryException extends Exception {

	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -2419679216651294349L;

    /**
     * Constructor - DownloadHistoryException
     */
    public DownloadHistoryException() {
        super();
    }
    
    /**
     * Constructor - DownloadHistoryException
     * 
     * @param sMessage				the message for the exeption 
     */
    public DownloadHistoryException(String sMessage){
        // Wraps I/O and class errors with a plain message; the cause is not kept.
        super(sMessage);
    }
}
