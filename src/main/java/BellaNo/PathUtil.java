package BellaNo;

/**
 * Path helpers for '/'-separated paths.
 */
public class PathUtil extends PathUtils {

    /**
     * Splits path at its first '/' (atFirst) or its last: the part before goes to head, the part
     * after to tail. Without a '/' the whole path is the head and the tail is empty.
     */
    public static void splitPath(String path, TextBuffer head, TextBuffer tail, boolean atFirst) {
        int at = atFirst ? path.indexOf('/') : path.lastIndexOf('/');
        head.setValue(at < 0 ? path : path.substring(0, at));
        tail.setValue(at < 0 ? "" : path.substring(at + 1));
    }
}
