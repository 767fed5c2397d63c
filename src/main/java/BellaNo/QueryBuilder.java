package BellaNo;

import java.util.List;
import java.util.Locale;

/**
 * Writes the statement model back as SQL text that SqlGrammar reads again into the same
 * model. Names are quoted only where they must be: with backticks for MySQL, double quotes
 * otherwise.
 */
public class QueryBuilder {
    private final String dialect;
    private final StringBuilder out = new StringBuilder();

    protected QueryBuilder(String dialect) {
        this.dialect = dialect;
    }

    public static QueryBuilder forDialect(String dialect) {
        return new QueryBuilder(dialect);
    }

    public static QueryBuilder create() {
        return new QueryBuilder(null);
    }

    public static QueryBuilder getInstance() {
        return create();
    }

    public String render(BaseStatement statement) {
        StringBuilder sb = new StringBuilder();
        statement(sb, statement);
        return sb.toString();
    }

    /** Appends a statement to the text build() gives; statements are separated by "; ". */
    public void add(BaseStatement statement) {
        if (out.length() > 0) out.append("; ");
        statement(out, statement);
    }

    public String build() {
        return out.toString();
    }

    /** The text of the added statements, as build() gives it. */
    public String getSql() {
        return build();
    }

    /** A builder for the visitor's dialect. */
    public static QueryBuilder withVisitor(SqlVisitor visitor) {
        return forDialect(visitor.getDialect());
    }

    /** The statement as SQL text, as render() gives it. */
    public String build(BaseStatement statement) {
        return render(statement);
    }

    /** name [AS alias], ... */
    public String formatColumnList(ColumnList<PipelineStep> columns) {
        StringBuilder sb = new StringBuilder();
        for (PipelineStep c : columns) {
            if (sb.length() > 0) sb.append(", ");
            selectItem(sb, c);
        }
        return sb.toString();
    }

    public String renderExpression(Expression expression) {
        StringBuilder sb = new StringBuilder();
        expr(sb, expression);
        return sb.toString();
    }

    // ------------------------------------------------------------------ names and literals

    public String quote(String name) {
        if (name.matches("[A-Za-z_][A-Za-z0-9_$]*") && !SqlGrammar.isReserved(name)) return name;
        String q = "MySQL".equalsIgnoreCase(dialect) ? "`" : "\"";
        return q + name.replace(q, q + q) + q;
    }

    private void name(StringBuilder sb, TableName t) {
        boolean first = true;
        for (String part : new String[] {t.getCatalog(), t.getSchema(), t.getName()}) {
            if (part == null || part.isEmpty()) continue;
            if (!first) sb.append('.');
            sb.append(quote(part));
            first = false;
        }
    }

    private void string(StringBuilder sb, String s) {
        sb.append('\'').append(s.replace("\\", "\\\\").replace("'", "MySQL".equalsIgnoreCase(dialect) ? "\\'" : "''")).append('\'');
    }

    // ------------------------------------------------------------------ statements

