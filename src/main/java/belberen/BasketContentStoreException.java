/*
 * Checked exception with an optional message; the BasketItems parsing constructor, both loaders
 * and the local status check declare it.
 */
package belberen;

public class BasketContentStoreException extends Exception {

	private static final long serialVersionUID = 8741323683251210162L;

	public BasketContentStoreException(){
		super();
	}
	
	public BasketContentStoreException(String sText){
		super(sText);
	}
}
