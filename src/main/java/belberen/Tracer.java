package belberen;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Data trace: while active, every line is appended with a time stamp to the trace file in the
 * user's home directory, beside the history and the local status store. Inactive, it writes
 * nothing.
 */
public class Tracer
{
    public static final String TRACE_FILE_NAME = "belberen.trace";

    private boolean mbActive = false;

    public void setActive(boolean bActive)
    {
        mbActive = bActive;
    }

    /**
     * Called from several threads; the lock keeps their lines whole.
     */
    public synchronized void trace(String sMessage)
    {
        if (mbActive)
        {
            // The file is opened and closed for each line, so a line is on disk as soon as trace
            // returns.
            File oFile = new File(System.getProperty("user.home"), TRACE_FILE_NAME);
            try (FileWriter oWriter = new FileWriter(oFile, true))
            {
                // The stamp is local time with milliseconds, so lines from several threads can be
                // ordered.
                oWriter.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + sMessage + System.lineSeparator());
            }
            catch (IOException ex)
            {
                // A trace that cannot be written must not stop the program.
            }
        }
    }
}
