/*
 * Tests SqlStatement.parse and parseAll. Statement kinds are classified into QueryType values, and
 * accessors expose the parsed parts of each statement. Syntax errors must give a message that
 * names the token, position or line, and the failed statement is marked UNPARSED. The ok and error
 * helpers split every case into an expected success or an expected failure. Several
 * product-specific statements, including CHECKCACHE, LOADFOLDER, CREATE USER and CREATE DATABASE,
 * NativeExecute, CALL and DROP, are checked for the options and names they read.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlParseTest {
    /**
     * The failure message is supplied lazily, so the error text is only built when the assertion
     * fails.
     */
    private static SqlStatement ok(String sql) {
        SqlStatement s = SqlStatement.parse(sql);
        assertNull(s.getError(), () -> sql + ": " + s.getError());
        return s;
    }

    /**
     * A failed parse must keep the UNPARSED type; the helper returns the message text for
     * substring checks.
     */
    private static String error(String sql) {
        SqlStatement s = SqlStatement.parse(sql);
        assertNotNull(s.getError(), sql);
        assertEquals(QueryType.UNPARSED, s.getType());
        return s.getError().getMessage();
    }

    @Test
    void classifiesEveryStatementKind() {
        // Each row pairs a statement with its expected kind; the last four rows parse without
        // error yet are classified UNKNOWN.
        Object[][] cases = {
            {"SELECT a, COUNT(*) n FROM s.t x JOIN u ON x.id = u.id WHERE a > 1 GROUP BY a HAVING COUNT(*) > 1 ORDER BY a DESC LIMIT 5", QueryType.SELECT},
            {"SELECT a INTO t2 FROM t", QueryType.SELECTINTO},
            {"INSERT INTO t (a, b) VALUES (1, 'x'), (?, ?)", QueryType.INSERT},
            {"UPSERT INTO t (a) VALUES (1)", QueryType.UPSERT},
            {"UPDATE t SET a = a + 1 WHERE id = ?", QueryType.UPDATE},
            {"DELETE FROM t WHERE a IS NULL", QueryType.DELETE},
            {"MERGE INTO t AS d USING s AS x ON d.id = x.id WHEN MATCHED THEN DELETE", QueryType.MERGE},
            {"CREATE TABLE t (id INT NOT NULL, v VARCHAR(20))", QueryType.CREATE},
            {"CREATE VIEW v AS SELECT 1", QueryType.CREATEVIEW},
            {"DROP VIEW IF EXISTS v", QueryType.DROP},
            {"ALTER TABLE t ADD COLUMN c INT", QueryType.ALTERTABLE},
            {"USE db", QueryType.USE}, {"COMMIT", QueryType.COMMIT}, {"ROLLBACK WORK", QueryType.ROLLBACK},
            {"CALL p(?)", QueryType.CALL}, {"EXEC p(?)", QueryType.EXEC},
            {"CACHE t SELECT * FROM src", QueryType.CACHE},
            {"CHECKCACHE t AGAINST u WITH REPAIR", QueryType.CHECKCACHE},
            {"REPLICATE t", QueryType.REPLICATE}, {"GETDELETED FROM t", QueryType.GETDELETED},
            {"MEMORYQUERY SELECT * FROM t", QueryType.MEMORYQUERY},
            {"LOADMEMORYQUERY m SELECT 1", QueryType.LOADMEMORYQUERY},
            {"KILL QUERY 12", QueryType.KILL}, {"RESET", QueryType.RESET},
            {"XML '<a/>'", QueryType.XML}, {"COPY t FROM '/data'", QueryType.COPYFROM},
            {"SET @a = 1", QueryType.UNKNOWN}, {"LOADFOLDER INTO t", QueryType.UNKNOWN},
            {"NativeExecute 'select 1'", QueryType.UNKNOWN}, {"CREATE DATABASE d VERSION = '2'", QueryType.UNKNOWN},
        };
        // The SQL text doubles as the assertion message, so a failure names the statement that was
        // misclassified.
        for (Object[] c : cases) assertEquals(c[1], ok((String) c[0]).getType(), (String) c[0]);

        // A three-part name fills a SELECT: getDrop is null, the table name is the last part and
        // getTarget carries the first part as catalog.
        SqlStatement select = ok("SELECT a FROM cat.sch.tab");
        assertNotNull(select.getSelect());
        assertNull(select.getDrop());
        assertEquals("tab", select.getSelect().getTable().getName());
        assertEquals("cat", select.getTarget().getCatalog());
        // Each parenthesised group after VALUES becomes one row, so "(1), (2)" gives 2 rows.
        assertEquals(2, ok("INSERT INTO t VALUES (1), (2)").getValues().getRows().size());
        // The statement following MEMORYQUERY is kept as text and reached through getTruncate.
        assertEquals("SELECT * FROM t", ok("MEMORYQUERY SELECT * FROM t").getTruncate().getStatement());
        // A qualified table name on its own, even quoted with a space, is accepted as a SELECT.
        assertEquals(QueryType.SELECT, ok("sch.\"my table\"").getType());
    }

    @Test
    void syntaxErrorsNameTheirPosition() {
        // Counting from zero, the second '=' in this text sits at offset 26, and the message is
        // expected to quote that token and give that position.
        assertTrue(error("SELECT a FROM t WHERE b = = 1").contains("'='"));
        assertTrue(error("SELECT a FROM t WHERE b = = 1").contains("position 26"));
        // Input that stops right after WHERE reports that it ended prematurely instead of naming a
        // token.
        assertTrue(error("SELECT a FROM t WHERE").contains("ended prematurely"));
        assertTrue(error("FROB t").contains("Unknown statement 'FROB'"));
        // Only "more" is reported, so "junk" directly after the table name is accepted.
        assertTrue(error("SELECT a FROM t junk more").contains("Unexpected token 'more'"));
        assertTrue(error("UPDATE t SET a = 1\nWHERE").contains("line 2"));
    }

    @Test
    void parseAllSplitsAndStopsAtTheFirstError() throws Exception {
        // The empty piece between ";;" and the trailing ";" are skipped, leaving 3 statements
        // whose getSql text has no separator.
        SqlStatement[] all = SqlStatement.parseAll("USE db; SELECT 1;; DELETE FROM t;");
        assertEquals(3, all.length);
        assertEquals("SELECT 1", all[1].getSql());
        assertEquals(QueryType.DELETE, all[2].getType());

        // Splitting stops at the first failing statement: it is returned with its error, and
        // "SELECT 2" is never parsed.
        all = SqlStatement.parseAll("SELECT 1; SELEC x; SELECT 2");
        assertEquals(2, all.length);
        assertNotNull(all[1].getError());

        // Text made only of separators throws rather than returning an empty array.
        Exception e = assertThrows(Exception.class, () -> SqlStatement.parseAll(" ; ;"));
        assertTrue(e.getMessage().startsWith("Empty statement."));
    }

    @Test
    void ownStatementsReadTheirOptions() {
        // The catalog prefix "c" is not part of getName, the quoted target loses its quotes, SKIP
        // MODIFIED sets isModified, and without WITH REPAIR isRepair stays false.
        CheckCacheStatement cc = ok("CHECKCACHE c.t AGAINST \"u\" SKIP MODIFIED START TIMESTAMP '2024-01-01 00:00:00' END ('a', ?)").getCheckCache();
        assertEquals("t", cc.getTableName().getName());
        assertEquals("u", cc.getTargetTable().getName());
        assertTrue(cc.isModified());
        assertFalse(cc.isRepair());
        assertTrue(error("CHECKCACHE t SKIP FOO").contains("Invalid token: FOO"));
        // Only a TIMESTAMP literal is accepted after START; an expression is rejected, and a
        // literal that is not a date/time gets its own message.
        assertTrue(error("CHECKCACHE t START 'x' || 'y'").contains("Invalid token"));
        assertTrue(error("CHECKCACHE t START TIMESTAMP 'not a date'").contains("Invalid date/time"));
        assertTrue(error("CHECKCACHE t WITH FIX").contains("'REPAIR'"));

        // OnModified accepts only certain values, and OnSuccess is refused outright.
        assertTrue(error("LOADFOLDER INTO t WITH OnModified = 'MERGE'").contains("Wrong value for OnModified"));
        assertTrue(error("LOADFOLDER WITH OnSuccess = 'x'").contains("not supported"));
        // Options keep their written order, so Projection is at index 1, and its value stays the
        // raw string instead of being parsed as SQL.
        LoadFolderStatement lf = (LoadFolderStatement) ok("LOADFOLDER INTO s.t WITH OnModified = 'APPEND', Projection = 'a AS b, c AS d'").getStatement();
        assertEquals("t", lf.targetName);
        assertEquals("Projection", lf.getOptions().get(1).getName());
        assertEquals("a AS b, c AS d", lf.getOptions().get(1).getExpression().getValue().getValue());

        // IDENTIFIED BY is stored as the "password" option; in the quoted user@host form the name
        // is just the user part.
        CreateStatement user = (CreateStatement) ok("CREATE USER bob IDENTIFIED BY 'pw'").getStatement();
        assertEquals("pw", user.getOption("password").value);
        assertEquals("bob", ((CreateStatement) ok("CREATE USER 'bob'@'%' IDENTIFIED BY 'pw'").getStatement()).getName());
        CreateUserStatement cu = new CreateUserStatement();
        cu.setStatement(user);
        // Rendering through CreateUserStatement masks the password value with asterisks.
        assertEquals("CREATE USER bob IDENTIFIED BY '*****'", cu.toSql());
        CreateStatement db = (CreateStatement) ok("CREATE DATABASE d version = '2', Region = 'eu'").getStatement();
        // Names keep their order; "version" comes back upper-cased while "Region" keeps its case.
        assertEquals("[VERSION, Region]", db.getOptionNames().toString());
        // Each database option needs an '=' between name and value.
        assertTrue(error("CREATE DATABASE d x 1").contains("'='"));

        // The native query is the content of the string literal, without quotes.
        assertEquals("select 1", ok("NativeExecute 'select 1'").getLoadData().getNativeQuery());
        assertTrue(error("NativeExecute").contains("ended prematurely"));
        assertTrue(error("NativeExecute 'a' 'b'").contains("Unexpected token encountered: [b]"));

        // The empty slot between commas is skipped, so "?, , ?" yields 2 parameters, and the name
        // excludes the schema.
        ProcedureStatement call = ok("CALL s.p(?, , ?)").getCall();
        assertEquals("p", call.getProcedureName());
        assertEquals(2, call.parameters.size());
        // Only '?' placeholders are allowed as procedure parameters; a literal names the offending
        // token.
        assertTrue(error("CALL p(1)").contains("Expected '?' but found: 1."));
        assertTrue(error("CALL").contains("Expected stored procedure name"));

        // Two-word object kinds such as DERIVED VIEW come back as one type string, and the
        // three-part name prints joined by dots.
        DropStatement drop = ok("DROP DERIVED VIEW IF EXISTS c.s.v").getDrop();
        assertEquals("DERIVED VIEW", drop.getType());
        assertTrue(drop.getIfExists());
        assertEquals("c.s.v", drop.getTableName().toString());
        assertTrue(error("DROP TABLE").contains("Expected table name"));
    }

    @Test
    void checkCacheTakesATableWithoutOptions() throws Exception {
        // CHECKCACHE with no options after the table parses alone, and also when a ';' and another
        // statement follow it.
        assertEquals("t", ok("CHECKCACHE t").getCheckCache().getTableName().getName());
        assertEquals(QueryType.CHECKCACHE, SqlStatement.parseAll("CHECKCACHE t; SELECT 1")[0].getType());
    }
}
