package BellaNo;

/**
 * A table's name with its catalog and schema.
 */
public class TableName {
    protected String catalog;
    protected String schema;
    protected String name;
    protected TableName target;
    protected boolean procedure;

    public TableName() {
    }

    public TableName(String catalog, String schema, String name) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return name;
    }

    public String getTableName() {
        return name;
    }

    /** The alias the table has in a statement; null when none. */
    public String getTableAlias() {
        return alias;
    }

    protected String alias;

    /** The name the table is written under: its target's name when resolved to one. */
    public String getTargetName() {
        return target != null ? target.getName() : name;
    }

    /** Whether the table is written under its own name. */
    public boolean keepsName() {
        return target == null;
    }

    /** Whether the name has been resolved to another one (the table it stands for). */
    public boolean hasTarget() {
        return target != null;
    }

    public TableName getTarget() {
        return target;
    }

    public void setTarget(TableName target) {
        this.target = target;
    }

    public TableName toTableName() {
        return this;
    }

    /** A statement reading this table (or calling this procedure): SELECT * FROM name. */
    public BaseStatement toStatement() {
        SelectStatement select = new SelectStatement(null);
        ColumnList<PipelineStep> items = new ColumnList<>();
        items.add(new ColumnReference("*"));
        select.setElements(items);
        select.setFirstSource(this);
        return select;
    }

    public static TableName forProcedure(String catalog, String schema, String name) {
        TableName t = new TableName(catalog, schema, name);
        t.procedure = true;
        return t;
    }

    public static TableName named(String name) {
        return new TableName(null, null, name);
    }

    public static Builder builderFor(String catalog, String schema, String name) {
        return new Builder(catalog, schema, name);
    }

    public static Builder builder(String catalog, String schema, String name) {
        return builderFor(catalog, schema, name);
    }

    public static Builder builderFrom(TableName from) {
        Builder b = new Builder(from.catalog, from.schema, from.name);
        b.procedure = from.procedure;
        return b;
    }

    /** The dotted name, as toString gives it. */
    public String getQualifiedName() {
        return toString();
    }

    /** Dotted name with empty parts left out, e.g. cat.sch.tab. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] {catalog, schema, name}) {
            if (part == null || part.isEmpty()) continue;
            if (sb.length() > 0) sb.append('.');
            sb.append(part);
        }
        return sb.toString();
    }

    public static final class Builder {
        private final String catalog;
        private final String schema;
        private final String name;
        private boolean procedure;
        private String alias;

        public Builder withAlias(String alias) {
            this.alias = alias;
            return this;
        }

        Builder(String catalog, String schema, String name) {
            this.catalog = catalog;
            this.schema = schema;
            this.name = name;
        }

        public TableName build() {
            TableName t = new TableName(catalog, schema, name);
            t.procedure = procedure;
            t.alias = alias;
            return t;
        }
    }
}
