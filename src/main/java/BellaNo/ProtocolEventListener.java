/*
 * Callback interface, extending EventSource, that records protocol activity as text with action
 * codes, byte data with mode flags, flag arrays and connection details. A flush call with no
 * arguments completes the set.
 */
package BellaNo;

public interface ProtocolEventListener extends EventSource {
    void recordEvent(int action, String beforeText);

    void recordNamedEvent(String dataText, int action, String beforeText);

    void recordBlob(int action, byte[] bytesValue, boolean quotedMode, boolean updatableMode);

    void recordBytes(byte[] bytesValue, boolean resetMode);

    void recordWarning(int action, String beforeText);

    void recordError(int action, String beforeText);

    void recordPair(String dataText, String beforeText);

    void flush();

    void recordFlags(String dataText, boolean[] boolArrayValue);

    void recordConnection(String text1, String text2, String text3, String text4, String action, boolean commitableMode);

    void recordTriple(int ownerPhrase, String beforePhrase, String afterPhrase);
}
