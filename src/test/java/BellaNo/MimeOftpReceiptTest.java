/*
 * Builds VirtualFileHeader values from a HeaderSource, writes them as a header record starting
 * with E or a notice record starting with N, then parses them back. Each record goes into a
 * HeaderBuffer for a given protocol version. Versions 1 and 2 differ in date and time widths. In
 * version 3, user data is added, and when Options carries a certificate and private key a CMS
 * signature is stored as extended data. The test verifies that signature with Bouncy Castle over
 * toHeaderBytes. An overlong field or an Options without signing material makes the write throw.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Date;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;

class MimeOftpReceiptTest {

    /**
     * Names and parties are fixed; only date, time and user data vary between calls.
     */
    static VirtualFileHeader receipt(String date, String time, byte[] userData) {
        VirtualFileHeader h = new VirtualFileHeader();
        h.copyFrom(new HeaderSource() {
            public String getVirtualFileName() { return "INVOICE.DAT"; }
            public String getVirtualFileDate() { return date; }
            public String getVirtualFileTime() { return time; }
            public String getReserved() { return ""; }
            public String getDestination() { return "O0013000000DEST"; }
            public String getOriginator() { return "O0013000000ORIG"; }
            public byte[] getUserData() { return userData; }
        });
        return h;
    }

    /**
     * notice picks writeNotice, otherwise writeHeader, and the buffer bytes are returned; the
     * other arguments are the same for every call.
     */
    static byte[] write(VirtualFileHeader h, boolean notice, int version, Options options) {
        HeaderBuffer buf = new HeaderBuffer(false);
        if (notice) h.writeNotice(buf, version, options, null, false);
        else h.writeHeader(buf, version, options, null, false);
        return buf.toByteArray();
    }

    @Test
    void positiveAndNegativeReceiptsRoundTripInVersions1And2() {
        for (int version = 1; version <= 2; version++) {
            // Version 1 takes a six-digit date and time, version 2 an eight-digit date and a
            // ten-digit time whose last four digits lie below the seconds shown when formatting.
            String date = version == 1 ? "240229" : "20240229";
            String time = version == 1 ? "235958" : "2359581234";
            byte[] positive = write(receipt(date, time, new byte[0]), false, version, null);
            assertEquals('E', positive[0]);
            // With empty user data the header record is 106 bytes in both versions.
            assertEquals(106, positive.length);
            VirtualFileHeader p = new VirtualFileHeader();
            p.parseHeader(positive, 0, version);
            assertEquals("INVOICE.DAT", p.getVirtualFileName());
            assertEquals("O0013000000DEST", p.getDestination());
            assertEquals("O0013000000ORIG", p.getOriginator());
            // The version 1 two-digit year comes back as 2024, so both versions format to the same
            // text.
            assertEquals("2024-02-29 23:59:58", p.formatDateTime("yyyy-MM-dd HH:mm:ss"));

            VirtualFileHeader n = receipt(date, time, new byte[0]);
            n.setReasonCode(3);
            // The reason text includes a non-ASCII character and must come back unchanged.
            n.setReasonText("Invalid file name \u00e9");
            byte[] negative = write(n, true, version, null);
            assertEquals('N', negative[0]);
            VirtualFileHeader q = new VirtualFileHeader();
            q.parseNotice(negative, 0, version);
            assertEquals("O0013000000DEST", q.getDestination());
            // In a notice the originator is read back through getCreator.
            assertEquals("O0013000000ORIG", q.getCreator());
            assertEquals(3, q.getReasonCode());
            assertEquals("Invalid file name \u00e9", q.getReasonText());
            assertEquals("2024-02-29 23:59:58", q.formatDateTime("yyyy-MM-dd HH:mm:ss"));
        }
        // copyFrom replaces every field, leaving a 27-character name with the rest empty; writing
        // it throws with a message naming the Virtual File Name field.
        VirtualFileHeader tooLong = receipt("20240229", "2359580000", new byte[0]);
        tooLong.copyFrom(new HeaderSource() {
            public String getVirtualFileName() { return "X".repeat(27); }
            public String getVirtualFileDate() { return ""; }
            public String getVirtualFileTime() { return ""; }
            public String getReserved() { return ""; }
            public String getDestination() { return ""; }
            public String getOriginator() { return ""; }
            public byte[] getUserData() { return new byte[0]; }
        });
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> write(tooLong, false, 2, null));
        assertTrue(e.getMessage().contains("Virtual File Name"));
    }

    @Test
    void version3AppendsUserDataAndASignatureOverTheHeader() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        // A fresh 2048-bit RSA key and a self-signed certificate, valid from one minute ago to one
        // hour ahead, supply the signing material.
        kpg.initialize(2048);
        KeyPair kp = kpg.generateKeyPair();
        X500Name name = new X500Name("CN=oftp test");
        X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.ONE, new Date(System.currentTimeMillis() - 60000),
                new Date(System.currentTimeMillis() + 3600000), name, kp.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        // Both fields are set here; the final assertion shows that an Options with neither makes
        // the signed version-3 write throw CipherException.
        Options options = new Options();
        options.signingCertificate = cert;
        options.signingKey = kp.getPrivate();

        byte[] userData = "hash-of-the-file".getBytes(StandardCharsets.ISO_8859_1);
        for (boolean notice : new boolean[] {false, true}) {
            // The notice carries no user data, while the header carries the 16 bytes of
            // hash-of-the-file.
            byte[] ud = notice ? new byte[0] : userData;
            VirtualFileHeader h = receipt("20240229", "2359581234", ud);
            if (notice) h.setReasonCode(7);
            byte[] record = write(h, notice, 3, options);
            VirtualFileHeader parsed = new VirtualFileHeader();
            if (notice) parsed.parseNotice(record, 0, 3);
            else parsed.parseHeader(record, 0, 3);
            assertArrayEquals(ud, parsed.getUserData());
            // Writing fills the extended data on the source object itself, and parsing restores
            // the same bytes.
            assertTrue(h.getExtendedData().length > 0);
            assertArrayEquals(h.getExtendedData(), parsed.getExtendedData());

            // The extended data is a detached signature: the signed content is supplied separately
            // as the parsed record's toHeaderBytes(3), so verification passes only if those bytes
            // match what was signed.
            CMSSignedData signed = new CMSSignedData(new CMSProcessableByteArray(parsed.toHeaderBytes(3)),
                    parsed.getExtendedData());
            // Only the first signer is taken and verified against the certificate.
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)));
        }
        byte[] unsigned = write(receipt("20240229", "2359581234", userData), true, 3, null);
        // Without Options the version-3 notice still writes, and its last four bytes are zero.
        assertArrayEquals(new byte[4], java.util.Arrays.copyOfRange(unsigned, unsigned.length - 4, unsigned.length));
        assertThrows(CipherException.class, () -> write(receipt("20240229", "2359581234", userData), true, 3, new Options()));
    }
}
