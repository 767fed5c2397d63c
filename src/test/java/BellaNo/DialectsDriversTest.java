/*
 * Covers driver lookup and jar class loading. DriverLoader maps a driver class name to a provider,
 * BaseDialect.forDriver picks a dialect that connects and runs a query, and JarClassLoaderProvider
 * finds classes in a jar built during the test. The MariaDB test needs a server on localhost:3306
 * with the given account. The H2 and jar tests run in memory or in a temporary directory.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JDBC drivers loaded by class name, and classes loaded from a jar file. */
class DialectsDriversTest {

    @Test
    void mariaDbDriverConnectsToTheLocalServer() throws Exception {
        // The MariaDB class name yields its own provider type.
        assertTrue(DriverLoader.forDriverClass("org.mariadb.jdbc.Driver") instanceof MariaDbDriverProvider);
        ConnectionInfo info = new ConnectionInfo();
        info.setProperty("Driver", "org.mariadb.jdbc.Driver");
        info.setProperty("URL", "jdbc:mariadb://localhost:3306/");
        info.setProperty("User", "dialects");
        info.setProperty("Password", "dialects");
        // The dialect is chosen from the driver class name, and connect must come before any
        // cursor.
        BaseDialect source = BaseDialect.forDriver("org.mariadb.jdbc.Driver", info);
        source.connect();
        assertEquals("MariaDB", source.getProductName());
        DbCursor cursor = source.createCursor(DialectsOptionsTest.command("SELECT 40 + 2"));
        // Result, cursor and source are closed below in reverse order of creation.
        DbResultSet rows = source.executeCursor(cursor, new ExecutionOptions(), 0);
        assertTrue(rows.next());
        // assertEquals compares with a boxed 42, so the value must come back as an Integer.
        assertEquals(42, rows.getValue(0, java.sql.Types.INTEGER));
        rows.close();
        cursor.close();
        source.close();
    }

    @Test
    void h2TakesTheUserAndPassword() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        // A named in-memory H2 database lasts only while a connection to it is open.
        info.setProperty("URL", "jdbc:h2:mem:dialects_user");
        info.setProperty("User", "sa");
        info.setProperty("Password", "");
        // No Driver property is set; the URL alone names H2.
        BaseDialect source = new BaseDialect(info);
        source.connect();
        assertEquals("H2", source.getProductName());
        source.close();
    }

    @Test
    void jtdsDriverLoadsAndTakesSybaseUrls() throws Exception {
        DriverLoader loader = DriverLoader.forDriverClass("net.sourceforge.jtds.jdbc.Driver");
        assertTrue(loader instanceof JtdsDriver);
        // The driver from getDriver(null) accepts the jTDS Sybase URL form.
        assertTrue(loader.getDriver(null).acceptsURL("jdbc:jtds:sybase://localhost:5000/db"));
    }

    @Test
    void classesComeFromTheJarFile(@TempDir Path dir) throws Exception {
        // Compiling needs the system Java compiler, which exists only on a JDK; a result of 0
        // means success.
        Path src = Files.writeString(dir.resolve("FromJar.java"), "public class FromJar { }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        Path jar = dir.resolve("lib.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // The class has no package, so its entry sits at the jar root.
            out.putNextEntry(new JarEntry("FromJar.class"));
            out.write(Files.readAllBytes(dir.resolve("FromJar.class")));
            out.closeEntry();
        }
        JarClassLoaderProvider provider = new JarClassLoaderProvider(jar.toString(), new SourceConfig());
        // findClass returns a holder whose type field is the loaded Class.
        assertEquals("FromJar", provider.findClass("FromJar", 0).type.getName());
        // A class not in the jar gives null rather than an exception.
        assertNull(provider.findClass("NotInJar", 0));
        // A missing jar file fails at construction with IOException.
        assertThrows(IOException.class, () -> new JarClassLoaderProvider(dir.resolve("none.jar").toString(), new SourceConfig()));
    }
}
