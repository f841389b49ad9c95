package belberen;

import beltavik.CAppSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.json.Json;
import javax.json.stream.JsonParser;

/**
  *  The class used to coordinate the download of a single object. All needed notifications are sent to
  *  all registered listeners. Control over the download is possible using the different public methods
 *	 available in this class. Worker threads will be used exclusively for the uptime of the download
 *	 process.
  */
public class DownloadHandler {

	//	The current state of this download handler
	private boolean mblnDownloading = false;

	//	The listeners to be notified about changes in the state of the download
	private Vector<Object> moDownloadListeners = new Vector<Object>();

	//	The worker thread to be used for the download
	private Thread moWorkerThread = null;

	//	The current DownloadClient instance
	private DownloadClient moBelbeRen = null;

	//	The current item of the download basket that is being processed
	private BasketItem moBasketItem = null;

	//	The current status item for this download
	private LocalStatusItem moStatusItem = null;

	//	The available LocalStatusItems
	private LocalStatusItems moStatusItems = null;

	//	Set, when a stop of the current download has been requested
	private boolean mbStopRequested = false;
	private String msDownloadStore = "";
	private String msComponentInfo = "";
	private Tracer moTracer = null;

	/**
	 *  The constructor used to get all needed information in order to download a single object.
	  *
	 *  @param  oBelbeRen  The DownloadClient instance
	 *  @param  oBasketItem  The basket item to process
	 *  @param  sDownloadStore  The temporary save location for local objects
	  */
	public DownloadHandler(DownloadClient oBelbeRen, BasketItem oBasketItem, LocalStatusItem oStatusItem,
						   LocalStatusItems oStatusItems, String sDownloadStore, Tracer oTracer) {
		msDownloadStore = sDownloadStore;
		moBelbeRen = oBelbeRen;
		moBasketItem = oBasketItem;
		moStatusItem = oStatusItem;
		moStatusItems = oStatusItems;

		//	This tracer will be handed over by the download client.
		//	The tracing facility will not be instantiated within this class.
		moTracer = oTracer;
	}


	 /**
	 *  Adds a new ObjectDownloaderEvent listener to this DownloadHandler. The registered listeners will keep
	 *  track of the status of this download.
	  *
	 *  @param  l  The new listener instance
	  */
	public synchronized void addObjectDownloaderEventListener(ObjectDownloaderEventListener l) {
		moDownloadListeners.add(l);
	}


	 /**
	 *  Removes a registered ObjectDownloaderEvent listener from this DownloadHandler.
	  *
	 *  @param  l  The listener instance, which will be removed
	  */
	public synchronized void removeObjectDownloaderEventListener(ObjectDownloaderEventListener l) {
		moDownloadListeners.remove(l);
	}


	 /**
	 *  Returns the current state of this DownloadHandler.
	 * <br><br>
	  *
	 *  @return  true, if the DownloadClient is currently downloading, otherwise false
	  */
	public boolean getDownloading() {
		return mblnDownloading;
	}


	 /**
	 *  Process a single BasketItem. ObjectDownloaderEvents will be raised as the processing runs.
	  *
	 *  @param  oItem  The basket item to be processed
	 *  @param  bUseSubDir  The flag indicating, whether a sub folder should be created for each component or not
	 *  @param  bSaveDescription  The flag indicating, whether to store the associated description or not
	  */
	public synchronized void ProcessItem(BasketItem oItem, boolean bUseSubDir, boolean bSaveDescription) {
		moWorkerThread = new ProcessItemThread(oItem, bUseSubDir, bSaveDescription);
		// The flag is set before the thread starts, so getDownloading() is already true when this
		// method returns.
		mblnDownloading = true;
		moWorkerThread.start();
	}


	 /**
	 *  The method to stop the current download process, if this DownloadHandler is downloading a file at the moment.
	 *  A notification for a terminated download will be raised after the current component has been finished.
	  */
	public synchronized void stopDownload() {
		// This only sets the flag. It takes effect at the next check in the worker, not
		// immediately.
		stopRequest();
	}


	 /**
	 *  Returns the storage location for downloaded files.
	 * <br>
	 * <br>
	  *
	 *  @return  The temporary storage location used by this download handler
	  */
	public String getDownloadStore() {
		return msDownloadStore;
	}


