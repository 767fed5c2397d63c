/*
 * Holds one column's metadata as sixteen strings plus a few flags and counters, which are filled
 * through setters, read, and then reset so the record can be used again. reset clears each
 * TextBuffer and zeroes the primitives. The constructor runs the same reset, so a new record and a
 * reset one start alike. clone is the only place that gives a record new buffer objects, each
 * holding the text of the matching buffer in the source.
 */
package BellaNo;

/**
 * Mutable holder of metadata strings and a few flags. The strings live in TextBuffer wrappers,
 * which reset clears in place rather than replacing them.
 */
public class ColumnMetadataRecord implements Cloneable {
    /**
     * Changed only through setActive; reset turns it off.
     */
    private boolean active;

    /**
     * The buffer fields are reassigned only in clone; everywhere else only their contents change.
     */
    private TextBuffer catalog = new TextBuffer();
    private TextBuffer schema = new TextBuffer();

    private TextBuffer table = new TextBuffer();
    private TextBuffer column = new TextBuffer();
    private TextBuffer type = new TextBuffer();
    private TextBuffer typeName = new TextBuffer();
    private TextBuffer precision = new TextBuffer();
    private TextBuffer scale = new TextBuffer();

    private TextBuffer length = new TextBuffer();
    private TextBuffer nullable = new TextBuffer();
    private TextBuffer defaultValue = new TextBuffer();
    private TextBuffer remarks = new TextBuffer();
    private TextBuffer ordinal = new TextBuffer();
    private TextBuffer autoIncrement = new TextBuffer();


    /**
     * reset sets this back to 0, and flag, ready, count and deleted back to false or 0.
     */
    private long size;
    private boolean flag;
    private TextBuffer origin = new TextBuffer();
    private boolean ready;
    private int count;
    private boolean deleted;
    private TextBuffer comment = new TextBuffer();

    /**
     * Calling reset here gives a new instance the same state as one that has just been reset.
     */
    public ColumnMetadataRecord() {
        reset();
    }

    /**
     * Zeroes the primitive fields and clears every wrapper; the wrapper objects themselves are
     * reused, not replaced.
     */
    public void reset() {
        active = false;

        size = 0;
        flag = false;
        ready = false;
        count = 0;
        deleted = false;

        // reset clears the same sixteen buffers that clone copies; a new buffer field would need a
        // line in both places.
        catalog.clear();
        schema.clear();
        table.clear();
        column.clear();
        type.clear();
        typeName.clear();
        precision.clear();
        scale.clear();
        length.clear();
        nullable.clear();
        defaultValue.clear();
        remarks.clear();
        ordinal.clear();
        autoIncrement.clear();
        origin.clear();
        comment.clear();
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getCatalog() {
        // Returns whatever the buffer holds, so after reset this is what a cleared TextBuffer
        // reports.
        return catalog.getValue();
    }


    public void setCatalog(String catalog) {
        // Writes into the existing buffer rather than replacing it, so a clone made earlier keeps
        // its old value.
        this.catalog.setValue(catalog);
    }

    public String getSchema() {
        return schema.getValue();
    }

    public void setSchema(String schema) {
        this.schema.setValue(schema);
    }

    public String getTable() {
        return table.getValue();
    }

    public void setTable(String table) {
        this.table.setValue(table);
    }

    public String getColumn() {
        return column.getValue();
    }

    public void setColumn(String column) {
        this.column.setValue(column);
    }

    public String getType() {
        return type.getValue();
    }

    public void setType(String type) {
        this.type.setValue(type);
    }

    public void setTypeName(String typeName) {
        this.typeName.setValue(typeName);
    }

    /**
     * Precision, scale, length and ordinal are stored as text and never parsed, so any string is
     * accepted.
     */
    public void setPrecision(String precision) {
        this.precision.setValue(precision);
    }

    public String getPrecision() {
        return precision.getValue();
    }

    public void setScale(String scale) {
        this.scale.setValue(scale);
    }

    public String getScale() {
        return scale.getValue();
    }

    public void setLength(String length) {
        this.length.setValue(length);
    }

    public String getLength() {
        return length.getValue();
    }

    public void setNullable(String nullable) {
        this.nullable.setValue(nullable);
    }

    public String getOrdinal() {
        return ordinal.getValue();
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue.setValue(defaultValue);
    }

    public String getAutoIncrement() {
        return autoIncrement.getValue();
    }

    public void setRemarks(String remarks) {
        this.remarks.setValue(remarks);
    }

    public long getSize() {
        return size;
    }

    public void setOrdinal(String ordinal) {
        this.ordinal.setValue(ordinal);
    }

    public boolean isFlag() {
        return flag;
    }

    public void setAutoIncrement(String autoIncrement) {
        this.autoIncrement.setValue(autoIncrement);
    }

    public String getOrigin() {
        return origin.getValue();
    }

    public void setOrigin(String origin) {
        this.origin.setValue(origin);
    }

    public boolean isReady() {
        return ready;
    }

    public void setComment(String comment) {
        this.comment.setValue(comment);
    }

    public int getCount() {
        return count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Each copy gets its own wrappers, so reset or a setter on one leaves the other as it was.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every primitive, including active, size, count and deleted, but the
        // copy shares the original's buffers until the lines below replace them.
        ColumnMetadataRecord copy = (ColumnMetadataRecord) super.clone();
        // Each of the sixteen buffers needs its own line; a buffer field left out here would stay
        // shared, and a set or reset on either record would change both.
        copy.catalog = copyOf(catalog);
        copy.schema = copyOf(schema);
        copy.table = copyOf(table);
        copy.column = copyOf(column);
        copy.type = copyOf(type);
        copy.typeName = copyOf(typeName);
        copy.precision = copyOf(precision);
        copy.scale = copyOf(scale);
        copy.length = copyOf(length);
        copy.nullable = copyOf(nullable);
        copy.defaultValue = copyOf(defaultValue);
        copy.remarks = copyOf(remarks);
        copy.ordinal = copyOf(ordinal);
        copy.autoIncrement = copyOf(autoIncrement);
        copy.origin = copyOf(origin);
        copy.comment = copyOf(comment);
        return copy;
    }

    /**
     * The new buffer is a separate object that holds whatever getValue returned from the source
     * buffer.
     */
    private static TextBuffer copyOf(TextBuffer from) {
        TextBuffer to = new TextBuffer();
        to.setValue(from.getValue());
        return to;
    }
}
