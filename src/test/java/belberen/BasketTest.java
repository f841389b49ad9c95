/*
 * Checks DownloadClient's basket reading in both forms, the busy guard against overlapping reads,
 * a rejected password, and removal of an object. Each client comes from moPortal.client, so
 * settings and connection data already point at the fixture's server; assertBasket checks the
 * single DOC_ONE entry that both forms must yield.
 */
package belberen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Reading the basket from the portal stand-in in both of its forms, and removing an object.
 */
class BasketTest extends PortalTest
{

    private void assertBasket(BasketItems oItems)
    {
        assertEquals(PortalFixture.USER, oItems.getFullName());
        assertEquals(1, oItems.size());
        // get takes the object key, and the cast relies on the entries being BasketItem.
        BasketItem oItem = (BasketItem) oItems.get("DOC_ONE");
        assertEquals("DOC_ONE", oItem.getText());
        assertEquals("TXT", oItem.getDocType());
        assertEquals(1, oItem.getSizeKB());
        assertEquals(BasketItem.BASKETSTATUS_NEW, oItem.getBasketStatus());
        assertEquals(BasketItem.GLOBALSTATUS_OK, oItem.getGlobalStatus());
        // The expected key is the basket file's modification time formatted as yyyyMMddHHmmss in
        // the local time zone.
        String sStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(new File(moPortal.moBasket, "DOC_ONE").lastModified()));
        assertEquals(sStamp, oItem.getRegDateTimeKey());
        assertFalse(oItem.getRegDateTime().isEmpty());
    }

    @Test
    void readsTheBasketInTheJsonForm() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(false), PortalFixture.PASSWORD, new Tracer());
        assertTrue(PortalFixture.readBasket(oClient));
        assertTrue(oClient.getConnected());
        assertEquals("localhost", oClient.getServerHostName());
        assertBasket(oClient.getBasketItems());
    }

    @Test
    void readsTheBasketInTheLineFormAsTheSchedulerDoes() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(true), PortalFixture.PASSWORD, new Tracer());
        assertTrue(oClient.synchronousCheckBasketContent());
        assertFalse(oClient.getBusy());
        assertBasket(oClient.getBasketItems());
    }

    @Test
    void theLineFormReadsTheHelpPage() throws Exception
    {
        BasketItems oItems = new BasketItems(new ByteArrayInputStream("HELPPAGE=http://localhost/help\nUSERNAME2=user\n".getBytes()),
            moPortal.url(true), null, new Tracer());
        assertEquals("http://localhost/help", oItems.getHelpPage());
    }

    @Test
    void aReadWhileAnotherRunsIsRefusedAndLeavesTheOtherBusy() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(true), PortalFixture.PASSWORD, new Tracer());
        // silentPort accepts connections and never answers, so the read started next hangs and
        // keeps the client busy.
        oClient.setConnectionData(moPortal.url(true), PortalFixture.USER, PortalFixture.PASSWORD, "localhost", moPortal.silentPort(), "", "", true);
        oClient.checkBasketContent();
        // The synchronous read is refused while the asynchronous one is pending, and the refusal
        // must not clear the busy flag.
        assertThrows(DownloadClientBusyException.class, () -> oClient.synchronousCheckBasketContent());
        assertTrue(oClient.getBusy());
        // Only interrupting the pending read frees the client here.
        oClient.interruptGetBasketContent();
        assertFalse(oClient.getBusy());
    }

    @Test
    void aWrongPasswordEndsInTheUnauthorizedException() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(false), "wrong", new Tracer());
        assertFalse(PortalFixture.readBasket(oClient));
        assertFalse(oClient.getConnected());
        // The 401 status line reaches getLastException through the exception's text; the second
        // argument prints that text if the check fails.
        assertTrue(oClient.getLastException().toString().contains("HTTP/1.1 401"), oClient.getLastException().toString());
        assertEquals(0, oClient.getBasketItems().size());
    }

    @Test
    void removesAnObjectFromTheBasket() throws Exception
    {
        DownloadClient oClient = moPortal.client(moPortal.url(true), PortalFixture.PASSWORD, new Tracer());
        assertTrue(PortalFixture.readBasket(oClient));
        // An unknown key throws ItemNotFoundException and must still release the busy flag.
        assertThrows(ItemNotFoundException.class, () -> oClient.removeFromDownloadBasket(moPortal.moStore.getAbsolutePath(), "NO_SUCH"));
        assertFalse(oClient.getBusy());
        oClient.removeFromDownloadBasket(moPortal.moStore.getAbsolutePath(), "DOC_ONE");
        assertFalse(oClient.getBusy());
        // The basket is read again, so the check sees the server's state rather than the local
        // list.
        assertTrue(PortalFixture.readBasket(oClient));
        assertNull(oClient.getBasketItems().get("DOC_ONE"));
    }
}