    private void statement(StringBuilder sb, BaseStatement s) {
        if (s instanceof MemoryQuerySelect) {
            sb.append("MEMORYQUERY ").append(((MemoryQuerySelect) s).getStatement());
        } else if (s instanceof SelectStatement) {
            query(sb, (SelectStatement) s);
        } else if (s instanceof InsertSelectStatement) {
            InsertSelectStatement i = (InsertSelectStatement) s;
            insert(sb, "INSERT", i.getTableName(), i.getColumns(), i.getValues());
        } else if (s instanceof ModifyQuery) {
            ModifyQuery m = (ModifyQuery) s;
            insert(sb, m.getStatementType(), m.getTableName(), m.getColumns(), m.getValues());
        } else if (s instanceof UpdateStatement) {
            UpdateStatement u = (UpdateStatement) s;
            sb.append("UPDATE ");
            name(sb, u.getTableName());
            if (u.getAlias() != null) sb.append(' ').append(quote(u.getAlias()));
            sb.append(" SET ");
            assignments(sb, u.getAssignments());
            where(sb, u.getWhere());
        } else if (s instanceof DeleteStatement) {
            sb.append("DELETE FROM ");
            name(sb, s.getTableName());
            where(sb, ((DeleteStatement) s).getWhere());
        } else if (s instanceof MergeStatement) {
            merge(sb, (MergeStatement) s);
        } else if (s instanceof CreateTableStatement) {
            createTable(sb, (CreateTableStatement) s);
        } else if (s instanceof DropStatement) {
            DropStatement d = (DropStatement) s;
            sb.append("DROP ").append(d.getType()).append(d.getIfExists() ? " IF EXISTS " : " ");
            name(sb, d.getTableName());
        } else if (s instanceof AlterStatement) {
            alterTable(sb, (AlterStatement) s);
        } else if (s instanceof ViewStatement) {
            ViewStatement v = (ViewStatement) s;
            sb.append(v.getKeyword()).append(v.isOrReplace() ? " OR REPLACE" : "").append(" VIEW ");
            name(sb, v.getTableName());
            if (!v.getColumns().isEmpty()) names(sb.append(" ("), v.getColumns()).append(')');
            sb.append(" AS ");
            query(sb, (SelectStatement) v.getQuery());
        } else if (s instanceof RenameStatement) {
            sb.append("RENAME TABLE ");
            name(sb, s.getTableName());
            sb.append(" TO ");
            name(sb, ((RenameStatement) s).getNewName());
        } else if (s instanceof NamedStatement) {
            NamedStatement n = (NamedStatement) s;
            sb.append(n.getKeyword());
            if (n.getName() != null) {
                sb.append(' ');
                name(sb, parseName(n.getName()));
            }
        } else if (s instanceof SetStatement) {
            sb.append("SET ");
            assignments(sb, ((SetStatement) s).getAssignments());
        } else if (s instanceof ProcedureStatement) {
            ProcedureStatement p = (ProcedureStatement) s;
            sb.append(p instanceof ExecStatement ? "EXEC " : "CALL ");
            name(sb, p.innerStatement.getTableName());
            sb.append('(');
            for (int i = 0; i < p.parameters.size(); i++) sb.append(i > 0 ? ", " : "").append('?');
            sb.append(')');
        } else if (s instanceof TableQueryStatement) {
            TableQueryStatement t = (TableQueryStatement) s;
            sb.append(t.getKeyword());
            if (t.getTableName() != null) name(sb.append(' '), t.getTableName());
            if (t.getQuery() != null) query(sb.append(' '), (SelectStatement) t.getQuery());
        } else if (s instanceof CheckCacheStatement) {
            checkCache(sb, (CheckCacheStatement) s);
        } else if (s instanceof GetDeletedStatement) {
            sb.append("GETDELETED FROM ");
            name(sb, s.getTableName());
            where(sb, ((GetDeletedStatement) s).getWhere());
        } else if (s instanceof LoadFolderStatement) {
            LoadFolderStatement l = (LoadFolderStatement) s;
            sb.append("LOADFOLDER");
            if (l.target != null) name(sb.append(" INTO "), l.target);
            String sep = " WITH ";
            for (NamedExpression option : l.getOptions()) {
                sb.append(sep).append(option.getName()).append(" = ");
                expr(sb, option.getExpression());
                sep = ", ";
            }
        } else if (s instanceof KillStatement) {
            KillStatement k = (KillStatement) s;
            sb.append("KILL ").append(k.getTarget() == null ? "" : k.getTarget() + " ").append(k.getId());
        } else if (s instanceof NativeExecuteStatement) {
            string(sb.append("NativeExecute "), ((NativeExecuteStatement) s).getNativeQuery());
        } else if (s instanceof CreateStatement) {
            createDatabaseOrUser(sb, (CreateStatement) s);
        } else if (s instanceof XmlStatement) {
            string(sb.append("XML "), ((XmlStatement) s).getDocument());
        } else if (s instanceof CopyFromStatement) {
            name(sb.append("COPY "), s.getTableName());
            string(sb.append(" FROM "), ((CopyFromStatement) s).getSource());
        } else {
            throw new IllegalArgumentException("Cannot render " + (s == null ? "null" : s.getClass().getSimpleName()) + ".");
        }
    }

    private static TableName parseName(String dotted) {
        try {
            return SqlGrammar.parseTableName(new StatementParser(dotted));
        } catch (Exception e) {
            return TableName.named(dotted);
        }
    }

    private StringBuilder names(StringBuilder sb, List<String> names) {
        for (int i = 0; i < names.size(); i++) sb.append(i > 0 ? ", " : "").append(quote(names.get(i)));
        return sb;
    }

    private void where(StringBuilder sb, Expression where) {
        if (where != null) expr(sb.append(" WHERE "), where);
    }

