/*
 * Wraps a parsed statement tree together with its source text, a query-type tag and an error slot.
 * The parse methods first try SqlGrammar on the raw text and only then tokenize with
 * StatementParser; parseAllWithSession keeps reading statements from one parser until the input
 * ends or a statement carries an error. The typed getters all go through cast, returning the tree
 * as the asked class or null. normalize swaps the tree for the Normalizer's result, and
 * normalizeSafely turns most normalization failures into logged warnings.
 */
package BellaNo;

import java.util.ArrayList;
import java.util.List;

public final class SqlStatement implements Copyable {
    /**
     * Shared across instances; parse and parseAll pass it on as their session, so a null here
     * means the parser's default settings.
     */
    private static ParseContext defaultSession;
    private BaseStatement statement;
    private String sql;
    private QueryType type;
    /**
     * Public and also set after construction by clone; a non-null value makes parseAllWithSession
     * stop after this statement.
     */
    public Exception error;

    /**
     * Takes the type as given rather than deriving it, so clone can keep a tag such as SP that the
     * class-based constructor never assigns.
     */
    public SqlStatement(
            String sql, BaseStatement statement, QueryType type) {
        this.type = QueryType.UNPARSED;
        this.error = null;
        this.statement = statement;
        this.sql = sql;
        this.type = type;
    }

    /**
     * Derives the type by testing the statement's class in the order below, and the first match
     * wins: if a class passed more than one test, say both SelectIntoStatement and
     * AbstractRelationNode, it would get SELECTINTO because that test comes first. sql stays null
     * here.
     */
    public SqlStatement(BaseStatement statement) {
        this.type = QueryType.UNPARSED;
        this.error = null;
        this.statement = statement;
        this.sql = null;

        if (statement instanceof SelectIntoStatement) {
            this.type = QueryType.SELECTINTO;
        } else if (statement instanceof AbstractRelationNode) {
            this.type = QueryType.SELECT;
        } else if (statement instanceof DeleteStatement) {
            this.type = QueryType.DELETE;
        } else if (statement instanceof InsertSelectStatement) {
            this.type = QueryType.INSERT;
        } else if (statement instanceof UpsertQuery) {
            this.type = QueryType.UPSERT;
        } else if (statement instanceof UpdateStatement) {
            this.type = QueryType.UPDATE;
        } else if (statement instanceof MergeStatement) {
            this.type = QueryType.MERGE;
        } else if (statement instanceof CacheStatement) {
            this.type = QueryType.CACHE;
        } else if (statement instanceof CheckCacheStatement) {
            this.type = QueryType.CHECKCACHE;
        } else if (statement instanceof ReplicateStatement) {
            this.type = QueryType.REPLICATE;
        } else if (statement instanceof KillStatement) {
            this.type = QueryType.KILL;
        } else if (statement instanceof GetDeletedStatement) {
            this.type = QueryType.GETDELETED;
        } else if (statement instanceof MemoryQueryStatement) {
            this.type = QueryType.MEMORYQUERY;
        } else if (statement instanceof LoadMemoryQueryStatement) {
            this.type = QueryType.LOADMEMORYQUERY;
        } else if (statement instanceof ResetStatement) {
            this.type = QueryType.RESET;
        } else if (statement instanceof ExecStatement) {
            this.type = QueryType.EXEC;
        } else if (statement instanceof ProcedureStatement) {
            this.type = QueryType.CALL;
        } else if (statement instanceof CreateTableStatement) {
            this.type = QueryType.CREATE;
        } else if (statement instanceof CreateViewStatement) {
            this.type = QueryType.CREATEVIEW;
        } else if (statement instanceof DropStatement) {
            this.type = QueryType.DROP;
        } else if (statement instanceof CommitStatement) {
            this.type = QueryType.COMMIT;
        } else if (statement instanceof RollbackStatement) {
            this.type = QueryType.ROLLBACK;
        } else if (statement instanceof XmlStatement) {
            this.type = QueryType.XML;
        } else if (statement instanceof AlterStatement) {
            this.type = QueryType.ALTERTABLE;
        } else if (statement instanceof UseStatement) {
            this.type = QueryType.USE;
        } else if (statement instanceof CopyFromStatement) {
            this.type = QueryType.COPYFROM;
        } else {
            // Also reached for a null statement, since instanceof is false for null.
            this.type = QueryType.UNKNOWN;
        }
    }

    public static ParseContext getDefaultSession() {
        return SqlStatement.defaultSession;
    }

    public BaseStatement getStatement() {
        return this.statement;
    }

    public String getSql() {
        return this.sql;
    }

