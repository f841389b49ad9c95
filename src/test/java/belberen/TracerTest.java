/*
 * Tracer is checked to append to belberen.trace in the user home only while active, each line led
 * by a date and a millisecond time stamp.
 */
package belberen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class TracerTest
{
    @Test
    void writesTimeStampedLinesOnlyWhileActive() throws Exception
    {
        File oFile = new File(System.getProperty("user.home"), "belberen.trace");
        oFile.getParentFile().mkdirs();
        // Deleting any old trace first makes the check that the inactive call wrote nothing
        // meaningful.
        oFile.delete();
        Tracer oTracer = new Tracer();
        oTracer.trace("before");
        assertFalse(oFile.exists());
        oTracer.setActive(true);
        oTracer.trace("first line");
        oTracer.setActive(false);
        oTracer.trace("after");
        List<String> oLines = Files.readAllLines(oFile.toPath());
        assertEquals(1, oLines.size());
        // The pattern is yyyy-MM-dd HH:mm:ss.SSS, a space, then the traced text.
        assertTrue(oLines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} first line"), oLines.get(0));
    }
}