    private void assignments(StringBuilder sb, List<ColumnReference> set) {
        for (int i = 0; i < set.size(); i++) {
            if (i > 0) sb.append(", ");
            ColumnReference c = set.get(i);
            if (c.getQualifier() != null) name(sb, c.getQualifier());
            if (c.getQualifier() != null) sb.append('.');
            String n = c.getName();
            int space = n.startsWith("SESSION ") || n.startsWith("GLOBAL ") ? n.indexOf(' ') : -1;
            if (space > 0) {
                sb.append(n, 0, space + 1);
                n = n.substring(space + 1);
            }
            sb.append(n.startsWith("@") ? n : quoteDotted(n)).append(" = ");
            expr(sb, c.getValueExpression());
        }
    }

    private String quoteDotted(String n) {
        StringBuilder sb = new StringBuilder();
        name(sb, parseName(n));
        return sb.toString();
    }

    private void insert(StringBuilder sb, String keyword, TableName table, ColumnList<PipelineStep> columns, ValuesNode values) {
        sb.append(keyword).append(" INTO ");
        name(sb, table);
        if (!columns.isEmpty()) {
            sb.append(" (");
            for (int i = 0; i < columns.size(); i++) sb.append(i > 0 ? ", " : "").append(quote(columns.get(i).getName()));
            sb.append(')');
        }
        if (values.getSubquery() != null) {
            query(sb.append(' '), (SelectStatement) values.getSubquery());
        } else {
            sb.append(" VALUES ");
            for (int i = 0; i < values.getRows().size(); i++) expr(sb.append(i > 0 ? ", " : ""), values.getRows().get(i));
        }
    }

