/*
 * Holds a string as an int array rather than as a String, and is Serializable so it can be written
 * out in that form. setValue encodes the text's bytes in the platform default charset. getValue
 * reverses the steps and rebuilds the String with that same charset.
 */
package beltavik;

import java.io.Serializable;

public class StringWrapper implements Serializable {
	private static final long serialVersionUID = 1L;
	int miBufSize = 0;
	int maBuffer[] = null;
	
	public StringWrapper(String sValue) {
		setValue(sValue);
	}
	
	public void setValue(String sValue) {
		// An empty string leaves both fields unchanged, so a wrapper built from "" keeps miBufSize
		// 0 and getValue returns "".
		if (sValue.length() > 0) {
			// This counts chars while the buffer counts bytes, so for multi-byte text length() is
			// smaller than the buffer.
			miBufSize = sValue.length();
			byte aBuf[] = sValue.getBytes();
			maBuffer = new int[aBuf.length];
			int i = 0;
			int iPos = aBuf.length;
			int iInt = 0;

			// Store the bytes reversed, each shifted by 50 minus its position
			for(i=0;i<aBuf.length;i++) {
				iPos--;
				iInt = (int)aBuf[i];
				maBuffer[iPos] = iInt + 50 - iPos;
			}
		}
		return;
	}
	
	public String getValue() {
		byte aBuf[] = null;
		int iPos = 0;
		int iChar = 0;
		int i = 0;
		String sResult = "";
		
		if (miBufSize > 0) {
			aBuf = new byte[maBuffer.length];
			iPos = aBuf.length;
			for(i=0;i<aBuf.length;i++) {
				iPos--;
				iChar = maBuffer[iPos];
				// For "ab", the bytes 97 and 98 are stored as [148, 146]; index 1 is read first,
				// giving 146 - 50 + 1 = 97, so the original order comes back.
				iChar = iChar - 50 + iPos;
				aBuf[i] = (byte)iChar;
			}
			sResult = new String(aBuf);
			return sResult;
		} else {
			return sResult;
		}
	}
	
	public int length() {
		return miBufSize;
	}
}