    public BaseStatement getParsed() {
        return getStatement();
    }

    public QueryType getQueryType() {
        return getType();
    }

    /** The rows of an INSERT; null for other statements. */
    public ValuesNode getValues() {
        final InsertSelectStatement insert = getInsert();
        return insert == null ? null : insert.getValues();
    }

    /** The table the statement is on. */
    public TableName getTarget() {
        // Delegates to the tree, returning null rather than throwing when there is no statement.
        return this.statement == null ? null : this.statement.getTableName();
    }

    public QueryType getType() {
        return this.type;
    }

    /**
     * SP appears only through the explicit-type constructor, since the class-based one never
     * assigns it; the boxed result is never null here.
     */
    public Boolean isProcedure() {
        return this.type == QueryType.CALL || this.type == QueryType.EXEC || this.type == QueryType.SP;
    }

    public Exception getError() {
        return this.error;
    }

    /**
     * Like every typed getter, this checks the tree's class, not the type tag, so it can disagree
     * with getType when the explicit-type constructor set a different tag.
     */
    public AbstractRelationNode getSelect() {
        return cast(this.statement, AbstractRelationNode.class);
    }

    public SetStatement getSetStatement() {
        return cast(this.statement, SetStatement.class);
    }

    public RenameStatement getRenameStatement() {
        return cast(this.statement, RenameStatement.class);
    }

    public CreateTableStatement getCreate() {
        return cast(this.statement, CreateTableStatement.class);
    }

    public CreateViewStatement getCreateView() {
        return cast(this.statement, CreateViewStatement.class);
    }

    public CommitStatement getCommit() {
        return cast(this.statement, CommitStatement.class);
    }

    public RollbackStatement getRollback() {
        return cast(this.statement, RollbackStatement.class);
    }

    public DropStatement getDrop() {
        return cast(this.statement, DropStatement.class);
    }

    public DeleteStatement getDelete() {
        return cast(this.statement, DeleteStatement.class);
    }

    public InsertSelectStatement getInsert() {
        return cast(this.statement, InsertSelectStatement.class);
    }

    public UpsertQuery getUpsert() {
        return cast(this.statement, UpsertQuery.class);
    }

    public UpdateStatement getUpdate() {
        return cast(this.statement, UpdateStatement.class);
    }

    public MergeStatement getMerge() {
        return cast(this.statement, MergeStatement.class);
    }

    public CacheStatement getCache() {
        return cast(this.statement, CacheStatement.class);
    }

    public ReplicateStatement getReplicate() {
        return cast(this.statement, ReplicateStatement.class);
    }

    public KillStatement getKill() {
        return cast(this.statement, KillStatement.class);
    }

    public GetDeletedStatement getGetDeleted() {
        return cast(this.statement, GetDeletedStatement.class);
    }

    public ResetStatement getReset() {
        return cast(this.statement, ResetStatement.class);
    }

    public ExecStatement getExec() {
        return cast(this.statement, ExecStatement.class);
    }

    public ProcedureStatement getCall() {
        return cast(this.statement, ProcedureStatement.class);
    }
    public MemoryQueryStatement getMemoryQuery() {
        return cast(this.statement, MemoryQueryStatement.class);
    }


    public MemoryQuerySelect getTruncate() {
        return cast(this.statement, MemoryQuerySelect.class);
    }

    public LoadMemoryQueryStatement getLoadMemoryQuery() {
        return cast(this.statement, LoadMemoryQueryStatement.class);
    }

    public XmlStatement getXml() { return cast(this.statement, XmlStatement.class);
    }

    public AlterStatement getAlterTable() {
        return cast(this.statement, AlterStatement.class);
    }

    public AlterViewStatement getAlterView() {
        return cast(this.statement, AlterViewStatement.class);
    }

    public CheckCacheStatement getCheckCache() {
        return cast(this.statement, CheckCacheStatement.class);
    }

    public UseStatement getUse() {
        return cast(this.statement, UseStatement.class);
    }

    public NativeExecuteStatement getLoadData() {
        return cast(this.statement, NativeExecuteStatement.class);
    }

    @Override
    public Object clone() {
        // Clones the statement tree but shares the same sql string and error object with the copy;
        // passing type through keeps the tag even when it differs from what the class would give.
        final SqlStatement s = new SqlStatement(this.sql, (this.statement == null) ? null : (BaseStatement) this.statement.clone(), this.type);
        s.error = this.error;
        return s;
    }

