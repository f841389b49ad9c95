package belberen;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * 
 * This class represents an entry in the download history.
 * 
 */
public class DownloadHistoryEntry implements Serializable {
	
	/**
	 * Fixed so history files written earlier still deserialize.
	 */
	private static final long serialVersionUID = -4362926747190493997L;

	private String msKey = null;
	private String msText = null;
	private String msDocType = null;
	private int miVersion = 0;
	private Date moDate = null;
	
	/**
	 * Creates an entry with the current date.
	 * 
	 * @param sKey		the document key
	 * @param sText		the document text
	 * @param sDocType	the document type
	 * @param iVersion	the document version
	 */
	public DownloadHistoryEntry(String sKey, String sText, String sDocType, int iVersion) {
		this.msKey = sKey;
		this.msText = sText;
		this.msDocType = sDocType;
		this.miVersion = iVersion;
		// The timestamp is taken when the entry is created, not when the download finished.
		this.moDate = new Date();
	}

	/**
	 * @return the moDate
	 */
	public Date getDate() {
		return this.moDate;
	}
	
	/**
	 * @return the msKey
	 */
	public String getKey() {
		return this.msKey;
	}

	/**
	 * @return the msDocType
	 */
	public String getDocType() {
		return this.msDocType;
	}
	
	/**
	 * @return the msText
	 */
	public String getText() {
		return this.msText;
	}

	/**
	 * @return the miVersion
	 */
	public int getVersion() {
		return this.miVersion;
	}	
}
