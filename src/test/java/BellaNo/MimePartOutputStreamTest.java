/*
 * Drives the stream that receives one MIME part's body, given its header block, and checks what it
 * decodes, where it saves the result and what it tells an EntryListener. Content arrives through
 * write and flush calls split at awkward points, and close finishes the part. Closing writes the
 * decoded bytes to a file in the target folder, to a supplied stream or to the getData buffer, and
 * passes on the target's IOException. The naming tests cover cleaning a header file name, dropping
 * folder parts, avoiding files already present and building a timestamp name from the content type
 * when the headers give no name.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MimePartOutputStreamTest {

    /**
     * Records each onPart call as file|type|noName|nameChanged|renamed; the other callbacks do
     * nothing because these tests only look at parts.
     */
    static class Parts implements EntryListener {
        final List<String> seen = new ArrayList<>();
        public void onPart(String file, String type, boolean noName, boolean nameChanged, boolean renamed) {
            seen.add(file + "|" + type + "|" + noName + "|" + nameChanged + "|" + renamed);
        }
        public void onStatus(int code, String archive) {}
        public void onEntry(String command, String name, String method, String date) {}
        public void onData(String name, String comment, String encrypted, byte[] data) {}
    }

    static byte[] bytes(String s) {
        // ISO-8859-1 maps each char below 256 to one byte, so test strings become exactly the
        // bytes written.
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    void savesBase64PartsToUniqueSanitisedFiles(@TempDir Path dir) throws Exception {
        String content = "ISA*00*          *00*~GS*PO*A*B~IEA*1*000000001~";
        // The MIME encoder breaks lines every 8 characters (10 rounded down to a multiple of 4)
        // with CRLF, so the body carries line breaks the decoder must skip.
        byte[] encoded = bytes(Base64.getMimeEncoder(10, new byte[] {'\r', '\n'}).encodeToString(bytes(content)));
        // Inside the quotes the name reads ..\\in/po<1>?.x12; the expected file po1.x12 shows the
        // folder parts dropped and <, > and ? removed.
        String headers = "Content-Type: application/edi-x12\r\nContent-Transfer-Encoding: base64\r\n"
                + "Content-Disposition: attachment; filename=\"..\\\\in/po<1>?.x12\"\r\n";
        Parts listener = new Parts();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // Two identical parts go to the same folder, and the second must not overwrite the first.
        for (int i = 0; i < 2; i++) {
            // Only the first pass supplies raw, which must receive the still-encoded bytes exactly
            // as written.
            MimePartOutputStream out = new MimePartOutputStream(dir.toString(), headers, false,
                    i == 0 ? raw : null, null, listener, "", -1);
            // Splitting at 7 leaves an incomplete base64 group across the flush, which the stream
            // must carry over into the next write.
            out.write(encoded, 0, 7);
            out.flush();
            out.write(encoded, 7, encoded.length - 7);
            out.close();
        }
        assertEquals(content, Files.readString(dir.resolve("po1.x12"), StandardCharsets.ISO_8859_1));
        // The second save gets -duplicate-1 inserted before the extension.
        assertEquals(content, Files.readString(dir.resolve("po1-duplicate-1.x12"), StandardCharsets.ISO_8859_1));
        assertArrayEquals(encoded, raw.toByteArray());
        // Both events report the cleaned name po1.x12 with nameChanged true. Only the second has
        // renamed true, and the duplicate file's own name is not reported.
        assertEquals(List.of("po1.x12|application/edi-x12|false|true|false",
                "po1.x12|application/edi-x12|false|true|true"), listener.seen);
    }

    @Test
    void partNamedWithFoldersIsSavedUnderItsBareName(@TempDir Path dir) throws Exception {
        // Once the header's quoted escapes are read, the second name holds single backslashes, so
        // both slash and backslash folders must be stripped.
        for (String name : new String[] {"orders/2024/po.x12", "C:\\\\EDI\\\\out\\\\po2.x12"}) {
            // Closing with no bytes written still creates an empty file, which the existence
            // checks rely on.
            new MimePartOutputStream(dir.toString(), "Content-Disposition: attachment; filename=\"" + name + "\"\r\n",
                    false, null, null, null, "", -1).close();
        }
        assertTrue(Files.exists(dir.resolve("po.x12")));
        assertTrue(Files.exists(dir.resolve("po2.x12")));
    }

    @Test
    void dotNamedPartLandsInsideTheFolder(@TempDir Path dir) throws Exception {
        // The folder in does not exist beforehand, so the stream must create it; the unquoted name
        // keeps its leading dot.
        new MimePartOutputStream(dir.resolve("in").toString(), "Content-Disposition: attachment; filename=.hidden\r\n",
                false, null, null, null, "", -1).close();
        assertTrue(Files.exists(dir.resolve("in").resolve(".hidden")));
    }

    @Test
    void namelessPartGetsATimestampNameFromItsType(@TempDir Path dir) throws Exception {
        Parts listener = new Parts();
        // The part headers carry no file name, so the name comes from the clock and the content
        // subtype. The later header text with mac.bin does not supply one, as the listener's
        // noName flag of true shows.
        MimePartOutputStream out = new MimePartOutputStream(dir.toString(), "Content-Type: application/edifact\r\n",
                false, null, null, listener, "Content-Disposition: attachment; filename=mac.bin\r\n", 2);
        out.write(bytes("UNB+UNOA"));
        out.close();
        File[] files = dir.toFile().listFiles();
        assertEquals(1, files.length);
        // Expected form: year-month-day-hour-minute-second-millis joined by dashes, then .edifact
        // taken from application/edifact.
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d{3}\\.edifact"), files[0].getName());
        // With no name there is an empty file field and nothing to change or rename.
        assertEquals(List.of("|application/edifact|true|false|false"), listener.seen);
    }

    @Test
    void failedFinalWriteFailsTheClose() throws Exception {
        // Every write to this target fails, as on a full disk.
        OutputStream full = new OutputStream() {
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        MimePartOutputStream out = new MimePartOutputStream("", "Content-Type: text/plain\r\n", false, null, full, null, "", 2);
        // The write itself must not throw, so the bytes are held until close, which then has to
        // raise the IOException rather than swallow it.
        out.write(bytes("part"));
        assertThrows(IOException.class, out::close);
    }

    @Test
    void quotedPrintableIsDecodedOnlyWhenAsked() throws Exception {
        String headers = "Content-Type: text/plain; name=note.txt\r\nContent-Transfer-Encoding: quoted-printable\r\n";
        // =3D decodes to '=', the soft break =CRLF vanishes and =E9 is byte 0xE9 (é in
        // ISO-8859-1), giving a=b cé.
        byte[] qp = bytes("a=3Db =\r\nc=E9");
        ByteArrayOutputStream memory = new ByteArrayOutputStream();
        MimePartOutputStream out = new MimePartOutputStream("", headers, true, null, memory, null, "", 2);
        // Cutting after "a=" splits the escape =3D across the flush, so a pending '=' must wait
        // for its two hex digits.
        out.write(qp, 0, 2);
        out.flush();
        out.write(qp, 2, qp.length - 2);
        out.close();
        // getData holds the decoded bytes.
        assertEquals("a=b c\u00e9", new String(out.getData(), StandardCharsets.ISO_8859_1));

        // With the decoding flag false, the quoted-printable body passes through untouched, yet
        // base64 in the first test is decoded with the same flag false.
        out = new MimePartOutputStream("", headers, false, null, null, null, "", 2);
        out.write(qp);
        out.close();
        assertArrayEquals(qp, out.getData());
    }
}