    /**
     * Unchecked cast guarded by isInstance, so it returns null instead of throwing on a mismatch;
     * a null obj also yields null.
     */
    public static <T> T cast(final Object obj, final Class<T> type) {
        return type.isInstance(obj) ? (T) obj : null;
    }

    /**
     * Rethrows only a ColumnException whose error code Strings.isFatal judges fatal; any other
     * exception is logged as a level-2 warning with its stack trace and swallowed. Because
     * normalize assigns the tree before throwing, stmt may already hold the Normalizer's result
     * after a swallowed failure.
     */
    public static void normalizeSafely(
            final SqlStatement stmt,
            final ConnectionSettings connection,
            final OptionSnapshot options
    ) throws Exception {
        try {
            stmt.normalize(options, connection);
        } catch (final ColumnException ex) {
            // Rethrows the caught exception itself, keeping its type and error code for the
            // caller.
            if (Strings.isFatal("Fatal error on normalization", ex.getErrorCode())) throw ex;
            // Without a connection or a connection holder, the failure is dropped with no log at
            // all.
            if (connection != null) {
                final ConnectionHolder db = connection.getConnectionHolder();
                if (db != null)
                    db.log(2, Messages.WARNING, ErrorMessages.format("Warning: {0}", Strings.toStackTrace(ex)));
            }
        } catch (final Exception ex) {
            if (connection != null) {
                final ConnectionHolder db = connection.getConnectionHolder();
                if (db != null)
                    db.log(2, Messages.WARNING, ErrorMessages.format("Warning: {0}", Strings.toStackTrace(ex)));
            }
        }
    }

    /**
     * Replaces the tree with the Normalizer's return value first and then throws any error it
     * recorded, so a failure does not restore the previous tree.
     */
    public void normalize(final OptionSnapshot options, final ConnectionSettings connection) throws Exception {
        final Normalizer n = new Normalizer();
        this.statement = n.normalize(options, this.statement, connection);
        if (n.getError() != null) throw n.getError();
    }

    public static SqlStatement parse(final String sql) {
        return parseWithSession(sql, SqlStatement.defaultSession);
    }

    /**
     * A direct match by SqlGrammar on the raw text wins. Only otherwise is the text
     * tokenized, using the session's parse settings when a session is given.
     */
    public static SqlStatement parseWithSession(final String sql, final ParseContext session) {
        SqlStatement stmt = SqlGrammar.tryParse(sql, session);
        if (stmt != null) {
            return stmt;
        }
        StatementParser parser;
        if (session != null) {
            // Session parse settings steer tokenization; a null session falls back to the parser's
            // own defaults.
            parser = new StatementParser(sql, session.getParseSettings());
        } else {
            parser = new StatementParser(sql);
        }
        // Returned without a null check, so callers get whatever this token-based attempt yields.
        stmt = SqlGrammar.tryParse(parser, session);
        return stmt;
    }

    public static SqlStatement[] parseAll(final String sql) throws Exception {
        return parseAllWithSession(sql, SqlStatement.defaultSession);
    }

    /**
     * A raw-text match by SqlGrammar gives a one-element array and the text is not split further;
     * only otherwise is it read statement by statement.
     */
    public static SqlStatement[] parseAllWithSession(final String sql, final ParseContext session) throws Exception {
        final List<SqlStatement> list = new ArrayList<>();
        final SqlStatement stmt = SqlGrammar.tryParse(sql, session);
        if (stmt != null) {
            list.add(stmt);
        } else {
            StatementParser parser;
            if (session != null) {
                parser = new StatementParser(sql, session.getParseSettings());
            } else {
                parser = new StatementParser(sql);
            }
            // Parse statement by statement, skipping delimiters; stop at the first statement with an error
            while (!parser.isAtEnd()) {
                final Token token = parser.peekToken();
                final SqlStatement s;
                // Each delimiter is consumed on its own, so runs of delimiters between statements
                // are skipped one token per pass.
                if (token.isDelimiter()) {
                    if (!parser.isAtEnd()) {
                        parser.nextToken();
                    }
                } else if ((s = SqlGrammar.tryParse(parser, session)) != null) {
                    list.add(s);
                    if (s.getError() != null) {
                        break;
                    }
                }
            }
            // Input of only delimiters, or with nothing SqlGrammar accepts, ends here with an
            // error instead of an empty array.
            if (list.size() == 0) {
                throw parser.makeError(ErrorMessages.format("Empty statement."));
            }
        }
        // Example: two accepted statements joined by one delimiter give a two-element array, the
        // first parsed, the delimiter consumed, then the second; if the first carries an error,
        // the array has one element and the second is never read.
        return list.toArray(new SqlStatement[0]);
    }

}
