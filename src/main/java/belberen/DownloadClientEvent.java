package belberen;

import java.util.EventObject;

/**
 *	The DownloadClientEvent is fired if the download client shall notify the listeners.
 * 
 */
public class DownloadClientEvent extends EventObject {
	/**
	 * Fixed serial version, as required for a serializable EventObject subclass.
	 */
	private static final long serialVersionUID = 731685108561954450L;
	
	/**
	 * This boolean value is true, when the <code>DownloadClient</code> is busy.
	 */
	private boolean mblnBusy = false;
	
	/**
	 * This boolean value is true, when the <code>DownloadClient</code> is connected to an SAP service.
	 */
	private boolean mblnConnected = false;
	
	/**
	 * Constructor.
	 * 
	 * @param source	is the source of this event
	 * @param blnBusy	is the busy state, true if the download client is busy
	 * @param blnConnected	is true if the download client is currently connected
	 */
	protected DownloadClientEvent(Object source, boolean blnBusy, boolean blnConnected) {
		// The source is the client or, for worker events, the worker thread itself.
		super(source);
		// The flags are copied at creation, so a listener sees the state as it was when the event
		// fired, even if it changes later.
		this.mblnBusy = blnBusy;
		this.mblnConnected = blnConnected;
	}

	/**
	 * Returns true when the DownloadClient ist busy.
	 * 
	 * @return <code>boolean</code> the busy flag
	 */
	public boolean getBusy() {
		return this.mblnBusy;
	}
	
	/**
	 * Returns <code>true</code> when the <code>DownloadClient</code> is connected.
	 * 
	 * @return	<code>boolean</code> the connected flag
	 */
	public boolean getConnected() {
		return this.mblnConnected;
	}
}
