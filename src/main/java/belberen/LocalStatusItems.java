/*
 * Keeps every LocalStatusItem in a table keyed by item key and persists the whole set as one
 * serialized Vector in a fixed file in the user's home directory. readLocalStatusInfo replaces the
 * table's contents from that file and deletes the file when it cannot be read. getStatusItem
 * returns the item for a key, creating and storing it if needed. saveLocalObjectInfo marks each
 * item clean and writes all items back; LocalStatusItem.downloadComponents calls it after each
 * finished component.
 */
package belberen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LocalStatusItems extends Hashtable<String, LocalStatusItem>
{
    private static final long serialVersionUID = 2648661843094720313L;

    /**
     * Resolved against the user.home system property for both reading and writing.
     */
    public static final String STORE_FILE_NAME="belberen.localstate";

    private Tracer moTracer = null;
    private String msLastError = "";

    protected LocalStatusItems(Tracer oTracer)
    {
        // Initial capacity of the Hashtable; the table grows beyond it as needed.
        super(40); // hint regarding size...
        moTracer = oTracer;
    }

    private void writeTrace(String sMsg)
    {
        moTracer.trace(sMsg);
    }

    public String getLastError()
    {
        return msLastError;
    }

    //
    // readLocalStatusInfo
    //
    protected void readLocalStatusInfo() throws BasketContentStoreException
    {
        LocalStatusItem oItem = null;
        FileInputStream oFileStream = null;
        Vector<LocalStatusItem> oVector = null;
        ObjectInputStream oObjectStream = null;

        // prepare to read the local file from the user home directory
        clear();
        writeTrace("reading local status information ...");
        File oFile = new File(System.getProperty("user.home"), STORE_FILE_NAME);
        if (oFile.exists())
        {
            try
            {
                // open the local file and deserialize its contents
                oFileStream = new FileInputStream(oFile);
                oObjectStream = new ObjectInputStream(oFileStream);
                // The cast is unchecked; a file holding other content fails with an exception that
                // the catch block below handles.
                oVector = (Vector<LocalStatusItem>)oObjectStream.readObject();
                Enumeration<LocalStatusItem> oEnum = oVector.elements();
                while (oEnum.hasMoreElements())
                {
                    oItem = oEnum.nextElement();
                    put(oItem.getKey(), oItem);
                }
                oObjectStream.close();

            }
            catch (Exception ex)
            {
                // The file could not be read: delete it, ignoring any errors.
                try
                {
                    if (oObjectStream != null) { oObjectStream.close(); oObjectStream = null; }
                    if (oFileStream != null) { oFileStream.close(); oFileStream = null; }
                    // Deleting the unreadable file means the next read finds no file and starts
                    // with an empty table.
                    oFile.delete();
                }
                catch (Exception exDelete) { }

                throw new BasketContentStoreException(
                        "Unable to read the locally saved status information. The local status file was deleted.");
            }
        }
    }

    //
    // getStatusItem
    //
    protected LocalStatusItem getStatusItem(String sKey)
    {
        LocalStatusItem oItem = null;

        // Get-or-create: a new item is put into the table right away, so the next save includes
        // it.
        oItem = get(sKey);
        if (oItem == null)
        {
            oItem = new LocalStatusItem(sKey);
            put(sKey, oItem);
        }
        return oItem;
    }

    public int resolveLocalStatus(String sKey)
    {
        LocalStatusItem oItem = null;

        // An unknown key reports NOT_STARTED without adding an entry, unlike getStatusItem.
        oItem = get(sKey);
        if (oItem == null)
        {
            return LocalStatusItem.LOCALSTATUS_NOT_STARTED;
        }
        return oItem.getLocalStatus();
    }

    protected synchronized void saveLocalObjectInfo()
            throws BasketContentStoreException
            {
        String sMessage = "";
        LocalStatusItem oItem = null;
        ObjectOutputStream oStream = null;
        FileOutputStream oFileStream = null;
        File oFile = new File(System.getProperty("user.home"), STORE_FILE_NAME);
        // Hashtable.clone is a shallow copy: the loop walks a separate key table while the items
        // stay shared, so setClean acts on the live items.
        Hashtable<String, LocalStatusItem> oClone = (Hashtable<String, LocalStatusItem>)super.clone();


        try
        {
            // open the file for writing the serialized vector
            oFileStream = new FileOutputStream(oFile);
            oStream = new ObjectOutputStream(oFileStream);
            Vector<LocalStatusItem> oVector = new Vector<LocalStatusItem>();
            Enumeration<String> oEnum = oClone.keys();
            while (oEnum.hasMoreElements())
            {
                oItem = oClone.get(oEnum.nextElement());
                oItem.setClean();
                oVector.add(oItem);
            }
            oStream.writeObject(oVector);
        }
        catch (FileNotFoundException ex)
        {
            sMessage = "Unable to save the local file information: the store file could not be found.";
        }
        catch (IOException ex)
        {
            sMessage = "An error occured while writing the store file information: [" +
            ex.getClass().getName() + "]" + ex.getMessage();
        }
        finally
        {
            // Flushing happens in finally even after an error; a flush failure replaces any
            // earlier message.
            if (oFileStream != null)
            {
                try { oFileStream.flush(); } catch (IOException ex)
                {
                    sMessage = "An error occured while writing the store file information: " + ex.getMessage();
                }
            }
            // Errors while closing are ignored.
            try { if (oStream != null) oStream.close(); if (oFileStream != null) oFileStream.close(); } catch (Exception ex) { }
        }

        // The collected message is thrown only after the streams are closed.
        if (sMessage.length() > 0)
        {
            throw new BasketContentStoreException(sMessage);
        }
            }
}
