package BellaNo;

import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Loads a JDBC driver by its class name and opens connections through it. Subclasses name the
 * driver class; a copy of a loader is made by createDriver, createProvider or copy, whichever the
 * subclass overrides.
 */
abstract class DriverLoader {

    /** The driver class; none for a loader that stands for a column type. */
    public String getDriverClassName() {
        return null;
    }

    /** A loader for the driver class: the known providers for their classes, else a plain one. */
    public static DriverLoader forDriverClass(String driverClassName) {
        for (DriverLoader known : new DriverLoader[] { new JtdsDriver(), new MariaDbDriverProvider() }) {
            if (known.getDriverClassName().equals(driverClassName)) return known.createDriver();
        }
        return new BasicDriverLoader(driverClassName);
    }

    protected DriverLoader createDriver() {
        return createProvider();
    }

    protected DriverLoader createProvider() {
        return copy();
    }

    protected DriverLoader copy() {
        return new BasicDriverLoader(getDriverClassName());
    }

    /** A new instance of the driver class, loaded and initialised through the given class loader. */
    public Driver getDriver(ClassLoader loader) throws Exception {
        if (loader == null) loader = Thread.currentThread().getContextClassLoader();
        Class<?> type = Class.forName(getDriverClassName(), true, loader);
        return (Driver) type.getDeclaredConstructor().newInstance();
    }

    /** Connects to url through the driver; a driver that does not accept the URL is an error. */
    public java.sql.Connection connect(String url, Properties info) throws Exception {
        java.sql.Connection connection = getDriver(null).connect(url, info);
        if (connection == null) {
            throw new SQLException("The driver " + getDriverClassName() + " does not accept the URL " + url + ".");
        }
        return connection;
    }

    // A loader also stands for a column type (see ColumnDelegate): its name and attributes.

    public String getName() {
        return getDriverClassName();
    }

    public boolean isSigned() {
        return false;
    }

    public boolean isCaseSensitive() {
        return false;
    }

    public boolean isSearchable() {
        return false;
    }

    public boolean isReadOnly() {
        return false;
    }

    public boolean isWritable() {
        return false;
    }

    public SqlContext getType() {
        return null;
    }
}
