/*
 * Drives PathTreeStore against a bucket server launched as a separate Java process from
 * stubs/BucketServer.java on loopback. The tests cover bucket and object creation, listing,
 * rename, deletion and timestamp formatting. The server is started once for the class, and its
 * URL, read from the first output line, is passed to each new store through config. Paths are
 * split into a bucket name and an object path inside it. Failures come back as CipherException
 * codes, which the code helper extracts. All tests share one server, so each test deletes the
 * buckets it made.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** PathTreeStore against the bucket store stand-in (stubs/BucketServer.java), started on loopback. */
class FormatsBucketStoreTest {
    /**
     * Shared by all tests in the class; started before the first test and destroyed after the
     * last.
     */
    private static Process server;
    private static String url;

    @BeforeAll
    static void startServer() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Runs the single-file source with the current JVM's java launcher. Because stderr is
        // merged into stdout, an early error message would be the first line read, and the
        // substring below would then fail.
        server = new ProcessBuilder(java, "-Dsun.net.httpserver.nodelay=true", "stubs/BucketServer.java", "0").redirectErrorStream(true).start();
        // Blocks until the process prints its first line; null means it ended without any output.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertNotNull(line, "stand-in did not start");
        url = line.substring(line.indexOf("http://"));
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    private static List<String> names(PathTreeStore s) {
        List<String> n = new ArrayList<>();
        // getItems holds the result of the last listing call, and each item is cast to ListedItem
        // to read its name.
        for (Object o : s.getItems()) n.add(((ListedItem) o).getName());
        return n;
    }

    private static int code(Runnable r) {
        // Returns the error code of the CipherException the action must throw; any other outcome
        // fails the test.
        return assertThrows(CipherException.class, r::run).getErrorCode();
    }

    @Test
    void pathOperationsOnBuckets() {
        PathTreeStore s = new PathTreeStore(null, null);
        s.config("URL=" + url);
        s.moveItem("/photos/");                              // no folder part: creates the bucket
        s.moveItem("archive");
        s.createItem("photos/2024/a.jpg", false);
        s.createItem("photos/2024/b.txt", false);
        // Creating an existing object with false fails with 608, while the same call with true
        // then succeeds over it.
        assertEquals(608, code(() -> s.createItem("photos/2024/a.jpg", false)));
        s.createItem("photos/2024/a.jpg", true);
        // A missing bucket gives 604 even when true is passed.
        assertEquals(604, code(() -> s.createItem("nobucket/x", true)));
        s.moveItem("photos/2024/sub");                       // folder part: creates the folder entry "2024/sub/"

        s.deleteRecursive("photos/2024", false);             // lists one level under the folder
        // Names are object paths within the bucket, and the folder entry keeps its trailing slash.
        assertEquals(List.of("2024/a.jpg", "2024/b.txt", "2024/sub/"), names(s));
        s.deleteItem("photos/2024/sub");                     // removes the folder entry

        // Rename works across buckets: afterwards the object is present in archive and absent from
        // photos.
        s.renameItem("photos/2024/a.jpg", "archive/old/a.jpg");
        assertTrue(s.objectExists("archive", "old/a.jpg"));
        assertFalse(s.objectExists("photos", "2024/a.jpg"));
        s.deleteFolder("archive/old/a.jpg");                 // deletes by bucket name and path
        assertFalse(s.objectExists("archive", "old/a.jpg"));

        s.deleteItem("photos");                              // removes what is left, then the bucket
        s.deleteItem("archive");
        s.listBuckets();
        assertEquals(0, s.getBuckets().size());
        // Once the bucket is gone, deleting it again reports 604.
        assertEquals(604, code(() -> s.deleteItem("photos")));

        // Epoch milliseconds render as ISO-8601 UTC with milliseconds, and zero renders as an
        // empty string rather than the epoch.
        assertEquals("2024-10-05T14:07:09.042Z", s.formatTimestamp(1728137229042L));
        assertEquals("", s.formatTimestamp(0));
    }

    @Test
    void serviceErrorsSurface() {
        PathTreeStore s = new PathTreeStore(null, null);
        s.config("URL=" + url);
        s.moveItem("errs");
        s.createFolder("errs/new");
        s.deleteRecursive("errs", false);
        assertEquals(List.of("new/"), names(s));
        // Deleting a missing object inside an existing bucket reports 600, unlike the 604 for a
        // missing bucket.
        assertEquals(600, code(() -> s.deleteItem("errs/missing")));
        s.deleteItem("errs");
    }

    @Test
    void renameFindsAnItemBeyondTheFirstListingPage() {
        PathTreeStore s = new PathTreeStore(null, null);
        s.config("URL=" + url);
        s.moveItem("many");
        // With a0 to a999 already present, z.txt lies beyond the first listing page, so renameItem
        // has to follow the listing past that page to find it.
        for (int i = 0; i < 1000; i++) s.createItem("many/a" + i, true);   // one full page of the stand-in
        s.createItem("many/z.txt", true);
        s.renameItem("many/z.txt", "many/y.txt");
        assertTrue(s.objectExists("many", "y.txt"));
        s.deleteItem("many");
    }
}
