/*
 * Checks how dialect type catalogs turn a generic type code plus length, precision and scale into
 * DDL type text. The ddl helper maps the code to a generic name with Context.typeNameOf and asks
 * the dialect's findType for a match. It then hands that match to BaseDialect.describeType, and
 * returns null when nothing matches. DynamicsCrmDialect is connected before its lookups, and
 * whether it offers UUID depends on the connection it was built from. TeradataDialect and
 * SybaseDialect are queried without connecting.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Type catalogs, from the generic type name and size to the DDL type. */
class DialectsTypesTest {

    /**
     * Builds settings for the local postgres JDBC URL, which the UUID test contrasts with the
     * sqlite() settings from DialectsOptionsTest.
     */
    static ConnectionInfo postgres() {
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("URL", "jdbc:postgresql://localhost:5432/dialects");
        info.setProperty("User", "dialects");
        info.setProperty("Password", "dialects");
        return info;
    }

    /**
     * Element 0 of describeType's result is the DDL text. A null from findType short-circuits to
     * null so a test can assert that no type is offered at all.
     */
    private static String ddl(BaseDialect d, int type, int length, int precision, int scale) throws Exception {
        SqlTypeInfo t = d.findType(Context.typeNameOf(type), length, precision, scale, false);
        return t == null ? null : BaseDialect.describeType(t, length, precision, scale)[0];
    }

    @Test
    void dynamicsCrmOffersUuidWhenTheConnectionListsIt() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            DynamicsCrmDialect crm = new DynamicsCrmDialect(postgres());
            crm.connect();
            assertEquals("UUID", ddl(crm, Context.UUID_TYPE, 16, 0, 0));
            assertEquals("VARCHAR(50)", ddl(crm, java.sql.Types.VARCHAR, 50, 0, 0));
            // With precision 0 the decimal falls back to DECIMAL(38,0), while the next call shows
            // that an explicit precision 12 and scale 3 are kept.
            assertEquals("DECIMAL(38,0)", ddl(crm, java.sql.Types.DECIMAL, 0, 0, 0));
            assertEquals("DECIMAL(12,3)", ddl(crm, java.sql.Types.DECIMAL, 0, 12, 3));
            assertEquals("TIMESTAMP", ddl(crm, Context.LOCAL_DATETIME_TYPE, 0, 0, 0));
            crm.close();
        } finally {
            // The default locale is JVM-wide, so it is restored even when an assertion fails, or
            // it would leak into later tests.
            Locale.setDefault(saved);
        }
        // Without a UUID in the connection's own list (SQLite has none) no UUID type is offered.
        DynamicsCrmDialect crm = new DynamicsCrmDialect(DialectsOptionsTest.sqlite());
        crm.connect();
        assertNull(ddl(crm, Context.UUID_TYPE, 16, 0, 0));
        crm.close();
    }

    @Test
    void teradataTypesFromItsFixedCatalog() throws Exception {
        TeradataDialect td = new TeradataDialect(new ConnectionInfo());
        assertEquals("VARCHAR(100)", ddl(td, java.sql.Types.VARCHAR, 100, 0, 0));
        // The same VARCHAR request gives VARCHAR(100) at length 100 but CLOB(40000) at 40000, so
        // the catalog changes type by length.
        assertEquals("CLOB(40000)", ddl(td, java.sql.Types.VARCHAR, 40000, 0, 0));
        assertEquals("DECIMAL(38,0)", ddl(td, java.sql.Types.DECIMAL, 0, 0, 0));
        // INTEGER carries no size in its DDL even though length and precision 10 are passed.
        assertEquals("INTEGER", ddl(td, java.sql.Types.INTEGER, 10, 10, 0));
        assertEquals("VARCHAR(16)", ddl(td, Context.UUID_TYPE, 16, 0, 0));
        assertEquals("BYTEINT", ddl(td, java.sql.Types.BOOLEAN, 1, 0, 0));
    }

    @Test
    void sybaseTinyintAndUnsignedTypesAreUnsigned() {
        SybaseDialect sybase = new SybaseDialect(new ConnectionInfo().toSettings());
        // Both lower-case tinyint and the mixed-case name Unsigned Int are accepted, while INT is
        // not.
        assertTrue(sybase.isUnsignedType("tinyint"));
        assertTrue(sybase.isUnsignedType("Unsigned Int"));
        assertFalse(sybase.isUnsignedType("INT"));
    }
}
