package belberen;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The class represents the download client.
 * 
 */
public class DownloadClient {
	/**
	 * Connection settings stay empty until setConnectionData is called; every new SAPConnection is
	 * built from whatever values they hold at that moment.
	 */
	private String msSAPUrl = ""; //$NON-NLS-1$
	private String msSAPUserName = ""; //$NON-NLS-1$
	private String msSAPPassword = ""; //$NON-NLS-1$
	
	private boolean mbUseProxy = false;
	private String msProxyHost = ""; //$NON-NLS-1$
	private int miProxyPort = 0;
	private String msProxyUserName = ""; //$NON-NLS-1$
	private String msProxyPassword = ""; //$NON-NLS-1$
	
	/**
	 * Is true when the client is busy.
	 */
	private volatile boolean mblnBusy = false;
	
	/**
	 * Is true when the connection to the server could be established.
	 */
	private volatile boolean mblnConnected = false;
	
	/**
	 * Stores the last exception, if any exception occured.
	 */
	private Exception moLastException = null;
	
	/**
	 * Is the current object for data tracing.
	 */
	private Tracer moTracer = null;
	
	/**
	 * Replaced with a fresh object on each intPrepareConnectionObject call, so it always reflects
	 * the last settings and is null until the first request.
	 */
	private SAPConnection moConnection = null;
	
	private BasketItems moBasketItems = null;
	
	private DownloadHistory moHistory = null;
	
	private LocalStatusItems moStatusItems = null;
	
	/**
	 * Listener list; the fire methods copy it under the object lock so listeners may add or remove
	 * themselves while an event is being delivered.
	 */
	private Vector<DownloadClientEventListener> moListeners = new Vector<DownloadClientEventListener>();
	
	/**
	 * Opcode to check the basket content.
	 */
	public static final int OPERATION_CHECK_BASKETCONTENT = 1;
	
	/**
	 * Opcode for downloading an item.
	 */
	public static final int OPERATION_DOWNLOAD_ITEM = 2;
	
	/**
	 * Opcode for adding an item to the basket.
	 */
	public static final int OPERATION_ADD_ITEM = 3;
	
	/**
	 * Opcode for calling a remote function or a web rfc.
	 */
	public static final int OPERATION_WEBRFC = 4;
	
	/**
	 * Is the opcode for the NULL operation (no operation is active).
	 */
	public static final int OPERATION_NONE = 0;
	
	/**
	 * Stores the current operation.
	 */
	private volatile int miCurrentOperation = OPERATION_NONE;
	
	/**
	 * Holds only a GetBasketContentThread; interruptGetBasketContent casts it to that type.
	 */
	private volatile Thread moThread = null;
		
	/**
	 * Constructor.
	 * @param oTracer	the tracer object for data tracing
	 */
	public DownloadClient(Tracer oTracer) {
		// The history is read from the user home here, so building a client touches the file
		// system.
		moTracer = oTracer;
		moHistory = new DownloadHistory();
		moStatusItems = new LocalStatusItems(moTracer);
	}	
	
	/**
	 * 
	 * Returns the download history.
	 * 
	 * @return	<code>DownloadHistory</code>	the download history
	 */
	public DownloadHistory getDownloadHistory() {
		return this.moHistory;
	}
	
