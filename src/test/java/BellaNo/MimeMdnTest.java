/*
 * Reads MDN receipts with MdnMessage from header text plus body bytes. REPORT is a two-part
 * multipart/report whose text part is base64 and whose second part holds the disposition fields.
 * It is sent once gzip-compressed with a Content-Encoding header and once as the first part of a
 * multipart/signed body. Both forms must yield the same text, message id, MIC and disposition. An
 * encoding other than gzip leaves the header and data untouched.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.GZIPOutputStream;
import org.junit.jupiter.api.Test;

class MimeMdnTest {

    /**
     * Uses CRLF line ends and boundary R1 to match REPORT_TYPE; the base64 text part is built when
     * the class loads.
     */
    static final String REPORT = "--R1\r\n"
            + "Content-Type: text/plain\r\n"
            + "Content-Transfer-Encoding: base64\r\n\r\n"
            + Base64.getMimeEncoder().encodeToString("The message was received.".getBytes(StandardCharsets.US_ASCII)) + "\r\n"
            + "--R1\r\n"
            + "Content-Type: message/disposition-notification\r\n\r\n"
            + "Reporting-UA: test\r\n"
            + "Original-Message-ID: <abc-123@sender.example>\r\n"
            + "Disposition: automatic-action/MDN-sent-automatically; processed\r\n"
            + "Received-Content-MIC: q1w2e3r4t5=, sha-256\r\n"
            + "\r\n--R1--\r\n";

    static final String REPORT_TYPE = "multipart/report; report-type=disposition-notification; boundary=\"R1\"";

    @Test
    void readsPlainCompressedAndSignedReceipts() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so gz holds a complete stream before its
        // size is taken.
        try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
            z.write(REPORT.getBytes(StandardCharsets.ISO_8859_1));
        }
        MdnMessage plain = new MdnMessage("Content-Type: " + REPORT_TYPE + "\r\nContent-Encoding: gzip\r\n"
                + "Content-Length: " + gz.size() + "\r\n", gz.toByteArray(), true);
        // After decompression the Content-Encoding header is gone and Content-Length is rewritten
        // to the uncompressed size; REPORT is ASCII, so its char length equals its byte length.
        assertFalse(plain.getContentHeader().contains("Content-Encoding"));
        assertTrue(plain.getContentHeader().contains("Content-Length: " + REPORT.length()));

        // The signed body keeps a preamble before the first boundary, carries the report as the
        // first part and ends with a short base64 signature part.
        String signedBody = "preamble\r\n--S1\r\n"
                + "Content-Type: " + REPORT_TYPE + "\r\n\r\n" + REPORT + "\r\n"
                + "--S1\r\n"
                + "Content-Type: application/pkcs7-signature\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n"
                + "AAEC\r\n"
                + "--S1--\r\n";
        // The header continues on a line starting with a space, so boundary S1 has to be read from
        // a folded header line.
        MdnMessage signed = new MdnMessage("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\";"
                + " micalg=sha-256;\r\n boundary=\"S1\"\r\n", signedBody.getBytes(StandardCharsets.ISO_8859_1), false);

        for (MdnMessage m : new MdnMessage[] {plain, signed}) {
            assertEquals("The message was received.", m.getReportText());
            // The angle brackets around Original-Message-ID are stripped.
            assertEquals("abc-123@sender.example", m.getOriginalMessageId());
            assertEquals("q1w2e3r4t5=, sha-256", m.getReceivedMic());
            assertTrue(m.getDispositionNotification().contains("automatic-action/MDN-sent-automatically; processed"));
        }
    }

    @Test
    void unknownEncodingKeepsTheData() {
        byte[] body = "not compressed".getBytes(StandardCharsets.ISO_8859_1);
        MdnMessage m = new MdnMessage("Content-Type: text/plain\r\nContent-Encoding: br\r\n", body, true);
        // With an unknown encoding the header keeps Content-Encoding: br and the body is returned
        // as text unchanged. Without a disposition part the message id is empty.
        assertTrue(m.getContentHeader().contains("Content-Encoding: br"));
        assertEquals("not compressed", m.getReportText());
        assertEquals("", m.getOriginalMessageId());
    }
}
