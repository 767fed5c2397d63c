/*
 * Callback set for session events, extending MetadataSink. It has one general code-and-info event,
 * a named variant, an error event, and many typed events keyed by a type id. Most typed events
 * also carry a priority plus different mixes of text, title, link, action and extra fields; a few
 * carry raw bytes, a count, a string array or status values. The interface fixes only the method
 * signatures, not call order or threading. Every method must be implemented, even those a handler
 * does not use.
 */
package BellaNo;

public interface SessionEventHandler extends MetadataSink {
    void on(int code, String info);
    void onNamed(String name, int code, String info);
    void onError(int code, String message);
    void onTagged(String tag, int priority, String text, String title, String link);
    void onBytes(String typeId, byte[] bytes);
    void onBytesUpdate(String typeId, byte[] bytes);
    void onRecordChange(String keyName, String operation, String id, boolean detail, long status, String errno, boolean ref);
    void onLink(String typeId, int priority, String text, String link, String linkType);
    void onList(String typeId, int priority, String banner, String title, String action, String[] items);
    void onDetailed(String typeId, int priority, String typeDesc, String text, String link, long statusMask, int tag, byte[] object, boolean[] complete);
    void onCounter(String typeId, int priority, String typeDesc, int count);
    void onTriple(String typeId, int priority, String label, String text, String link, String action);
    void onFull(String typeId, int priority, String text, String link, String description, String action);
    void onAux(String typeId, int priority, String text, String title, String link, String auxText);
    void onShort(String typeId, int priority, String text, String title, String link);
    void onCustom(String typeId, int priority, String text, String title, String link);
    void onSimple(String typeId, int priority, String title, String text);
    void onSimpleUpdate(String typeId, int priority, String title, String text);
    void onOther(String typeId, int priority, String title, String label, String text);
    void onLong(String typeId, int priority, String title, String text, String link, String info);
    void onFinal(String typeId, int priority, String inputTitle, String label, String text);

}
