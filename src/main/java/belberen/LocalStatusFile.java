/*
 * Tracks the download state of one resource (file name, source URL, local path, committed byte
 * count, status and an optional cookie token) and downloads it over HTTP into a local file,
 * resuming where earlier runs stopped. Every setter marks the object dirty so the owning item list
 * can tell that the state changed. Before a download, checkLocalFileAccess and
 * prepareTrustedPredownloadedFile reconcile the recorded state with the file on disk: they
 * truncate a longer file to the committed count, delete a shorter one, or reset when the file has
 * vanished. downloadLocalFile then requests the resource, appends to a ".part" file in batches,
 * saves the status after each batch and finally renames the file to its final name.
 * intResetLocalInfo is the shared path that forgets the local file and restarts at byte 0.
 */
package belberen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class LocalStatusFile implements Serializable
{
  /**
   * Fixed serial version, so serialized instances stay readable across builds with a compatible
   * field layout.
   */
  private static final long serialVersionUID = -1271177344261872609L;
  /**
   * Up to 50 reads of up to 10000 bytes each are held in memory before one write, so a batch is at
   * most 500,000 bytes and the status is saved once per batch.
   */
  private final static int BUFFER_COUNT = 50;
  private final static int BUFFER_SIZE = 10000;
  /**
   * When non-null, sent as the value of a Cookie header on each request; null sends no cookie.
   */
  private String msToken = null;
  private String msFileName = "";
  private String msResourceURL = "";
  /**
   * Empty means no local file yet; during a download this is the final name plus ".part", and
   * after completion it is the renamed final path.
   */
  private String msLocalFileName = "";
  /**
   * Holds one of the FILEDOWNLOAD_ constants below.
   */
  private int miFileStatus = 0;
  /**
   * Bytes written and flushed to the local file; a positive value is the offset a later download
   * resumes from.
   */
  private long mlBytesCommitted = 0l;
  /**
   * When true, files go into a subdirectory named after the item key below the download store
   * instead of the store itself.
   */
  private boolean mbUseLocalDirectory = false;
  /**
   * Set by every setter, even when the value does not change, and cleared only by setClean.
   */
  private boolean mbDirty = false;

  public static final int FILEDOWNLOAD_NOTSTARTED = 0;
  public static final int FILEDOWNLOAD_RUNNING = 1;
  public static final int FILEDOWNLOAD_COMPLETED = 2;

  public LocalStatusFile(boolean bUseLocalDirectory)
  {
    this.mbUseLocalDirectory = bUseLocalDirectory;
  }

  public boolean isResourceURLRelative()
  {
    String sCopy = new String(msResourceURL);
    sCopy = sCopy.toLowerCase();
    if(!(sCopy.startsWith("http:") || sCopy.startsWith("https:")))
      return true;
    else
      return false;
  }

  public boolean getIsDirty()
  {
    return mbDirty;
  }

  public String getFileName()
  {
    return msFileName;
  }

  public long getBytesCommitted()
  {
    return mlBytesCommitted;
  }

  public String getResourceURL()
  {
    return msResourceURL;
  }

  public String getLocalFileName()
  {
    return msLocalFileName;
  }

  public String getToken()
  {
    return msToken;
  }

  public int getLocalFileStatus()
  {
    return miFileStatus;
  }

  protected void setLocalFileStatus(int iStatus)
  {
    // Marking dirty before the assignment is harmless since nothing in between can fail.
    this.mbDirty = true;
    this.miFileStatus = iStatus;
  }

  protected void setBytesCommitted(long lBytesCommitted)
  {
    this.mbDirty = true;
    this.mlBytesCommitted = lBytesCommitted;
  }
  protected void setResourceURL(String sResourceURL)
  {
    this.mbDirty = true;
    this.msResourceURL = sResourceURL;
  }
  protected void setFileName(String sFileName)
  {
    this.mbDirty = true;
    this.msFileName = sFileName;
  }

  public void setToken(String sToken)
  {
    this.mbDirty = true;
    this.msToken = sToken;
  }

  protected void setDirty()
  {
    this.mbDirty = true;
  }
  protected void setClean()
  {
    this.mbDirty = false;
  }

  /**
   * Returns false only when a running download's local file exists but is not writable. A
   * completed status returns true without touching the disk, and a missing file is reported and
   * reset so the download restarts from byte 0.
   */
  protected boolean checkLocalFileAccess(DownloadHandler oHandler)
  {
    if(this.miFileStatus == FILEDOWNLOAD_COMPLETED)
       return true;

    if(msLocalFileName.length()  > 0)
    {
      File oFile = new File(msLocalFileName);
      if(oFile.exists())
      {
        if(miFileStatus ==FILEDOWNLOAD_RUNNING)
        {
          if(oFile.canWrite() == true)
            return true;
          else
            return false;
        }
        else
          return true;
      }
      else
      {
        // local file deleted.
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The predownloaded data was deleted. Restarting at byte position 0."));
        intResetLocalInfo();
        this.setDirty();
        return true;
      }
    }
    else
      return true;
  }
// Truncate a partially downloaded file to the number of committed bytes
  protected boolean prepareTrustedPredownloadedFile(DownloadHandler oHandler, Tracer oTracer)
  {
    // Streams are declared outside the try so the catch block can close whichever one was opened
    // before a failure.
    FileInputStream oSourceStream = null;
    FileOutputStream oTargetStream = null;

    // Only a running download with a recorded local file is reconciled; every other state returns
    // true untouched.
    if(msLocalFileName.length() > 0 && miFileStatus == FILEDOWNLOAD_RUNNING)
    {
      File oFile = new File(msLocalFileName);
      oTracer.trace("Predownloaded local file found ...");
      if(oFile.exists())
      {
        // run only if there is something to do
        if(oFile.length() == mlBytesCommitted)
        {
          // file size is as expected.
          return true;
        }
        else if(oFile.length() > mlBytesCommitted)
        {
          // Bytes past the committed count were written but never recorded, so only the first
          // mlBytesCommitted bytes are copied into a ".tmp" sibling, which then replaces the
          // original.
          try
          {
            long lCurrPos = 0;
            long lCommitted = mlBytesCommitted;
            oTracer.trace("File size incorrect. Creating trusted local file...");
            File oTempFile = new File(oFile.getAbsolutePath() + ".tmp");
            oSourceStream = new FileInputStream(oFile);
            oTargetStream = new FileOutputStream(oTempFile);
            byte[] aBytes = new byte[LocalStatusFile.BUFFER_SIZE];
            // Example with 25,000 committed bytes: two full 10,000-byte blocks are copied
            // (lCurrPos 0, then 10,000, then 20,000) and the loop stops because 30,000 exceeds
            // 25,000, leaving 5,000 for the tail step.
            while(lCurrPos + LocalStatusFile.BUFFER_SIZE <= lCommitted)
            {
              oSourceStream.read(aBytes);
              oTargetStream.write(aBytes);
              lCurrPos = lCurrPos + LocalStatusFile.BUFFER_SIZE;
            }
            if(lCurrPos < lCommitted)
            {
              // The remainder is always below BUFFER_SIZE, so the conversion to int cannot
              // overflow.
              oSourceStream.read(aBytes,0,new Long(lCommitted - lCurrPos).intValue());
              oTargetStream.write(aBytes,0,new Long(lCommitted - lCurrPos).intValue());
            }
            oSourceStream.close();
            oTargetStream.flush();
            oTargetStream.close();
            // delete original and replace it by the clean copy; when either fails, the data is
            // downloaded again from the start
            if(!(oFile.delete() && oTempFile.renameTo(oFile)))
            {
              // Removes the temporary copy whatever state the original is in; the caller receives
              // false and the recorded state is left as it was.
              oTempFile.delete();
              oTracer.trace("Unable to create a clean copy of the pre-downloaded file");
              oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to create a clean copy of the pre-downloaded file"));
              return false;
            }
          }
          catch(IOException ex)
          {
            try
            {
              // Close errors are swallowed so that the failure is still traced and reported below.
              if(oSourceStream != null) oSourceStream.close();
              if(oTargetStream != null) oTargetStream.close();
            }
            catch(IOException exClose) { }
            oTracer.trace("Unable to create a clean copy of the pre-downloaded file");
            oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to create a clean copy of the pre-downloaded file"));
            return false;
          }
          return true;
        }
        else // local file smaller than expected.
        {
          // The missing bytes cannot be recovered, so the file is dropped and the state reset to
          // byte 0; this returns false only if deletion fails.
          return deleteLocalFile();
        }
      }
      else
      {
        // local file has been deleted
        intResetLocalInfo();
        // The file vanished, so the state is reset without a report and the download starts again
        // from byte 0.
        return true;
      }
    }
    // nothing to do if no local file
    return true;
  }
// Check that a file lies below the given directory
  private static boolean isInsideDirectory(File oDir, File oFile)
  {
    try
    {
      // Canonical paths resolve "." and ".." segments, so a name such as "../x" ends up outside
      // the directory and fails the prefix test.
      String sDir = oDir.getCanonicalPath();
      String sFile = oFile.getCanonicalPath();
      // The trailing separator keeps a sibling such as "/store/abcd" from passing as inside
      // "/store/abc".
      String sPrefix = sDir.endsWith(File.separator) ? sDir : sDir + File.separator;
      return sFile.startsWith(sPrefix);
    }
    catch (IOException ex)
    {
      // Any path that cannot be resolved is treated as outside.
      return false;
    }
  }
// Forget the local file and restart at byte 0
  private void intResetLocalInfo()
  {
    // Sets the fields directly, bypassing the setters, so mbDirty is set explicitly at the end.
    msLocalFileName = "";
    mlBytesCommitted = 0l;
    miFileStatus = FILEDOWNLOAD_NOTSTARTED;
    mbDirty = true;
  }
// Remove local file.
  protected boolean deleteLocalFile()
  {
    // Returns false only when the file exists and cannot be deleted, leaving the state unchanged;
    // a missing file or empty name counts as success and still resets.
    if(msLocalFileName.length() > 0)
    {
      File oFile = new File(msLocalFileName);
      if(oFile.exists())
      {
        if(oFile.delete())
        {
          intResetLocalInfo();
          return true;
        }
        else
        {
          return false;
        }
      }
      else
      {
        intResetLocalInfo();
        return true;
      }
    }
    else
    {
      // empty reference to local
      return true;
    }
  }

// Core download method
  protected boolean downloadLocalFile(DownloadHandler oHandler,
      SAPConnection oMainConnection,
      DownloadClient oBelbeRen,
      Thread oThread,
      LocalStatusItem oItem,
      int iCompNr,
      int iCompTotal,
      Tracer oTracer)
  {
    // Downloads into the ".part" file, starting at mlBytesCommitted when it is positive. The
    // result is true on completion or on a stop request and false after any reported failure.
    // oMainConnection supplies the host for relative URLs plus the proxy, credentials and timeout,
    // and oItem supplies the directory key and component counters.
    SAPConnection oConn = null;
    URL oURL = null;
    String sFile = "";
    long lStartOffset = 0;
    // Preallocated batch buffers; iBufUsage records the count each read returned, with -1 marking
    // end of stream.
    byte[][] bBuffer = new byte[LocalStatusFile.BUFFER_COUNT][LocalStatusFile.BUFFER_SIZE];
    int[] iBufUsage = new int[LocalStatusFile.BUFFER_COUNT];
    // Index of the last buffer filled in the current batch; -1 means the batch is empty.
    int iLastBuffer = -1;
    boolean bErrorOccured = false;
    FileOutputStream oStream = null;
    InputStream oInput = null;
    File oTargetFile = null;
    int iRead = -1;
    boolean bFinished = false;
    String sNoPartName = "";
    long lStartMilliSec = 0;
    long lTotalSize = 0;
    // Starting at 0 makes the first loop pass send a progress event at once.
    long lLastReported = 0;
    int iTotalRead = 0;

    // A URL not starting with "http" is sent as a path to the main connection's protocol, host and
    // port.
    String sLowerCase = msResourceURL.toLowerCase();
    if(!sLowerCase.startsWith("http") && !sLowerCase.startsWith("https"))
    {
      // relative URL: reuse the main connection's server
      try
      {
        oConn = new SAPConnection(oMainConnection.getProtocol(),
          oMainConnection.getHostName(),
          oMainConnection.getPort(), oTracer);
        sFile = msResourceURL;
      }
      catch (Exception ex)
      {
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The URL '" + msResourceURL + "' is invalid."));
        return false;
      }
    }
    else
    {
    try
     {
     oURL = new URL(msResourceURL);
     // getFile keeps the path and query string, which become the request target on the new
     // connection.
     sFile = oURL.getFile();
     oConn = new SAPConnection(oURL, oTracer);
     }
     catch (Exception ex)
     {
     oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The URL '" + msResourceURL + "' is invalid."));
     return false;
     }
    }
    // The new connection takes over the main connection's proxy, credentials and timeout so
    // component requests behave like the main one.
    oConn.setProxyParameters(oMainConnection.getProxyHost(),
      oMainConnection.getProxyPort(),
      oMainConnection.getProxyUserName(),
      oMainConnection.getProxyPassword());
    oConn.setUseProxy(oMainConnection.getUseProxy());
    oConn.setSAPCredentials(oMainConnection.getUserName(),oMainConnection.getPassword());
    oConn.setTimeOut(oMainConnection.getTimeOut());

    // check resume parameters and set them
    if(this.mlBytesCommitted > 0)
    {

      // For a fresh download lStartOffset stays 0; either way it is passed on in every progress
      // event.
      lStartOffset = this.mlBytesCommitted;
    }
// Create the first request or the resume
    String[] oHeader = null;
    // Each header is a two-element array holding name and value.
    Vector<Object> oCallHeaders = new Vector<Object>();
    if(msToken != null)
    {
      oHeader = new String[2];
      oHeader[0] = "Cookie";
      oHeader[1] = msToken;
      oCallHeaders.add(oHeader);
    }

    SAPResponse oResponse = null;
    try
    {
      oResponse = oConn.getResponse("GET", sFile, oCallHeaders, oBelbeRen);
      oTracer.trace("Response code: " + oResponse.getResponseCode());

      // On resume, a first request without a Range header supplies the length, and a second
      // request asks for the rest. A 206 reply then carries only the remaining bytes, so the total
      // reported later adds them to the bytes already committed.
      if (lStartOffset > 0)
      {
      // Continue download
      lTotalSize = oResponse.getContentLength();
        oHeader = new String[2];
        oHeader[0] = "Range";
        // Example: with 4,000 bytes committed and a first reply of length 10,000, the header value
        // is "bytes=4000-10000".
        oHeader[1] = "bytes=" + lStartOffset +  "-" + lTotalSize;
        oTracer.trace("Adding HTTP1/1 Header (resume support): " + oHeader[0] +
          ": " + oHeader[1]);
        oCallHeaders.add(oHeader);

     // the first reply only gave the length; its connection is released before the second
     oResponse.getInputStream().close();
     oResponse = null;
     // The second request sends the same cookie header plus the Range header.
     oResponse = oConn.getResponse("GET", sFile, oCallHeaders, oBelbeRen); }

    }
    catch(MalformedURLException ex)
    {
      oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The URL '" + msResourceURL + "' is invalid."));
      return false;
    }
    catch(SAPIOException ex)
    {
      oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,ex.getMessage()));
      return false;
    }
    catch(Exception ex)
    {
      // no reply may have come, so the exception itself is reported
      oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,ex.toString()), 99);
      return false;
    }

    // A 200 reply carries the whole body, so any partial file is deleted and the reset state saved
    // before this reply is written from byte 0. A fresh download normally gets 200 as well; with
    // no local file deleteLocalFile returns true, so only the save happens.
    if(oResponse.getResponseCode() == 200)
    {
      // resume not supported.
      oTracer.trace("The server does not support resume.");
      oHandler.fireObjectStatusUpdated(new ObjectDownloaderEvent(this,"The server does not support resume download for this object. Deleting the local file."));
      if(!this.deleteLocalFile())
      {
        oTracer.trace("Deleting the local file failed");
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Deleting the pre-downloaded local file failed."));
        return false;
      }
      else
      {
        try
        {
          oHandler.getLocalStatusItems().saveLocalObjectInfo();
        }
        catch (Exception ex)
        {
          oTracer.trace("Saving the current status to the local information file failed.");
          oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Saving the current status to the local information file failed."));
          return false;
        }
      }
      // continue download
    }
    else if(oResponse.getResponseCode() == 206)
    {
      // resume supported.
      oTracer.trace("The server supports resume.");
    }
    else
    {
       // Any other status ends the download, and the status code is passed along with the report.
       oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The request failed: " + oResponse.getResponseCode()),oResponse.getResponseCode());
       return false;
    }
    // The committed bytes (reset to 0 after a 200 reply) plus the length of this reply.
    lTotalSize = this.mlBytesCommitted + oResponse.getContentLength();
    // Example: a 206 reply of length 6,000 after 4,000 committed bytes gives 10,000; after a 200
    // reply of length 10,000 the total is also 10,000.
    oTracer.trace("Total size of content to download: " + lTotalSize);

