package BellaNo;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** A served database: a name and the data source that runs its statements. */
class Database implements MetadataSource {
	private static final Map<String, Function<Properties, DatabaseMetadataProvider>> providers = new ConcurrentHashMap<String, Function<Properties, DatabaseMetadataProvider>>();

	static {
		register("databricks", DatabricksDataContext::open);
	}

	protected final String name;
	protected final DatabaseMetadataProvider provider;

	Database(String name, DatabaseMetadataProvider provider) {
		this.name = name;
		this.provider = provider;
	}

	/**
	 * Makes data sources of a kind from a database's connection properties; a database whose
	 * "provider" setting names the kind is served through it.
	 */
	public static void register(String kind, Function<Properties, DatabaseMetadataProvider> factory) {
		providers.put(kind.toLowerCase(), factory);
	}

	static Database open(String name, Properties properties) throws Exception {
		String kind = properties.getProperty("provider", "");
		Function<Properties, DatabaseMetadataProvider> factory = providers.get(kind.toLowerCase());
		if (factory == null)
			throw new ColumnException("Connection", ErrorMessages.format("No data source of kind '{0}' for database '{1}'.", kind, name));
		return new Database(name, factory.apply(properties));
	}

	public String getName() {
		return name;
	}

	DatabaseMetadataProvider getProvider() {
		return provider;
	}

	/** Runs a statement; the cursor is closed with the result, or at once when there are no rows. */
	DbResultSet execute(SqlCommand command, ExecuteOptions options) throws Exception {
		DbCursor cursor = provider.createCursor(command);
		DbResultSet result;
		try {
			result = provider.execute(cursor, options, 0);
		} catch (Exception e) {
			cursor.close();
			throw e;
		}
		if (command.isQuery())
			return new ResultSetWrapper(cursor, result);
		cursor.close();
		return result;
	}

	TableDetails[] getTables() throws Exception {
		return provider.getTables(null, null, null, null);
	}

	@Override
	public ColumnDescriptor[] getColumns(String catalog, String schema, String table) throws Exception {
		return provider.getColumns(catalog, schema, table, null);
	}
}
