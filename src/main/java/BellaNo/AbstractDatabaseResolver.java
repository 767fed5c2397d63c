package BellaNo;

abstract class AbstractDatabaseResolver implements Resolver {

    protected final Session session;
    protected Context context;
    protected final StatementFactory statementFactory;
    /** The session's log, its client connection and the database the session is bound to. */
    protected final Session logger;
    protected final Session connection;
    protected final Database database;

    /**
     * One parser is shared by every resolver instance and subclass.
     */
    protected static final Parser parser = new Parser();

    protected AbstractDatabaseResolver(Context context, Session session) {
        this.context = context;
        this.session = session;
        // The factory is built from the context passed here; assigning a new context later does
        // not rebuild it.
        this.statementFactory = new StatementFactory(this.context);
        this.logger = session;
        this.connection = session;
        this.database = session.database;
    }

    protected AbstractDatabaseResolver(Session session, Context context) {
        this(context, session);
    }

    /**
     * Returns the appropriate Database object from the Databases collection.
     *
     * @param name The name of the database to return.
     * @return The Database object matching the name; throws if no such Database exists.
     */
    protected Database resolveDatabase(String name) throws Exception {
        DatabaseEntry entry = this.context.getDatabases().get(name);
        if (entry != null) {
            return entry.getDatabase();
        }
        throw new ColumnException("Connection", ErrorMessages.format("Unknown database '{0}'.", new Object[]{name}));
    }

    /**
     * Returns the appropriate Database object from the Databases collection in the query.
     *
     * @param databaseNames The database name parts referenced by the query.
     * @return The Database object matching the names specified.
     */
    protected Database resolveQueryDatabase(String[] databaseNames) throws Exception {
        // With more than one name part the databases collection is not consulted at all; only the
        // session database can serve the query.
        if (databaseNames.length > 1) {
            // Several databases can only be queried through the session database.
            if (this.context.getSession().database == null)
                throw new UnsupportedFeatureException(Messages.localize("The Query on multiple databases is not supported."));
            else
                return this.context.getSession().database;
        } else {
            String databaseName;
            DatabaseEntry entry;
            // An empty name list falls back to the default database, or to INFORMATION_SCHEMA when
            // there is none. The new array is local; the caller's array is unchanged.
            if (databaseNames.length == 0) {
                if (this.context.hasDefaultDatabase()) {
                    databaseNames = new String[]{this.context.getDefaultDatabase()};
                } else {
                    databaseNames = new String[]{"INFORMATION_SCHEMA"};
                }
            }

            // Only the first name part is used.
            databaseName = databaseNames[0];
            entry = this.context.getDatabases().get(databaseName);

            // The entry must exist even when the session database is returned instead, so an
            // unknown name throws whatever the session holds.
            if (entry != null) {

                // System names match ignoring case, but the lookup above uses the name exactly as
                // given.
                if (Strings.equalsIgnoreCase("INFORMATION_SCHEMA", databaseName) || Strings.equalsIgnoreCase("mysql", databaseName) || Strings.equalsIgnoreCase("CData", databaseName)) {
                    // Queries on the system tables.
                    return entry.getDatabase();
                } else {
                    // Queries on any other databases.
                    if (this.context.getSession().database != null) {
                        return this.context.getSession().database;
                    } else {
                        return entry.getDatabase();
                    }
                }

            } else {
                throw new ColumnException("Connection", ErrorMessages.format("Unknown database '{0}'.", new Object[]{databaseName}));
            }
        }
    }

    /**
     * Applies a database-name filter to the given statement.
     *
     * @param sqlStatement  An SqlStatement.
     * @param databaseNames The database name parts used for the filter.
     */
    protected void applyDatabaseFilter(SqlStatement sqlStatement, String[] databaseNames) {
        // No filter when several databases are referenced.
        if (databaseNames.length > 1 || sqlStatement.getStatement() == null) {
            return;
        } else {
            String databaseName;
            // Same fallback as in resolveQueryDatabase.
            if (databaseNames.length == 0) {
                if (this.context.hasDefaultDatabase()) {
                    databaseNames = new String[]{this.context.getDefaultDatabase()};
                } else {
                    databaseNames = new String[]{"INFORMATION_SCHEMA"};
                }
            }

            databaseName = databaseNames[0];

            // A CData name is not treated as a system name here, unlike in resolveQueryDatabase,
            // so it gets the filter.
            if (Strings.equalsIgnoreCase("INFORMATION_SCHEMA", databaseName) || Strings.equalsIgnoreCase("mysql", databaseName)) {
                // Queries on system tables.
                return;
            } else {
                // Queries on any other databases.
                StatementHandler statementHandler = null;
                if (this.context.getSession().database == null) {
                    statementHandler = new DefaultStatementHandler(null, 1);
                } else {
                    statementHandler = new DefaultStatementHandler(null, 3);
                    ((DefaultStatementHandler) statementHandler).setDatabase(databaseNames[0]);
                }
                statementHandler.handle(sqlStatement.getStatement(), null);
                return;
            }
        }
    }
}
