/*
 * Checks two pieces. ConnectionProperties2 stores named config values and forwards flag and
 * connection notifications to a master object. DebugLog sends each traced call to a listener and,
 * with debug output on, also prints it. DebugLog and System.out are static, so the second test
 * restores the listener, the debug switch and the output stream in finally blocks.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ConnectionProperties2 config component and DebugLog's trace. */
class DialectsConfigTest {

    @Test
    void refusedNamesGiveError202AndNotificationsReachTheMaster() {
        List<String> seen = new ArrayList<>();
        // Records only the forwarded calls, so the expected list checks both order and arguments.
        ProgressListener master = new ProgressListener() {
            public void onProgress(int status) {
            }

            public void notifyFlags(int id, int id2, boolean[] flags) {
                seen.add("flags " + id + " " + id2);
            }

            public void notifyConnection(int id, String a, String b, long c, String d, String e, String f) {
                seen.add("connection " + a);
            }
        };
        ConnectionProperties2 props = new ConnectionProperties2(master, null);
        // A name outside the accepted set fails with code 202, and the message quotes the name.
        CipherException e = assertThrows(CipherException.class, () -> props.config(new OptionKey("producttoken", "x")));
        assertEquals(202, e.getErrorCode());
        assertEquals("Unknown config property name \"producttoken\".", e.getMessage());
        // Setting a value returns null here, and a lookup with a null value returns the stored
        // one; Region and REGION reach the same entry.
        assertNull(props.config(new OptionKey("Region", "eu")));
        assertEquals("eu", props.config(new OptionKey("REGION", null)));

        props.notifyFlags(1, 2, new boolean[0]);
        props.notifyConnection(3, "host", null, 0, null, null, null);
        assertEquals(List.of("flags 1 2", "connection host"), seen);
        // A master that is not a ProgressListener is accepted, and notifications to it pass
        // without error.
        new ConnectionProperties2(new Object(), null).notifyFlags(1, 2, null);
    }

    @Test
    void debugLogTracesToItsListener() {
        List<Object[]> calls = new ArrayList<>();
        // The listener keeps the function name and the formatted parameters.
        DebugLog.setListener((fn, params) -> calls.add(new Object[] { fn, DebugLog.arrayToString(params) }));
        try {
            DebugLog.log("connect", new Object[] { "host", 1 });
            assertEquals(1, calls.size());
            assertArrayEquals(new Object[] { "connect", "[host, 1]" }, calls.get(0));
            java.io.PrintStream out = System.out;
            java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
            // Autoflush makes each debug print land in the buffer at once.
            System.setOut(new java.io.PrintStream(printed, true));
            DebugLog.setDebugEnabled(true);
            try {
                DebugLog.log("fetch", new Object[] { 7 });
            } finally {
                DebugLog.setDebugEnabled(false);
                System.setOut(out);
            }
            // The printed line pads the function name to 30 characters, then adds a comma, a space
            // and the parameter list.
            assertEquals(String.format("%-30s, [7]%n", "fetch"), printed.toString());
            // The listener is still called while printing is on.
            assertEquals(2, calls.size());
            assertEquals("[]", DebugLog.arrayToString(new Object[0]));
            assertEquals("null", DebugLog.arrayToString(null));
        } finally {
            DebugLog.setListener(null);
        }
    }
}
