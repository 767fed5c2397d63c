/*
 * Declares callbacks that an implementation receives: int-tagged log, error and warning messages,
 * flag arrays, stored key-value entries, typed data blocks, registrations and report text.
 */
package BellaNo;

public interface EventSink {
    void log(int i, String input);
    void error(int i, String message);
    void warn(int i, String message);

    void setFlags(String key, boolean[] value);
    void store(byte[] buffer, String key, String value, String label, boolean[] options);
    void writeBlock(int typeId, long offset, int length, byte[] data);

    void register(String first, String folder, String name, String suffix, String extra, boolean enabled);
    void report(String text);
}
