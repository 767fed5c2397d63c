/*
 * A hand-written recursive-descent parser that keeps no state of its own; the StatementParser's
 * position is all that moves, and failures are exceptions from its makeError. tryParse on a whole
 * text reads a bare table name, while tryParse on a parser reads one statement. That statement
 * goes to parseStatement, which picks a per-statement method, or a statement class that parses
 * itself, from the first word. Expressions descend a precedence ladder: parseOr, parseAnd,
 * parseNot, parsePredicate, parseAdditive, parseMultiplicative, parseUnary and parsePrimary. Each
 * level loops for left associativity. Name, alias and list helpers are shared by the statement
 * methods.
 */
package BellaNo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The SQL grammar: reads one statement from a StatementParser into the statement model, and
 * table names and expressions for the statement classes that parse themselves.
 */
public final class SqlGrammar {
    /** Words that end a name list or cannot be an alias. */
    private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
            "SELECT", "FROM", "WHERE", "GROUP", "HAVING", "ORDER", "LIMIT", "OFFSET", "UNION", "EXCEPT", "INTERSECT",
            "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "NATURAL", "ON", "USING", "AS", "SET", "VALUES", "INTO",
            "WHEN", "THEN", "ELSE", "END", "AND", "OR", "NOT", "IS", "IN", "LIKE", "BETWEEN", "BY", "ASC", "DESC",
            "WITH", "AGAINST", "SKIP", "START", "CASE", "NULL", "TOP", "DISTINCT", "ALL", "EXISTS", "TO"));

    /** Words a statement starts with; a bare name equal to one of them is no table. */
    private static final Set<String> STATEMENT_WORDS = new HashSet<>(Arrays.asList(
            "SELECT", "INSERT", "UPSERT", "UPDATE", "DELETE", "TRUNCATE", "MERGE", "CREATE", "DROP", "ALTER", "RENAME",
            "USE", "SET", "COMMIT", "ROLLBACK", "CALL", "EXEC", "EXECUTE", "CACHE", "CHECKCACHE", "REPLICATE",
            "GETDELETED", "MEMORYQUERY", "LOADMEMORYQUERY", "LOADFOLDER", "KILL", "RESET", "NATIVEEXECUTE", "XML",
            "COPY"));

    /** What parseExpression gives for an argument left out, as in f(a, , c). */
    private static final Expression OMITTED = new LiteralExpression(ExpressionValue.nullValue());

    /**
     * Only static members are used, so instances are not made.
     */
    private SqlGrammar() {
    }

    /** Whether a word must be quoted to be read as a name. */
    static boolean isReserved(String word) {
        // Locale.ROOT keeps case folding independent of the default locale. This test also counts
        // statement words and TRUE/FALSE, which the RESERVED-only checks in isNameToken and
        // primary do not.
        String w = word.toUpperCase(Locale.ROOT);
        return RESERVED.contains(w) || STATEMENT_WORDS.contains(w) || w.equals("TRUE") || w.equals("FALSE");
    }

    // ------------------------------------------------------------------ entry points

    /**
     * A text that is nothing but a table name stands for SELECT * FROM that table; any other
     * text gives null and is parsed as statements.
     */
    public static SqlStatement tryParse(String sql, ParseContext context) {
        // Any text that is not a single table name returns null before a statement is built.
        if (!isValid(sql)) return null;
        try {
            // Without a context the parser uses its default settings. Otherwise it uses the
            // context's parse settings.
            StatementParser p = context == null ? new StatementParser(sql) : new StatementParser(sql, context.getParseSettings());
            // toStatement gives the SELECT * FROM name statement. Any exception on this path makes
            // the method return null.
            BaseStatement st = parseTableName(p, context).toStatement();
            // The statement text is trimmed, while the SqlStatement keeps the original sql. So "
            // orders " gives text "orders".
            st.setText(sql.trim());
            return new SqlStatement(sql, st, QueryType.SELECT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Parses the statement at the parser's position. It never gives null: a statement that fails
     * comes back with its error set, after its tokens up to the next ';' have been skipped.
     */
    public static SqlStatement tryParse(StatementParser p, ParseContext context) {
        String source = p.getSource();
        // Set before the try, so the catch has an offset even if reading the position fails.
        int start = 0;
        try {
            start = p.getPosition();
            BaseStatement st = parseStatement(p, context);
            // Only the end of input or a delimiter may follow. "SELECT 1 2" fails at '2'.
            TokenCursor end = p.peekToken();
            if (!end.isEnd() && !end.isDelimiter()) throw p.makeError("Unexpected token '" + end.text + "'.");
            // The delimiter is only peeked, not consumed. The text runs from the statement's first
            // token to just before the ';', and the ';' is left for the caller.
            String text = source.substring(start, end.position).trim();
            st.setText(text);
            // The query type comes from a temporary SqlStatement wrapped around the parsed
            // statement.
            return new SqlStatement(text, st, new SqlStatement(st).getType());
        } catch (Exception e) {
            try {
                while (!p.isAtEnd() && !p.peekToken().isDelimiter()) p.nextToken();
                // A failed statement has no statement model and type UNPARSED. Its text covers
                // what was skipped, and the parse error is kept.
                SqlStatement s = new SqlStatement(source.substring(start, p.getPosition()).trim(), null, QueryType.UNPARSED);
                s.error = e;
                return s;
            } catch (Exception e2) {
                // If even skipping fails, the whole source becomes the failed statement's text.
                SqlStatement s = new SqlStatement(source, null, QueryType.UNPARSED);
                s.error = e;
                return s;
            }
        }
    }

    /** Whether the text is exactly one table name (1 to 3 dotted parts) and no statement word. */
    public static boolean isValid(String text) {
        // Null, empty or blank text is never a table name.
        if (text == null || text.trim().isEmpty()) return false;
        try {
            StatementParser p = new StatementParser(text);
            TokenCursor first = p.peekToken();
            // The statement-word check is needed because parseName accepts reserved words. Without
            // it "use" or "select" would pass as a one-part table name.
            if (first.kind == Token.Kind.WORD && STATEMENT_WORDS.contains(first.text.toUpperCase(Locale.ROOT))) return false;
            TableName t = parseTableName(p);
            // The name must use up the whole text. "orders o" fails because the alias is left
            // over.
            return t.getName() != null && p.isAtEnd();
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ names

    public static TableName parseTableName(StatementParser p) throws Exception {
        return parseTableName(p, null);
    }

    /**
     * name, schema.name or catalog.schema.name. At the end of the statement the name comes back
     * empty, for the caller to report.
     */
    public static TableName parseTableName(StatementParser p, ParseContext context) throws Exception {
        TokenCursor t = p.peekToken();
        // At the end or a ';' the name comes back all null, and callers test getName() for null to
        // report it.
        if (t.isEnd() || t.isDelimiter()) return new TableName(null, null, null);
        String[] parts = new String[3];
        int n = 0;
        while (true) {
            // A fourth part is refused. For "a.b.c.d" the message shows the three parts read,
            // "a.b.c".
            if (n == 3) throw p.makeError("Too many parts in name '" + String.join(".", parts) + "'.");
            parts[n++] = parseName(p, "table name");
            // The loop goes on only while a '.' follows, so "a.b" reads two parts and stops.
            if (!p.peekToken().matches(".")) break;
            p.nextToken();
        }
        // Parts are aligned from the right: one part is the name, two give schema and name, three
        // give catalog, schema and name.
        if (n == 1) return new TableName(null, null, parts[0]);
        if (n == 2) return new TableName(null, parts[0], parts[1]);
        return new TableName(parts[0], parts[1], parts[2]);
    }

    public static TableInfo parse(StatementParser p, ParseContext context) throws Exception {
        TableName t = parseTableName(p, context);
        // The same dotted name, returned as a TableInfo instead of a TableName.
        return TableInfo.of(t.getCatalog(), t.getSchema(), t.getName());
    }

    public static TableName parseQuotedName(StatementParser p, ParseContext context) throws Exception {
        // Quoted and unquoted parts are already handled alike by parseName.
        return parseTableName(p, context);
    }

    /** One identifier: a word or a quoted name. */
    private static String parseName(StatementParser p, String what) throws Exception {
        TokenCursor t = p.peekToken();
        // A word or a quoted token is accepted whether or not it is reserved, unlike the alias
        // check.
        if (t.isEnd()) throw p.makeError("Expected " + what + " but statement ended prematurely.");
        if (t.kind != Token.Kind.WORD && t.kind != Token.Kind.QUOTED) throw p.makeError("Expected " + what + " but found '" + t.text + "'.");
        return p.nextToken().text;
    }

    /** An error at the given token, which has been taken already. */
    private static Exception errorAt(StatementParser p, TokenCursor t, String message) throws Exception {
        // Moves the parser back to the already consumed token before making the error, so the
        // error is made at that token rather than after it.
        p.setPosition(t.position);
        return p.makeError(message);
    }

    private static boolean accept(StatementParser p, String word) throws Exception {
        // The token is consumed only when it matches, so callers can try several words in turn.
        if (p.peekToken().matches(word)) {
            p.nextToken();
            return true;
        }
        return false;
    }

    private static boolean isNameToken(TokenCursor t) {
        // A quoted token is always a name. A word is a name only when it is not in RESERVED, so
        // FROM or WHERE after an expression is never taken as an alias.
        return t.kind == Token.Kind.QUOTED || (t.kind == Token.Kind.WORD && !RESERVED.contains(t.text.toUpperCase(Locale.ROOT)));
    }

    /** [AS] alias, or null. */
    private static String parseAlias(StatementParser p) throws Exception {
        // After AS, a word, quoted name or string is taken even when reserved: "SELECT 1 AS from"
        // gives alias "from". Without AS only a non-reserved word or quoted name is taken.
        if (accept(p, "AS")) {
            TokenCursor t = p.nextToken();
            if (t.kind == Token.Kind.WORD || t.kind == Token.Kind.QUOTED || t.kind == Token.Kind.STRING) return t.text;
            throw p.makeError("Expected alias but found '" + t.text + "'.");
        }
        return isNameToken(p.peekToken()) ? p.nextToken().text : null;
    }

    private static ColumnList<String> parseNameList(StatementParser p) throws Exception {
        ColumnList<String> names = new ColumnList<>();
        // The parentheses must hold at least one name, so "()" is an error.
        p.expectSymbol("(");
        do {
            names.add(parseName(p, "column name"));
        } while (accept(p, ","));
        p.expectSymbol(")");
        return names;
    }

    // ------------------------------------------------------------------ statements

    private static BaseStatement parseStatement(StatementParser p, ParseContext ctx) throws Exception {
        TokenCursor t = p.peekToken();
        // Reached for an empty text or a text starting with ';'.
        if (t.isEnd() || t.isDelimiter()) throw p.makeError(ErrorMessages.format("Empty statement."));
        // A statement that opens with '(' is a parenthesized query.
        if (t.matches("(")) return parseQuery(p, ctx);
        // A statement must start with a word. A number or symbol first fails here.
        if (t.kind != Token.Kind.WORD) throw p.makeError("Unexpected token '" + t.text + "'.");
        switch (t.text.toUpperCase(Locale.ROOT)) {
            case "SELECT": return parseQuery(p, ctx);
            case "INSERT": return parseInsert(p, ctx);
            // UPSERT and DROP are built by their own classes, which parse the rest with a
            // BaseWriter as their context.
            case "UPSERT": return new UpsertQuery(p, writer(ctx));
            case "UPDATE": return parseUpdate(p, ctx);
            case "DELETE":
            case "TRUNCATE": return parseDelete(p, ctx);
            case "MERGE": return parseMerge(p, ctx);
            case "CREATE": return parseCreate(p, ctx);
            case "DROP": return new DropStatement(p, writer(ctx));
            case "ALTER": return parseAlter(p, ctx);
            case "RENAME": return parseRename(p, ctx);
            // USE must have a name. RESET, COMMIT and ROLLBACK take one only if a word or quoted
            // name follows.
            case "USE": return parseNamed(p, new UseStatement(ctx), true);
            case "RESET": return parseNamed(p, new ResetStatement(ctx), false);
            case "COMMIT": return parseNamed(p, new CommitStatement(ctx), false);
            case "ROLLBACK": return parseNamed(p, new RollbackStatement(ctx), false);
            case "SET": return parseSet(p, ctx);
            case "CALL": return new ProcedureStatement(p, ctx);
            case "EXEC":
            case "EXECUTE": return new ExecStatement(p, ctx);
            // CACHE, REPLICATE and LOADMEMORYQUERY share the keyword [table] [query] form.
            case "CACHE": return parseTableQuery(p, new CacheStatement(ctx));
            case "REPLICATE": return parseTableQuery(p, new ReplicateStatement(ctx));
            case "LOADMEMORYQUERY": return parseTableQuery(p, new LoadMemoryQueryStatement(ctx));
            case "CHECKCACHE": return new CheckCacheStatement(p, ctx);
            case "GETDELETED": return parseGetDeleted(p, ctx);
            case "MEMORYQUERY": return parseMemoryQuery(p, ctx);
            case "LOADFOLDER": return new LoadFolderStatement(p, ctx);
            case "KILL": return parseKill(p, ctx);
            case "NATIVEEXECUTE": return new NativeExecuteStatement(p, ctx);
            case "XML": return parseXml(p, ctx);
            case "COPY": return parseCopy(p, ctx);
            default: throw p.makeError("Unknown statement '" + t.text + "'.");
        }
    }

    private static BaseWriter writer(ParseContext ctx) {
        // A null context stays null, and a context that already is a BaseWriter is reused. Any
        // other context gets a new writer built from its parse settings.
        if (ctx == null || ctx instanceof BaseWriter) return (BaseWriter) ctx;
        return new BaseWriter(ctx.getParseSettings());
    }

    /** query := core {(UNION [ALL] | EXCEPT | INTERSECT) core} [ORDER BY ...] [LIMIT ...] [OFFSET ...] */
    static SelectStatement parseQuery(StatementParser p, ParseContext ctx) throws Exception {
        // The first term is returned and carries the ORDER BY, LIMIT and OFFSET of the whole
        // query. Later terms chain onto the previous one: in "SELECT a UNION SELECT b EXCEPT
        // SELECT c", the first holds UNION to the second, and the second holds EXCEPT to the
        // third.
        SelectStatement first = parseQueryTerm(p, ctx);
        SelectStatement cur = first;
        while (true) {
            String op;
            if (accept(p, "UNION")) op = accept(p, "ALL") ? "UNION ALL" : "UNION";
            else if (accept(p, "EXCEPT")) op = "EXCEPT";
            else if (accept(p, "INTERSECT")) op = "INTERSECT";
            else break;
            SelectStatement next = parseQueryTerm(p, ctx);
            cur.setUnion(op, next);
            cur = next;
        }
        if (accept(p, "ORDER")) {
            p.expectKeyword("BY");
            SortSpec sort = new SortSpec();
            do {
                Expression e = parseRequired(p, ctx);
                // ASC is tried only when DESC is absent. Neither word means ascending.
                boolean desc = accept(p, "DESC");
                if (!desc) accept(p, "ASC");
                sort.add(e, desc);
            } while (accept(p, ","));
            first.setSortSpec(sort);
        }
        // "LIMIT a, b" is read as offset a and limit b. "LIMIT 5, 10" skips 5 rows and returns 10.
        if (accept(p, "LIMIT")) {
            Expression a = parseRequired(p, ctx);
            if (accept(p, ",")) {
                first.setOffsetExpr(a);
                first.setLimitExpr(parseRequired(p, ctx));
            } else {
                first.setLimitExpr(a);
            }
        }
        // A later OFFSET replaces an offset set by LIMIT a, b. "LIMIT 5, 10 OFFSET 3" ends with
        // offset 3. ROWS or ROW may follow.
        if (accept(p, "OFFSET")) {
            first.setOffsetExpr(parseRequired(p, ctx));
            if (!accept(p, "ROWS")) accept(p, "ROW");
        }
        return first;
    }

    private static SelectStatement parseQueryTerm(StatementParser p, ParseContext ctx) throws Exception {
        // A parenthesized term goes back through parseQuery, so it may carry its own ORDER BY and
        // LIMIT.
        if (accept(p, "(")) {
            SelectStatement q = parseQuery(p, ctx);
            p.expectSymbol(")");
            return q;
        }
        return parseSelectCore(p, ctx);
    }

    private static SelectStatement parseSelectCore(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("SELECT");
        // DISTINCT and ALL are both optional. ALL is only skipped and leaves distinct false.
        boolean distinct = accept(p, "DISTINCT");
        if (!distinct) accept(p, "ALL");
        Expression top = null;
        // TOP reads one primary, so "TOP 10 a" takes 10 and leaves a as the first select item.
        if (accept(p, "TOP")) top = parsePrimary(p, ctx);
        ColumnList<SelectItem> items = new ColumnList<>();
        // At least one select item is needed, and items are separated by commas.
        do {
            items.add(parseSelectItem(p, ctx));
        } while (accept(p, ","));
        SelectStatement q;
        // INTO after the select list makes the result a SelectIntoStatement naming the target
        // table.
        if (accept(p, "INTO")) {
            SelectIntoStatement into = new SelectIntoStatement(ctx);
            into.setInto(parseTableName(p, ctx));
            q = into;
        } else {
            q = new SelectStatement(ctx);
        }
        q.setSelectList(items);
        q.setDistinct(distinct);
        // TOP fills the same limit slot as LIMIT. A LIMIT read later in parseQuery on the same
        // statement replaces it.
        q.setLimitExpr(top);
        // FROM is optional, so "SELECT 1" has no source and no joins.
        if (accept(p, "FROM")) {
            q.setFirstSource(parseTableRef(p, ctx));
            parseJoins(p, ctx, q.getJoins());
        }
        if (accept(p, "WHERE")) q.setWhere(parseRequired(p, ctx));
        if (accept(p, "GROUP")) {
            p.expectKeyword("BY");
            do {
                q.getGroupBy().add(parseRequired(p, ctx));
            } while (accept(p, ","));
        }
        if (accept(p, "HAVING")) q.setHaving(parseRequired(p, ctx));
        return q;
    }

    private static SelectItem parseSelectItem(StatementParser p, ParseContext ctx) throws Exception {
        Expression e = parseRequired(p, ctx);
        String alias = parseAlias(p);
        PipelineStep step;
        // An expression that already is a pipeline step, such as a column reference, is used as
        // the item itself and takes the alias. Any other expression is wrapped in an
        // ExpressionStep carrying the expression's token.
        if (e instanceof PipelineStep && !(e instanceof ExpressionStep)) {
            step = (PipelineStep) e;
            if (alias != null) step.setAlias(alias);
        } else {
            step = new ExpressionStep(e, alias);
            step.setToken(e.getToken());
        }
        return step;
    }

    private static TableRef parseTableRef(StatementParser p, ParseContext ctx) throws Exception {
        // A derived table, "(SELECT ...) alias", with the alias optional.
        if (p.peekToken().matches("(")) {
            p.nextToken();
            SelectStatement q = parseQuery(p, ctx);
            p.expectSymbol(")");
            return new TableRef(q, parseAlias(p));
        }
        TableName t = parseTableName(p, ctx);
        // Catches FROM at the end of the statement, where parseTableName returns an empty name.
        if (t.getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
        TableRef ref = new TableRef(t);
        ref.setAlias(parseAlias(p));
        return ref;
    }

    private static void parseJoins(StatementParser p, ParseContext ctx, ColumnList<JoinSpec> joins) throws Exception {
        while (true) {
            JoinType type;
            // A comma join has no ON or USING and adds its source at once.
            if (accept(p, ",")) {
                joins.add(new JoinSpec(JoinType.COMMA, parseTableRef(p, ctx), null, null));
                continue;
            }
            // A bare JOIN means INNER. After LEFT, SEMI and ANTI are tried before a plain LEFT
            // join is chosen.
            if (accept(p, "JOIN")) type = JoinType.INNER;
            else if (accept(p, "INNER")) type = JoinType.INNER;
            else if (accept(p, "CROSS")) type = JoinType.CROSS;
            else if (accept(p, "NATURAL")) type = JoinType.NATURAL;
            else if (accept(p, "RIGHT")) type = JoinType.RIGHT;
            else if (accept(p, "FULL")) type = JoinType.FULL;
            else if (accept(p, "LEFT")) type = accept(p, "SEMI") ? JoinType.LEFT_SEMI : accept(p, "ANTI") ? JoinType.LEFT_ANTI : JoinType.LEFT;
            else return;
            // After a bare JOIN the keyword has already been read, so only that case skips the
            // check. Every other type accepts an optional OUTER and then needs JOIN, as in "LEFT
            // OUTER JOIN".
            if (type != JoinType.INNER || !p.currentToken().matches("JOIN")) {
                accept(p, "OUTER");
                p.expectKeyword("JOIN");
            }
            TableRef source = parseTableRef(p, ctx);
            Expression on = null;
            ColumnList<String> using = null;
            // ON with a condition, USING with a column list, or neither.
            if (accept(p, "ON")) on = parseRequired(p, ctx);
            else if (accept(p, "USING")) using = parseNameList(p);
            joins.add(new JoinSpec(type, source, on, using));
        }
    }

    private static BaseStatement parseInsert(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("INSERT");
        // INTO is optional, so "INSERT t VALUES (1)" is accepted.
        accept(p, "INTO");
        InsertSelectStatement st = new InsertSelectStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        // An INSERT with nothing after it fails here, since the name comes back empty.
        if (st.getTableName().getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
        parseInsertRows(p, ctx, st.getColumns(), st.getValues());
        return st;
    }

    /** [(columns)] then VALUES (row), ... or a query. */
    static void parseInsertRows(StatementParser p, ParseContext ctx, ColumnList<PipelineStep> columns, ValuesNode values) throws Exception {
        // Two tokens of lookahead tell a column list from a parenthesized query. "t (a, b) VALUES"
        // reads columns, while "t (SELECT ...)" and "t ((SELECT ...))" go to the query branch.
        TokenCursor[] la = p.peekTokens(2);
        if (la[0].matches("(") && !la[1].matches("SELECT") && !la[1].matches("(")) {
            for (String name : parseNameList(p)) columns.add(new ColumnReference(name));
        }
        // VALUES may list several rows separated by commas, each parsed by parseRow.
        if (accept(p, "VALUES")) {
            do {
                values.getRows().add(parseRow(p, ctx));
            } while (accept(p, ","));
        } else {
            TokenCursor t = p.peekToken();
            // Without VALUES, only SELECT or '(' may start the source query.
            if (!t.matches("SELECT") && !t.matches("(")) throw p.makeError("Expected VALUES or SELECT but found '" + t.text + "'.");
            values.setSubquery(parseQuery(p, ctx));
        }
    }

    private static ExpressionList parseRow(StatementParser p, ParseContext ctx) throws Exception {
        // A row needs its parentheses and at least one expression.
        p.expectSymbol("(");
        ColumnList<Expression> items = new ColumnList<>();
        do {
            items.add(parseRequired(p, ctx));
        } while (accept(p, ","));
        p.expectSymbol(")");
        return new ExpressionList(items);
    }

    private static BaseStatement parseUpdate(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("UPDATE");
        UpdateStatement st = new UpdateStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        // The alias is optional. SET is reserved, so it is never taken as the alias.
        st.setAlias(parseAlias(p));
        p.expectKeyword("SET");
        parseAssignments(p, ctx, st.getAssignments());
        if (accept(p, "WHERE")) st.setWhere(parseRequired(p, ctx));
        return st;
    }

    /** column = value, ...; a column may be qualified (t.c). */
    private static void parseAssignments(StatementParser p, ParseContext ctx, ColumnList<ColumnReference> into) throws Exception {
        do {
            // The column is read with the table-name reader and shifted one place left. "t.c"
            // gives column c of table t, and "s.t.c" gives column c of schema s, table t.
            TableName qualified = parseTableName(p, ctx);
            if (qualified.getName() == null) throw p.makeError("Expected column name but statement ended prematurely.");
            ColumnReference c = qualified.getSchema() == null
                    ? new ColumnReference(qualified.getName())
                    : new ColumnReference(new TableName(null, qualified.getCatalog(), qualified.getSchema()), qualified.getName());
            // Each assignment needs '='. Assignments are separated by commas.
            p.expectSymbol("=");
            c.setValueExpression(parseRequired(p, ctx));
            into.add(c);
        } while (accept(p, ","));
    }

    private static BaseStatement parseDelete(StatementParser p, ParseContext ctx) throws Exception {
        DeleteStatement st = new DeleteStatement(ctx);
        // TRUNCATE [TABLE] name becomes a DeleteStatement with no WHERE.
        if (accept(p, "TRUNCATE")) {
            accept(p, "TABLE");
            st.setTable(parseTableName(p, ctx));
            return st;
        }
        p.expectKeyword("DELETE");
        // FROM is optional after DELETE.
        accept(p, "FROM");
        st.setTable(parseTableName(p, ctx));
        if (st.getTableName().getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
        if (accept(p, "WHERE")) st.setWhere(parseRequired(p, ctx));
        return st;
    }

    private static BaseStatement parseMerge(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("MERGE");
        accept(p, "INTO");
        MergeStatement st = new MergeStatement(ctx);
        st.setTarget(parseTableRef(p, ctx));
        p.expectKeyword("USING");
        st.setSource(parseTableRef(p, ctx));
        p.expectKeyword("ON");
        st.setCondition(parseRequired(p, ctx));
        while (accept(p, "WHEN")) {
            // WHEN NOT MATCHED sets matched false. WHEN MATCHED sets it true.
            boolean matched = !accept(p, "NOT");
            p.expectKeyword("MATCHED");
            // An optional AND condition narrows the branch.
            Expression condition = accept(p, "AND") ? parseRequired(p, ctx) : null;
            p.expectKeyword("THEN");
            Operation op;
            if (accept(p, "UPDATE")) {
                p.expectKeyword("SET");
                ColumnList<ColumnReference> set = new ColumnList<>();
                parseAssignments(p, ctx, set);
                // The assignments are copied into a list of pipeline steps for the update
                // operation.
                ColumnList<PipelineStep> changes = new ColumnList<>();
                changes.addAll(set);
                op = new MergeUpdateOperation(changes);
            } else if (accept(p, "DELETE")) {
                // DELETE takes no arguments.
                op = new Operation(OperationType.MERGE_DELETE);
            } else {
                // Any branch other than UPDATE or DELETE must be INSERT, with an optional column
                // list and one VALUES row.
                p.expectKeyword("INSERT");
                ColumnList<PipelineStep> cols = new ColumnList<>();
                if (p.peekToken().matches("(")) {
                    for (String name : parseNameList(p)) cols.add(new ColumnReference(name));
                }
                p.expectKeyword("VALUES");
                op = new MergeInsertOperation(cols, parseRow(p, ctx).getItems());
            }
            op.setMatched(matched);
            op.setCondition(condition);
            st.getOperations().add(op);
        }
        // A MERGE with no WHEN branch is refused.
        if (st.getOperations().isEmpty()) throw p.makeError("Expected WHEN but found '" + p.peekToken().text + "'.");
        return st;
    }

    private static BaseStatement parseCreate(StatementParser p, ParseContext ctx) throws Exception {
        // CREATE has not been consumed yet, so the peek ahead sees the word after it. For DATABASE
        // or USER, CREATE is consumed and CreateStatement reads the rest.
        TokenCursor next = p.peekTokenAhead();
        if (next.matches("DATABASE") || next.matches("USER")) {
            p.nextToken();
            return new CreateStatement(p);
        }
        p.expectKeyword("CREATE");
        boolean orReplace = false;
        // OR REPLACE must be complete, and it is passed on only for views.
        if (accept(p, "OR")) {
            p.expectKeyword("REPLACE");
            orReplace = true;
        }
        if (accept(p, "VIEW")) {
            CreateViewStatement v = new CreateViewStatement(ctx);
            v.setOrReplace(orReplace);
            return parseViewBody(p, ctx, v);
        }
        // TEMPORARY or TEMP is accepted before TABLE.
        if (!accept(p, "TEMPORARY")) accept(p, "TEMP");
        p.expectKeyword("TABLE");
        CreateTableStatement st = new CreateTableStatement(ctx);
        // IF NOT EXISTS must appear whole.
        if (accept(p, "IF")) {
            p.expectKeyword("NOT");
            p.expectKeyword("EXISTS");
            st.setIfNotExists(true);
        }
        st.setTable(parseTableName(p, ctx));
        if (st.getTableName().getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
        // The column list is optional, as in CREATE TABLE t AS SELECT. A PRIMARY KEY (a, b) entry
        // is a table-level key, and any other entry is a column definition.
        if (accept(p, "(")) {
            do {
                if (accept(p, "PRIMARY")) {
                    p.expectKeyword("KEY");
                    st.getPrimaryKey().addAll(parseNameList(p));
                } else {
                    st.getColumns().add(parseColumnDefinition(p, ctx));
                }
            } while (accept(p, ","));
            p.expectSymbol(")");
        }
        // ENGINE, COMMENT and LOCATION may come in any order. '=' is optional for the first two,
        // and a repeated option overwrites the earlier one.
        while (true) {
            if (accept(p, "ENGINE")) {
                accept(p, "=");
                st.setEngine(parseName(p, "engine name"));
            } else if (accept(p, "COMMENT")) {
                accept(p, "=");
                st.setComment(parseString(p));
            } else if (accept(p, "LOCATION")) {
                st.setLocation(parseString(p));
            } else {
                break;
            }
        }
        // AS query fills the table from a query.
        if (accept(p, "AS")) st.setQuery(parseQuery(p, ctx));
        return st;
    }

    private static String parseString(StatementParser p) throws Exception {
        TokenCursor t = p.nextToken();
        // Only a string literal is accepted, and its token text is returned.
        if (t.kind != Token.Kind.STRING) throw p.makeError("Expected a string but found '" + t.text + "'.");
        return t.text;
    }

    private static ColumnDefinition parseColumnDefinition(StatementParser p, ParseContext ctx) throws Exception {
        String name = parseName(p, "column name");
        // Type text and size come from parseTypeText. For example, "VARCHAR(20)" gives {"VARCHAR",
        // "20"}.
        String[] type = parseTypeText(p);
        ColumnDefinition def = new ColumnDefinition(name, type[0], type[1]);
        // Modifiers may come in any order. The loop returns at the first token that is not one,
        // leaving it for the caller.
        while (true) {
            if (accept(p, "NOT")) {
                p.expectKeyword("NULL");
                def.nullable = false;
            } else if (accept(p, "NULL")) {
                def.nullable = true;
            } else if (accept(p, "DEFAULT")) {
                def.hasDefault = true;
                // DEFAULT reads only a unary-level expression, so a literal, signed value or
                // parenthesized expression: DEFAULT -1 or DEFAULT (1 + 2).
                def.defaultValue = parseUnary(p, ctx);
            } else if (accept(p, "PRIMARY")) {
                p.expectKeyword("KEY");
                def.primaryKey = true;
            } else if (accept(p, "COMMENT")) {
                def.comment = parseString(p);
            } else {
                return def;
            }
        }
    }

    /** {name, size}: INT, VARCHAR(20), DECIMAL(10,2), map<string,int>; size null without (...). */
    private static String[] parseTypeText(StatementParser p) throws Exception {
        StringBuilder name = new StringBuilder(parseName(p, "type name"));
        // Angle-bracket types are copied token by token with no spaces. "map<string,int>" stays
        // "map<string,int>". The first '<' raises depth to 1, and the matching '>' brings it back
        // to 0.
        if (p.peekToken().matches("<")) {
            int depth = 0;
            do {
                TokenCursor t = p.nextToken();
                if (t.isEnd()) throw p.makeError("Expected '>' but statement ended prematurely.");
                if (t.matches("<")) depth++;
                if (t.matches(">")) depth--;
                name.append(t.text);
            } while (depth > 0);
        }
        String size = null;
        // Size parts are joined with commas. DECIMAL(10, 2) gives "10,2", and a word part such as
        // MAX is accepted.
        if (accept(p, "(")) {
            StringBuilder sb = new StringBuilder();
            do {
                if (sb.length() > 0) sb.append(',');
                TokenCursor t = p.nextToken();
                if (t.kind != Token.Kind.NUMBER && t.kind != Token.Kind.WORD) throw p.makeError("Expected a size but found '" + t.text + "'.");
                sb.append(t.text);
            } while (accept(p, ","));
            p.expectSymbol(")");
            size = sb.toString();
        }
        // UNSIGNED becomes part of the type name, so "INT UNSIGNED" gives "INT UNSIGNED".
        if (accept(p, "UNSIGNED")) name.append(" UNSIGNED");
        return new String[] {name.toString(), size};
    }

    private static BaseStatement parseViewBody(StatementParser p, ParseContext ctx, ViewStatement v) throws Exception {
        v.setTable(parseTableName(p, ctx));
        if (v.getTableName().getName() == null) throw p.makeError("Expected view name but statement ended prematurely.");
        // The optional column list names the view's columns before AS.
        if (p.peekToken().matches("(")) v.getColumns().addAll(parseNameList(p));
        p.expectKeyword("AS");
        v.setQuery(parseQuery(p, ctx));
        return v;
    }

    private static BaseStatement parseAlter(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("ALTER");
        // ALTER VIEW uses the same body as CREATE VIEW.
        if (accept(p, "VIEW")) return parseViewBody(p, ctx, new AlterViewStatement(ctx));
        p.expectKeyword("TABLE");
        AlterStatement st = new AlterStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        // Several actions can share one ALTER TABLE, separated by commas.
        do {
            if (accept(p, "RENAME")) {
                if (accept(p, "COLUMN")) {
                    ColumnReference from = new ColumnReference(parseName(p, "column name"));
                    p.expectKeyword("TO");
                    st.getActions().add(new RenameColumnAction(from, new ColumnReference(parseName(p, "column name"))));
                } else {
                    p.expectKeyword("TO");
                    // RENAME TO records the new table name as a table reference.
                    st.addTableRef(new TableRef(parseTableName(p, ctx)));
                }
            } else if (accept(p, "ADD")) {
                boolean column = accept(p, "COLUMN");
                boolean ifNotExists = false;
                if (accept(p, "IF")) {
                    p.expectKeyword("NOT");
                    p.expectKeyword("EXISTS");
                    ifNotExists = true;
                }
                ColumnDefinition def = parseColumnDefinition(p, ctx);
                ColumnInfo info = new ColumnInfo();
                info.name = def.name;
                // The size is folded back into the type name, so VARCHAR(20) is stored as
                // "VARCHAR(20)".
                info.typeName = def.size == null ? def.typeName : def.typeName + "(" + def.size + ")";
                info.nullable = def.nullable;
                info.remarks = def.comment;
                ColumnList<ColumnInfo> cols = new ColumnList<>();
                cols.add(info);
                st.getActions().add(new AlterAction(AlterOperation.ADD_COLUMN, cols, column, false, ifNotExists));
            } else if (accept(p, "DROP")) {
                // DROP [COLUMN] [IF EXISTS] name. Only the column name is read.
                boolean column = accept(p, "COLUMN");
                boolean ifExists = false;
                if (accept(p, "IF")) {
                    p.expectKeyword("EXISTS");
                    ifExists = true;
                }
                ColumnInfo info = new ColumnInfo();
                info.name = parseName(p, "column name");
                ColumnList<ColumnInfo> cols = new ColumnList<>();
                cols.add(info);
                st.getActions().add(new AlterAction(AlterOperation.DROP_COLUMN, cols, column, ifExists, false));
            } else {
                TokenCursor t = p.peekToken();
                // The message differs for an action cut off at the end and an unknown action word.
                throw p.makeError(t.isEnd() ? "Expected ALTER TABLE action but statement ended prematurely." : "Unknown ALTER TABLE action '" + t.text + "'.");
            }
        } while (accept(p, ","));
        return st;
    }

    private static BaseStatement parseRename(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("RENAME");
        p.expectKeyword("TABLE");
        RenameStatement st = new RenameStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        p.expectKeyword("TO");
        st.setNewName(parseTableName(p, ctx));
        return st;
    }

    /** keyword [WORK | TRANSACTION] [name]; USE needs the name. */
    private static BaseStatement parseNamed(StatementParser p, NamedStatement st, boolean nameRequired) throws Exception {
        // Consumes the keyword that parseStatement peeked at.
        p.nextToken();
        if (!accept(p, "WORK")) accept(p, "TRANSACTION");
        TokenCursor t = p.peekToken();
        // The name is read when required, or when a word or quoted token follows. So "COMMIT"
        // alone has no name.
        if (nameRequired || t.kind == Token.Kind.WORD || t.kind == Token.Kind.QUOTED) {
            String name = parseTableName(p).toString();
            // An empty name here means the statement ended before a required name.
            if (name.isEmpty()) throw p.makeError("Expected name but statement ended prematurely.");
            st.setName(name);
        }
        return st;
    }

    /** SET [SESSION | GLOBAL] name [= | TO] value, ... */
    private static BaseStatement parseSet(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("SET");
        SetStatement st = new SetStatement(ctx);
        do {
            // The scope word stays in the name. "SET SESSION x = 1" records "SESSION x".
            String scope = accept(p, "SESSION") ? "SESSION " : accept(p, "GLOBAL") ? "GLOBAL " : "";
            String name;
            if (accept(p, "@")) {
                // "@x" reads one name. "@@..." reads a dotted name, as in "@@session.sql_mode".
                name = accept(p, "@") ? "@@" + parseTableName(p) : "@" + parseName(p, "variable name");
            } else {
                name = parseTableName(p).toString();
                if (name.isEmpty()) throw p.makeError("Expected variable name but statement ended prematurely.");
            }
            // '=' or TO is optional between name and value.
            if (!accept(p, "=")) accept(p, "TO");
            // Each variable becomes a column reference holding its value expression.
            st.getAssignments().add(new ColumnReference(scope + name, parseRequired(p, ctx)));
        } while (accept(p, ","));
        return st;
    }

    /** keyword [table] [query]: one of the two at least. */
    private static BaseStatement parseTableQuery(StatementParser p, TableQueryStatement st) throws Exception {
        // A table is read unless the query starts at once. "CACHE t SELECT ..." gives both, "CACHE
        // SELECT ..." gives only the query, and "CACHE t" gives only the table.
        p.nextToken();
        TokenCursor t = p.peekToken();
        if (!t.matches("SELECT") && !t.matches("(")) {
            st.setTable(parseTableName(p, st.getContext()));
            if (st.getTableName().getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
            t = p.peekToken();
        }
        if (t.matches("SELECT") || t.matches("(")) st.setQuery(parseQuery(p, st.getContext()));
        return st;
    }

    private static BaseStatement parseGetDeleted(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("GETDELETED");
        p.expectKeyword("FROM");
        GetDeletedStatement st = new GetDeletedStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        if (st.getTableName().getName() == null) throw p.makeError("Expected table name but statement ended prematurely.");
        if (accept(p, "WHERE")) st.setWhere(parseRequired(p, ctx));
        return st;
    }

    /** MEMORYQUERY query: the query is checked here and kept as text. */
    private static BaseStatement parseMemoryQuery(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("MEMORYQUERY");
        // The start offset lets the checked query be kept as its exact trimmed source text.
        int start = p.getPosition();
        SelectStatement q = parseQuery(p, ctx);
        MemoryQuerySelect st = new MemoryQuerySelect(p.getSource().substring(start, p.getPosition()).trim());
        // The statement takes the table name the parsed query reports.
        st.setTable(q.getTableName());
        return st;
    }

    private static BaseStatement parseKill(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("KILL");
        KillStatement st = new KillStatement(ctx);
        // QUERY or CONNECTION is optional. The id may be a number, a word or a string.
        if (accept(p, "QUERY")) st.setTarget("QUERY");
        else if (accept(p, "CONNECTION")) st.setTarget("CONNECTION");
        TokenCursor t = p.nextToken();
        if (t.kind != Token.Kind.NUMBER && t.kind != Token.Kind.WORD && t.kind != Token.Kind.STRING) {
            throw p.makeError(t.isEnd() ? "Expected id but statement ended prematurely." : "Expected id but found '" + t.text + "'.");
        }
        st.setId(t.text);
        return st;
    }

    private static BaseStatement parseXml(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("XML");
        XmlStatement st = new XmlStatement(ctx);
        // XML needs one string literal as its document.
        st.setDocument(parseString(p));
        return st;
    }

    private static BaseStatement parseCopy(StatementParser p, ParseContext ctx) throws Exception {
        p.expectKeyword("COPY");
        CopyFromStatement st = new CopyFromStatement(ctx);
        st.setTable(parseTableName(p, ctx));
        p.expectKeyword("FROM");
        // COPY t FROM needs a string literal as its source.
        st.setSource(parseString(p));
        return st;
    }

    // ------------------------------------------------------------------ expressions

    /**
     * One expression, or null where none starts (at ')', the end or a ';'). An argument left out
     * before a ',' gives the omitted marker (see isOmitted).
     */
    public static Expression parseExpression(StatementParser p, BaseStatement statement) throws Exception {
        TokenCursor t = p.peekToken();
        // A ',' where an argument should start gives the shared OMITTED marker, without consuming
        // the comma. In f(a, , c) the middle argument is OMITTED.
        if (t.matches(",")) return OMITTED;
        if (t.matches(")") || t.isEnd() || t.isDelimiter()) return null;
        // The statement's context is used when a statement is given.
        return parseOr(p, statement == null ? null : statement.getContext());
    }

    public static boolean isOmitted(Expression expression) {
        // Identity comparison: only the shared marker counts, not any other null literal.
        return expression == OMITTED;
    }

    private static Expression parseRequired(StatementParser p, ParseContext ctx) throws Exception {
        TokenCursor t = p.peekToken();
        // Only the end of input is checked here. Other bad starts fail deeper in primary.
        if (t.isEnd()) throw p.makeError("Expected expression but statement ended prematurely.");
        return parseOr(p, ctx);
    }

    private static Expression parseOr(StatementParser p, ParseContext ctx) throws Exception {
        // OR binds loosest and folds left, so "a OR b OR c" becomes ((a OR b) OR c).
        Expression e = parseAnd(p, ctx);
        while (accept(p, "OR")) e = new LogicalNode(e, CombineOperator.Or, parseAnd(p, ctx));
        return e;
    }

    private static Expression parseAnd(StatementParser p, ParseContext ctx) throws Exception {
        // AND binds tighter than OR: "a OR b AND c" gives a OR (b AND c).
        Expression e = parseNot(p, ctx);
        while (accept(p, "AND")) e = new LogicalNode(e, CombineOperator.And, parseNot(p, ctx));
        return e;
    }

    private static Expression parseNot(StatementParser p, ParseContext ctx) throws Exception {
        // NOT binds tighter than AND and can repeat. "NOT a = 1 AND b" gives (NOT (a = 1)) AND b.
        if (accept(p, "NOT")) return new UnaryExpression("NOT", parseNot(p, ctx));
        return parsePredicate(p, ctx);
    }

    private static Expression parsePredicate(StatementParser p, ParseContext ctx) throws Exception {
        Expression left = parseAdditive(p, ctx);
        TokenCursor t = p.peekToken();
        ComparisonOperator op = null;
        // Only symbol tokens can be comparison operators. One comparison is read per predicate, so
        // in "a = b = c" the second '=' is left unread.
        switch (t.kind == Token.Kind.SYMBOL ? t.text : "") {
            case "=":
            case "==": op = ComparisonOperator.EQUAL; break;
            case "<>":
            case "!=": op = ComparisonOperator.NOT_EQUAL; break;
            case "<": op = ComparisonOperator.LESS; break;
            case "<=": op = ComparisonOperator.LESS_EQUAL; break;
            case ">": op = ComparisonOperator.GREATER; break;
            case ">=": op = ComparisonOperator.GREATER_EQUAL; break;
            default: break;
        }
        if (op != null) {
            p.nextToken();
            return new ComparisonNode(left, op, parseAdditive(p, ctx));
        }
        // IS takes only NULL, with an optional NOT.
        if (accept(p, "IS")) {
            boolean not = accept(p, "NOT");
            p.expectKeyword("NULL");
            return new ComparisonNode(left, not ? ComparisonOperator.IS_NOT : ComparisonOperator.IS, new LiteralExpression(ExpressionValue.nullValue()));
        }
        boolean not = false;
        // A NOT is consumed only when LIKE, IN or BETWEEN follows it. Otherwise it is left for the
        // caller.
        if (t.matches("NOT") && (p.peekTokenAhead().matches("LIKE") || p.peekTokenAhead().matches("IN") || p.peekTokenAhead().matches("BETWEEN"))) {
            p.nextToken();
            not = true;
        }
        if (accept(p, "LIKE")) {
            return new ComparisonNode(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, parseAdditive(p, ctx));
        }
        if (accept(p, "IN")) {
            p.expectSymbol("(");
            Expression right;
            // IN (SELECT ...) becomes a subquery. Any other IN list must hold at least one
            // expression.
            if (p.peekToken().matches("SELECT")) {
                right = new SubqueryExpression(parseQuery(p, ctx));
            } else {
                ColumnList<Expression> items = new ColumnList<>();
                do {
                    items.add(parseRequired(p, ctx));
                } while (accept(p, ","));
                right = new ExpressionList(items);
            }
            p.expectSymbol(")");
            return new ComparisonNode(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
        }
        if (accept(p, "BETWEEN")) {
            ColumnList<Expression> bounds = new ColumnList<>();
            // The bounds are read at the additive level, so the AND between them is not taken as a
            // logical AND.
            bounds.add(parseAdditive(p, ctx));
            p.expectKeyword("AND");
            bounds.add(parseAdditive(p, ctx));
            return new ComparisonNode(left, not ? ComparisonOperator.NOT_BETWEEN : ComparisonOperator.BETWEEN, new ExpressionList(bounds));
        }
        return left;
    }

    private static Expression parseAdditive(StatementParser p, ParseContext ctx) throws Exception {
        Expression e = parseMultiplicative(p, ctx);
        while (true) {
            ArithmeticOperator op;
            // +, - and || share one level and fold left. "a - b + c" gives ((a - b) + c).
            if (accept(p, "+")) op = ArithmeticOperator.PLUS;
            else if (accept(p, "-")) op = ArithmeticOperator.MINUS;
            else if (accept(p, "||")) op = ArithmeticOperator.CONCAT;
            else return e;
            e = new BinaryExpression(op, e, parseMultiplicative(p, ctx));
        }
    }

    private static Expression parseMultiplicative(StatementParser p, ParseContext ctx) throws Exception {
        Expression e = parseUnary(p, ctx);
        while (true) {
            ArithmeticOperator op;
            // *, /, % and & share one level above the additive one, so "a + b * c" gives a + (b *
            // c).
            if (accept(p, "*")) op = ArithmeticOperator.MULTIPLY;
            else if (accept(p, "/")) op = ArithmeticOperator.DIVIDE;
            else if (accept(p, "%")) op = ArithmeticOperator.MODULUS;
            else if (accept(p, "&")) op = ArithmeticOperator.BitwiseAND;
            else return e;
            e = new BinaryExpression(op, e, parseUnary(p, ctx));
        }
    }

    private static Expression parseUnary(StatementParser p, ParseContext ctx) throws Exception {
        // A unary minus nests, as in "- -a". A unary plus is dropped.
        if (accept(p, "-")) return new UnaryExpression("-", parseUnary(p, ctx));
        if (accept(p, "+")) return parseUnary(p, ctx);
        return parsePrimary(p, ctx);
    }

    private static Expression parsePrimary(StatementParser p, ParseContext ctx) throws Exception {
        TokenCursor t = p.nextToken();
        Expression e = primary(p, ctx, t);
        // A token is set only when primary did not already give the expression one.
        if (e.getToken() == null) e.setToken(t);
        return e;
    }

    private static Expression primary(StatementParser p, ParseContext ctx, TokenCursor t) throws Exception {
        switch (t.kind) {
            case NUMBER: {
                // Only an all-digit number counts as INTEGER. "42" is INTEGER, while "4.2" or
                // "1e3" is DOUBLE. The value is always parsed as a double and the text is kept.
                boolean integral = t.text.matches("\\d+");
                return new LiteralExpression(new ExpressionValue(integral ? java.sql.Types.INTEGER : java.sql.Types.DOUBLE, Double.parseDouble(t.text), t.text));
            }
            case STRING:
                return new LiteralExpression(new ExpressionValue(SqlType.STRING, t.text));
            case PARAM:
                // The parameter index is the count of '?' before this one: the first '?' gets 0,
                // the second 1.
                return new ParameterExpression(countParameters(p.getSource(), t.position));
            case END:
                throw p.makeError("Expected expression but statement ended prematurely.");
            default:
                break;
        }
        if (t.matches("(")) {
            if (p.peekToken().matches("SELECT")) {
                SubqueryExpression q = new SubqueryExpression(parseQuery(p, ctx));
                p.expectSymbol(")");
                return q;
            }
            ColumnList<Expression> items = new ColumnList<>();
            do {
                items.add(parseRequired(p, ctx));
            } while (accept(p, ","));
            p.expectSymbol(")");
            // One parenthesized expression is returned unwrapped, so "(a)" is just a. Two or more
            // give an ExpressionList.
            return items.size() == 1 ? items.get(0) : new ExpressionList(items);
        }
        if (t.matches("*")) return new ColumnReference("*");
        // "@x" is a user variable. "@@x" and "@@scope.x" are system variables. A dotted part is
        // allowed only after "@@".
        if (t.matches("@")) {
            boolean system = accept(p, "@");
            String name = parseName(p, "variable name");
            if (system && accept(p, ".")) name += "." + parseName(p, "variable name");
            return new ColumnReference((system ? "@@" : "@") + name);
        }
        if (t.matches("{")) {
            // ODBC escapes: {d '...'} gives DATE and {t '...'} gives TIME. Any other word, such as
            // ts, gives DATETIME.
            String kind = parseName(p, "d, t or ts").toLowerCase(Locale.ROOT);
            String text = parseString(p);
            TypedValue value = new TypedValue(kind.equals("d") ? SqlType.DATE : kind.equals("t") ? SqlType.TIME : SqlType.DATETIME, text);
            // The typed value takes the string token just read as its token.
            value.setToken(p.currentToken());
            p.expectSymbol("}");
            return value;
        }
        if (t.kind == Token.Kind.WORD) {
            String word = t.text.toUpperCase(Locale.ROOT);
            TokenCursor next = p.peekToken();
            switch (word) {
                case "NULL": return new LiteralExpression(ExpressionValue.nullValue());
                case "TRUE":
                // Booleans keep lowercase text, "true" or "false".
                case "FALSE": return new LiteralExpression(new ExpressionValue(SqlType.BOOLEAN, word.toLowerCase(Locale.ROOT)));
                case "DATE":
                case "TIME":
                case "TIMESTAMP":
                case "X":
                    // DATE, TIME, TIMESTAMP or X is a typed literal only when a string follows.
                    // Otherwise it falls through and is read as a name or function.
                    if (next.kind == Token.Kind.STRING) {
                        p.nextToken();
                        TypedValue value = new TypedValue(word.equals("X") ? SqlType.BINARY : word.equals("DATE") ? SqlType.DATE : word.equals("TIME") ? SqlType.TIME : SqlType.DATETIME, next.text);
                        value.setToken(next);
                        return value;
                    }
                    break;
                case "CASE": return parseCase(p, ctx);
                case "CAST":
                    if (next.matches("(")) {
                        p.nextToken();
                        Expression operand = parseRequired(p, ctx);
                        p.expectKeyword("AS");
                        String[] type = parseTypeText(p);
                        p.expectSymbol(")");
                        return new CastExpression(operand, type[1] == null ? type[0] : type[0] + "(" + type[1] + ")");
                    }
                    break;
                case "EXISTS":
                    if (next.matches("(")) {
                        p.nextToken();
                        SubqueryExpression q = new SubqueryExpression(parseQuery(p, ctx));
                        p.expectSymbol(")");
                        return new UnaryExpression("EXISTS", q);
                    }
                    break;
                default:
                    // Other reserved words cannot start an expression, and errorAt puts the error
                    // at the word itself.
                    if (RESERVED.contains(word)) throw errorAt(p, t, "Unexpected token '" + t.text + "'.");
                    break;
            }
        }
        if (t.kind == Token.Kind.WORD || t.kind == Token.Kind.QUOTED) {
            // A word followed by '(' is a function call. A quoted name never is.
            if (t.kind == Token.Kind.WORD && p.peekToken().matches("(")) return parseFunction(p, ctx, t.text);
            java.util.List<String> parts = new java.util.ArrayList<>();
            parts.add(t.text);
            // Dotted parts are read until no '.' follows, and ".*" ends the reference, as in
            // "t.*".
            while (p.peekToken().matches(".")) {
                p.nextToken();
                if (accept(p, "*")) {
                    parts.add("*");
                    break;
                }
                parts.add(parseName(p, "column name"));
            }
            String name = parts.remove(parts.size() - 1);
            if (parts.isEmpty()) return new ColumnReference(name);
            String[] q = new String[] {null, null, null};
            // The qualifier parts are right-aligned into catalog, schema and table. "t.c" gives
            // table t, and "s.t.c" gives schema s and table t.
            for (int i = 0; i < parts.size() && i < 3; i++) q[3 - parts.size() + i] = parts.get(i);
            return new ColumnReference(new TableName(q[0], q[1], q[2]), name);
        }
        throw errorAt(p, t, "Unexpected token '" + t.text + "'.");
    }

    private static Expression parseFunction(StatementParser p, ParseContext ctx, String name) throws Exception {
        p.expectSymbol("(");
        java.util.List<Expression> args = new java.util.ArrayList<>();
        // DISTINCT inside the parentheses, as in COUNT(DISTINCT a). An empty list, "f()", gives no
        // arguments.
        boolean distinct = accept(p, "DISTINCT");
        if (!p.peekToken().matches(")")) {
            do {
                args.add(parseRequired(p, ctx));
            } while (accept(p, ","));
        }
        p.expectSymbol(")");
        // GREATEST, in any case, gets its own function class. Every other name becomes a generic
        // FunctionExpression.
        FunctionExpression f = name.equalsIgnoreCase("GREATEST") ? new GreatestFunction(FormulaEngine.getDefault(), args) : new FunctionExpression(FormulaEngine.getDefault(), name, args);
        f.setDistinct(distinct);
        return f;
    }

    private static Expression parseCase(StatementParser p, ParseContext ctx) throws Exception {
        // Without WHEN first this is a simple CASE with an operand. Otherwise it is a searched
        // CASE.
        Expression operand = p.peekToken().matches("WHEN") ? null : parseRequired(p, ctx);
        ColumnList<Expression> whens = new ColumnList<>();
        ColumnList<Expression> thens = new ColumnList<>();
        while (accept(p, "WHEN")) {
            whens.add(parseRequired(p, ctx));
            p.expectKeyword("THEN");
            thens.add(parseRequired(p, ctx));
        }
        // At least one WHEN is required. ELSE is optional and END is required.
        if (whens.isEmpty()) throw p.makeError("Expected WHEN but found '" + p.peekToken().text + "'.");
        Expression otherwise = accept(p, "ELSE") ? parseRequired(p, ctx) : null;
        p.expectKeyword("END");
        return new CaseExpression(operand, whens, thens, otherwise);
    }

    /** How many '?' markers come before the given source offset. */
    private static int countParameters(String source, int position) {
        // Lexes the source up to this marker again and counts PARAM tokens, so '?' inside strings
        // or comments is not counted if the lexer treats them as such.
        Lexer lexer = new Lexer(source.substring(0, position));
        int n = 0;
        while (!lexer.isEnd()) {
            if (lexer.next().kind == Token.Kind.PARAM) n++;
        }
        return n;
    }
}
