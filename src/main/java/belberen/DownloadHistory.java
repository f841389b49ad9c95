package belberen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * 
 * 
 * This class represents a download history.
 * 
 */
public class DownloadHistory {
	/**
	 * When an entry is added past this limit, one old entry is dropped, so the list never keeps
	 * more than this many.
	 */
	private static final int MAX_ENTRIES = 250;
	private static final String DOWNLOAD_HISTORY = "belberen.history"; //$NON-NLS-1$
	
	private Vector<DownloadHistoryEntry> moHistory = null;
	
	/**
	 * Constructor.
	 * 
	 */
	public DownloadHistory() {
		// Any read failure is ignored; readHistory sets an empty list before reading, so the
		// history is empty instead of null.
		try {
			this.readHistory();
		}
		catch (Exception ex) {
		}
	}
	
	public Vector<DownloadHistoryEntry> getHistory() {
		return this.moHistory;
	}
	
	/**
	 * This method reads the history from the "belberen.history" file in the user home.
	 * @throws DownloadHistoryException when the file cannot be read or has an invalid content
	 */
	@SuppressWarnings("unchecked")
	protected void readHistory() 
	throws DownloadHistoryException {
		this.moHistory = new Vector<DownloadHistoryEntry>();
		
		File oFile = new File(System.getProperty("user.home"), DownloadHistory.DOWNLOAD_HISTORY); //$NON-NLS-1$
		// A missing file leaves the history empty; it is created by the first save.
		if (oFile.exists()) {
			// The streams are closed after reading, also when it fails.
			try (FileInputStream oFileStream = new FileInputStream(oFile);
				ObjectInputStream oObjectStream = new ObjectInputStream(oFileStream)) {
				this.moHistory = (Vector<DownloadHistoryEntry>)oObjectStream.readObject();
			} catch (IOException ex) {
				throw new DownloadHistoryException("Unable to read the download history file."); //$NON-NLS-1$
			} catch (ClassNotFoundException ex) {
				throw new DownloadHistoryException("Unable to read from the download history file. It contains an invalid content."); //$NON-NLS-1$
			}				
		}
	}
	
	/**
	 * Saves the history to the "belberen.history" file in the user home.
	 * @throws DownloadHistoryException when the file cannot be written
	 */
	private void saveHistory() 
	throws DownloadHistoryException {
		File oFile = new File(System.getProperty("user.home"), DownloadHistory.DOWNLOAD_HISTORY); //$NON-NLS-1$
		// Overwrites the whole file with the full list on every save; the streams are closed also
		// when writing fails.
		try (FileOutputStream oFileStream = new FileOutputStream(oFile);
			ObjectOutputStream oObjectStream = new ObjectOutputStream(oFileStream)) {
			oObjectStream.writeObject(this.moHistory);
		} catch (IOException ex) {
			throw new DownloadHistoryException("Unable to save the download history file. An error occured accessing this file."); //$NON-NLS-1$
		}		
	}
	
	/**
	 * Adds a basket item to the download history and saves the history to the file "belberen.history" in the user home.
	 * @param oItem	the downloaded basket item
	 * @return the new history entry
	 * @throws DownloadHistoryException when the history cannot be saved
	 */
	public DownloadHistoryEntry addHistoryEntry(BasketItem oItem) 
	throws DownloadHistoryException {
		DownloadHistoryEntry oEntry = new DownloadHistoryEntry(oItem.getDocKey(), oItem.getText(), oItem.getDocType(), oItem.getReportedVersion());
		this.moHistory.add(oEntry);
		// Only the DownloadHistory::MAX_ENTRIES are stored.
		if ( this.moHistory.size() > DownloadHistory.MAX_ENTRIES ) {
			// Removes the oldest entry.
			this.moHistory.removeElementAt(0);
		}
		// The entry stays in memory even if saving fails and the exception is thrown.
		this.saveHistory();
		return oEntry;
	}
}