	 /**
	 *  Returns the current download info for the component business object being downloaded at the moment. The info text
	 *  will be displayed by the ui in order to give the user an idea about the progress of the current download.
	  *
	 *  @return  The current download info for the basket item
	  */
	public String getComponentInfo() {
		return msComponentInfo;
	}


	 /**
	 *  Inform all registered listeners about the termination of this download, whether it completed or was paused.
	  *
	 *  @param  oEvent  The event object to be sent to all registered listeners
	  */
	public void fireDownloadTerminated(ObjectDownloaderEvent oEvent) {
		//	Log, whether the object download completed or was paused.
		if (moBasketItem.getDownloadComplete()) {
			moStatusItem.addProtocolMessage("The object download completed successfully.", ProtocolEntry.ENTRYTYPE_INFO);
		}
		else {
			moStatusItem.addProtocolMessage("The object download was paused.", ProtocolEntry.ENTRYTYPE_INFO);
		}

		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			// The listener list is copied under the handler's lock and the callbacks run outside
			// it. A listener can therefore add or remove listeners without a
			// ConcurrentModificationException, and a listener removed during dispatch still gets
			// this event.
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the completion of the downloads
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.DownloadTerminated(oEvent, moStatusItem);
		}
	}


	 /**
	 *  Inform all registered listeners about an occuring exception. Notifications of this type will be send, if any problem occures during the
	 *  processing or download of an item of the download basket.
	  *
	 *  @param  oEvent  The event to be sent
	  */
	public void fireReportObjectException(ObjectDownloaderEvent oEvent) {

		//	Send the event message to the status item in use.
		moStatusItem.addProtocolMessage(oEvent.getMessage(), ProtocolEntry.ENTRYTYPE_EXCEPTION);

		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the reported exceptions
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.ReportObjectException(oEvent);
		}
	}


	 /**
	 *  Inform all registered listeners about an occuring exception. Error codes from 400 to 499 and the error code 99
	 *  also change the global status of the basket item.
	  *
	 *  @param  oEvent  The event to be sent
	 *  @param  iErrCode  The error code
	  */
	public void fireReportObjectException(ObjectDownloaderEvent oEvent, int iErrCode) {

		//	Send the event message to the status item in use.
		moStatusItem.addProtocolMessage(oEvent.getMessage(), ProtocolEntry.ENTRYTYPE_EXCEPTION);

		//	The 4xx errors are reported by the SAP Support Portal. In this case a severe error is set
		//	as the global status of the basket item.
		if (iErrCode > 399 && iErrCode < 500) {
			moBasketItem.setGlobalStatus(BasketItem.GLOBALSTATUS_NOT_AUTH);
		}

		//	Error code 99 sets the basket status to 'Error'.
		if (iErrCode == 99) {
			moBasketItem.setGlobalStatus(5);
		}

		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the reported exceptions
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.ReportObjectException(oEvent);
		}
	}


	 /**
	 *  Inform all registered listeners about the process of download. Send notifications when a component download
	 *  has started or finished.
	  *
	 *  @param  oEvent  The download event object
	  */
	public void fireComponentStatusUpdated(ObjectDownloaderEvent oEvent) {
		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the download progress
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.ComponentStatusUpdated(oEvent);
		}
	}


	 /**
	 *  Inform all registered listeners about the progress of the current activity/state of this object download. Send notifications
	 *  when the object download has been started or finished.
	  *
	 *  @param  oEvent  The download event object
	  */
	public void fireActionStateChanged(ObjectDownloaderEvent oEvent) {
		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the download progress
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.ActionStateChanged(oEvent);
		}
	}


	 /**
	 *  Inform all registered listeners about the global state of this object download. Send an object specific notification.
	  *
	 *  @param  oEvent  The download event object
	  */
	public void fireObjectStatusUpdated(ObjectDownloaderEvent oEvent) {
		//	Send the event message to the status item in use.
		moStatusItem.addProtocolMessage(oEvent.getMessage(), ProtocolEntry.ENTRYTYPE_INFO);

		//	Synchronize on the listeners list and clone the current to prevent problems, if listeners are removed during
		//	the loop.
		Vector oCurrListeners;
		synchronized(this) {
			oCurrListeners = (Vector)moDownloadListeners.clone();
		}

		//	Inform listeners about the object status
		for (int i = 0; i < oCurrListeners.size(); i++) {
			ObjectDownloaderEventListener oListener = (ObjectDownloaderEventListener)oCurrListeners.elementAt(i);
			oListener.ObjectStatusUpdated(oEvent);
		}
	}


	 /**
	 *  Returns the current variable value of mbStopRequested. The value will be checked continously,
	 *  in order to shutdown the download thread, if the user wants to pause or exit current operations.
	 * <br>
	 * <br>
	  *
	 *  @return  TRUE, if a stop of this downloader has been requested, otherwise FALSE
	  */
	protected boolean getStopRequested() {
		return mbStopRequested;
	}


	 /**
	 *  Set the variable value of mbStopRequested for later downloader shutdown.
	  */
	protected void stopRequest() {
		mbStopRequested = true;
	}


	 /**
	 *  Set the current component info.
	 * <br>
	 * <br>
	  *
	 *  @param  sInfo  The info about the component currently being downloaded
	  */
	protected void setComponentInfo(String sInfo) {
		msComponentInfo = sInfo;
	}


	 /**
	 *  Returns a reference to this DownloadHandler instance, needed at various places in
	 *  the download process in order to store information about the actual download progress.
	 * <br>
	 * <br>
	  *
	 *  @return  This DownloadHandler instance
	  */
	protected DownloadHandler getRef() {
		// Inside ProcessItemThread, "this" is the thread, so the inner class uses this method to
		// hand the outer handler to the status item methods.
		return this;
	}


	 /**
	 *  The worker thread used by this downloader for the actual processing. It will be started
	 *  by the ProcessItem method of this class.
	  */
	private class ProcessItemThread extends Thread {

		private BasketItem moItem = null;
		 private boolean mbTreatAsFatal = false;
		private boolean mbUseSubDir = false;
		private boolean mbSaveDescription = false;

		public ProcessItemThread(BasketItem oItem, boolean bUseSubDir, boolean bSaveDescription) {
			moItem = oItem;
			// This resets the handler's stop flag. It runs in ProcessItem on the caller's thread
			// before start(), so a stop requested before ProcessItem is cleared and only later
			// requests count.
			mbStopRequested = false;
			mbUseSubDir = bUseSubDir;
			mbSaveDescription = bSaveDescription;
		}

		 /**
		  * Each step runs only if no stop was requested and no earlier step failed. The stop flag
		  * is only tested between steps here, so a step that is running is not interrupted by this
		  * method.
		  */
		 public void run() {

		 	//	Try to get the detailed information about the object to download
			//  from the SAP One Support Portal.
		 	if (!getStopRequested() && !mbTreatAsFatal) {
				getObjectInfo();
		 	}

	 		//  Requested info has been retrieved. Check the local files of this object.
			if (!getStopRequested() && !mbTreatAsFatal) {
				prepareLocalObjects();
		 	}

			//	Set the local version and start the download of this object.
			if (!getStopRequested() && !mbTreatAsFatal) {
				// The local version is taken from the reported version before the download is
				// started, so it reflects what getObjectInfo just parsed.
				moStatusItem.setLocalVersion(moBasketItem.getReportedVersion());
				startObjectDownload();
			}

		 	//	Download the components belonging to this object.
		 	//	This is the main task of this handler. If this part is completed successfully, the download
		 	//	end procedure is called in order to inform the SAP One Support Portal.
		 	if (!getStopRequested() && !mbTreatAsFatal) {
		 		downloadComponents();

		 		// downloadComponents and saveDescription assign the fatal flag rather than only
		 		// setting it, so each result must be tested before the next step.
		 		if (!mbTreatAsFatal) {
		 			saveDescription();

		 			if (!mbTreatAsFatal) {
		 				stopObjectDownload();
		 			}
		 		}
		 	}

		 	// After a fatal error, termination is reported to listeners about 5 seconds later than
		 	// after a normal end.
		 	if (mbTreatAsFatal) {
		 		//	Wait a couple of seconds after a fatal error before reporting the termination.
			 	try {
			 		sleep(5000);
			 	}
			 	catch (Exception e) {
			 		//	No need to notify a user.
			 	}
		 	}

		 	//	Inform the client about the new status of this item.
		 	writeTrace("Notifying subscribers of download state ...");
			// Here "this" is the ProcessItemThread instance, not the DownloadHandler.
			synchronized(this) {
			 	// The flag is cleared before listeners are notified, so a listener calling
			 	// getDownloading() during DownloadTerminated sees false.
			 	mblnDownloading = false;
			 	writeTrace("The download has terminated ...");

			 	//	Inform all subscribed listeners about the termination of the download.
			 	fireDownloadTerminated(new ObjectDownloaderEvent(moItem, "The download terminated."));
			}
		}


		private void startObjectDownload() {

			SAPResponse oResponse = null;
			SAPConnection oConnection = moBelbeRen.getCurrentConnection();

			//	Notify all subscribers about the process of retrieving the info
			fireComponentStatusUpdated(new ObjectDownloaderEvent(this, "Preparing to download this object ..."));

			try {
				String sHost = new CAppSettings().getValue("SAP_URL", "");
				String sURL = "";
				// A host containing "service" selects the key=value form endpoint, and any other
				// host uses the OData JSON endpoint. getObjectInfo and stopObjectDownload apply
				// the same test to the same setting, so all three requests use the same backend.
				if (sHost.contains("service")) {
					//  Start the download of this object.
					sURL = "/~form/download_basket?_MODE=DOWNLOAD_START2&OBJID=" + moItem.getDocKey() + "&"
							+ "_VERSION=" + "3.1.1.patch1" + "&";
					oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);
					startObjectDownloadFromServiceMarketplace(oResponse.getInputStream());
				} else {
					sURL = "/odata/svt/swdcuisrv/DownloadContentSet?_MODE=DOWNLOAD_START2&OBJID=" + moItem.getDocKey() + "&"
							+ "_VERSION=" + "3.1.1.patch1" + "&"
							+ "$format=json&";
					oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);
					startObjectDownloadFromSupportPortal(oResponse.getInputStream());
				}
			}
			catch (SAPIOException ex) {
				//	SAPIOExceptions might be related to connection or authorisation problems.
				//	Therefore we have to stop all activities for this task and inform the user.
				mbTreatAsFatal = true;
				// The thread object is the event source for errors raised by the worker.
				fireReportObjectException(new ObjectDownloaderEvent(this, "[SAPIOException] " + ex.getMessage()));
			}
			catch (MalformedURLException ex) {
				//	This exception means, that the supplied address could not be parsed into a valid URL.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "[MalformedURLException] " + ex.getMessage()));
			}
			catch (IOException ex) {
				//	Reading the response failed. Therefore we cannot go on here.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "An error occured while reading the object info from the SAP Support Portal"));
			}
		}


		private void startObjectDownloadFromServiceMarketplace(InputStream oStream) {
			int iPos = 0;
			String sKey = "";
			String sValue = "";
			String sDocKey = "";
			String sDataLine = "";
			String[] oString = null;
			Vector<Object> oDescription = new Vector<Object>();
			Vector<Object> oDownloadInfo = new Vector<Object>();

			//  Parse the returned key=value lines
			try (BufferedReader in = new BufferedReader(new InputStreamReader(oStream))) {

				while ((sDataLine = in.readLine()) != null) {
					iPos = sDataLine.indexOf('=');

					// Lines without '=' are ignored. The split is at the first '=', so values may
					// contain '='. "A=b=c" gives key "A" and value "b=c".
					if (iPos > -1) {
						sKey = sDataLine.substring(0, iPos);
						sValue = sDataLine.substring(iPos + 1, sDataLine.length());

						//	OBJID contains the key of the object the download has been started for.
						//	It is checked against the requested one further below.
						if (sKey.equals("OBJID")) {
							sDocKey = sValue.trim();
						}

						//	DOWNLOADxxx:	The files and its related URLS
						if (sKey.startsWith("DOWNLOAD")) {
							oString = new String[4];
							oString[0] = sKey;		//	The current download information key
							if (isValid(sValue, sDocKey, oString[0])) {
								oString[1] = sValue;	//	The related URL

								//	Add this string array to the vector of download constructors
								oDownloadInfo.add(oString);
							}
							else {
								mbTreatAsFatal = true;
								writeTrace("Failed to validate URL: " + sValue);
								fireReportObjectException(new ObjectDownloaderEvent(this, "Failed to validate URL"));
							}
						}

						//	TOKENxxx:	The token to be supplied with each download URL
						if (sKey.startsWith("TOKEN")) {
							//	Only take the second part of the key string to be combined.
							iPos = sKey.indexOf('_');
							// The token is written into the array of the most recent DOWNLOAD key,
							// which is already held in oDownloadInfo, so each TOKEN line must
							// follow the DOWNLOAD line it belongs to. If that DOWNLOAD line failed
							// validation, its token goes with the dropped array. The prefix before
							// the first underscore is removed: key "TOKEN_abc" with value "xyz"
							// gives "abc=xyz". A key without an underscore has iPos -1, so the
							// whole key is kept.
							oString[2] = sKey.substring(iPos + 1) + "=" + sValue;
						}

						if (sKey.equals("DESCRIPTION")) {
							oDescription.add(sValue);
						}

						if (sKey.equals("DESCRIPTION_CONVERSION")) {
							// The conversion option goes into the description list as marker=value
							// next to the plain description lines. The marker text must stay
							// unchanged.
							String sOption = "{1F3AAA90-4782-4632-8C5E-E92F7A7751E4}=" + sValue.trim();
							oDescription.add(sOption);
						}
					}
				}

				// The reader is closed also when reading fails; an IOException takes the fatal path.
				in.close();
			}
			catch (IOException ex) {
				//	Reading the response failed. Therefore we cannot go on here.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "An error occured while reading the object info from the SAP Support Portal"));
			}

			//	Check, if the doc keys match. If they don't, the procedure will be interrupted.
			if (!mbTreatAsFatal) {
				// The comparison ignores case. A response without an OBJID line leaves sDocKey
				// empty, which fails against any non-empty basket key.
				if (!sDocKey.equalsIgnoreCase(moBasketItem.getDocKey())) {
					mbTreatAsFatal = true;
					fireReportObjectException(new ObjectDownloaderEvent(this, "The SAP Support Portal returned an error while trying to start the download"));
				}
			}

			// The counts are traced even after a fatal error, which helps show how far parsing
			// got.
			writeTrace("Number of URLs: " + oDownloadInfo.size());
			writeTrace("Description lines: " + oDescription.size());

			//	Prepare the local file information for further processing.
			if (!mbTreatAsFatal) {
				moStatusItem.prepareLocalFileInfo(oDownloadInfo, oDescription, mbUseSubDir, moTracer);
			}

			//	Save the new local object status and react on occuring exceptions
			if (!mbTreatAsFatal) {
				// Local status 1 is set and saved only after the file info has been prepared from
				// the returned URLs.
				moStatusItem.setLocalStatus(LocalStatusItem.LOCALSTATUS_PARTIAL);

				try {
					moStatusItems.saveLocalObjectInfo();
				}
				catch (Exception ex) {
					mbTreatAsFatal = true;
					fireReportObjectException(new ObjectDownloaderEvent(this, ex.getMessage()));
				}
			}
		}


		private void startObjectDownloadFromSupportPortal(InputStream oStream) {
			int iPos = 0;
			String sKey = "";
			String sDocKey = "";
			String[] oString = null;
			Vector<Object> oDescription = new Vector<Object>();
			Vector<Object> oDownloadInfo = new Vector<Object>();

			JsonParser parser = Json.createParser(oStream);
			while (parser.hasNext()) {
				JsonParser.Event e = parser.next();

				if (e == JsonParser.Event.KEY_NAME) {
					// The response is read as pairs of "Name" and "Value" keys. sKey keeps the
					// last Name seen and the next Value is interpreted under it, so in each pair
					// the Name must come before the Value. parser.next() moves onto the value
					// itself, which must be a string or number for getString().
					switch (parser.getString()) {
						case "Name":
							parser.next();
							sKey = parser.getString();
							break;

						case "Value":
							parser.next();

							//	DOCKEY contains the key of the object the download has been started for.
							//	It is checked against the requested one further below.
							if (sKey.equals("DOCKEY")) {
								sDocKey = parser.getString().trim();
							}

							//	DOWNLOADxxx:	The files and its related URLS
							if (sKey.startsWith("DOWNLOAD")) {
								oString = new String[4];
								oString[0] = sKey;		//	The current download information key
								if (isValid(parser.getString(), sDocKey, oString[0])) {
									oString[1] = parser.getString();	//	The related URL

									//	Add this string array to the vector of download constructors
									oDownloadInfo.add(oString);
								}
								else {
									mbTreatAsFatal = true;
									writeTrace("Failed to validate URL: " + parser.getString());
									fireReportObjectException(new ObjectDownloaderEvent(this, "Failed to validate URL"));
								}
							}

							//	TOKENxxx:	The token to be supplied with each download URL
							if (sKey.startsWith("TOKEN")) {
								//	Only take the second part of the key string to be combined.
								iPos = sKey.indexOf('_');
								// Same rule as the key=value form. The token lands in the array of
								// the last DOWNLOAD entry, so a TOKEN value must come after its
								// DOWNLOAD value. "TOKEN_abc" with value "xyz" gives "abc=xyz".
								oString[2] = sKey.substring(iPos + 1) + "=" + parser.getString();
							}

							if (sKey.equals("DESCRIPTION")) {
								oDescription.add(parser.getString());
							}

							if (sKey.equals("DESCRIPTION_CONVERSION")) {
								String sOption = "{1F3AAA90-4782-4632-8C5E-E92F7A7751E4}=" + parser.getString().trim();
								oDescription.add(sOption);
							}
							break;
					}
				}
			}
			parser.close();

			//	Check, if the doc keys match. If they don't, the procedure will be interrupted.
			if (!mbTreatAsFatal) {
				// Same check as the key=value form, using the DOCKEY entry. A response without
				// DOCKEY fails for any non-empty basket key.
				if (!sDocKey.equalsIgnoreCase(moBasketItem.getDocKey())) {
					mbTreatAsFatal = true;
					fireReportObjectException(new ObjectDownloaderEvent(this, "The SAP Support Portal returned an error while trying to start the download"));
				}
			}

			writeTrace("Number of URLs: " + oDownloadInfo.size());
			writeTrace("Description lines: " + oDescription.size());

			//	Prepare the local file information for further processing.
			if (!mbTreatAsFatal) {
				moStatusItem.prepareLocalFileInfo(oDownloadInfo, oDescription, mbUseSubDir, moTracer);
			}

			//	Save the new local object status and react on occuring exceptions
			if (!mbTreatAsFatal) {
				// Local status 1 is set and saved only after the file info has been prepared from
				// the returned URLs.
				moStatusItem.setLocalStatus(LocalStatusItem.LOCALSTATUS_PARTIAL);

				try {
					moStatusItems.saveLocalObjectInfo();
				}
				catch (Exception ex) {
					mbTreatAsFatal = true;
					fireReportObjectException(new ObjectDownloaderEvent(this, ex.getMessage()));
				}
			}
		}


		/**
		 * Check if the host of the download URL belongs to one of the accepted domains.
		 */
		private boolean isValid(String sUrl, String sObjKey, String sFileName) {
			URL oURL;
			try {
				oURL = new URL(sUrl);
				String host = oURL.getHost().toLowerCase();
				// The match is on a suffix that starts with a dot, so only subdomains pass.
				// "download.sap.com" ends with ".sap.com" and is accepted, while "sap.com" itself
				// or "xsap.com" is rejected. The host is lowercased first, so letter case does not
				// matter.
				String[] validDomainSubNames = { ".sap-ag.de", ".sap.com", ".akadns.net", ".akamai.net", ".akamaidrm.net", ".akamaiedge.net", ".deploy.akamaitechnologies.net", ".edgekey.net", ".edgesuite.net" };
				for (int i = 0; i < validDomainSubNames.length; i++) {
					if (host.endsWith(validDomainSubNames[i])) {
						return true;
					}
				}
			} catch (MalformedURLException e) {
				// The parse error is traced and the method returns false, which the caller treats
				// as a failed validation.
				e.printStackTrace();
				moTracer.trace(e.toString());
			}

			// An unparsable URL or a host outside the list both give false, and the caller treats
			// that as fatal.
			return false;
		}


		private void getObjectInfo() {

			SAPResponse oResponse = null;
			SAPConnection oConnection = moBelbeRen.getCurrentConnection();

			try {
				String sHost = new CAppSettings().getValue("SAP_URL", "");
				String sURL = "";

				if (sHost.contains("service")) {		//  Handle the status message of the current object using the SAP Service Marketplace
					sURL = "/~form/download_basket?_MODE=OBJECT_VERSION&OBJID=" + moItem.getDocKey() + "&"
							+ "_VERSION=" + "3.1.1.patch1" + "&";
					oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);
					moItem.parseStatusInfo(oResponse.getInputStream(), sHost);
				} else {								//  Handle the status message of the current object using the SAP SupportPortal
					sURL = "/odata/svt/swdcuisrv/DownloadContentSet?_MODE=OBJECT_VERSION&OBJID=" + moItem.getDocKey() + "&"
							+ "_VERSION=" + "3.1.1.patch1" + "&"
							+ "$format=json&";
					oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);
					moItem.parseStatusInfo(oResponse.getInputStream(), sHost);
				}
			}
			catch (SAPIOException ex) {
				//	SAPIOExceptions might be related to connection or authorisation problems.
				//	Therefore we have to stop all activities for this task and inform the user.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "[SAPIOException] " + ex.getMessage()));
			}
			catch (MalformedURLException ex) {
				//	This exception means, that the supplied address could not be parsed into a valid URL.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "[MalformedURLException] " + ex.getMessage()));
			}
			catch (IOException ex) {
				//	Reading the response failed. Therefore we cannot go on here.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "An error occured while reading the object info from the SAP Support Portal"));
			}
			catch (ResponseParseException ex) {
				//	The returned object information could not be parsed. Therefore we cannot go on here.
				mbTreatAsFatal = true;
				fireReportObjectException(new ObjectDownloaderEvent(this, "The object information returned from the SAP Support Portal contains an error."));
			}
		}


 		private void prepareLocalObjects() {

 			//	Check the presence of local file information. If such could be found, check the local object
			//	against the reported version.
 			boolean bStoreDataChanged = false;
 			// The local object is only checked when local files exist. A first download skips this
 			// step.
 			if (moStatusItem.hasLocalFiles()) {
 				// A false result from checkLocalObject makes the download fatal and stops all
 				// later steps.
 				if (!moStatusItem.checkLocalObject(getRef(), moBasketItem.getReportedVersion(), moTracer)) {
 					mbTreatAsFatal = true;
 				}

				if (bStoreDataChanged) {
					try {
						moStatusItems.saveLocalObjectInfo();
					}
					catch (Exception ex) {
						mbTreatAsFatal = true;
						fireReportObjectException(new ObjectDownloaderEvent(this, ex.getMessage()));
					}
				}

				if (mbTreatAsFatal) {
					fireReportObjectException(new ObjectDownloaderEvent(this, "Preparing the local file(s) for download continuation failed."));
				}
 			}
 		}


		private void downloadComponents() {
			SAPConnection oConnection = moBelbeRen.getCurrentConnection();
			// The fatal flag is the negation of the component download result, so a true result
			// clears it.
			mbTreatAsFatal = !(moStatusItem.downloadComponents(getRef(), oConnection, moBelbeRen, this, moTracer));
		}


		private void saveDescription() {
			if (mbSaveDescription) {
				// Only runs when descriptions are to be saved. Otherwise the fatal flag stays as
				// downloadComponents left it.
				mbTreatAsFatal = !(moStatusItem.saveDescriptionData(getRef(), moTracer));
			}
		}


		private void stopObjectDownload() {
			boolean bError = false;
			boolean bFinished = true;

 			writeTrace("checking the status of this object...");
 			// The end status is only sent when every component is downloaded. Otherwise nothing is
 			// reported, the basket item stays incomplete, and the termination is logged as paused.
 			bFinished = moStatusItem.componentsDownloaded();

			if (bFinished) {
				writeTrace("Saving status in the SAP One Support Portal ...");

				//	Inform all subscribers about the actual task.
				fireComponentStatusUpdated(new ObjectDownloaderEvent(this, "Updating Object Status in your Download Basket ..."));

				String sDataLine = "";
				BufferedReader in = null;
				SAPResponse oResponse = null;
				// The end status is sent over a clone of the current connection rather than the
				// connection used for the other requests.
				SAPConnection oConnection = moBelbeRen.getCurrentConnection().getBasicClone();
				try {
					String sHost = new CAppSettings().getValue("SAP_URL", "");
					String sURL = "";
					System.out.println("Download Complete: " + moStatusItem.getLocalStatus());

					if (sHost.contains("service")) {		//  Handling of service marketplace message and error status
						sURL = "/~form/download_basket?_MODE=DOWNLOAD_END&OBJID=" + moItem.getDocKey() + "&_VERSION=" + "3.1.1.patch1" + "&";
						oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);

						if (!mbTreatAsFatal) {
							try {
								// The body is only examined when a positive content length is
								// reported, so an empty response counts as a successful end
								// status.
								if (oResponse.getContentLength() > 0) {
									in = new BufferedReader(new InputStreamReader(oResponse.getInputStream()));
									while ((sDataLine = in.readLine()) != null) {
										// The line is lowercased so that "error" is matched in any
										// letter case.
										sDataLine = sDataLine.toLowerCase();

										//	Check, if there are entries in the response body, which indicate some problems with saving
										//	the download end status.
										if (sDataLine.indexOf("error") >= 0 ) {
											bError = true;
										}
									}

									in.close();

									if (bError) {
										mbTreatAsFatal = true;
										fireReportObjectException(new ObjectDownloaderEvent(this, "Unable to save the download end status in the SAP Support Portal."));
									}
								}
							}
							catch (Exception ex) {
								//	If reading the response body fails, the user has to be informed.
								mbTreatAsFatal = true;
								fireReportObjectException(new ObjectDownloaderEvent(this, "Unable to save the download end status in the SAP Support Portal."));
							}
							finally {
								// releases the response, read or not
								oResponse.getInputStream().close();
							}
						}
					} else {							//  Handling of SupportPortal message and error status
						sURL = "/odata/svt/swdcuisrv/DownloadContentSet?_MODE=DOWNLOAD_END&OBJID=" + moItem.getDocKey()
								+ "&_VERSION=" + "3.1.1.patch1" + "&"
								+ "$format=json&";
						oResponse = oConnection.getResponse("GET", sURL, new Vector(), moBelbeRen);

						if (!mbTreatAsFatal) {
							int iStatus = 0;
							String sKey = "";
							JsonParser parser = Json.createParser(oResponse.getInputStream());

							// Failure is assumed until a BASKETSTATUS of exactly 4 is seen, so a
							// response without that key counts as an error.
							bError = true;
							while (parser.hasNext()) {
								JsonParser.Event e = parser.next();

								if (e == JsonParser.Event.KEY_NAME) {
									switch (parser.getString()) {
										case "Name":
											parser.next();
											sKey = parser.getString();
											break;

										case "Value":
											parser.next();

											//	Only BASKETSTATUS 4 is accepted as success.
											if (sKey.equals("BASKETSTATUS")) {
												// A non-numeric BASKETSTATUS throws
												// NumberFormatException. The outer catch turns it
												// into a fatal error with the same message.
												iStatus = new Integer(parser.getString());
												if (iStatus == BasketItem.BASKETSTATUS_DL_FINISHED) {
													bError = false;
												}
											}
											break;
									}
								}
							}
							parser.close();

							if (bError) {
								mbTreatAsFatal = true;
								fireReportObjectException(new ObjectDownloaderEvent(this, "Unable to save the download end status in the SAP Support Portal."));
							}
						}
					}
				}
				catch (Exception ex) {
					mbTreatAsFatal = true;
					fireReportObjectException(new ObjectDownloaderEvent(this, "Unable to save the download end status in the SAP Support Portal."));
				}

				//	Finalise the download by saving the modified local status to the LocalStatusItems instance.
				if (!mbTreatAsFatal) {
					// setDownloadComplete and the history entry run only after the local info is
					// saved. If saving throws, both are skipped and the download is reported as
					// paused.
					try {
						//	Remove the status item instance from the collection.
						moStatusItems.remove(moStatusItem.getKey());

						//	Set the completed local status and save the local object info.
						moStatusItem.setLocalStatus(LocalStatusItem.LOCALSTATUS_COMPLETE);
						moStatusItems.saveLocalObjectInfo();

						//	Mark the basket item as downloaded.
						moBasketItem.setDownloadComplete(true);

						//	Add the basket item to the download history.
						moBelbeRen.getDownloadHistory().addHistoryEntry(moBasketItem);
					}
					catch (Exception ex) {
						mbTreatAsFatal = true;
						fireReportObjectException(new ObjectDownloaderEvent(this, "Saving the current status to the local information file failed."));
					}
				}
			}
		}
	}


	/**
	 * Needs the tracer passed to the constructor, which this class never creates itself.
	 */
	private void writeTrace(String sMsg) {
		moTracer.trace(sMsg);
	}


	/**
	 *  Returns the instance of LocalStatusItems used and maintained by this handler.
	 *
	 *	@return	The instance of LocalStatusItems used by this handler
	 */
	protected LocalStatusItems getLocalStatusItems() {
		return moStatusItems;
	}
}
