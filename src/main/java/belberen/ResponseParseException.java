/*
 * Checked exception with an optional message; callers must catch or declare it.
 */
package belberen;

public class ResponseParseException extends Exception
{
	private static final long serialVersionUID = 5004557173670573589L;

	public ResponseParseException() {
        super();
    }

    public ResponseParseException(String s) {
        super(s);
    }
}
