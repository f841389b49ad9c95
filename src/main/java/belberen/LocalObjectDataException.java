package belberen;

/**
 * This class represents an exception that should be thrown, when a local object for a basket item was not found.
 * 
 */
public class LocalObjectDataException extends Exception{
	
	/**
	 * Kept fixed for serialization.
	 */
	private static final long serialVersionUID = -7178045082621014947L;

	/**
	 * Constructor.
	 * 
	 */
	public LocalObjectDataException() {
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param sMessage	the text message for the exception
	 */
	public LocalObjectDataException(String sMessage){
		// The message comes from the item's last error when its cleanup fails.
		super(sMessage);
	}
}
