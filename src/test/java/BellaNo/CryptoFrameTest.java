/*
 * Round-trips three binary frame types through toBytes and fromBytes. It also checks the data
 * frame's byte layout, its handling of padding, and its refusal of a pad longer than the payload.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class CryptoFrameTest {

    @Test
    void framesRoundTripWithTheirLayout() {
        DataFrame data = new DataFrame();
        // Offset 2 and length 3 take bytes 1, 2 and 3 and skip the leading 9s.
        data.setData(new byte[] {9, 9, 1, 2, 3}, 2, 3);
        data.setEndStream();
        data.setMessageId(5);
        byte[] wire = data.toBytes();
        // length 3, version 0, flags 1 (end of stream), id 5, data
        assertEquals("00000003" + "00" + "01" + "00000005" + "010203", HexFormat.of().formatHex(wire));
        DataFrame back = new DataFrame();
        back.fromBytes(wire);
        assertArrayEquals(new byte[] {1, 2, 3}, back.getData());
        assertTrue(back.isEndStream());
        assertEquals(5, back.getMessageId());

        CompressedBlob blob = new CompressedBlob();
        blob.setData(new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        blob.markCompressed();
        CompressedBlob blobBack = new CompressedBlob();
        blobBack.fromBytes(blob.toBytes());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, blobBack.getData());
        assertTrue(blobBack.isCompressed());
        // The decoded blob reports version 6, though the test sets none.
        assertEquals(6, blobBack.getVersion());

        VersionedBytesMessage v = new VersionedBytesMessage();
        v.setVersion2(0x01020304);
        VersionedBytesMessage vBack = new VersionedBytesMessage();
        vBack.fromBytes(v.toBytes());
        assertEquals(0x01020304, vBack.getVersion2());
        // The message reports version 3, while its separate second version field carries the value
        // that was set.
        assertEquals(3, vBack.getVersion());
    }

    @Test
    void paddedDataFramesAreParsedAndAnOversizedPadIsRefused() {
        DataFrame padded = new DataFrame();
        // Length 5, flags 8, id 1, pad length 2, data 07 08 and two pad bytes: the pad-length byte
        // and the pad count toward the length, which leaves 2 data bytes.
        padded.fromBytes(HexFormat.of().parseHex("00000005" + "00" + "08" + "00000001" + "02" + "0708" + "0000"));
        assertArrayEquals(new byte[] {7, 8}, padded.getData());
        assertEquals(2, padded.getPadLength());
        DataFrame bad = new DataFrame();
        // Length 2 covers the pad-length byte and one more byte, yet the frame claims 5 pad bytes,
        // so parsing fails with error code 1.
        CipherException e = assertThrows(CipherException.class,
            () -> bad.fromBytes(HexFormat.of().parseHex("00000002" + "00" + "08" + "00000001" + "05" + "00")));
        assertEquals(1, e.getErrorCode());
    }
}
