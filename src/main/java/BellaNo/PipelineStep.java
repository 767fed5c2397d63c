package BellaNo;

/**
 * A named item of a select list or a result pipeline.
 */
public abstract class PipelineStep extends SelectItem {
    protected String alias;

    public abstract String getName();

    /** The name the item goes by in the result: its alias, or its name when it has none. */
    public String getAlias() {
        return hasAlias() ? alias : getName();
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean hasAlias() {
        return alias != null && alias.length() > 0;
    }

    /** The table the value comes from, when known. */
    public TableInfo getTable() {
        return null;
    }

    public String getColumnName() {
        return getName();
    }
}
