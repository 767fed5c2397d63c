/*
 * Tests QueryBuilder rendering of parsed and hand-built statements. Each sample is parsed,
 * rendered, and rendered again from its own output; the two renderings must match and both parses
 * must give the same kind. Identifier quoting is checked for the default and MySQL dialects.
 * Statements assembled with setters render to exact text, and several added to one builder are
 * joined into one script. A final test checks that cloned statements can be edited without
 * changing the statement they were cloned from.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlRenderTest {
    /**
     * Fails the test on a parse error before rendering, using the default builder from
     * QueryBuilder.create.
     */
    private static String render(String sql) {
        SqlStatement s = SqlStatement.parse(sql);
        assertNull(s.getError(), () -> sql + ": " + s.getError());
        return QueryBuilder.create().render(s.getStatement());
    }

    @Test
    void renderedTextParsesBackToTheSameModel() {
        String[] sqls = {
            "SELECT DISTINCT a, b AS x, COUNT(DISTINCT c) AS n, t.* FROM s.t AS t LEFT JOIN u ON t.id = u.id, v WHERE a > 1 AND (b = 'x' OR c IS NOT NULL) GROUP BY a HAVING COUNT(*) > 2 ORDER BY a DESC, b LIMIT 10 OFFSET 5",
            "SELECT (a + b) * c, a - (b - c), -d, 6 & 3 FROM t WHERE x NOT IN (1, 2) AND y BETWEEN 1 AND 3 AND NOT z LIKE 'a%' AND EXISTS (SELECT 1 FROM u)",
            "SELECT CASE WHEN a = 1 THEN 'x' ELSE 'y' END, CAST(a AS DECIMAL(10,2)), DATE '2024-01-02', GREATEST(1, 2) FROM (SELECT a FROM t) AS q",
            "SELECT a FROM t UNION ALL (SELECT b FROM u LIMIT 1) ORDER BY 1",
            "INSERT INTO t (a, b) VALUES (1, 'it''s'), (?, NULL)",
            "UPSERT INTO t SELECT * FROM u",
            "UPDATE s.t x SET a = 1, b = b || 'z' WHERE id = ?",
            "MERGE INTO t AS d USING s AS x ON d.id = x.id WHEN MATCHED AND x.del = TRUE THEN DELETE WHEN MATCHED THEN UPDATE SET d.v = x.v WHEN NOT MATCHED THEN INSERT (id, v) VALUES (x.id, x.v)",
            "CREATE TABLE IF NOT EXISTS t (id INT NOT NULL PRIMARY KEY, name VARCHAR(20) DEFAULT 'n' COMMENT 'nm', PRIMARY KEY (id)) ENGINE = InnoDB COMMENT 'tbl' LOCATION '/x'",
            "CREATE OR REPLACE VIEW v (a) AS SELECT a FROM t",
            "ALTER TABLE t RENAME TO t2, ADD COLUMN IF NOT EXISTS c INT NOT NULL, DROP COLUMN d, RENAME COLUMN e TO f",
            "DROP LOCAL VIEW IF EXISTS v", "RENAME TABLE a TO b", "USE c.db", "SET @a = 1, SESSION autocommit = 0",
            "CALL s.p(?, ?)", "CACHE t SELECT * FROM src WHERE a = 1", "CHECKCACHE t AGAINST u SKIP DELETED END TIMESTAMP '2024-01-01 00:00:00'",
            "GETDELETED FROM t WHERE a = 1", "MEMORYQUERY SELECT * FROM t", "LOADFOLDER INTO t WITH OnModified = 'UPSERT', Projection = 'a AS b'",
            "KILL CONNECTION 7", "NativeExecute 'select 1'", "CREATE DATABASE d VERSION = '1', x = 'y'", "CREATE USER u IDENTIFIED BY 'pw'",
            "SELECT \"my col\", \"select\", 'a\\\\b' FROM \"odd\"\"name\"",
        };
        // Re-rendering the output must reproduce it exactly, and that output must parse to the
        // same QueryType as the input.
        for (String sql : sqls) {
            String once = render(sql);
            assertEquals(once, render(once), sql);
            assertEquals(SqlStatement.parse(sql).getType(), SqlStatement.parse(once).getType(), sql);
        }
        // The default dialect keeps double-quoted identifiers, including a reserved word and a
        // doubled quote inside a name, and leaves the string literal unchanged.
        assertEquals("SELECT \"my col\", \"select\", 'a\\\\b' FROM \"odd\"\"name\"", render("SELECT \"my col\", \"select\", 'a\\\\b' FROM \"odd\"\"name\""));
        // The MySQL dialect quotes the same identifier with backticks instead.
        assertEquals("SELECT `my col` FROM t", QueryBuilder.forDialect("MySQL").render(SqlStatement.parse("SELECT \"my col\" FROM t").getStatement()));
        // TRUNCATE TABLE is rendered as an unfiltered DELETE FROM.
        assertEquals("DELETE FROM t", render("TRUNCATE TABLE t"));
    }

    @Test
    void rendersStatementsBuiltInCode() {
        // The column with included set to false is left out, nullable false adds NOT NULL, and the
        // size text "12,2" is placed in parentheses after DECIMAL.
        ColumnList<ColumnDefinition> cols = new ColumnList<>();
        ColumnDefinition id = new ColumnDefinition("id", "INTEGER", null);
        id.nullable = false;
        cols.add(id);
        ColumnDefinition hidden = new ColumnDefinition("skip", "TEXT", null);
        hidden.included = false;
        cols.add(hidden);
        cols.add(new ColumnDefinition("amount", "DECIMAL", "12,2"));
        CreateTableStatement create = new CreateTableStatement(null);
        create.setTable(TableName.builderFor(null, "s", "t").build());
        create.setComment("c");
        create.setColumns(cols);
        String sql = QueryBuilder.forDialect("Sqlite").render(create);
        assertEquals("CREATE TABLE s.t (id INTEGER NOT NULL, amount DECIMAL(12,2)) COMMENT 'c'", sql);
        // The rendered text parses back to exactly the two included columns.
        assertEquals(2, SqlStatement.parse(sql).getCreate().getColumns().size());

        // The same list serves as both the insert columns and the select items, and "b c" is
        // quoted in both places.
        ColumnList<ColumnReference> names = new ColumnList<>();
        names.add(new ColumnReference("a"));
        names.add(new ColumnReference("b c"));
        SelectStatement select = new SelectStatement(null);
        select.setElements(names);
        select.setFirstSource(TableName.named("src"));
        InsertSelectStatement insert = new InsertSelectStatement(null);
        insert.setTable(TableName.named("dst"));
        insert.setColumns(names);
        insert.setSource(select);
        DropStatement drop = new DropStatement(null);
        drop.setTable(TableName.named("old"));
        // An ALTER with a table reference renders as RENAME TO that reference.
        AlterStatement rename = new AlterStatement(null);
        rename.addTableRef(new TableRef(TableName.named("new")));
        rename.setTable(TableName.named("old"));
        // The builder keeps statements in the order added, and build joins them with "; ".
        QueryBuilder qb = QueryBuilder.create();
        qb.add(insert);
        qb.add(drop);
        qb.add(rename);
        assertEquals("INSERT INTO dst (a, \"b c\") SELECT a, \"b c\" FROM src; DROP TABLE old; ALTER TABLE old RENAME TO new", qb.build());
        // Parsing the joined script yields the first statement, the INSERT into dst.
        assertEquals("dst", SqlStatement.parse(qb.build()).getInsert().getTableName().getName());
    }

    @Test
    void clonesDoNotShareEditableParts() {
        // Removing an item from the clone's select list must leave the original with both items.
        SqlStatement s = SqlStatement.parse("SELECT a, b FROM t WHERE a = 1");
        SqlStatement copy = (SqlStatement) s.clone();
        copy.getSelect().getSelectList().remove(0);
        assertEquals(2, s.getSelect().getSelectList().size());

        // A cloned EXEC keeps its keyword, schema and placeholder when rendered, while
        // getProcedureName drops the schema.
        SqlStatement call = SqlStatement.parse("EXEC s.p(?)");
        SqlStatement callCopy = (SqlStatement) call.clone();
        assertEquals("EXEC s.p(?)", QueryBuilder.create().render(callCopy.getStatement()));
        assertEquals("p", callCopy.getCall().getProcedureName());
    }
}
