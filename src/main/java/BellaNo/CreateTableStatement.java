/*
 * Holds a parsed CREATE TABLE: its IF NOT EXISTS flag, column definitions, table-level key list,
 * comment, engine, location and optional query, and renders it as Spark SQL through toSql. clone
 * gives the copy its own column and key lists. toSql clears key flags on the copy's column
 * definitions and sets them back once rendering ends, so those definitions keep the key flags they
 * came with.
 */
package BellaNo;

/**
 * CREATE TABLE [IF NOT EXISTS] name (column type [(size)] [NOT NULL] [DEFAULT v] [PRIMARY KEY]
 * [COMMENT 'c'], ..., [PRIMARY KEY (columns)]) [ENGINE = e] [COMMENT [=] 'c'] [LOCATION 'path']
 * [AS SELECT ...]
 */
public class CreateTableStatement extends BaseStatement {
    private boolean ifNotExists;
    private ColumnList<ColumnDefinition> columns = new ColumnList<>();
    private ColumnList<String> primaryKey = new ColumnList<>();
    private String comment;
    private String engine;
    private String location;
    /**
     * The SELECT of the AS SELECT form, null until setQuery gives one.
     */
    private AbstractRelationNode query;

    public CreateTableStatement(ParseContext context) {
        super(context);
    }

    public boolean isIfNotExists() {
        return ifNotExists;
    }

    public void setIfNotExists(boolean ifNotExists) {
        this.ifNotExists = ifNotExists;
    }

    public ColumnList<ColumnDefinition> getColumns() {
        return columns;
    }

    public void setColumns(ColumnList<ColumnDefinition> columns) {
        this.columns = columns;
    }

    /** Columns of a table-level PRIMARY KEY (...) clause. */
    public ColumnList<String> getPrimaryKey() {
        return primaryKey;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getEngine() {
        return engine;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public AbstractRelationNode getQuery() {
        return query;
    }

    public void setQuery(AbstractRelationNode query) {
        this.query = query;
    }

    @Override
    public Object clone() {
        // The lists are cloned after super.clone so that clearing the copy's key list in toSql
        // leaves this statement's list intact.
        CreateTableStatement c = (CreateTableStatement) super.clone();
        c.columns = columns.clone();
        c.primaryKey = primaryKey.clone();
        return c;
    }

    /** The statement as Spark SQL (backtick quoting); key clauses only with withPrimaryKey. */
    public String toSql(boolean withPrimaryKey) {
        // Works on a clone so rendering without keys never empties this statement's own
        // table-level key list.
        CreateTableStatement c = (CreateTableStatement) clone();
        java.util.List<ColumnDefinition> keys = new java.util.ArrayList<>();
        // Without keys, the table-level PRIMARY KEY list and each column's inline key flag are
        // dropped, and the columns whose flag was cleared are remembered in keys.
        if (!withPrimaryKey) {
            c.primaryKey.clear();
            for (ColumnDefinition d : c.columns) {
                if (d.primaryKey) {
                    d.primaryKey = false;
                    keys.add(d);
                }
            }
        }
        try {
            return SqlBuilder.sparkSql().render(c);
        } finally {
            // The finally block sets the cleared flags back even when rendering throws, so every
            // column definition ends with the key mark it had before.
            for (ColumnDefinition d : keys) {
                d.primaryKey = true;
            }
        }
    }
}
