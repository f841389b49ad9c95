package belberen;

/**
 * This class represents an exception that should be thrown, when a value for a key was not found.
 * 
 */
public class ItemNotFoundException extends Exception {

	/**
	 * Kept fixed for serialization.
	 */
	private static final long serialVersionUID = 7283885540119318808L;

	/**
	 * Constructor.
	 * 
	 */
	public ItemNotFoundException() {
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param sMessage	the text message for the exception
	 */
	public ItemNotFoundException(String sMessage){
		// Thrown when a key is missing from the download basket.
		super(sMessage);
	}
}