// Create target file
    this.miFileStatus = LocalStatusFile.FILEDOWNLOAD_RUNNING;
    // A new download targets store[/key]/fileName with ".part" appended, and sNoPartName keeps the
    // name without the suffix for the final rename.
    if(msLocalFileName.length() == 0)
    {
      File oStore = null;
      if(mbUseLocalDirectory)
        oStore = new File(oHandler.getDownloadStore(), oItem.getKey());
      else
        oStore  = new File(oHandler.getDownloadStore());
      if(!oStore.exists())
        if(!oStore.mkdirs())
        {
          // failed creating temp dir.
          oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to create a directory for the object components."));
          return false;
        }
      // Recorded whenever the per-item directory is used, even if it existed already.
      if(mbUseLocalDirectory)
        oItem.setDirCreated(true);
      File oStoreDir = oStore;
      oStore = new File(oStore, msFileName);
      // Rejects file names that would place the file outside the store directory, for example one
      // containing "../".
      if(!isInsideDirectory(oStoreDir, oStore))
      {
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The file name '" + msFileName + "' is invalid."));
        return false;
      }
      sNoPartName = oStore.getAbsolutePath();
      msLocalFileName = sNoPartName + ".part";
    }
    else
    {
      // On resume the final name is rebuilt from the directory of the existing ".part" path and
      // checked the same way.
      File oLocalDir = new File(new File(this.msLocalFileName).getParentFile().getAbsolutePath());
      File oNoPartFile = new File(oLocalDir.getAbsolutePath(),msFileName);
      if(!isInsideDirectory(oLocalDir, oNoPartFile))
      {
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The file name '" + msFileName + "' is invalid."));
        return false;
      }
      sNoPartName = oNoPartFile.getAbsolutePath();
    }