	/**
	 * Returns the current Server name. If there is no valid connection we return "not connected".
	 * 
	 * @return		<code>String</code>	the current server name or
	 * 				"not connected" if there is no connection
	 */
	public String getServerHostName() {
		if (moConnection != null) {
			// The host name is lower-cased so callers can compare it without caring about case.
			return moConnection.getEffectiveHostName().toLowerCase();
		}
		return "not connected"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the current server protocol "http" or "https".
	 * @return <code>String<code>
	 */
	public String getServerProtocol() {
		if (moConnection != null) {
			return moConnection.getEffectiveProtocol();
		}
		// With no connection yet, "http" is reported as the default protocol.
		return "http"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the last exception that was catched.
	 * 
	 * @return <code>Exception</code>
	 */
	public Exception getLastException(){
		return this.moLastException;
	}
	
	/**
	 * Returns the current busy state, true if the client is busy, false if nor operation is active.
	 * 
	 * @return	<code>boolean</code>
	 */
	public boolean getBusy() {
		return mblnBusy;
	}
	
	/**
	 * Adds a new <code>DownloadClientEventListener</code>.
	 * 
	 * @param l	the new <code>DownloadClientEventListener</code>
	 */
	public synchronized void addDownloadClientEventListener(DownloadClientEventListener l) {
		moListeners.add(l);		
	}
	
	/**
	 * Removes an existing <code>DownloadClientEventListener</code>.
	 * @param l		the listener to remove from the list
	 */
	public synchronized void removeDownloadClientEventListener(DownloadClientEventListener l) {
		moListeners.remove(l);
	}	
	
	/**
	 * Returns <code>true</code> when the connection is established.
	 * 
	 * @return <code>boolean</code>
	 */
	public boolean getConnected() {
		return mblnConnected;		
	}	
	
	/**
	 * Fires a new "StatusTextChange" event to all our listeners.
	 * 
	 * @param oEvent	the message event
	 * @param sText		the status text
	 */
	public void fireStatusTextChange(DownloadClientEvent oEvent, String sText) {
		@SuppressWarnings("unchecked")
		Vector<DownloadClientEventListener> oCurrListeners;
		synchronized (this) {
			// The listeners are called on a copy outside the lock, so a slow listener does not
			// block add or remove calls.
			oCurrListeners = (Vector<DownloadClientEventListener>)moListeners.clone();					
		}
		
		for (int i=0; i < oCurrListeners.size(); i++) {
			DownloadClientEventListener oListener = oCurrListeners.elementAt(i);
			oListener.StatusTextChange(oEvent, sText);
		}
	}
	
	/**
	 * Fires a new "BusyStateChanged" event to all our listeners.
	 * 
	 * @param oEvent			the <code>DownloadClientEvent</code>.
	 * @param bSuccess			is true if the operation was terminated successful
	 */
	public void fireBusyStateChanged(DownloadClientEvent oEvent, boolean bSuccess) {
		@SuppressWarnings("unchecked")
		Vector<DownloadClientEventListener> oCurrListeners;
		synchronized (this) {
			oCurrListeners = (Vector<DownloadClientEventListener>)moListeners.clone();					
		}
		
		for (int i=0; i < oCurrListeners.size(); i++) {
			DownloadClientEventListener oListener = oCurrListeners.elementAt(i);
			oListener.BusyStateChanged(oEvent, this.miCurrentOperation, bSuccess);
		}		
	}

	/**
	 * Fires a new "ConnectionStateChanged" event to all our listeners
	 * 
	 * @param oEvent		the <code>DownloadClientEvent</code>.
	 */
	public void fireConnectionStateChanged(DownloadClientEvent oEvent) {
		@SuppressWarnings("unchecked")
		Vector<DownloadClientEventListener> oCurrListeners;
		synchronized (this) {
			oCurrListeners = (Vector<DownloadClientEventListener>)moListeners.clone();					
		}
		
		for (int i=0; i < oCurrListeners.size(); i++) {
			DownloadClientEventListener oListener = oCurrListeners.elementAt(i);
			oListener.ConnectionStateChanged(oEvent);
		}
	}
	
	/**
	 * Fires a new event for all listeners when an exception occured.
	 * 
	 * @param oEvent	the <code>DownloadClientEvent</code>.
	 */
	public void fireExceptionOccuredEvent(DownloadClientEvent oEvent) {
		@SuppressWarnings("unchecked")
		Vector<DownloadClientEventListener> oCurrListeners;
		synchronized (this) {
			oCurrListeners = (Vector<DownloadClientEventListener>)moListeners.clone();					
		}
		
		for (int i=0; i < oCurrListeners.size(); i++) {
			DownloadClientEventListener oListener = oCurrListeners.elementAt(i);
			oListener.ExceptionOccured(oEvent);
		}		
	}
	
	/**
	 * 
	 * Updates the connection data.
	 * 
	 * @param sSAPUrl				the SAP url
	 * @param sSAPUserName			the SAP user name
	 * @param sSAPPassword			the SAP password
	 * @param sProxyHost			the proxy host
	 * @param iProxyPort			the proxy port
	 * @param sProxyUserName		the proxy user name
	 * @param sProxyPassword		the proxy password
	 * @param bUseProxy				is true when we have to use a proxy
	 * @throws DownloadClientBusyException if the download client class is busy with another operation
	 */
	public void setConnectionData(String sSAPUrl, String sSAPUserName, String sSAPPassword, String sProxyHost, int iProxyPort, String sProxyUserName, String sProxyPassword, boolean bUseProxy) 
	throws DownloadClientBusyException {
		// Only stores the values; no busy check is made and no connection is opened until the next
		// request.
		this.msSAPUrl = sSAPUrl;
		this.msSAPUserName = sSAPUserName;
		this.msSAPPassword = sSAPPassword;
		this.msProxyHost = sProxyHost;
		this.miProxyPort = iProxyPort;
		this.msProxyUserName = sProxyUserName;
		this.msProxyPassword = sProxyPassword;
		this.mbUseProxy = bUseProxy;
	}
	
	/**
	 * 
	 * Checks the basket content synchronous.
	 * 
	 * @return	<code>boolean</code> if the process was successful
	 * @throws DownloadClientBusyException	is thrown if there is already an active operation
	 * @throws SAPIOException				is thrown if an exception occurs in the thread
	 */	
	public boolean synchronousCheckBasketContent() 
	throws DownloadClientBusyException, SAPIOException {
		// Sets the busy flag and fires a busy event; a second caller gets
		// DownloadClientBusyException instead of waiting, and the running operation keeps its flags.
		this.intCheckBusyState(false);
		try {
			this.miCurrentOperation = OPERATION_CHECK_BASKETCONTENT;
			// An empty basket is set first so getBasketItems returns an empty result, not stale
			// items, if the request fails.
			this.moBasketItems = new BasketItems(this.moTracer);
			this.writeTrace("Opening connection to : " + msSAPUrl); //$NON-NLS-1$
			this.intPrepareConnectionObject();
			String sRequest = this.getUserBasketUri(this.msSAPUrl);			
			SAPResponse oResponse = this.moConnection.getResponse("GET", sRequest, new Vector<SAPParameter>(), this.getRef()); //$NON-NLS-1$
			// Connected is set only after the GET returned without an exception.
			this.mblnConnected = true;
			this.fireConnectionStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected));
			this.moBasketItems = new BasketItems(oResponse.getInputStream(), this.msSAPUrl, this.moStatusItems, this.moTracer);
			
			// As in the asynchronous variant, the end of busy is told to the listeners.
			synchronized(this) {
				this.mblnBusy = false;
				this.fireBusyStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected), true);
				this.miCurrentOperation = OPERATION_NONE;
			}			
			return true;
		} 
		catch (Exception ex) {
			// Every failure after the busy check is recorded, clears busy and connected, and is
			// rethrown as SAPIOException.
			this.writeTrace("Exception thrown: " + ex.getMessage()); //$NON-NLS-1$
			this.moLastException = ex;
			synchronized(this) {
				this.mblnBusy = false;
				this.miCurrentOperation = OPERATION_NONE;
				this.mblnConnected = false;
				this.fireConnectionStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected)); 
			}
			throw new SAPIOException("Unabled to read the basket content: " + ex.getMessage()); //$NON-NLS-1$
		}		
	}

	/**
	 * 
	 * Checks the basket content.
	 * 
	 * @throws DownloadClientBusyException if the download client class is busy with another operation
	 */
	public void checkBasketContent() 
	throws DownloadClientBusyException {
		// Checks the busy state of the object. If the object is busy, we cancel this operation.
		this.intCheckBusyState(false);		
		// The busy check runs on the caller's thread so a second request fails at once instead of
		// inside the worker.
		this.miCurrentOperation = OPERATION_CHECK_BASKETCONTENT;
		GetBasketContentThread oThread = new GetBasketContentThread();
		this.moThread = oThread;
		oThread.start();		
	}
	
	/**
	 * Interrupts the current CheckBasketThread.
	 */
	public void interruptGetBasketContent() {
		// A worker that has ended is left alone, so its cancel cannot end another operation.
		if (this.moThread != null && this.moThread.isAlive()) {
			GetBasketContentThread oGetter = (GetBasketContentThread)this.moThread;
			// Cancelling clears the busy flag and fires its event at once; the worker only sees
			// the flag after its current request returns.
			oGetter.setCancel();
			this.moThread = null;
		}
	}
	
	/**
	 * Worker that loads the basket in the background with up to five attempts.
	 */
	private class GetBasketContentThread extends Thread {		
		private volatile boolean mbCancel = false;
		
		/**
		 * Sets to cancel the current operation. 
		 */
		public void setCancel() {
			synchronized(DownloadClient.this) {
				mbCancel = true;				
				DownloadClient.this.mblnBusy = false;
				DownloadClient.this.fireBusyStateChanged(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected), false);
				DownloadClient.this.miCurrentOperation = OPERATION_NONE;
			}
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			try {				
				int iRetryCount = 0;
				boolean bSuccess = false;
				SAPResponse oResponse = null;
				DownloadClient.this.moBasketItems = new BasketItems(DownloadClient.this.moTracer);
				String sRequest = DownloadClient.this.getUserBasketUri(DownloadClient.this.msSAPUrl);
				DownloadClient.this.writeTrace("Connecting to: " + DownloadClient.this.msSAPUrl); //$NON-NLS-1$
				// Attempts 0 to 3 swallow errors other than 401 or 403; attempt 4 lets any
				// exception reach the outer catch.
				while (!bSuccess && iRetryCount < 5) {					
					// A new connection object is built for every attempt.
					DownloadClient.this.intPrepareConnectionObject();

					if (iRetryCount < 4) {   
						try {
							oResponse = DownloadClient.this.moConnection.getResponse("GET", sRequest, new Vector<SAPParameter>(), DownloadClient.this.getRef()); //$NON-NLS-1$
							bSuccess = true;							
						} catch (Exception ex) {
							// Before we retry, we determine if we do not have a properly authorization.							
							if (String.valueOf(ex.getMessage()).contains("HTTP/1.1 401") || String.valueOf(ex.getMessage()).contains("HTTP/1.1 403")) { //$NON-NLS-1$ //$NON-NLS-2$
								// An authorization failure is rethrown right away, because
								// retrying with the same credentials cannot succeed.
								throw ex;
							}
							bSuccess = false;
							iRetryCount++;
						}
						// We do not want to go on doing retries
						if (this.mbCancel) {
							// Pushing the counter past the limit ends the loop without running the
							// final attempt.
							iRetryCount = 10;
						}
					}					
					else {
						// Last attempt: an exception is passed on to the caller.
						oResponse = DownloadClient.this.moConnection.getResponse("GET", sRequest, new Vector<SAPParameter>(), DownloadClient.this.getRef()); //$NON-NLS-1$						 
						bSuccess = true;
					}					
				}
				// After a cancel, the result is dropped and no events fire, since setCancel
				// already reported the end of the operation.
				if (!mbCancel) {
					DownloadClient.this.mblnConnected = true;
					DownloadClient.this.fireConnectionStateChanged(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected));
					DownloadClient.this.moBasketItems = new BasketItems(oResponse.getInputStream(), DownloadClient.this.msSAPUrl, DownloadClient.this.moStatusItems, DownloadClient.this.moTracer);
					
					synchronized(DownloadClient.this) {
						DownloadClient.this.mblnBusy = false;
						DownloadClient.this.fireBusyStateChanged(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected), true);
						DownloadClient.this.miCurrentOperation = OPERATION_NONE;
					}
				}
			} 
			catch (Exception ex) {
				// Errors after a cancel are ignored, so listeners see no exception event for an
				// operation they aborted.
				if (!this.mbCancel) {
					DownloadClient.this.moLastException = ex;
					DownloadClient.this.writeTrace("Exception thrown: " + ex.getMessage()); //$NON-NLS-1$
					DownloadClient.this.writeTrace("Stack trace: " + ex.getClass()); //$NON-NLS-1$
					synchronized(DownloadClient.this) {
						// The exception event fires while busy is still true; the busy and
						// connection events follow with the cleared flags.
						DownloadClient.this.fireExceptionOccuredEvent(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected));
						DownloadClient.this.mblnBusy = false;
						DownloadClient.this.fireBusyStateChanged(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected), false);
						DownloadClient.this.miCurrentOperation = OPERATION_NONE;
						DownloadClient.this.mblnConnected = false;
						DownloadClient.this.fireConnectionStateChanged(new DownloadClientEvent(this, DownloadClient.this.mblnBusy, DownloadClient.this.mblnConnected)); 
					}
				}
			}
		}
	}
	/**
	 * 
	 * Returns the basket items object. If the content of the basket is not loaded, we will return null.
	 * 
	 * @return	<code>BasketItems</code> the basket items object
	 */
	public BasketItems getBasketItems() {
		return this.moBasketItems;
	}
	
	/**
	 * 
	 * Returns the handler object for the download process.
	 * 
	 * @param oItem			the basket item for the download
	 * @param sDownloadStore	the directory to store the download
	 * @return	<code>DownloadHandler</code> the download handler
	 */
	public DownloadHandler getDownloadHandler(BasketItem oItem, String sDownloadStore) {
		// The status item for the document key is passed in together with the whole status
		// collection and the target directory.
		return new DownloadHandler(this, oItem, this.moStatusItems.getStatusItem(oItem.getDocKey()), this.moStatusItems, sDownloadStore, this.moTracer);
	}
	
	public LocalStatusItems getLocalStatusItems() {
		return this.moStatusItems;
	}
	
	public SAPConnection getCurrentConnection() {
		return this.moConnection;
	}
	
	/**
	 * Cleans up the file data for the document key.
	 * 
	 * @param sStore			the download basket store
	 * @param sKey				the document key
	 * @throws DownloadClientBusyException when the client is already busy
	 * @throws BasketContentStoreException when the local object info cannot be saved
	 * @throws LocalObjectDataException when the local object data cannot be cleaned up
	 */
	public void deleteLocalObjectData(String sStore, String sKey) 
	throws DownloadClientBusyException, BasketContentStoreException, LocalObjectDataException {
		// Busy is set here and cleared at the end, also when cleanup or saving throws.
		this.intCheckBusyState(false);
		boolean bSuccess = false;
		try {
			LocalStatusItem oItem = this.moStatusItems.get(sKey);
			if (oItem != null) {
				// Cleans up the local information.
				boolean bOK = oItem.cleanupDownloadedData(sStore, this.moTracer); 
				if (!bOK) {
					throw new LocalObjectDataException(oItem.getLastError());
				}
				// The entry is removed only after its files were cleaned up, so a failed cleanup
				// leaves it in place for another try.
				this.moStatusItems.remove(sKey);
				
				// Update the local object info.
				this.moStatusItems.saveLocalObjectInfo();
			}
			bSuccess = true;
		}
		finally {
			this.mblnBusy = false;
			this.fireBusyStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected), bSuccess);
		}
	}
	
	/**
	 * 
	 * Removes an object from the download basket.
	 * 
	 * @param sStore			the download basket store
	 * @param sKey				the document key
	 * @throws ItemNotFoundException	when the key does not exists anymore
	 * @throws DownloadClientBusyException 	when the client is already busy
	 * @throws BasketContentStoreException when the client cannot update the basket content
	 * @throws LocalObjectDataException when the local object data cannot be cleaned up
	 * @throws SAPIOException when an communication exception occurs
	 */
	public void removeFromDownloadBasket(String sStore, String sKey) 
	throws ItemNotFoundException, DownloadClientBusyException, BasketContentStoreException, LocalObjectDataException, SAPIOException {
		
		// Busy is set here and cleared at the end, also when an exception is thrown.
		this.intCheckBusyState(false);
		boolean bSuccess = false;
		try {
			LocalStatusItem oItem = this.moStatusItems.get(sKey);
			if (oItem != null) {
				// Cleans up the local information.
				boolean bOK = oItem.cleanupDownloadedData(sStore, this.moTracer); 
				if (!bOK) {
					throw new LocalObjectDataException(oItem.getLastError());
				}
				this.moStatusItems.remove(sKey);
				
				// Update the local object info.
				this.moStatusItems.saveLocalObjectInfo();
			}
			//
			// Now we remove the object with the given key from the download basket			 
			BasketItem oBasketItem = (BasketItem)this.moBasketItems.get(sKey);
			if (oBasketItem != null) {
				oBasketItem.removeFromBasket(this);
				bSuccess = true;
			}
			else {
				throw new ItemNotFoundException("There is no item with the object id '" + sKey + "' in your download basket."); 	 //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		finally {
			this.mblnBusy = false;
			this.fireBusyStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected), bSuccess);
		}
	}
	
	/**
	 * Hands this client to the connection for callbacks; inside the inner thread a plain "this"
	 * would refer to the thread.
	 */
	protected DownloadClient getRef() {
		return this;
	}
	
	/**
	 * Check the busy state of the DownloadClient. If there is already another operation active, we throw 
	 * an exception.
	 * 
	 * @param bNoFire is true if we dont want to fire an event
	 * @throws DownloadClientBusyException if the <code>DownloadClient</code> class is already busy with another operation
	 */
	private synchronized void intCheckBusyState(boolean bNoFire) 
	throws DownloadClientBusyException {

		// Check if the object is busy
		if (this.mblnBusy) {
			throw new DownloadClientBusyException("The download client is already busy."); //$NON-NLS-1$
		}

		// Set busy flag.
		this.mblnBusy = true;

		// The check and the setting of the flag happen under one lock, so two callers cannot both
		// pass.
		if (!bNoFire) {
			this.fireBusyStateChanged(new DownloadClientEvent(this, this.mblnBusy, this.mblnConnected), true);				
		}
	}
	
	private void intPrepareConnectionObject()
	throws MalformedURLException, InvalidProtocolException {
		// Setting the field to null first makes the following test always true, so a new
		// connection is created on every call.
		this.moConnection = null;
		if (this.moConnection == null) {
			this.moConnection = new SAPConnection(this.msSAPUrl, this.moTracer);
			this.moConnection.setSAPCredentials(this.msSAPUserName, this.msSAPPassword);
			this.moConnection.setProxyParameters(this.msProxyHost, this.miProxyPort, this.msProxyUserName, this.msProxyPassword);
			this.moConnection.setUseProxy(this.mbUseProxy);					
		}		
	}
	
	/**
	 * Writes a single line to the data trace file.
	 * @param sMsg	the message that should be traced
	 * 
	 */
	private void writeTrace(String sMsg) {
		this.moTracer.trace(sMsg);
	}
	
	private String getUserBasketUri(String sHost) {
		String sUri = "";		 //$NON-NLS-1$
		String sJavaVersion = ""; //$NON-NLS-1$
		String sJavaVMVersion = ""; //$NON-NLS-1$
		String sJavaVendor = ""; //$NON-NLS-1$
		String sVMName = ""; //$NON-NLS-1$
		String sOSName = ""; //$NON-NLS-1$
		String sOSArch = ""; //$NON-NLS-1$
		String sOSVersion = ""; //$NON-NLS-1$
		
		// Sent as the _VERSION request parameter.
		String sMyVersion = "3.1.1.patch1"; //$NON-NLS-1$
		
		// A security manager may refuse property access; the value then stays empty and is sent as
		// an empty parameter.
		try {
			sJavaVersion = System.getProperty("java.version"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}
		
		try {
			sJavaVMVersion = System.getProperty("java.vm.version"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}
		
		try {
			sJavaVendor = System.getProperty("java.vendor"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}
		
		try {
			sVMName = System.getProperty("java.vm.name"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}

		try {
			sOSName = System.getProperty("os.name"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}

		try {
			sOSArch = System.getProperty("os.arch"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}

		try {
			sOSVersion = System.getProperty("os.version"); //$NON-NLS-1$
		} catch (Exception ex) {			
		}
		
		try {
			// Hosts whose URL contains "service" get the form path; all others get the OData path
			// with JSON output.
			if (sHost.contains("service")) { //$NON-NLS-1$
				sUri = "/~form/download_basket?_MODE=BASKET_CONTENT&" + //$NON-NLS-1$
				"J_VERSION=" + URLEncoder.encode(sJavaVersion, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VM_VERSION=" + URLEncoder.encode(sJavaVMVersion, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VENDOR=" + URLEncoder.encode(sJavaVendor, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VM_NAME=" + URLEncoder.encode(sVMName, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_NAME=" + URLEncoder.encode(sOSName, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_ARCH=" + URLEncoder.encode(sOSArch, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_VERSION=" + URLEncoder.encode(sOSVersion, StandardCharsets.UTF_8.toString()) + "&" +//$NON-NLS-1$ //$NON-NLS-2$
				"_VERSION=" +  sMyVersion; //$NON-NLS-1$
			}
			else {
				sUri = "/odata/svt/swdcuisrv/DownloadContentSet?_MODE=BASKET_CONTENT&" + //$NON-NLS-1$
				"J_VERSION=" + URLEncoder.encode(sJavaVersion, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VM_VERSION=" + URLEncoder.encode(sJavaVMVersion, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VENDOR=" + URLEncoder.encode(sJavaVendor, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"J_VM_NAME=" + URLEncoder.encode(sVMName, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_NAME=" + URLEncoder.encode(sOSName, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_ARCH=" + URLEncoder.encode(sOSArch, StandardCharsets.UTF_8.toString()) + "&" + //$NON-NLS-1$ //$NON-NLS-2$
				"OS_VERSION=" + URLEncoder.encode(sOSVersion, StandardCharsets.UTF_8.toString()) + "&" +		 //$NON-NLS-1$ //$NON-NLS-2$
				"_VERSION=" + sMyVersion + "&" +			 //$NON-NLS-1$ //$NON-NLS-2$
				"$format=json&";			 //$NON-NLS-1$
			}
		}
		catch (UnsupportedEncodingException ex) {
			// On an encoding error an empty URI is returned and the exception is only stored and
			// traced.
			this.moLastException = ex;
			this.writeTrace("Stack trace: " + ex.getClass()); //$NON-NLS-1$
			this.writeTrace("Exception thrown: " + ex.getMessage()); //$NON-NLS-1$			
		}
		return sUri;
	}
}
