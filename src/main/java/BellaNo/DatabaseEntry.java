package BellaNo;

import java.util.Properties;

/** A database name as the client sees it; the database is opened on first use. */
final class DatabaseEntry {
	private final String name;
	private final Properties properties;
	private Database database;

	DatabaseEntry(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	DatabaseEntry(Database database) {
		this(database.getName(), null);
		this.database = database;
	}

	String getName() {
		return name;
	}

	synchronized Database getDatabase() throws Exception {
		if (database == null)
			database = Database.open(name, properties);
		return database;
	}

	/** Whether this is a database with a data source (not a system one). */
	boolean isServed() {
		return properties != null;
	}
}
