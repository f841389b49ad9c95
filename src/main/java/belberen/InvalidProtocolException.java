package belberen;

/**
 * This class represents an exception that should be thrown, when a protocol is not valid.
 * 
 */
public class InvalidProtocolException extends Exception{

	/**
	 * Kept fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -4882354172211902397L;

	/**
	 * Constructor.
	 * 
	 */
	public InvalidProtocolException() {
		super();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param sMessage	the text message for the exception
	 */
	public InvalidProtocolException(String sMessage) {
		super(sMessage);
	}
}
