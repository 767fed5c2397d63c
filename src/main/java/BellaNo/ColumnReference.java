/*
 * Names a column in a statement, either bare or qualified by a table, and may also carry an alias
 * or an assigned value. getTable turns the qualifier into a TableInfo, and isStar picks out the
 * star forms.
 */
package BellaNo;

/**
 * A column, optionally qualified (t.c), or * / t.*. In SET lists and MERGE branches it also
 * carries the value assigned to it.
 */
public class ColumnReference extends PipelineStep {
    private final TableName qualifier;
    private final String name;
    private Expression valueExpression;

    public ColumnReference(String name) {
        this((TableName) null, name);
    }

    public ColumnReference(String name, String alias) {
        this((TableName) null, name);
        // alias is inherited from PipelineStep, and this is the only constructor here that sets
        // it.
        this.alias = alias;
    }

    public ColumnReference(TableName qualifier, String name) {
        this.qualifier = qualifier;
        this.name = name;
    }

    public ColumnReference(String name, Expression valueExpression) {
        this((TableName) null, name);
        this.valueExpression = valueExpression;
    }

    @Override
    public String getName() {
        return name;
    }

    public TableName getQualifier() {
        return qualifier;
    }

    public boolean isStar() {
        // Checks the name only, so both * and t.* count as a star; getQualifier tells the two
        // apart.
        return "*".equals(name);
    }

    public Expression getValueExpression() {
        return valueExpression;
    }

    public void setValueExpression(Expression valueExpression) {
        this.valueExpression = valueExpression;
    }

    @Override
    public TableInfo getTable() {
        // An unqualified reference gives null.
        return qualifier == null ? null : TableInfo.of(qualifier.getCatalog(), qualifier.getSchema(), qualifier.getName());
    }
}
