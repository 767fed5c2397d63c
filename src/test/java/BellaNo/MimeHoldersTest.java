/*
 * Checks small value holders: EdiAttachment's file name and charset parsing, PartyInfo's default
 * role and growable key-value list, StringPair completeness, and ArchiveEntryState cloning.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MimeHoldersTest {

    @Test
    void holdsAttachmentPartyAndPairValues() throws Exception {
        // The file name comes from the last path part with its quotes removed, and the charset
        // from the quoted charset parameter.
        EdiAttachment a = new EdiAttachment("/tmp/out/\"order.edi\"", "application/edi-x12; charset=\"ISO-8859-1\"; name=x");
        assertEquals("order.edi", a.getFileName());
        assertEquals("ISO-8859-1", a.getCharset());
        a.setMimeType("application/xml");
        // Changing the MIME type afterwards keeps the charset read earlier.
        assertEquals("ISO-8859-1", a.getCharset());
        a.setData(null);
        // Setting null data leaves an empty array, not null.
        assertEquals(0, a.getData().length);
        assertNull(new EdiAttachment().getCharset());

        PartyInfo p = new PartyInfo(false);
        // false selects the responder role URI.
        assertEquals("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/responder", p.getRoleUri());
        p.addEntry("urn:duns", "123456789");
        p.resize(2);
        p.setValue(1, "second");
        assertEquals("urn:duns", p.getFirstKey());
        assertEquals("second", p.getValue(1));
        // An index past the end gives an empty string instead of throwing.
        assertEquals("", p.getValue(5));

        StringPair s = new StringPair();
        s.setFirst("id");
        // The pair counts as complete only once both parts are set.
        assertFalse(s.isComplete());
        s.setSecond("value");
        assertTrue(s.isComplete());

        ArchiveEntryState e = new ArchiveEntryState();
        e.name = "a.txt";
        ArchiveEntryState copy = (ArchiveEntryState) e.clone();
        assertNotSame(e, copy);
        assertEquals("a.txt", copy.name);
    }
}
