/*
 * Declares the output side of record transfer: beyond what MetadataListener requires, a sink must
 * accept column and table descriptions, row and field values, text, notes, warnings, flags, byte
 * chunks and counts, each call addressed by a name and most also by an index.
 */
package BellaNo;

public interface RecordSink extends MetadataListener {
    /**
     * No method here returns a value or declares a checked exception, so an implementation can
     * report trouble to its caller only through unchecked exceptions.
     */
    void writeColumns(String name, String catalog, String table, int count, int[] types, boolean[] flags, int[] sizes, String[] labels);

    void writeTable(String name, String catalog, String schema, String table, String type, boolean[] flags, String[] columns, boolean[] keys, int[] sizes, String[] labels);

    void appendText(String name, int index, String text);

    void writeFlags(String name, int index, boolean[] flags);

    void appendNote(String name, int index, String text);

    void appendWarning(String name, int index, String text);

    void writeStatement(String name, int index, String sql, String catalog, String schema, String table, String column, int type, String typeName, long size, String defaultValue, boolean[] flags);

    void writeBytes(String name, int index, byte[] data, int length, String encoding);

    void beginSection(String name);

    void writeHeaders(String name, int index, String[] headers, String catalog, String schema, String table, String column);

    void writeChunk(String name, int index, String catalog, String schema, String table, String column, String type, long size, byte[] data);

    void writeCount(String name, String table, int count);

    void writeRow(String name, String catalog, String schema, String table, String column, String type, int typeCode, String typeName, String[] values, String remarks, int position);

    void writeField(String name, int index, String field, String value);
}
