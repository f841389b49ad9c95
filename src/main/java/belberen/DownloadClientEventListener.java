package belberen;

import java.util.EventListener;

/**
 * The <code>DownloadClientEventListener</code> is an interface that has to be implemented by listeners for the <code>DownloadClientEvent</code> class.
 * 
 *
 */
public interface DownloadClientEventListener extends EventListener {

	/**
	 * This method is called, when the connection state changed.
	 * 
	 * @param oEvent		<code>DownloadClientEvent</code>
	 */
	public void ConnectionStateChanged(DownloadClientEvent oEvent);
	
	/**
	 * 
	 * This event is fired if busy state has changed.
	 * 
	 * @param oEvent			the download client event
	 * @param iOperation		the operation for which the state has changed
	 * @param bSuccess			is true if the operation was terminated successful
	 */
	public void BusyStateChanged(DownloadClientEvent oEvent, int iOperation, boolean bSuccess);
		
	/**
	 * This method is called when an exception occurred.
	 * 
	 * @param oEvent		<code>DownloadClientEvent</code>
	 */
	public void ExceptionOccured(DownloadClientEvent oEvent);
	
	/**
	 * This method is called when the current status text changed.
	 * 
	 * @param oEvent			the download client event
	 * @param sText			the new status text
	 */
	public void StatusTextChange(DownloadClientEvent oEvent, String sText);
}
