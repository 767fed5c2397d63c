/*
 * Checks that a TransferHandler built around a recording ProgressListener refuses five
 * configuration options with error code 202. It also checks that other options are stored and read
 * back, and that its callback and notification calls are passed through to that listener. The
 * listener appends each call it receives to one shared list and sets the first flag it is handed.
 * The final assertions therefore show the order of the relayed calls and that the caller's flags
 * array reached the listener.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** TransferHandler refuses the five options it does not serve and relays its callbacks. */
class SecureTransferHandlerTest {

    @Test
    void refusesFiveOptionsAndRelaysCallbacks() {
        // Captured by the anonymous listener below; each relayed call appends one entry, so the
        // list order is the order in which the handler forwarded the calls.
        List<String> events = new ArrayList<String>();
        ProgressListener listener = new ProgressListener() {
            public void onProgress(int status) {
            }

            public void notifyFlags(int id, int state, boolean[] flags) {
                events.add("callback " + id + " " + state);
                // Writing into the array it was handed lets the test confirm, through the later
                // assertTrue, that the caller's own array reached the listener.
                flags[0] = true;
            }

            public void notifyConnection(int type, String source, String code, long error, String trace, String detail, String argument) {
                events.add("notification " + type + " " + code + " " + error);
            }
        };
        TransferHandler handler = new TransferHandler(listener, null);
        // The last name is spelled all in lower case, so the refusal is expected for that spelling
        // too.
        for (String name : new String[] {"EnableTransferAcceleration", "UseTransferAcceleration", "ProductToken", "UserToken", "useserversideencryption"}) {
            // Each option is set with a "name=value" string; every one of the five must throw
            // CipherException rather than be stored.
            CipherException e = assertThrows(CipherException.class, () -> handler.config(name + "=true"));
            assertEquals(202, e.getErrorCode());
        }
        // The same config method sets a value when given "name=value" and returns the stored value
        // when given the bare name.
        handler.config("Region=eu-west-1");
        assertEquals("eu-west-1", handler.config("Region"));

        boolean[] flags = {false};
        handler.onCallback(4, 2, flags);
        handler.onNotification(1, "src", "E42", 500L, "", "", "");
        assertTrue(flags[0]);
        // The notification entry records only type, code and error, so for the call above it reads
        // "notification 1 E42 500".
        assertEquals(List.of("callback 4 2", "notification 1 E42 500"), events);
    }
}
