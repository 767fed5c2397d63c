package BellaNo;

import static BellaNo.WritersDb.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.jupiter.api.Test;

class WritersPrimaryKeyTest {
    @Test
    void compositeKeyBecomesOneConstraint() throws Exception {
        SqlStatement sql = SqlStatement.parse("CREATE TABLE pk_t (a INTEGER PRIMARY KEY, b TEXT PRIMARY KEY, c TEXT)");
        CreateTableStatement create = (CreateTableStatement) sql.getStatement();
        ColumnList<ColumnDefinition> columns = create.getColumns();

        PrimaryKeyClauseBuilder builder = new PrimaryKeyClauseBuilder(null);
        builder.setTableName(TableName.named("pk_t"));
        String clause = builder.buildClause(columns);
        assertTrue(clause.matches("CONSTRAINT pk_[0-9a-f]{8}_[0-9a-f]{8} PRIMARY KEY\\(\"a\", \"b\"\\)"), clause);

        // two per-column keys would be two primary keys: both flags go
        new UniqueFlagFilter(null, false, false).preprocess(sql);
        assertFalse(columns.get(0).primaryKey || columns.get(1).primaryKey);
        String ddl = QueryBuilder.forDialect("Sqlite").render(create);
        ddl = ddl.substring(0, ddl.length() - 1) + ", " + clause + ")";

        try (java.sql.Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
                Statement st = db.createStatement()) {
            st.execute(ddl);
            st.execute("INSERT INTO pk_t VALUES (1, 'x', 'first')");
            st.execute("INSERT INTO pk_t VALUES (1, 'y', 'second')");
            assertThrows(SQLException.class, () -> st.execute("INSERT INTO pk_t VALUES (1, 'x', 'again')"));
        }

        SqlStatement single = SqlStatement.parse("CREATE TABLE one (id INTEGER PRIMARY KEY, v TEXT)");
        new UniqueFlagFilter(null, false, false).preprocess(single);
        assertTrue(((CreateTableStatement) single.getStatement()).getColumns().get(0).primaryKey);
        assertNull(builder.buildClause(new ColumnList<>()));
    }

    @Test
    void createdTableKeepsTheSourceKey() throws Exception {
        BaseDialect db = open("jdbc:sqlite::memory:");
        exec(db, "CREATE TABLE src (a INTEGER, b TEXT, c TEXT, PRIMARY KEY (a, b))");
        SqlTableUtils.createTable(db, TableName.named("dst"), db.getColumns(null, null, "src", null), null, null, new WriteOptions());
        assertEquals(java.util.List.of("a:1", "b:2", "c:0"), read(db, "SELECT name, pk FROM pragma_table_info('dst')"));
    }
}