// Check if target dir is writeable
    try
    {
      oTargetFile = new File(msLocalFileName);
      // Appends when bytes are committed so new data follows the kept prefix; otherwise any
      // existing file is truncated.
      oStream = new FileOutputStream(msLocalFileName, (this.mlBytesCommitted > 0));
    }
    catch (Exception ex)
    {
      oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to write to the target file. Check Download Store directory configuration and try again."));
      return false;
    }

// get a stream
    try
    {
      oInput = oResponse.getInputStream();
    }
    catch (IOException ex1)
    {
      // The output stream is already open, so it is closed before returning.
      try { oStream.close(); } catch (IOException exClose) { }
      oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to write to the target file. Check Download Store directory configuration and try again."));
      return false;
    }

    // Passed in every progress event as the start time of this transfer.
    lStartMilliSec = System.currentTimeMillis();

// Read loop
    while (!oHandler.getStopRequested() && !bErrorOccured && !bFinished)
    {
      Thread.yield();

      try
      {
        iLastBuffer++;
        // A read may return fewer bytes than the buffer holds; the actual count is stored for the
        // write step.
        iRead = oInput.read(bBuffer[iLastBuffer]);
        iBufUsage[iLastBuffer] = iRead;
        if(iRead == -1)
        {
          oTracer.trace("InputStream object returns: file transfer complete.");
          bFinished = true;
        }
      }
      catch (IOException ex2)
      {
        bErrorOccured = true;
        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to read from the input stream."));
      }
      // A batch is written when all 50 buffers are used or the stream has ended. An error skips
      // the write, so that batch's data is lost and the committed count stays at the last flush.
      if(!bErrorOccured && (iLastBuffer == LocalStatusFile.BUFFER_COUNT - 1 || bFinished))
      {
        // write to file
        iTotalRead = 0;
        try
        {
          for(int i=0; i<= iLastBuffer; i++)
          {
            // Skips the -1 entry that the end-of-stream read leaves.
            if(iBufUsage[i] > -1)
            {
              oStream.write(bBuffer[i],0,iBufUsage[i]);
              // Counts only this batch; the progress event reports it alongside the running
              // committed total.
              iTotalRead += iBufUsage[i];
            }
          }
          oStream.flush();
          // Reset only after a successful write, so the next read starts a new batch at buffer 0.
          iLastBuffer = -1;
        }
        catch (IOException ex4)
        {
          bErrorOccured = true;
          oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to write data to the target file."));
        }
        if (!bErrorOccured)
        {
          try
          {
            // The committed count advances only after the flush, and the status is saved right
            // away, so a later run resumes after the last flushed batch.
            this.setBytesCommitted(this.mlBytesCommitted + iTotalRead);
            oHandler.getLocalStatusItems().saveLocalObjectInfo();
          }
          catch (Exception ex)
          {
            // A failed save ends the download at once, after closing both streams.
            try { oStream.close(); oInput.close(); } catch (IOException exClose) { }
            oTracer.trace("Saving the current status to the local information file failed.");
            oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Saving the current status to the local information file failed."));
            return false;
          }
        }
      }

      // Progress is reported at most about once per second.
      if(!bErrorOccured && (lLastReported + 1000 <= System.currentTimeMillis()))
      {
        lLastReported = System.currentTimeMillis();
        oHandler.fireComponentStatusUpdated(
            new ObjectDownloaderEvent(this,"Processing component " +
                iCompNr +
                "/" +
                iCompTotal +
                "(" +
                msFileName +
                ") ",
                this.msResourceURL,  // stream url
                lStartOffset,
                this.mlBytesCommitted,
                lTotalSize,
                lStartMilliSec,
                iTotalRead,
                oConn.getEffectiveHostName().toLowerCase(),
                this.msResourceURL,
                sNoPartName,
                oItem.getCompTotal(),
                oItem.getCompDownloaded()));
      }
    } // end large while
    oTracer.trace("After the download block");
    try
    {
      // a stopped or failed transfer releases its connection here
      oInput.close();
      oStream.close();
    }
    catch (Exception ex3)
    {
      oTracer.trace("Error occured: " + ex3.getMessage());
    }

    // The stream ended before the expected total arrived, so the download counts as failed. The
    // committed count is kept, so a later call can resume from it.
    if(this.mlBytesCommitted < lTotalSize && bFinished)
    {
    //invalidate download.
    bFinished = false;
    bErrorOccured = true;
    oTracer.trace("The connection was closed before all file data was transferred (Transferred: " +
                   this.mlBytesCommitted + ", HTTP Content-Length header value: " + lTotalSize);
    oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"The connection was closed before all file data was transferred."));
    }

    if(bFinished)
    {

      // rename the final file.
      oTracer.trace("Renaming the target file ");

      File oTestFile = null;
      boolean bRenamed = false;
      int iTrial = 0;
      // If the final name already exists, a numeric suffix is tried: name, then name.1, name.2,
      // and so on until a rename succeeds. A rename onto a free name that fails ends the loop.
      while(!bRenamed)
      {
        // Example: if "file.zip" and "file.zip.1" exist, attempts run file.zip, file.zip.1, then
        // file.zip.2, where the rename succeeds.
        if (iTrial == 0)
           oTestFile = new File(sNoPartName);
         else
           oTestFile = new File(sNoPartName + "." + iTrial);
         bRenamed = oTargetFile.renameTo(oTestFile);
         if(bRenamed)
         {
           oTracer.trace("Download file name: " + oTestFile.getAbsolutePath());
           // Also prints the final path to standard output.
           System.out.println(oTestFile.getAbsolutePath());
           // The stored name and path now point at the renamed file, so later checks use the final
           // file rather than the ".part" file.
           msLocalFileName = oTestFile.getAbsolutePath();
           msFileName = oTestFile.getName();
         }
         else if(!oTestFile.exists())
         {
           oHandler.fireReportObjectException(new ObjectDownloaderEvent(this,"Unable to rename the downloaded file " + oTargetFile.getAbsolutePath() + "."));
           return false;
         }
         iTrial++;
      }
      // With this status, checkLocalFileAccess returns true without checking the disk.
      this.miFileStatus = LocalStatusFile.FILEDOWNLOAD_COMPLETED;
    }
    oTracer.trace("Returning from download function.");
    // A stop request is no failure; a read, write or length error is.
    return !bErrorOccured;
  }
}
