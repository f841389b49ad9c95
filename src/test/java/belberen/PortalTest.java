package belberen;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Base of the tests that run against the portal stand-in: a fresh stand-in, scratch folder and
 * user home for each test.
 */
public abstract class PortalTest
{
    @TempDir
    protected File moDir;

    protected PortalFixture moPortal;

    @BeforeEach
    protected void startPortal() throws Exception
    {
        moPortal = new PortalFixture(moDir);
    }

    @AfterEach
    protected void stopPortal() throws Exception
    {
        moPortal.stop();
    }
}
