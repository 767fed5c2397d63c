/*
 * Callback interface extending EventSource for reporting results; compared with
 * ProtocolEventListener it has no blob, byte or flush calls and adds codes, counts carrying a
 * long, and status.
 */
package BellaNo;

public interface ResultEventListener extends EventSource {
    void recordEvent(int id, String id2);

    void recordNamedEvent(String id, int id3, String id2);

    void recordWarning(int id, String id2);

    void recordPair(String id, String id2);

    void recordFlags(String id, boolean[] id3);

    void recordConnection(String id, String id2, String id3, String id4, String id5, boolean id6);

    void recordCode(int id);

    void recordCount(int id, long id3, int id4);

    void recordStatus(int id);

    void recordError(int id, String id2);

    void recordTriple(int id, String id2, String id3);
}
