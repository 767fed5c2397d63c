/*
 * Pairs a column name with a SqlContext and answers DriverLoader's name, type and flag queries,
 * forwarding the signed, case-sensitive, searchable, read-only and writable flags to that
 * SqlContext unchanged.
 */
package BellaNo;

class ColumnDelegate extends DriverLoader {
    private String name;

    private SqlContext attributes;

    public ColumnDelegate(String name, SqlContext attributes) {
        this.name = name;
        this.attributes = attributes;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isSigned() {
        return this.attributes.isSigned();
    }

    @Override
    public boolean isCaseSensitive() {
        return this.attributes.isCaseSensitive();
    }

    @Override
    public boolean isSearchable() {
        return this.attributes.isSearchable();
    }

    @Override
    public boolean isReadOnly() {
        return this.attributes.isReadOnly();
    }

    @Override
    public boolean isWritable() {
        return this.attributes.isWritable();
    }

    @Override
    public SqlContext getType() {
        return this.attributes;
    }

    /**
     * The copy gets the same name and the same SqlContext reference, so original and copy share
     * one attributes object.
     */
    @Override
    protected DriverLoader copy() {
        return new ColumnDelegate(this.name, this.attributes);
    }
}