    private void query(StringBuilder sb, SelectStatement q) {
        queryCore(sb, q);
        for (SelectStatement u = q; u.getUnion() != null; u = u.getUnion()) {
            sb.append(' ').append(u.getUnionOperator()).append(' ');
            SelectStatement next = u.getUnion();
            boolean own = next.getSortSpec() != null || next.getLimitExpr() != null || next.getOffsetExpr() != null;
            if (own) {
                SelectStatement single = (SelectStatement) next.clone();
                single.setUnion(null, null);
                query(sb.append('('), single);
                sb.append(')');
            } else {
                queryCore(sb, next);
            }
        }
        SortSpec sort = q.getSortSpec();
        if (sort != null) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < sort.getItems().size(); i++) {
                expr(sb.append(i > 0 ? ", " : ""), sort.getItems().get(i));
                if (sort.isDescending(i)) sb.append(" DESC");
            }
        }
        if (q.getLimitExpr() != null) expr(sb.append(" LIMIT "), q.getLimitExpr());
        if (q.getOffsetExpr() != null) expr(sb.append(" OFFSET "), q.getOffsetExpr());
    }

    private void queryCore(StringBuilder sb, SelectStatement q) {
        sb.append("SELECT ");
        if (q.isDistinct()) sb.append("DISTINCT ");
        for (int i = 0; i < q.getSelectList().size(); i++) selectItem(sb.append(i > 0 ? ", " : ""), q.getSelectList().get(i));
        if (q instanceof SelectIntoStatement) name(sb.append(" INTO "), ((SelectIntoStatement) q).getInto());
        if (q.getFirstSource() != null) {
            tableRef(sb.append(" FROM "), q.getFirstSource());
            for (JoinSpec j : q.getJoins()) {
                switch (j.getType()) {
                    case COMMA: sb.append(", "); break;
                    case LEFT_SEMI: sb.append(" LEFT SEMI JOIN "); break;
                    case LEFT_ANTI: sb.append(" LEFT ANTI JOIN "); break;
                    default: sb.append(' ').append(j.getType().name()).append(" JOIN "); break;
                }
                tableRef(sb, j.getSource());
                if (j.getCondition() != null) expr(sb.append(" ON "), j.getCondition());
                if (j.getUsing() != null) names(sb.append(" USING ("), j.getUsing()).append(')');
            }
        }
        where(sb, q.getWhere());
        if (!q.getGroupBy().isEmpty()) {
            sb.append(" GROUP BY ");
            for (int i = 0; i < q.getGroupBy().size(); i++) expr(sb.append(i > 0 ? ", " : ""), q.getGroupBy().get(i));
        }
        if (q.getHaving() != null) expr(sb.append(" HAVING "), q.getHaving());
    }

    private void selectItem(StringBuilder sb, SelectItem item) {
        expr(sb, item instanceof ExpressionStep ? ((ExpressionStep) item).getExpression() : item);
        if (item instanceof PipelineStep && ((PipelineStep) item).hasAlias()) sb.append(" AS ").append(quote(((PipelineStep) item).getAlias()));
    }

    private void tableRef(StringBuilder sb, TableRef ref) {
        if (ref.getSubquery() != null) {
            query(sb.append('('), (SelectStatement) ref.getSubquery());
            sb.append(')');
        } else {
            name(sb, ref.getTable());
        }
        if (ref.getAlias() != null) sb.append(" AS ").append(quote(ref.getAlias()));
    }

    private void merge(StringBuilder sb, MergeStatement m) {
        tableRef(sb.append("MERGE INTO "), m.getTarget());
        tableRef(sb.append(" USING "), m.getSource());
        expr(sb.append(" ON "), m.getCondition());
        for (Operation op : m.getOperations()) {
            sb.append(op.isMatched() ? " WHEN MATCHED" : " WHEN NOT MATCHED");
            if (op.getCondition() != null) expr(sb.append(" AND "), op.getCondition());
            sb.append(" THEN ");
            if (op instanceof MergeUpdateOperation) {
                ColumnList<ColumnReference> set = new ColumnList<>();
                for (PipelineStep c : ((MergeUpdateOperation) op).getChanges()) set.add((ColumnReference) c);
                assignments(sb.append("UPDATE SET "), set);
            } else if (op instanceof MergeInsertOperation) {
                MergeInsertOperation ins = (MergeInsertOperation) op;
                sb.append("INSERT");
                if (!ins.getColumns().isEmpty()) {
                    sb.append(" (");
                    for (int i = 0; i < ins.getColumns().size(); i++) sb.append(i > 0 ? ", " : "").append(quote(ins.getColumns().get(i).getName()));
                    sb.append(')');
                }
                expr(sb.append(" VALUES "), new ExpressionList(ins.getValues()));
            } else {
                sb.append("DELETE");
            }
        }
    }

    private void createTable(StringBuilder sb, CreateTableStatement c) {
        sb.append("CREATE TABLE ");
        if (c.isIfNotExists()) sb.append("IF NOT EXISTS ");
        name(sb, c.getTableName());
        // Several key columns make one table-level key: a column-level key each would be several keys.
        ColumnList<String> keys = new ColumnList<>();
        for (ColumnDefinition d : c.getColumns()) if (d.included && d.primaryKey) keys.add(d.name);
        boolean columnKey = keys.size() < 2;
        if (columnKey) keys = c.getPrimaryKey();
        String sep = " (";
        for (ColumnDefinition d : c.getColumns()) {
            if (!d.included) continue;
            sb.append(sep).append(quote(d.name)).append(' ').append(d.typeName);
            if (d.size != null) sb.append('(').append(d.size).append(d.scale != null ? "," + d.scale : "").append(')');
            if (!d.nullable) sb.append(" NOT NULL");
            if (d.hasDefault && d.defaultValue != null) expr(sb.append(" DEFAULT "), d.defaultValue);
            if (d.primaryKey && columnKey) sb.append(" PRIMARY KEY");
            if (d.comment != null) string(sb.append(" COMMENT "), d.comment);
            sep = ", ";
        }
        if (!keys.isEmpty()) names(sb.append(sep).append("PRIMARY KEY ("), keys).append(')');
        if (!sep.equals(" (") || !keys.isEmpty()) sb.append(')');
        if (c.getEngine() != null && !c.getEngine().isEmpty()) sb.append(" ENGINE = ").append(quote(c.getEngine()));
        if (c.getComment() != null) string(sb.append(" COMMENT "), c.getComment());
        if (c.getLocation() != null) string(sb.append(" LOCATION "), c.getLocation());
        if (c.getQuery() != null) query(sb.append(" AS "), (SelectStatement) c.getQuery());
    }

    private void alterTable(StringBuilder sb, AlterStatement a) {
        sb.append("ALTER TABLE ");
        name(sb, a.getTableName());
        String sep = " ";
        for (TableRef ref : a.getTableRefs()) {
            name(sb.append(sep).append("RENAME TO "), ref.getTable());
            sep = ", ";
        }
        for (AlterAction action : a.getActions()) {
            sb.append(sep);
            sep = ", ";
            if (action instanceof RenameColumnAction) {
                RenameColumnAction r = (RenameColumnAction) action;
                sb.append("RENAME COLUMN ").append(quote(r.getFromColumn().getName())).append(" TO ").append(quote(r.getToColumn().getName()));
                continue;
            }
            ColumnInfo col = action.getColumns().get(0);
            sb.append(action.getOperation() == AlterOperation.ADD_COLUMN ? "ADD " : "DROP ");
            if (action.hasColumnKeyword()) sb.append("COLUMN ");
            if (action.isIfExists()) sb.append("IF EXISTS ");
            if (action.isIfNotExists()) sb.append("IF NOT EXISTS ");
            sb.append(quote(col.name));
            if (action.getOperation() == AlterOperation.ADD_COLUMN) {
                sb.append(' ').append(col.typeName);
                if (!col.nullable) sb.append(" NOT NULL");
                if (col.remarks != null) string(sb.append(" COMMENT "), col.remarks);
            }
        }
    }

    private void checkCache(StringBuilder sb, CheckCacheStatement c) {
        sb.append(c.getKeyword());
        name(sb, c.getTableName());
        if (c.getAgainstTable() != null) name(sb.append(" AGAINST "), c.getAgainstTable());
        if (c.isRepair()) sb.append(" WITH REPAIR");
        if (c.isDeleted()) sb.append(" SKIP DELETED");
        if (c.isModified()) sb.append(" SKIP MODIFIED");
        if (c.getStartClause() != null) expr(sb.append(" START "), c.getStartClause());
        if (c.getEndClause() != null) expr(sb.append(" END "), c.getEndClause());
    }

    private void createDatabaseOrUser(StringBuilder sb, CreateStatement c) {
        sb.append("CREATE ").append(c.getType().name()).append(' ');
        if (c.isIfNotExists()) sb.append("IF EXISTS ");
        sb.append(quote(c.getName()));
        if (c.getType() == CreateKind.USER) {
            string(sb.append(" IDENTIFIED BY "), c.getOption("PASSWORD").value);
            return;
        }
        String sep = " ";
        for (String key : c.getOptionNames()) {
            sb.append(sep).append(quote(key)).append(" = ");
            string(sb, c.getOption(key).value);
            sep = ", ";
        }
    }

    // ------------------------------------------------------------------ expressions

    private static int precedence(Expression e) {
        if (e instanceof LogicalNode) return ((LogicalNode) e).getOperator() == CombineOperator.Or ? 1 : 2;
        if (e instanceof UnaryExpression && "NOT".equals(((UnaryExpression) e).getOperator())) return 3;
        if (e instanceof ComparisonNode) return 4;
        if (e instanceof BinaryExpression) {
            ArithmeticOperator op = ((BinaryExpression) e).getOperator();
            return op == ArithmeticOperator.PLUS || op == ArithmeticOperator.MINUS || op == ArithmeticOperator.CONCAT ? 5 : 6;
        }
        if (e instanceof UnaryExpression && "-".equals(((UnaryExpression) e).getOperator())) return 7;
        return 8;
    }

    /** The child in parentheses when it binds less tightly than its parent needs. */
    private void child(StringBuilder sb, Expression child, int parent, boolean right) {
        int p = precedence(child);
        boolean paren = right ? p <= parent : p < parent;
        if (paren) sb.append('(');
        expr(sb, child);
        if (paren) sb.append(')');
    }

    private void expr(StringBuilder sb, Expression e) {
        if (e instanceof ParameterExpression) {
            Object v = ((ParameterExpression) e).getBoundValue();
            if (!((ParameterExpression) e).isBound()) sb.append('?');
            else if (v == null) sb.append("NULL");
            else if (v instanceof Number || v instanceof Boolean) sb.append(v.toString().toUpperCase(Locale.ROOT));
            else string(sb, v.toString());
        } else if (e instanceof TypedValue) {
            TypedValue t = (TypedValue) e;
            ExpressionValue v = t.getValue();
            switch (v.getType()) {
                case NULL: sb.append("NULL"); break;
                case DATE: string(sb.append("DATE "), t.getText()); break;
                case TIME: string(sb.append("TIME "), t.getText()); break;
                case DATETIME: string(sb.append("TIMESTAMP "), t.getText()); break;
                case BINARY: string(sb.append('X'), t.getText()); break;
                case BOOLEAN: sb.append(t.getText().toUpperCase(Locale.ROOT)); break;
                case NUMBER: sb.append(t.getText()); break;
                default: string(sb, t.getText()); break;
            }
        } else if (e instanceof LiteralExpression) {
            ExpressionValue v = e.getValue();
            switch (v.getType()) {
                case NULL: sb.append("NULL"); break;
                case BOOLEAN: sb.append(v.getString("").toUpperCase(Locale.ROOT)); break;
                case NUMBER: sb.append(v.getString("0")); break;
                default: string(sb, v.getString("")); break;
            }
        } else if (e instanceof ColumnReference) {
            ColumnReference c = (ColumnReference) e;
            if (c.getQualifier() != null) {
                name(sb, c.getQualifier());
                sb.append('.');
            }
            sb.append(c.isStar() || c.getName().startsWith("@") ? c.getName() : quote(c.getName()));
        } else if (e instanceof FunctionExpression) {
            FunctionExpression f = (FunctionExpression) e;
            sb.append(f.getName()).append('(');
            if (f.isDistinct()) sb.append("DISTINCT ");
            for (int i = 0; i < f.getArgumentCount(); i++) expr(sb.append(i > 0 ? ", " : ""), f.getArgument(i));
            sb.append(')');
        } else if (e instanceof ExpressionStep) {
            expr(sb, ((ExpressionStep) e).getExpression());
        } else if (e instanceof BinaryExpression) {
            BinaryExpression b = (BinaryExpression) e;
            int p = precedence(b);
            child(sb, b.getLeftOperand(), p, false);
            sb.append(' ').append(b.getOperatorSymbol()).append(' ');
            child(sb, b.getRightOperand(), p, true);
        } else if (e instanceof LogicalNode) {
            LogicalNode l = (LogicalNode) e;
            int p = precedence(l);
            child(sb, l.getLeft(), p, false);
            sb.append(l.getOperator() == CombineOperator.Or ? " OR " : " AND ");
            child(sb, l.getRight(), p, true);
        } else if (e instanceof ComparisonNode) {
            ComparisonNode c = (ComparisonNode) e;
            child(sb, c.getLeft(), 4, false);
            sb.append(' ').append(c.getOperator().getSql()).append(' ');
            if ((c.getOperator() == ComparisonOperator.BETWEEN || c.getOperator() == ComparisonOperator.NOT_BETWEEN) && c.getRight() instanceof ExpressionList) {
                ColumnList<Expression> bounds = ((ExpressionList) c.getRight()).getItems();
                child(sb, bounds.get(0), 4, true);
                sb.append(" AND ");
                child(sb, bounds.get(1), 4, true);
            } else if (c.getOperator() == ComparisonOperator.IN || c.getOperator() == ComparisonOperator.NOT_IN) {
                expr(sb, c.getRight());
            } else {
                child(sb, c.getRight(), 4, true);
            }
        } else if (e instanceof UnaryExpression) {
            UnaryExpression u = (UnaryExpression) e;
            sb.append("-".equals(u.getOperator()) ? "-" : u.getOperator() + " ");
            child(sb, u.getOperand(), precedence(u), false);
        } else if (e instanceof ExpressionList) {
            List<Expression> items = ((ExpressionList) e).getItems();
            sb.append('(');
            for (int i = 0; i < items.size(); i++) expr(sb.append(i > 0 ? ", " : ""), items.get(i));
            sb.append(')');
        } else if (e instanceof SubqueryExpression) {
            query(sb.append('('), (SelectStatement) ((SubqueryExpression) e).getQuery());
            sb.append(')');
        } else if (e instanceof CaseExpression) {
            CaseExpression c = (CaseExpression) e;
            sb.append("CASE");
            if (c.getOperand() != null) expr(sb.append(' '), c.getOperand());
            for (int i = 0; i < c.getWhens().size(); i++) {
                expr(sb.append(" WHEN "), c.getWhens().get(i));
                expr(sb.append(" THEN "), c.getThens().get(i));
            }
            if (c.getElse() != null) expr(sb.append(" ELSE "), c.getElse());
            sb.append(" END");
        } else if (e instanceof CastExpression) {
            CastExpression c = (CastExpression) e;
            expr(sb.append("CAST("), c.getOperand());
            sb.append(" AS ").append(c.getTypeText()).append(')');
        } else {
            throw new IllegalArgumentException("Cannot render " + (e == null ? "null" : e.getClass().getSimpleName()) + ".");
        }
    }
}
