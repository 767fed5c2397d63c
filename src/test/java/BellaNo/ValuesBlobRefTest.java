/*
 * Checks the byte-array Blob and the SQL Ref value holder: reads use one-based positions, and
 * out-of-range reads or unsupported updates raise exceptions.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Blob;
import java.sql.Ref;
import java.sql.SQLException;
import java.util.HashMap;
import org.junit.jupiter.api.Test;

class ValuesBlobRefTest {

    @Test
    void blobReadsItsBytes() throws Exception {
        Blob blob = new ByteArrayBlob(new byte[]{1, 2, 3, 4, 5});
        assertEquals(5, blob.length());
        // Positions are one-based: start 2 with length 3 takes the second to fourth bytes.
        assertArrayEquals(new byte[]{2, 3, 4}, blob.getBytes(2, 3));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, blob.getBinaryStream().readAllBytes());
        assertArrayEquals(new byte[]{4, 5}, blob.getBinaryStream(4, 2).readAllBytes());
        assertThrows(SQLException.class, () -> blob.position(new byte[]{2}, 1));
        assertThrows(SQLException.class, () -> blob.setBytes(1, new byte[]{9}));
        assertThrows(SQLException.class, () -> blob.truncate(1));
    }

    @Test
    void blobRejectsRangesOutsideTheBuffer() {
        Blob blob = new ByteArrayBlob(new byte[10]);
        // Start 9 with length 3 needs bytes 9 to 11 of 10, so the length is refused. Position 0 is
        // below the one-based start.
        SQLException tooLong = assertThrows(SQLException.class, () -> blob.getBytes(9, 3));
        assertEquals("Length out of range: The 'length' must be less than 10.", tooLong.getMessage());
        SQLException badPos = assertThrows(SQLException.class, () -> blob.getBinaryStream(0, 1));
        assertEquals("Index out of range: The 'pos' must be between 1 and 10.", badPos.getMessage());
        // An empty blob has no valid start position, so even a zero-length read fails.
        assertThrows(SQLException.class, () -> new ByteArrayBlob(new byte[0]).getBytes(1, 0));
    }

    @Test
    void refHoldsItsValue() throws Exception {
        Ref ref = new SqlRefImpl("ADDRESS", "row-7");
        assertEquals("ADDRESS", ref.getBaseTypeName());
        assertEquals("row-7", ref.getObject());
        // getObject with a type map throws SQLException, while setObject throws
        // UnsupportedOperationException instead.
        assertThrows(SQLException.class, () -> ref.getObject(new HashMap<>()));
        assertThrows(UnsupportedOperationException.class, () -> ref.setObject("x"));
    }
}
