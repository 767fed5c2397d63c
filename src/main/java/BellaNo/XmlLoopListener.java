/*
 * Callback contract for a parser's output: plain and labeled events, warnings, single elements,
 * element lists, binary data given as offset, length and decoded bytes, and records, on top of
 * MetadataSink.
 */
package BellaNo;

public interface XmlLoopListener extends MetadataSink {
    void onEvent(int event, String eventMessage);
    void onLabeledEvent(String lbl, int event, String eventMessage);
    void onWarning(int statusCode, String statusMessage);
    void onElement(int tagCode, String xPath, String attributes, String tagText, String elementValue);
    void onElementList(int tagCode, String xPath, String attributes, String tagText, String[] elementList);
    void onData(int tagCode, String xPath, String attributes, String tagText, long binaryOffset, int binaryLength, byte[] decodedBinaryContent);
    void onRecord(int code, String edifactId, String tagText, String path);
}
