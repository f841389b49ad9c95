/*
 * Tracks the local download state of one keyed object: its component files (LocalStatusFile
 * entries), its description lines, a protocol of messages, a status code and a version.
 * prepareLocalFileInfo builds or merges the component list from info rows. checkLocalObject then
 * checks earlier downloaded files against a reported version, removing them through
 * cleanupDownloadedData on a mismatch. downloadComponents fetches each unfinished component in
 * list order and saves the whole status store after every success, and componentsDownloaded sets
 * the status to downloaded or partial. saveDescriptionData writes the description lines to a file
 * inside the download store, and cleanup later deletes that file together with the components and
 * the item's directory.
 */
package belberen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class LocalStatusItem implements Serializable
{
    /**
     * A fixed id lets items serialized into the status store be read back while the class stays
     * compatible; if it changes, reading fails and LocalStatusItems deletes the store file.
     */
    private static final long serialVersionUID = -4582172573484272842L;

    /**
     * Values held in miLocalStatus; within this class componentsDownloaded assigns only PARTIAL or
     * DOWNLOADED, and other values arrive through setLocalStatus.
     */
    public static final int LOCALSTATUS_NOT_STARTED = 0;
    public static final int LOCALSTATUS_PARTIAL = 1;
    public static final int LOCALSTATUS_DOWNLOADED = 2;
    public static final int LOCALSTATUS_COMPLETE = 3;

    private int miLocalStatus = LOCALSTATUS_NOT_STARTED;
    private int miLocalVersion = 0;
    private String msKey = "";
    private String msLastError = "";
    /**
     * Absolute path set by saveDescriptionData on success; cleanupDownloadedData only looks at it
     * when mbDescSaved is true.
     */
    private String msDescFileName = "";
    /**
     * Set from outside through setDirCreated; cleanup deletes the directory sStore/msKey only
     * while this is true and resets it after a successful run.
     */
    private boolean mbDirCreated = false;
    private boolean mbDescSaved = false;
    /**
     * Copied from bUseSubDir in prepareLocalFileInfo; it decides whether the description file goes
     * into the store/key subdirectory or straight into the store.
     */
    private boolean mbUseLocalDirectory = false;
    /**
     * Holds only LocalStatusFile objects: every loop below casts each element to that type.
     */
    private Vector<Object> moComponents = new java.util.Vector<Object>();
    /**
     * Description lines as Strings; the first line may be an option marker that
     * saveDescriptionData removes.
     */
    private Vector<Object> moDescription = new java.util.Vector<Object>();
    private Vector<Object> moProtocol = new java.util.Vector<Object>();

    public LocalStatusItem(String sKey)
    {
        super();
        msKey = sKey;
    }

    //
    // getLastError
    //
    public String getLastError()
    {
        return msLastError;
    }

    //
    // getProtocol
    //
    public java.util.Vector<Object> getProtocol()
    {
        // Returns the internal vector itself, so callers see later additions and their own changes
        // affect this item.
        return moProtocol;
    }

    //
    // addProtocolMessage
    //
    protected void addProtocolMessage(String sMessage, int iType)
    {
        moProtocol.add(new ProtocolEntry(sMessage, iType));
    }

    //
    // getDirCreated
    //
    public boolean getDirCreated()
    {
        return mbDirCreated;
    }

    //
    // getLocalVersion
    //
    public int getLocalVersion()
    {
        return miLocalVersion;
    }

    //
    // getKey
    //
    public String getKey()
    {
        return msKey;
    }

    //
    // getLocalStatus
    //
    public int getLocalStatus()
    {
        return miLocalStatus;
    }

    //
    // setLocalVersion
    //
    protected void setLocalVersion(int iLocalVersion)
    {
        miLocalVersion = iLocalVersion;
    }

    //
    // setLocalStatus
    //
    protected void setLocalStatus(int iLocalStatus)
    {
        miLocalStatus = iLocalStatus;
    }

    //
    // setDirCreated
    //
    protected void setDirCreated(boolean bCreated)
    {
        mbDirCreated = bCreated;
    }

    //
    // getLocalFiles
    //
    public Vector<Object> getLocalFiles()
    {
        // Returns the live component vector, not a copy.
        return moComponents;
    }

    //
    // setClean
    //
    public void setClean()
    {
        // Delegates to every component; LocalStatusItems calls this on each item just before
        // serializing it.
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            oFile.setClean();
        }
    }

    //
    // componentsDownloaded
    //
    public boolean componentsDownloaded()
    {
        // The loop checks all components instead of stopping at the first unfinished one. An empty
        // list leaves bFinished true, so it reports DOWNLOADED. Example: three components with one
        // not FILEDOWNLOAD_COMPLETED give false and PARTIAL.
        boolean bFinished = true;
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            if (oFile.getLocalFileStatus() != LocalStatusFile.FILEDOWNLOAD_COMPLETED)
            {
                bFinished = false;
            }
        }
        if (bFinished)
        {
            miLocalStatus = LOCALSTATUS_DOWNLOADED;
        }
        else
        {
            miLocalStatus = LOCALSTATUS_PARTIAL;
        }
        return bFinished;
    }

    //
    // hasLocalFiles
    //
    protected boolean hasLocalFiles()
    {
        // Returns true at the first component whose local file name is not empty; with no
        // components it returns false.
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            if (oFile.getLocalFileName().length() > 0)
            {
                return true;
            }
        }
        return false;
    }

    //
    // cleanupDownloadedData
    //
    protected boolean cleanupDownloadedData(String sStore, Tracer oTracer)
    {
        // Overload without a handler: failures are only traced and kept in msLastError, and no
        // exception event is fired.
        return cleanupDownloadedData(sStore, null, oTracer);
    }

    //
    // cleanupDownloadedData
    //
    protected boolean cleanupDownloadedData(String sStore, DownloadHandler oHandler, Tracer oTracer)
    {
        // Deletes in a fixed order: component files first, then the description file, then the
        // item directory, because the directory can only be removed once it is empty.
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            // Cleanup stops at the first failure, so later files, the description and the
            // directory stay on disk.
            if (!oFile.deleteLocalFile())
            {
                msLastError = "Deleting the local file " + oFile.getLocalFileName() + " failed.";
                oTracer.trace(msLastError);
                if (oHandler != null)
                {
                    oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                   		 msLastError));
                }
                return false;
            }
        }
        // The description is only deleted if this item saved it. A description file that no longer
        // exists counts as success.
        if (mbDescSaved)
        {
            if (msDescFileName.length() > 0)
            {
                File oDesc = new File(msDescFileName);
                if (oDesc.exists())
                {
                    if (!oDesc.delete())
                    {
                        msLastError = "Deleting the local description failed.";
                        oTracer.trace(msLastError);
                        if (oHandler != null)
                        {
                            oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                           		 msLastError));
                        }
                        return false;
                    }
                }
            }
        } // if saved

        if (mbDirCreated)
        {
            // The directory is only deleted when this item created it, after the description that
            // may lie in it; File.delete fails on a directory that is still not empty.
            File oDir = new File(sStore, msKey);
            if (oDir.exists())
            {
                if (!oDir.delete())
                {
                    msLastError = "Deleting the directory " + oDir.getAbsolutePath() + " failed.";
                    oTracer.trace(msLastError);
                    if (oHandler != null)
                    {
                        oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                       		 msLastError));
                    }
                    return false;
                }
            }
        }
        // Reached only when every deletion succeeded; the flag is cleared even if the directory
        // did not exist, so a later cleanup does not try the directory again.
        mbDirCreated = false;
        return true;
    }

    //
    // checkLocalFilesAccess
    //
    protected boolean checkLocalFilesAccess(DownloadHandler oHandler, Tracer oTracer)
    {
        // Stops at the first component that fails the access check. oHandler is dereferenced on
        // failure, so unlike in cleanup it must not be null here.
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            if (!oFile.checkLocalFileAccess(oHandler))
            {
                oTracer.trace("Assuring access to the local file " + oFile.getLocalFileName() + " failed.");
                oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                        "Assuring access to the local file " + oFile.getLocalFileName() + " failed."));
                return false;
            }
        }
        return true;
    }

    //
    // prepareTrustedPredownloadedFiles
    //
    protected boolean prepareTrustedPredownloadedFiles(DownloadHandler oHandler, Tracer oTracer)
    {
        // Same pattern as checkLocalFilesAccess: the first component that cannot be prepared ends
        // the loop with false, and oHandler must not be null.
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = moComponents.elements();
        while (oEnum.hasMoreElements())
        {
            oFile = (LocalStatusFile) oEnum.nextElement();
            if (!oFile.prepareTrustedPredownloadedFile(oHandler, oTracer))
            {
                oTracer.trace("Preparing the pre-downloaded file " + oFile.getLocalFileName() +
                        " for continuation failed.");
                oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                        "Preparing the pre-downloaded file " + oFile.getLocalFileName() + " for continuation failed."));
                return false;
            }
        }
        return true;
    }

    //
    // saveDescriptionData
    //
    protected boolean saveDescriptionData (DownloadHandler oHandler, Tracer oTracer)
    {
        File oDescFile = null;
        java.util.Enumeration<Object> oEnum = null;
        int iPos = 0;
        String sFileName = "";
        String sResult = "";
        String sLineSep = "";
        String sOldString = "";
        OutputStreamWriter oWriter = null;
        FileOutputStream oFileStream = null;
        LocalStatusFile oStatusFile = null;
        int iDescConvOption = 0;

        // check for conversion option:
        if (moDescription.size() == 0)
        {
            // nothing to do...
            return true;
        }
        // The marker prefix is 39 characters long, so substring(39) yields the option text that
        // follows it.
        String sFirstLine = (String) moDescription.elementAt(0);
        if (sFirstLine.startsWith("{1F3AAA90-4782-4632-8C5E-E92F7A7751E4}="))
        {
            String sOption = sFirstLine.substring(39);
            // The marker line is removed from the stored description itself, so it is never
            // written to the file.
            moDescription.remove(0);
            if (sOption.equalsIgnoreCase("BINARY_PATCHES"))
            {
                // Only BINARY_PATCHES, in any letter case, selects the joined form; any other
                // option value falls through to the default line-by-line writing.
                iDescConvOption  = 1;
            }
        }
        // A description made of just the marker line writes nothing and leaves mbDescSaved false.
        if (moDescription.size() == 0)
        {
            // still nothing to do...
            return true;
        }
        // write description file to local directory
        sFileName = "";
        // The file name comes from the first component with its last extension removed, for
        // example "data.bin" becomes "data". A name such as ".cfg" keeps its dot because iPos is 0
        // and not greater than 0. With no components, the item key is used instead.
        if (moComponents.size() > 0)
        {
            oStatusFile = (LocalStatusFile) moComponents.firstElement();
            sFileName = oStatusFile.getFileName();
            // if sFileName has an extension, remove it
            iPos = sFileName.lastIndexOf(".");
            if (iPos > 0)
            {
                sFileName = sFileName.substring(0, iPos);
            }
        }
        else
        {
            // take local key as file name
            sFileName = msKey;
        }
        // With a subdirectory the path is store/key/name, otherwise store/name.
        if (mbUseLocalDirectory)
        {
            oDescFile = new File(oHandler.getDownloadStore(), msKey);
            oDescFile = new File (oDescFile, sFileName);
        }
        else
        {
            oDescFile = new File(oHandler.getDownloadStore(), sFileName);
        }
        try
        {
            // Comparing canonical paths rejects a name such as "../x" that would resolve outside
            // the store; the IOException reaches the catch block below and is reported like any
            // write error.
            if (!isInsideDirectory(new File(oHandler.getDownloadStore(), "."), oDescFile))
            {
                throw new IOException("The description file " + oDescFile.getPath() +
                        " is not located inside the download store.");
            }
            switch (iDescConvOption)
            {
                case 1:
                    // join all lines and replace "rowstart" markers by line breaks
                    oFileStream = new FileOutputStream(oDescFile);
                    oWriter = new OutputStreamWriter(oFileStream);
                    oEnum = moDescription.elements();
                    sLineSep = System.getProperty("line.separator");
                    sResult = "";
                    while (oEnum.hasMoreElements())
                    {
                        // Each line is followed by a space before the markers are replaced.
                        // Example: lines "a" and "rowstartb" become "a rowstartb ", and after
                        // replacement "a " + line separator + "b ".
                        sResult = sResult + (String) oEnum.nextElement() + " ";
                    }
                    iPos = -1;
                    iPos = sResult.indexOf("rowstart");
                    while (iPos > -1)
                    {
                        sOldString = sResult;
                        // 8 is the length of "rowstart"; the search starts again from the
                        // beginning after each replacement, until no marker is left.
                        sResult = sOldString.substring(0,iPos) + sLineSep + sOldString.substring(iPos + 8);
                        iPos = sResult.indexOf("rowstart");
                    }
                    // OutputStreamWriter without a charset encodes with the platform default
                    // charset.
                    oWriter.write(sResult);
                    // Closing the writer flushes its buffered characters to the stream; closing
                    // the stream again afterwards does no harm.
                    oWriter.close();
                    oFileStream.close();
                    break;
                default:
                    // write data to stream
                    oFileStream = new FileOutputStream(oDescFile);
                    oWriter = new OutputStreamWriter(oFileStream);
                    oEnum = moDescription.elements();
                    sLineSep = System.getProperty("line.separator");
                    while (oEnum.hasMoreElements())
                    {
                        // Each line is written followed by the platform line separator, including
                        // the last one.
                        oWriter.write((String) oEnum.nextElement());
                        oWriter.write(sLineSep);
                    }
                    oWriter.close();
                    oFileStream.close();
            }
        }
        catch (Exception ex)
        {
            // Only the file stream is closed here, so characters still buffered in the writer are
            // not written. mbDescSaved stays false on this path.
            try
            {
                if (oFileStream != null)
                {
                    oFileStream.close();
                }
            }
            catch (IOException exClose) { }
            msLastError = "An unexpected error occured while saving the object's description: [" +
                    ex.getClass().getName() + "] " + ex.getMessage();
            oTracer.trace(msLastError);
            if (oHandler != null)
            {
                oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
               		 msLastError));
            }
            return false;
        }
        // The path and the flag are recorded only after a successful write; cleanupDownloadedData
        // depends on both.
        msDescFileName = oDescFile.getAbsolutePath();
        mbDescSaved = true;
        return true;
    }

    //
    // isInsideDirectory
    //
    private static boolean isInsideDirectory(File oDir, File oFile) throws IOException
    {
        // Canonical paths resolve "." and "..", which is why the caller can pass store/".". A
        // trailing separator is added so that "/store2/x" does not match "/store". The directory
        // itself is not counted as being inside itself.
        String sDir = oDir.getCanonicalPath();
        String sFile = oFile.getCanonicalPath();
        String sPrefix = sDir.endsWith(File.separator) ? sDir : sDir + File.separator;
        return sFile.startsWith(sPrefix);
    }

    //
    // prepareLocalFileInfo
    //
    protected void prepareLocalFileInfo(Vector<Object> oInfo, Vector<Object> oDescription, boolean bUseSubDir, Tracer oTracer)
    {
        int iPos = 0;
        String sKey = "";
        String[] aStrings = null;
        LocalStatusFile oStatusFile = null;
        java.util.Enumeration<Object> oInfoEnum = null;
        java.util.Enumeration<Object> oComponentsEnum = null;
        LocalStatusFile oComponentsFile = null;

        // Each oInfo element is a String[] holding a key, a resource URL and a token at indexes 0
        // to 2.
        mbUseLocalDirectory = bUseSubDir;

        aStrings = null;
        oInfoEnum = oInfo.elements();

        // The description is only taken when there are no components yet, so later calls keep the
        // first description. clone makes a new vector that shares the same line objects.
        if (moComponents.size() == 0)
        {
            // save the provided description
            moDescription = (java.util.Vector<Object>)oDescription.clone();
        }

        while (oInfoEnum.hasMoreElements())
        {
            aStrings = (String[])oInfoEnum.nextElement();
            oStatusFile = new LocalStatusFile(bUseSubDir);
            sKey = aStrings[0];
            oStatusFile.setBytesCommitted(0L);
            oStatusFile.setResourceURL(aStrings[1]);
            oStatusFile.setToken(aStrings[2]);
            // retrieve file name
            iPos = sKey.indexOf("_");
            // The file name is the part of the key after its first underscore: "12_data.bin" gives
            // "data.bin". A key starting with "_" uses the item key instead. A key without "_"
            // gives iPos -1, and substring(0) keeps the whole key.
            if (iPos == 0)
            {
                oStatusFile.setFileName(msKey);
            }
            else
            {
                oStatusFile.setFileName(sKey.substring(iPos + 1));
            }
            // add component to component list
            if (moComponents.size() == 0)
            {
                moComponents.add(oStatusFile);
            }
            else
            {
                // check for file name duplicates
                boolean bKnown = false;
                oComponentsEnum = moComponents.elements();
                while (oComponentsEnum.hasMoreElements())
                {
                    oComponentsFile = (LocalStatusFile)oComponentsEnum.nextElement();
                    bKnown |= oComponentsFile.getFileName().equals(oStatusFile.getFileName());
                    // replace a component with the same name but a different resource URL
                    if ((oComponentsFile.getFileName().equals(oStatusFile.getFileName())) &&
                        !(oComponentsFile.getResourceURL().equals(oStatusFile.getResourceURL())))
                    {
                        // setElementAt keeps the vector's size, so the Vector enumeration still in
                        // progress continues over the remaining elements.
                        moComponents.setElementAt(oStatusFile, moComponents.indexOf(oComponentsFile));
                    }
                }
                // a component under a new name is added
                if (!bKnown)
                {
                    moComponents.add(oStatusFile);
                }
            }
        }
    }

    //
    // checkLocalObject
    //
    protected boolean checkLocalObject(DownloadHandler oHandler, int iReportedVersion, Tracer oTracer)
    {
        // Three stages run in order: the version check, then the access check, then preparing
        // files for continuation. Each stage runs only while local files exist and nothing fatal
        // has happened, and hasLocalFiles is evaluated again before each stage. A reported version
        // of 0 is always fatal. Example: reported 5 against local 4 reports a mismatch and cleans
        // up, and only a failed cleanup is fatal.
        boolean bTreatAsFatal = false;

        if (hasLocalFiles())
        {
            if (iReportedVersion != 0)
            {
                if (iReportedVersion != miLocalVersion)
                {
                    oTracer.trace("Object version mismatch. The predownloaded data is invalid.");
                    oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                            "The predownloaded file has a wrong version number."));
                    if (!cleanupDownloadedData(oHandler.getDownloadStore(), oHandler, oTracer))
                    {
                        bTreatAsFatal = true;
                    }
                }
            }
            else
            {
                oHandler.fireReportObjectException(new ObjectDownloaderEvent(this, 
                        "SAP Support Portal reported an invalid object version."));
                bTreatAsFatal = true;
            }
        }
        // Check access to the local files
        if (hasLocalFiles() && (!bTreatAsFatal))
        {
            if (!checkLocalFilesAccess(oHandler, oTracer))
            {
                bTreatAsFatal = true;
            }
        }
        // prepare pre-downloaded files for continuation
        if (hasLocalFiles() && (!bTreatAsFatal))
        {
            if (!prepareTrustedPredownloadedFiles(oHandler, oTracer))
            {
                bTreatAsFatal = true;
            }
        }
        return !(bTreatAsFatal);
    }

    //
    // downloadComponents
    //
    protected boolean downloadComponents(DownloadHandler oHandler,
            SAPConnection oMainConnection, DownloadClient oClient,
            Thread oThread, Tracer oTracer)
    {
        // iPos is the 1-based position in the full list, counting components that were already
        // completed. It is passed together with the list size to each download.
        boolean bSuccess = false;
        int iPos = 0;
        LocalStatusFile oFile = null;
        Enumeration<Object> oEnum = null;
        oEnum = moComponents.elements();

        // A stop request ends the loop and the method still returns true with components
        // unfinished; componentsDownloaded shows the real state.
        while (oEnum.hasMoreElements() && ! oHandler.getStopRequested())
        {
            iPos++;
            oFile = (LocalStatusFile) oEnum.nextElement();
            if (oFile.getLocalFileStatus() != LocalStatusFile.FILEDOWNLOAD_COMPLETED)
            {
                oHandler.fireObjectStatusUpdated(new ObjectDownloaderEvent(this, 
                        "Downloading component " + oFile.getResourceURL()));
                bSuccess = oFile.downloadLocalFile(oHandler, oMainConnection, oClient, oThread, this,
                        iPos, moComponents.size(), oTracer);
                if (bSuccess) 
                {
                    //write status object
                    try
                    {
                        // The whole status store is saved after every finished component, so
                        // progress survives an interruption. Errors from saving are ignored and do
                        // not stop the download.
                        oClient.getLocalStatusItems().saveLocalObjectInfo();
                    } 
                    catch(Exception e) 
                    {}
                }
                else 
                {
                    // The first failed component ends the method; components after it in the list
                    // are not tried.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the number of components.
     */
    protected int getCompTotal() 
    {
        return (moComponents != null) ? moComponents.size () : 0;
    }

    /**
     * Returns the number of downloaded components.
     */
    protected int getCompDownloaded () 
    {
        // Counts the components with status FILEDOWNLOAD_COMPLETED; with four components of which
        // two are completed it returns 2.
        if (moComponents != null) 
        {
            int iDownloaded = 0;
            LocalStatusFile oFile = null;            
            java.util.Enumeration<Object> oEnum = moComponents.elements();
            while (oEnum.hasMoreElements()) 
            {
                oFile = (LocalStatusFile) oEnum.nextElement();
                if(oFile.getLocalFileStatus () == LocalStatusFile.FILEDOWNLOAD_COMPLETED) 
                {
                    iDownloaded++;
                }
            }
            return iDownloaded;
        }
        else
        {
            return 0;
        }
    }
}
