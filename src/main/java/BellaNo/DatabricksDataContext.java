/*
 * Serves catalog, schema, table, column, key and function metadata and runs SQL against a
 * Databricks endpoint over a Thrift CLI session carried on HTTP, and gathers batched INSERT,
 * UPDATE and DELETE rows into grouped statements. configure turns connection properties into an
 * endpoint kind, cloud-storage settings and credentials, and must run before connect, as open
 * does. openSession then opens the transport and session and records the initial catalog and
 * schema, whether several catalogs may be used, and whether the server protocol allows direct
 * results. Metadata and query calls share the session handle and its execution lock, taking a
 * one-round-trip direct-results path when supportsProtocolV1 is set and a request-then-poll path
 * otherwise. execute routes each parsed statement by type, while addBatchWithParams fills
 * BatchWriter row groups that executeBatch turns into multi-row inserts, a CSV upload, a
 * temp-table MERGE or an IN-list DELETE.
 */
package BellaNo;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class DatabricksDataContext extends DataContextBase implements DatabaseMetadataProvider
{
	/**
	 * Lazily built table, shared by every instance, from the type codes used in buildStructFields
	 * to StructField type names; two threads racing to build it each store an identical table, so
	 * either result serves.
	 */
	public static volatile Hashtable<Integer, String> sparkTypeNames;
	/**
	 * Same lazy, shared pattern as sparkTypeNames, but mapping type codes to the SQL type names
	 * used in read_files schema hints.
	 */
	public static volatile Hashtable<Integer, String> sqlTypeNames;
	/**
	 * Zero-based index of the next batched row across all statements since clearBatch; it sizes
	 * the array executeBatch returns and is the row number each BatchWriter records for its
	 * groups.
	 */
	private int batchRowCount;
	/**
	 * Writers in the order their statements were first added; a new writer is appended only when a
	 * statement differs from the last writer's, so statements A, A, B, A give three writers. Null
	 * until the first row and again after clearBatch.
	 */
	private ArrayList<BatchWriter> pendingBatches;
	/**
	 * Each exception from a failed multi-row INSERT, mapped to the [start, end) row range that
	 * group covered; read by getRowStatus and getRowError and null until the first failure.
	 */
	private Hashtable<Exception, Integer[]> batchErrors;
	/**
	 * Set once CloudUploader.initialize has run for upload-API batches in this context, so it runs
	 * at most once until configure resets it.
	 */
	private boolean dbfsMounted;
	/**
	 * Endpoint kind chosen in configure from HTTPPath: kind 1 when the path names endpoints or
	 * warehouses, else kind 0. Its methods gate catalogs, server-side column metadata, primary
	 * keys, read_files and cloud fetch.
	 */
	private ServerFlavor endpointProfile;
	/**
	 * Seconds from ConnectRetryWaitTime, or -1 when absent; a positive value turns a 503 during
	 * openSession into a RetryableException whose delay is this value times 1000.
	 */
	private int retryWaitTime;
	/**
	 * 0 for DBFS, 1 for Azure Blob storage, 2 for AWS S3; kind 1 endpoints always keep 0.
	 */
	private int cloudStorageType;
	/**
	 * Set only on kind 0 endpoints when StoreTableInCloud is true and storage is not DBFS; it
	 * makes CREATE TABLE in hive_metastore get a generated LOCATION under mountPath.
	 */
	private boolean storeTableInCloud;
	/**
	 * Records that mountPath has been checked or mounted, so ensureCloudMounted probes the
	 * workspace at most once per context.
	 */
	private boolean cloudPathVerified;
	/**
	 * For Azure these three hold the storage account, access key and blob container; for S3 they
	 * hold the access key, secret key and bucket, as filled by loadCloudStorageSettings.
	 */
	private String storageAccount;
	private String storageKey;
	private String storageContainer;
	private String awsRegion;
	/**
	 * Workspace mount point for the chosen store,
	 * /mnt/CloudStorage/AzureBlobStorage/<account>/<container> or
	 * /mnt/CloudStorage/AWSS3/<bucket>; left null for DBFS.
	 */
	private String mountPath;
	/**
	 * True for the token-based schemes, making openSession send the password as a Bearer
	 * Authorization header.
	 */
	private boolean usesBearerToken;
	private QueryRewriter queryRewriter;
	private PrimaryKeyResolver primaryKeyResolver;
	/**
	 * Asks the server for Arrow results that may be downloaded and makes query results time-zone
	 * aware; cleared after super.configure when the endpoint profile does not support it.
	 */
	protected boolean useCloudFetch = false;
	/**
	 * True when the server protocol is at least V1; every metadata and query call then requests
	 * direct results in one round trip instead of polling.
	 */
	private boolean supportsProtocolV1;
	/**
	 * Catalog last selected with USE CATALOG, starting at the initial catalog; useCatalog skips
	 * the statement when the target equals it ignoring case.
	 */
	private String currentCatalog;
	/**
	 * When false, results report one fixed catalog name instead of real ones, and metadata calls
	 * use initialCatalog whatever catalog they are given; forced false when the server cannot use
	 * several catalogs.
	 */
	private boolean useLegacyDataModel;
	/**
	 * Server permission to use several catalogs, from the open-session reply; cleared when SHOW
	 * CATALOGS yields nothing, after which catalog lists come only from catalogList.
	 */
	private boolean catalogsEnabled;
	/**
	 * Fallback list holding only the initial catalog, built in openSession.
	 */
	private List<CatalogInfo> catalogList;
	/**
	 * When false, a null catalog argument becomes initialCatalog and, if the user named a schema,
	 * a null schema becomes initialSchema.
	 */
	private boolean queryAllMetadata;
	/**
	 * Raw PrimaryKeyIdentifiers property; when set, primary keys come from it instead of from the
	 * server.
	 */
	private String primaryKeyIdentifiers;
	private String initialCatalog;
	private String initialSchema;
	/**
	 * True when the database property was non-empty at session open, meaning the initial schema
	 * came from the user rather than the default.
	 */
	private boolean schemaFromUser;

	public DatabricksDataContext(ConnectionInfo info)
	{
		super(info);
	}

	/**
	 * A connected data context for a served database's connection properties; a failure to
	 * configure or connect is thrown unchecked, with its message.
	 */
	static DatabaseMetadataProvider open(java.util.Properties properties)
	{
		ConnectionInfo info = new ConnectionInfo();
		for (String name : properties.stringPropertyNames())
			info.setProperty(name, properties.getProperty(name));
		DatabricksDataContext context = new DatabricksDataContext(info);
		// configure runs first because it rewrites the server, credential, user-agent and catalog
		// properties and sets the endpoint profile before super.configure; a failure in either
		// step reaches the caller as an IllegalStateException carrying the cause.
		try {
			context.configure();
			context.connect();
		} catch (Exception e) {
			throw new IllegalStateException(Strings.errorMessage(e), e);
		}
		return context;
	}

	/**
	 * Without the legacy data model the answer is always the one fixed catalog name. Otherwise
	 * catalogs come from filterCatalogs, narrowed to initialCatalog unless QueryAllMetadata is
	 * true; with catalogs disabled the answer is just the initial catalog.
	 */
	@Override
	public CatalogInfo[] getCatalogs() throws Exception {
		String filter = null;
		if (!queryAllMetadata)
			filter = initialCatalog;
		if (!useLegacyDataModel)
			return CatalogInfo.fromNames(new String[] { "CData" });

		List<CatalogInfo> catalogs = filterCatalogs(filter);
		return catalogs.toArray(new CatalogInfo[catalogs.size()]);
	}

	/**
	 * Three outcomes: with catalogs disabled, the initial catalog alone; a null or empty name
	 * gives every fetched catalog; otherwise the name is parsed as a pattern. A plain name returns
	 * at most its first case-insensitive match, so Main finds main, while a pattern keeps every
	 * match. An empty fetch turns catalogsEnabled off for later calls and falls back to
	 * catalogList.
	 */
	private List<CatalogInfo> filterCatalogs(String name) throws Exception
	{
		if (!catalogsEnabled)
			return catalogList;
		List<CatalogInfo> catalogList = fetchCatalogs();
		if (catalogList.size() == 0)
		{
			catalogsEnabled = false;
			return this.catalogList;
		}
		if (Strings.isNullOrEmpty(name))
			return catalogList;

		List<CatalogInfo> result = new ArrayList(catalogList.size());
		PatternFilter pattern = PatternFilter.parse(name, "CatalogName", true);
		// Filter types other than 0, 2, 3, 4 and 6 are treated as a literal name.
		if (!hasPatternFilter(pattern))
		{
	    	for(CatalogInfo item : catalogList)
	    	{
	    		if (!Strings.equalsIgnoreCase(name, item.getName()))
	    			continue;
	    		result.add(item);
	    		return result;
	    	}
		}
		else
		{
	    	for(CatalogInfo item : catalogList)
	    	{
	    		if (matchesPattern(pattern, item.getName()))
	    			result.add(item);
	    	}
		}
		return result;
	}

	/**
	 * Runs SHOW CATALOGS, normalises each name through the endpoint profile and drops system. An
	 * exception from the query is caught and the names read so far are kept, so a failure before
	 * the first row yields an empty list. When the profile has a samples catalog that was not
	 * listed, samples is appended.
	 */
	private List<CatalogInfo> fetchCatalogs() throws Exception {
		List<CatalogInfo> result = new ArrayList<CatalogInfo>();
		String query = "SHOW CATALOGS";
		DbResultSet rs = null;
		try
		{
			rs = executeQuery(handle, config, query);
			while (rs.next())
			{
				String catalog = (String)rs.getValue(0, 12);
				catalog = endpointProfile.normalizeCatalogName(catalog);
				// The check runs after normalisation and is case-sensitive.
				if (catalog.equals("system"))
					continue;
				result.add(new CatalogInfo(catalog, null));
			}
		}
		catch (Exception ex)
		{
		}
		finally {
			if (rs != null)
				rs.close();
		}

		if (endpointProfile.hasSamplesCatalog())
		{
			boolean missing = true;

			for (int i = 0; i < result.size(); i++)
			{
				CatalogInfo catalog = result.get(i);
				if (!Strings.equalsIgnoreCase("samples", catalog.getName()))
					continue;
				missing = false; break;
			}

			if (missing)
				result.add(new CatalogInfo("samples", null));
		}

		return result;
	}

	/**
	 * Without QueryAllMetadata, a null catalog becomes initialCatalog and a user-given initial
	 * schema becomes the schema filter; without the legacy model the catalog is always
	 * initialCatalog. Each catalog from filterCatalogs contributes its schemas from filterSchemas,
	 * so with initialCatalog main and schema sales the result is main.sales if it exists, else
	 * empty.
	 */
	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception
	{
		String schema = null;
		if (!queryAllMetadata)
		{
			if (catalog == null)
				catalog = initialCatalog;
			if (schemaFromUser)
				schema = initialSchema;
		}

		if (!useLegacyDataModel)
			catalog = initialCatalog;

		List<SchemaInfo> result = new ArrayList();
		Iterator<CatalogInfo> it = filterCatalogs(catalog).iterator();
		while (it.hasNext())
		{
			CatalogInfo cat = it.next();
			for (SchemaInfo item : filterSchemas(cat.getName(), schema))
			{
				result.add(item);
			}
		}

		// Entries are rebuilt so their catalog reads as the fixed name; the real catalog used for
		// the query is not kept.
		if (!useLegacyDataModel)
		{
			for (int i = 0; i < result.size(); i++)
			{
				SchemaInfo item = result.get(i);
				SchemaInfo clone = new SchemaInfo("CData", item.getName(), null);
				result.set(i, clone);
			}
		}

		return result.toArray(new SchemaInfo[result.size()]);
	}

	/**
	 * Same choice as filterCatalogs: a null or empty schema keeps all, a plain name keeps its
	 * first case-insensitive match, and a pattern keeps every match.
	 */
	private List<SchemaInfo> filterSchemas(String catalog, String schema) throws Exception
	{
		List<SchemaInfo> schemaList = fetchSchemas(catalog);
		if (Strings.isNullOrEmpty(schema))
			return schemaList;

		List<SchemaInfo> result = new ArrayList();
		PatternFilter pattern = PatternFilter.parse(schema, "SchemaName", true);
		if (!hasPatternFilter(pattern))
		{
			Iterator<SchemaInfo> it = schemaList.iterator();
			while (it.hasNext())
			{
				SchemaInfo item = it.next();
				if (Strings.equalsIgnoreCase(schema, item.getName()))
				{
					result.add(item);
					break;
				}
			}
		}
		else
		{
			Iterator<SchemaInfo> it = schemaList.iterator();
			while (it.hasNext())
			{
				SchemaInfo item = it.next();
				if (matchesPattern(pattern, item.getName()))
				{
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Sends SHOW DATABASES IN the quoted catalog only when a catalog is given and catalogs are
	 * enabled, else plain SHOW DATABASES for the current catalog. information_schema is left out
	 * of main only and listed in other catalogs. Each entry keeps the catalog argument, not a name
	 * from the server.
	 */
	private List<SchemaInfo> fetchSchemas(String catalog) throws Exception
	{
		List<SchemaInfo> result = new ArrayList();
		String query;
		if (!Strings.isNullOrEmpty(catalog) && catalogsEnabled)
		{
			query = "SHOW DATABASES IN " + quoteIdentifier(catalog);
		}
		else
			query = "SHOW DATABASES";
		DbResultSet rs = executeQuery(handle, config, query);
		try
		{
			while (rs.next())
			{
				String schema = (String)rs.getValue(0, 12);
				if ((catalog.equals("main")) && (schema.equals("information_schema")))
					continue;
				result.add(new SchemaInfo(catalog, schema, null));
			}
		}
		finally {
			if (rs != null)
				rs.close();
		}
		return result;
	}

	/**
	 * Filter types that matchesPattern can evaluate; any other type means the value is a literal
	 * name to compare exactly.
	 */
	private boolean hasPatternFilter(PatternFilter filter)
	{
		return (filter.type == 0) || (filter.type == 4) || (filter.type == 2) || (filter.type == 3) || (filter.type == 6);
	}

	/**
	 * Type 0 matches everything; types 2, 3 and 4 test prefix, suffix and substring ignoring case,
	 * so type 2 with pattern sal matches SALES; type 6 matches every value that differs from the
	 * pattern ignoring case; any other type matches nothing.
	 */
	private boolean matchesPattern(PatternFilter filter, String value)
	{
		String pattern = filter.value;
		boolean result = false;
		if (0 == filter.type)
			result = true;
		else if (2 == filter.type)
			result = Strings.startsWith(value, pattern, true);
		else if (3 == filter.type)
			result = Strings.endsWith(value, pattern, true);
		else if (4 == filter.type)
			result = Strings.contains(value, pattern, true);
		else if (6 == filter.type)
			result = !value.equalsIgnoreCase(pattern);
		return result;
	}

	/**
	 * Catalog and schema defaults follow getSchemas. Each catalog is made current with USE CATALOG
	 * because SHOW VIEWS is issued with a schema name only; the catalog current before the call is
	 * restored in finally, even on error. QueryTableDetails then adds table comments, and without
	 * the legacy model every entry is renamed to the fixed catalog.
	 */
	@Override
	public TableDetails[] getTables(String catalog, String schema, String table, String[] types) throws Exception
	{
		if (!queryAllMetadata)
		{
			if (catalog == null)
				catalog = initialCatalog;
			if ((schema == null) && (schemaFromUser))
			{
				schema = initialSchema;
			}
		}

		if (!useLegacyDataModel)
			catalog = initialCatalog;

		// 0: tables and views, 1: tables only, 2: views only
		int tableType = 0;
		// Only a single requested type narrows the result; null, several types or an unrecognised
		// type lists tables and views together.
		if ((types != null) && (types.length == 1))
		{
			if (Strings.equalsIgnoreCase(types[0], "TABLE"))
				tableType = 1;
			else if (Strings.equalsIgnoreCase(types[0], "VIEW")) {
				tableType = 2;
			}
		}
		String origCatalog = currentCatalog;
		List<TableDetails> result = new ArrayList();
		Iterator<CatalogInfo> it = filterCatalogs(catalog).iterator();
		try
		{
			while (it.hasNext())
			{
				CatalogInfo cat = it.next();

				List<TableDetails> items = new ArrayList();
				String catalogName = cat.getName();
				useCatalog(catalogName, false, false);

				List<SchemaInfo> schemas = filterSchemas(catalogName, schema);

				// Only entries from the table request are listed; one that also appears among the
				// views, with equal catalog, schema and name ignoring case, is replaced by the
				// view entry so its type reads VIEW.
				if (tableType == 0) {
					List<TableDetails> tables = filterTables(fetchTables(catalogName, schema, table, null), schema, table);
					List<TableDetails> views = fetchViews(schemas, table);
					Iterator<TableDetails> it2 = tables.iterator();
					while (it2.hasNext()) {
						TableDetails item = it2.next();
						TableDetails replaced = item;
						Iterator<TableDetails> it3 = views.iterator();
						while (it3.hasNext()) {
							TableDetails view = it3.next();
							if ((Strings.equalsIgnoreCase(item.getCatalog(), view.getCatalog())) && 
									(Strings.equalsIgnoreCase(item.getSchema(), view.getSchema())) && 
									(Strings.equalsIgnoreCase(item.getName(), view.getName()))) {
								replaced = view;
								break;
							}
						}

						items.add(replaced);
					}
				} else if (tableType == 1) {
					items = excludeTables(filterTables(fetchTables(catalogName, schema, table, null), schema, table), 
							fetchViews(schemas, table));
				} else if (tableType == 2) {
					items = fetchViews(schemas, table);
				}

				Iterator<TableDetails> it2 = items.iterator();
				while (it2.hasNext())
				{
					TableDetails item = it2.next();

					result.add(item);
				}
			}
		} finally {
			useCatalog(origCatalog, false, false);
		}
		// Each entry is described with DESCRIBE FORMATTED, one query per table, to pick up its
		// comment; an entry whose describe fails is left out of the result.
		if (Strings.parseBoolean(connectionInfo.getProperty("QueryTableDetails"), false))
		{
			result = fetchTableDetails(catalog, result);
		}

		if (!useLegacyDataModel)
		{
			for (int i = 0; i < result.size(); i++)
			{
				TableDetails item = result.get(i);
				TableDetails clone = new TableDetails("CData", item.getSchema(), item.getName(), item.getType(), item.getOwner(), item.getRemarks(), item.isTemporary(), null);
				result.set(i, clone);
			}
		}
		return result.toArray(new TableDetails[result.size()]);
	}

	/**
	 * Issues SHOW VIEWS IN the quoted schema for each schema, which resolves against the catalog
	 * getTables made current, and reads the view name from column 1. With no table filter every
	 * view is kept; a pattern filter uses matchesPattern; a name with an underscore after its
	 * first character is matched with matchesLike; anything else needs an exact case-insensitive
	 * match.
	 */
	private List<TableDetails> fetchViews(List<SchemaInfo> schemas, String table) throws Exception
	{
		PatternFilter filter = PatternFilter.parse(table, "TableName", true);
		List<TableDetails> result = new ArrayList();

		for (SchemaInfo schema : schemas)
		{
			String catalog = schema.getCatalog();
			String database = schema.getName();

			String query = "SHOW VIEWS IN " + quoteIdentifier(database);
			DbResultSet rs = null;
			try
			{
				rs = executeQuery(handle, config, query);
				while (rs.next())
				{
					String view = (String)rs.getValue(1, 12);
					if (Strings.isNullOrEmpty(table)) { result.add(new TableDetails(catalog, database, view, "VIEW", null, null, false, null)); continue; }
					if (hasPatternFilter(filter)) {
						if (matchesPattern(filter, view))
							result.add(new TableDetails(catalog, database, view, "VIEW", null, null, false, null));
					}
					else if (table.indexOf("_") > 0) {
						if (Strings.matchesLike(table, view))
							result.add(new TableDetails(catalog, database, view, "VIEW", null, null, false, null));
					}
					else if (Strings.equalsIgnoreCase(view, table)) {
						result.add(new TableDetails(catalog, database, view, "VIEW", null, null, false, null));
					}
				}
			} catch (Exception e) {
				// Any failure, including an error from the query, is rethrown as a ColumnException
				// naming the cause, and the result set is still closed in finally.
				throw new ColumnException("[DatabricksDataContext]", 
						"Failed to show views, error: " + Strings.errorMessage(e), e);
			}
			finally {
				if (rs != null)
				{
					rs.close();
				}
			}
		}
		return result;
	}

	/**
	 * Sends USE CATALOG with the quoted name only when forced or when the name differs from
	 * currentCatalog ignoring case. currentCatalog changes only after the statement returns, so a
	 * failed switch leaves it as it was. With lazy set the open result set goes to the caller, as
	 * execute does for a parsed USE CATALOG; otherwise it is closed and null returned.
	 */
	private DbResultSet useCatalog(String catalog, boolean force, boolean lazy) throws Exception
	{
		if ((force) || (!Strings.equalsIgnoreCase(catalog, currentCatalog)))
		{
			String query = "USE CATALOG " + quoteIdentifier(catalog);
			DbResultSet rs = executeQuery(handle, config, query);
			currentCatalog = catalog;
			if (lazy)
				return rs;
			rs.close();
		}
		return null;
	}

	/**
	 * Keeps each entry of list1 that has no entry in list2 with equal schema and name ignoring
	 * case; catalogs are not compared.
	 */
	private List<TableDetails> excludeTables(List<TableDetails> list1, List<TableDetails> list2) {
		List<TableDetails> result = new ArrayList();
		Iterator<TableDetails> it1 = list1.iterator();
		while (it1.hasNext()) {
			TableDetails table1 = it1.next();
			boolean found = false;
			Iterator<TableDetails> it2 = list2.iterator();
			while (it2.hasNext()) {
				TableDetails table2 = it2.next();
				if ((Strings.equalsIgnoreCase(table1.getSchema(), table2.getSchema())) && 
						(Strings.equalsIgnoreCase(table1.getName(), table2.getName()))) {
					found = true;
					break;
				}
			}
			if (!found)
				result.add(table1);
		}
		return result;
	}

	/**
	 * Describes entries one query at a time. Entries with an empty comment pass through unchanged;
	 * others are rebuilt with the comment as remarks, keeping catalog, schema, name and type but
	 * clearing owner and the temporary flag. A failed describe is logged and its entry dropped
	 * from the result.
	 */
	private List<TableDetails> fetchTableDetails(String catalog, List<TableDetails> tables) throws Exception
	{
		List<TableDetails> result = new ArrayList();
		Iterator<TableDetails> it = tables.iterator();
		while (it.hasNext())
		{
			TableDetails item = it.next();
			String schema = item.getSchema();
			String table = item.getName();
			TableInfo info;
			try
			{
				info = describeTable(item.getCatalog(), item.getSchema(), item.getName());
			} catch (Exception e) {
				logMessage(3, Strings.format("Failed to get detailed table info, catalog: {0}, schema: {1}, table: {2}, error: {3}", new String[] { catalog, schema, table, Strings.errorMessage(e) }));
				continue;
			}

			String comment = info.comment;
			if (Strings.isNullOrEmpty(comment))
			{
				result.add(item);
			}
			else
			{
				TableDetails clone = new TableDetails(item.getCatalog(), schema, table, item.getType(), null, comment, false, null);
				result.add(clone);
			}
		}

		return result;
	}

	/**
	 * Picks the direct-results form when the server protocol is at least V1, otherwise the
	 * three-step form; both mark every entry TABLE and leave view detection to getTables.
	 */
	private List<TableDetails> fetchTables(String catalog, String schema, String table, String tableType)
			throws Exception
			{
		List<TableDetails> result;
		if (this.supportsProtocolV1)
		{
			result = fetchTablesDirect(catalog, schema, table, tableType);
		}
		else
		{
			result = fetchTablesInSteps(catalog, schema, table, tableType);
		}

		return result;
			}

	/**
	 * Runs three calls, each under the execution lock, inside the handle's monitor, then closes
	 * the operation. All rows are fetched in one request of up to 2147483647 rows. Columns 0 to 2
	 * are catalog, schema and table name.
	 */
	private List<TableDetails> fetchTablesInSteps(String catalog, String schema, String table, String tableType) throws Exception
	{
		logMessage(2, "Executing Query: GetTablesReq [TABLE, VIEW]");

		DbResultSet rs = null;
		List<TableDetails> result = new ArrayList();
		// Holding the handle's monitor across the whole exchange keeps other callers that lock the
		// same handle, such as the query methods, from running between these steps; exeLock is
		// still taken around each call.
		synchronized (handle)
		{
			ConnectionCursor cnxCursor = handle.sessionHandle;
			try
			{
				Object exeLock = handle.getLock();

				GetTablesRequest req = new GetTablesRequest(cnxCursor);
				req.catalogName = catalog;
				req.schemaName = schema;
				req.tableName = table;

				GetTablesResponse resp = null;
				synchronized (exeLock)
				{
					resp = handle.client.getTables(req);
				}
				// checkStatus runs after every call and throws on a failed status, so the
				// remaining steps never run.
				checkStatus(resp.getStatus(), this.config);

				ResultMetadata metaResponse = null;
				synchronized (exeLock)
				{
					metaResponse = handle.client.getResultSetMetadata(new ResultMetadataRequest(resp.getOperationHandle()));
				}
				checkStatus(metaResponse.getStatus(), this.config);

				FetchResults dataResponse = null;
				synchronized (exeLock)
				{
					dataResponse = handle.client.fetchResults(
							new FetchResultsRequest(resp.getOperationHandle(), FetchOrientation.FETCH_NEXT, 2147483647L));
				}
				checkStatus(dataResponse.getStatus(), this.config);

				// Servers at protocol 5 or above get the newer result-set reader; either reader is
				// built from the rows already fetched.
				if (handle.protocolVersion >= 5)
					rs = new ModernResultSet(metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)handle.queryContext);
				else
					rs = new LegacyResultSet(metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)handle.queryContext);
				while (rs.next())
				{
					result.add(new TableDetails((String)rs.getValue(0, 12), (String)rs.getValue(1, 12), (String)rs.getValue(2, 12), "TABLE", null, null, false, null));
				}
				synchronized (exeLock)
				{
					handle.client.closeOperation(new CloseOperationRequest(resp.getOperationHandle()));
				}
				logMessage(2, "Executed Query: GetTablesReq [TABLE, VIEW]");
			} catch (Exception e) {
				throw e;
			} finally {
				if (rs != null) {
					rs.close();
				}
			}
		}
		return result;
	}

	/**
	 * Asks the server to return operation status, result metadata and a first block of rows with
	 * the reply. A canceled, failed or closed operation is closed and reported as a
	 * ColumnException. When the reply says more rows remain, the reader gets the operation handle
	 * and session so it can fetch further pages of fetchSize; otherwise it works only from the
	 * inline rows.
	 */
	private List<TableDetails> fetchTablesDirect(String catalog, String schema, String table, String tableType) throws Exception
	{
		logMessage(2, "Executing Query: GetTablesReq [TABLE, VIEW]");

		List<TableDetails> result = null;

		GetTablesRequest req = new GetTablesRequest(handle.sessionHandle);
		req.catalogName = catalog;
		req.schemaName = schema;
		req.tableName = table;
		req.setDirectResults(new TSparkGetDirectResults(10000L));
		Object exeLock = handle.getLock();
		GetTablesResponse resp;
		synchronized (exeLock) {
			resp = handle.client.getTables(req);
		}
		checkStatus(resp.getStatus(), config);

		TOperationHandle opHandle = resp.getOperationHandle();
		TDirectResults dirResults = resp.getDirectResults();

		OperationStatus operStatusResponse = dirResults.getOperationStatus();
		checkStatus(operStatusResponse.getStatus(), config);

		if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
				|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
			synchronized (exeLock) {
				handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
					operStatusResponse.getErrorMessage());
		}

		ResultMetadata metaResponse = dirResults.getResultSetMetadata();
		checkStatus(metaResponse.getStatus(), config);

		FetchResults dataResponse = dirResults.getResultSet();
		checkStatus(dataResponse.getStatus(), config);

		result = new ArrayList();

		DbResultSet rs = null;
		try
		{
			if (dataResponse.hasMoreRows())
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			else
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)this.handle.queryContext);
			while (rs.next())
			{
				result.add(new TableDetails((String)rs.getValue(0, 12), (String)rs.getValue(1, 12), (String)rs.getValue(2, 12), "TABLE", null, null, false, null));
			}

		} finally {
			// Close failures are logged, not thrown, so they never replace the method's result or
			// an exception already in flight.
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Tables/Views, error: " + Strings.errorMessage(e));
				}
		}

		logMessage(2, "Executed Query: GetTablesReq [TABLE, VIEW]");
		return result;
	}

	/**
	 * Resolution order: defaults as in getTables; endpoints without column metadata decode columns
	 * through ColumnDecoder with unquoted names and the fixed catalog outside the legacy model;
	 * system.information_schema with a table named keeps system rows; otherwise the column request
	 * runs, with server-side filtering repeated here when the endpoint lacks it. A non-empty
	 * column argument is then matched with matchesLike against each name, and key columns get
	 * their primary-key flag set.
	 */
	@Override
	public ColumnDescriptor[] getColumns(String catalog, String schema, String table, String column) throws Exception
	{
		if (!this.queryAllMetadata)
		{
			if (catalog == null)
				catalog = this.initialCatalog;
			if ((schema == null) && (this.schemaFromUser))
			{
				schema = this.initialSchema;
			}
		}

		if (!this.endpointProfile.supportsColumnMetadata())
		{
			schema = Strings.unquote(schema);
			table = Strings.unquote(table);

			TableName tn = TableName.builder(this.useLegacyDataModel ? catalog : "CData", schema, table).build();

			TypeCatalog typeInfoProvider = getTypeInfoProvider(this.handle);
			return new DataContextBase.ColumnDecoder(this.handle, 
					this.config, typeInfoProvider, this).readColumns(tn);
		}

		// Only this combination keeps rows from the system catalog; every other call drops them
		// while reading.
		boolean systemInformationSchema = (Strings.equalsIgnoreCase(catalog, "system")) && (Strings.equalsIgnoreCase(Strings.unquote(schema), "information_schema")) && (!Strings.isNullOrEmpty(table));
		if (systemInformationSchema)
		{
			return fetchColumns("system", "information_schema", table, true);
		}

		if (!this.useLegacyDataModel)
		{
			catalog = this.initialCatalog;
		}
		ColumnDescriptor[] columns = null;
		try {
			columns = fetchColumns(catalog, schema, table, false);
		} catch (Exception e) {
			// Errors whose message carries both the flaky-network code and its phrase, ignoring
			// case, are rethrown as HttpStatusException; all others pass through unchanged.
			if ((Strings.contains(e.getMessage(), "DS_FLAKY_NETWORK_CONNECTION", true)) && 
					(Strings.contains(e.getMessage(), "Network connection is flaky for", true)))
				throw new HttpStatusException(e);
			throw e;
		}
		if (!this.endpointProfile.filtersColumnsOnServer()) {
			columns = filterColumns(columns, schema, table);
		}
		if ((columns != null) && (!Strings.isNullOrEmpty(column))) {
			ArrayList<ColumnDescriptor> matching = new ArrayList<ColumnDescriptor>();
			for (ColumnDescriptor descriptor : columns)
				if (Strings.matchesLike(column, descriptor.getColumnName()))
					matching.add(descriptor);
			columns = matching.toArray(new ColumnDescriptor[matching.size()]);
		}
		// Keys are looked up with the same catalog, schema and table, so PrimaryKeyIdentifiers or
		// the server's key list decides which columns are flagged; with no keys the columns return
		// as they are.
		PrimaryKeyInfo[] keys = getPrimaryKeys(catalog, schema, table);
		if ((keys == null) || (keys.length == 0)) {
			return columns;
		}
		ColumnDescriptor[] result = new ColumnDescriptor[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ColumnDescriptor descriptor = columns[i];
			ColumnDescriptor replaced = descriptor;
			// Matching ignores case, so a key on ID flags column id; the copy differs from the
			// original only in the key flag.
			PrimaryKeyInfo keyColumn = findMatchingKey(keys, descriptor.getColumnName(), true);
			if (keyColumn != null)
				replaced = ColumnDescriptor.copyOf(descriptor, 
						descriptor.getOrdinal(), descriptor.getCatalog(), descriptor.getSchema(), descriptor.getTable(), descriptor.getTableAlias(), descriptor.getColumnName(), descriptor.getColumnLabel(), descriptor.getDataType(), descriptor.getColumnSize(), descriptor.getDisplaySize(), descriptor.getPrecision(), 
						descriptor.getScale(), descriptor.isAutoIncrement(), descriptor.isCaseSensitive(), descriptor.isNullable(), descriptor.isReadOnly(), descriptor.isWritable(), true, descriptor.getRemarks(), descriptor.getDefaultValue(), descriptor.getExtendedProperties());
			result[i] = replaced;
		}

		return result;
	}

	/**
	 * Returns the first key whose column name equals the given one, ignoring case when asked; null
	 * for a null array or no match.
	 */
	private PrimaryKeyInfo findMatchingKey(PrimaryKeyInfo[] keys, String column, boolean ignoreCase)
	{
		if (keys == null)
			return null;
		for (int i = 0; i < keys.length; i++)
		{
			if (ignoreCase) {
				if (Strings.equalsIgnoreCase(keys[i].getColumnName(), column))
				{
					return keys[i];
				}
			}
			else if (Strings.equalsCaseSensitive(keys[i].getColumnName(), column))
			{
				return keys[i];
			}
		}
		return null;
	}

	private ColumnDescriptor[] fetchColumns(String catalog, String schema, String table, boolean includeSystem)
			throws Exception
			{
		ColumnDescriptor[] columns;
		if (this.supportsProtocolV1)
		{
			columns = fetchColumnsDirect(catalog, schema, table, includeSystem);
		}
		else
		{
			columns = fetchColumnsPolled(catalog, schema, table, includeSystem);
		}

		return columns;
			}

	/**
	 * Sends GetColumns, then requests the operation status repeatedly until it reaches FINISHED;
	 * canceled, error or closed states close the operation and throw. An operation without a
	 * result set is closed and yields null, as does a reader with no columns. Rows are then read
	 * page by page through the operation handle.
	 */
	private ColumnDescriptor[] fetchColumnsPolled(String catalog, String schema, String table, boolean includeSystem) throws Exception
	{
		GetColumnsRequest req = new GetColumnsRequest(this.handle.sessionHandle);
		req.catalogName = catalog;
		req.schemaName = schema;
		req.tableName = table;

		Object exeLock = this.handle.getLock();
		GetColumnsResponse resp;
		synchronized (exeLock) {
			resp = this.handle.client.getColumns(req);
		}
		checkStatus(resp.getStatus(), this.config);

		TOperationHandle opHandle = resp.getOperationHandle();
		GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(opHandle);

		OperationStatus operStatusResponse;
		synchronized (exeLock) {
			operStatusResponse = this.handle.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
		}
		checkStatus(operStatusResponse.getStatus(), this.config);
		while (operStatusResponse.getOperationState() != OperationState.FINISHED_STATE) {
			if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
					|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
				synchronized (exeLock) {
					this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
				}
				throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
						operStatusResponse.getErrorMessage());
			}

			synchronized (exeLock) {
				operStatusResponse = this.handle.client.getOperationStatus(statusRequest);
			}
			checkStatus(operStatusResponse.getStatus(), this.config);
		}

		if (!opHandle.hasResultSet()) {
			synchronized (exeLock) {
				this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			return null;
		}
		ResultMetadata metaResponse;
		synchronized (exeLock) {
			metaResponse = this.handle.client.getResultSetMetadata(new ResultMetadataRequest(opHandle));
		}
		checkStatus(metaResponse.getStatus(), this.config);

		ArrayList columns = new ArrayList();
		AbstractResultSet rs = null;
		try
		{
			if (this.handle.protocolVersion >= 5)
				rs = new ModernResultSet(null, metaResponse.getSchema(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			else
				rs = new LegacyResultSet(null, metaResponse.getSchema(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			if (rs.getColumns() == null)
				return null;
			TypeCatalog typeInfoProvider = getTypeInfoProvider(this.handle);
			while (rs.next())
			{
				String catalogName = (String)rs.getValue(rs.findColumn("TABLE_CAT"), 12);
				String schemaName = (String)rs.getValue(rs.findColumn("TABLE_SCHEM"), 12);
				// Rows without a catalog are skipped. System rows are kept only when includeSystem
				// is set.
				if ((Strings.isNullOrEmpty(catalogName)) || ((catalogName.equals("system")) && (!includeSystem))) { continue;
				}
				String tableName = (String)rs.getValue(rs.findColumn("TABLE_NAME"), 12);
				String columnName = (String)rs.getValue(rs.findColumn("COLUMN_NAME"), 12);
				int columnType = ((Integer)rs.getValue(rs.findColumn("DATA_TYPE"), 4)).intValue();
				// These five type codes are described and reported as code 12, the code mapped to
				// STRING in buildSchemaHints, so such columns are read as text.
				if ((columnType == 2003) || (columnType == 2000) || (columnType == 2002) || (columnType == 1111) || (columnType == 1)) {
					columnType = 12;
				}
				TypePrecision descInfo = describeColumnType(rs, columnType, typeInfoProvider, this.config.maxColumnSize);
				boolean nullable = Strings.parseBoolean((String)rs.getValue(rs.findColumn("NULLABLE"), 12), false);
				String comment = (String)rs.getValue(rs.findColumn("REMARKS"), 12);
				// ORDINAL_POSITION is one-based and becomes zero-based, so position 3 gives
				// ordinal 2; when it is missing or not an Integer, the count of columns kept so
				// far is used.
				int ordinal = columns.size();
				Object position = rs.getValue(rs.findColumn("ORDINAL_POSITION"), 4);
				if ((position != null) && ((position instanceof Integer)))
					ordinal = ((Integer)position).intValue() - 1;
				// One IS_AUTO_INCREMENT value fills three descriptor flags.
				boolean autoincrement = Strings.parseBoolean((String)rs.getValue(rs.findColumn("IS_AUTO_INCREMENT"), 12), false);
				// Without the legacy model the catalog reads as the fixed name; table name and
				// alias, and column name and label, are the same strings.
				columns.add(new ColumnDescriptor(ordinal, this.useLegacyDataModel ? catalogName : "CData", schemaName, tableName, tableName, columnName, columnName, columnType, descInfo.columnSize, descInfo.precision, descInfo.scale, autoincrement, 
						autoincrement, false, nullable, false, false, autoincrement, comment, null, null));
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Columns, error: " + Strings.errorMessage(e));
				}
		}
		return (ColumnDescriptor[])columns.toArray(new ColumnDescriptor[columns.size()]);
	}

	/**
	 * Same row mapping as fetchColumnsPolled, but status, metadata and the first rows arrive with
	 * the GetColumns reply, as in fetchTablesDirect; a failed terminal state is closed and thrown,
	 * and the reader pages on only when more rows remain.
	 */
	private ColumnDescriptor[] fetchColumnsDirect(String catalog, String schema, String table, boolean includeSystem) throws Exception
	{
		logMessage(2, "Executing Query: GetColumnsReq");

		GetColumnsRequest req = new GetColumnsRequest(this.handle.sessionHandle);
		req.catalogName = catalog;
		req.schemaName = schema;
		req.tableName = table;
		req.setDirectResults(new TSparkGetDirectResults(10000L));
		Object exeLock = this.handle.getLock();
		GetColumnsResponse resp;
		synchronized (exeLock) {
			resp = this.handle.client.getColumns(req);
		}
		checkStatus(resp.getStatus(), this.config);

		TOperationHandle opHandle = resp.getOperationHandle();
		TDirectResults dirResults = resp.getDirectResults();

		OperationStatus operStatusResponse = dirResults.getOperationStatus();
		checkStatus(operStatusResponse.getStatus(), this.config);

		if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
				|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
			synchronized (exeLock) {
				this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
					operStatusResponse.getErrorMessage());
		}

		ResultMetadata metaResponse = dirResults.getResultSetMetadata();
		checkStatus(metaResponse.getStatus(), this.config);

		FetchResults dataResponse = dirResults.getResultSet();
		checkStatus(dataResponse.getStatus(), this.config);

		ArrayList columns = new ArrayList();
		AbstractResultSet rs = null;
		try
		{
			if (dataResponse.hasMoreRows())
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			else
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)this.handle.queryContext);
			if (rs.getColumns() == null)
				return null;
			TypeCatalog typeInfoProvider = getTypeInfoProvider(this.handle);
			while (rs.next())
			{
				String catalogName = (String)rs.getValue(rs.findColumn("TABLE_CAT"), 12);
				String schemaName = (String)rs.getValue(rs.findColumn("TABLE_SCHEM"), 12);
				if ((Strings.isNullOrEmpty(catalogName)) || ((catalogName.equals("system")) && (!includeSystem))) { continue;
				}
				String tableName = (String)rs.getValue(rs.findColumn("TABLE_NAME"), 12);
				String columnName = (String)rs.getValue(rs.findColumn("COLUMN_NAME"), 12);
				int columnType = ((Integer)rs.getValue(rs.findColumn("DATA_TYPE"), 4)).intValue();
				if ((columnType == 2003) || (columnType == 2000) || (columnType == 2002) || (columnType == 1111) || (columnType == 1)) {
					columnType = 12;
				}
				TypePrecision descInfo = describeColumnType(rs, columnType, typeInfoProvider, this.config.maxColumnSize);
				boolean nullable = Strings.parseBoolean((String)rs.getValue(rs.findColumn("NULLABLE"), 12), false);
				String comment = (String)rs.getValue(rs.findColumn("REMARKS"), 12);
				int ordinal = columns.size();
				Object position = rs.getValue(rs.findColumn("ORDINAL_POSITION"), 4);
				if ((position != null) && ((position instanceof Integer)))
					ordinal = ((Integer)position).intValue() - 1;
				boolean autoincrement = Strings.parseBoolean((String)rs.getValue(rs.findColumn("IS_AUTO_INCREMENT"), 12), false);
				columns.add(new ColumnDescriptor(ordinal, this.useLegacyDataModel ? catalogName : "CData", schemaName, tableName, tableName, columnName, columnName, columnType, descInfo.columnSize, descInfo.precision, descInfo.scale, 
						autoincrement, autoincrement, false, nullable, false, false, autoincrement, comment, null, null));
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Columns, error: " + Strings.errorMessage(e));
				}
		}
		logMessage(2, "Executed Query: GetColumnsReq");
		return (ColumnDescriptor[])columns.toArray(new ColumnDescriptor[columns.size()]);
	}

	/**
	 * Keeps entries whose schema and table name match the given patterns under matchesLike, with
	 * the pattern as the first argument of each call.
	 */
	private List<TableDetails> filterTables(List<TableDetails> tables, String schema, String table)
	{
		ArrayList<TableDetails> result = new ArrayList<TableDetails>();
		for (int i = 0; i < tables.size(); i++)
		{
			String tableSchema = tables.get(i).getSchema();
			String tableName = tables.get(i).getName();
			if ((!Strings.matchesLike(schema, tableSchema)) || (!Strings.matchesLike(table, tableName)))
				continue;
			result.add(tables.get(i));
		}

		return result;
	}

	/**
	 * Same filter as filterTables, applied to each column's schema and table; getColumns uses it
	 * when the endpoint does not filter columns itself.
	 */
	private ColumnDescriptor[] filterColumns(ColumnDescriptor[] columns, String schema, String table)
	{
		ArrayList<ColumnDescriptor> result = new ArrayList<ColumnDescriptor>();
		for (int i = 0; i < columns.length; i++)
		{
			String tableSchema = columns[i].getSchema();
			String tableName = columns[i].getTable();
			if ((!Strings.matchesLike(schema, tableSchema)) || (!Strings.matchesLike(table, tableName)))
				continue;
			result.add(columns[i]);
		}

		return result.toArray(new ColumnDescriptor[result.size()]);
	}

	/**
	 * The session's query context must be a DriverQueryContext; any other type fails with a
	 * ClassCastException.
	 */
	private static TypeCatalog getTypeInfoProvider(HiveConnectionHandle handle) throws Exception {
		return ((DriverQueryContext)handle.queryContext).getTypeCatalog();
	}

	/**
	 * For decimals, precision and scale come from the type name, so DECIMAL(12,4) gives "12" and
	 * "4"; without parentheses they default to 10 and 0. Floats use precision 7 and doubles 15.
	 * For VARCHAR(n) or CHAR(n), n replaces COLUMN_SIZE, so VARCHAR(255) gives "255". Other string
	 * columns (STRING) report MaximumColumnSize when COLUMN_SIZE is absent or larger.
	 */
	private static TypePrecision describeColumnType(AbstractResultSet rs, int dataType, TypeCatalog typeInfoProvider, int maxColumnSize) throws Exception
	{
		// TYPE_NAME carries the declared type text, such as DECIMAL(12,4) or VARCHAR(255), which
		// the decimal and string cases parse.
		String typeName = (String)rs.getValue(rs.findColumn("TYPE_NAME"), 12);
		Object size = rs.getValue(rs.findColumn("COLUMN_SIZE"), 4);
		Object scale = rs.getValue(rs.findColumn("DECIMAL_DIGITS"), 4);

		switch (dataType)
		{
		// Byte, long, int and short codes, by the mapping in buildStructFields, are resolved with
		// no size or precision.
		case -6:
		case -5:
		case 4:
		case 5:
			return typeInfoProvider.resolve(dataType, null, null, null);
		// The binary code passes COLUMN_SIZE as the size.
		case -2:
			return typeInfoProvider.resolve(dataType, size, null, null);
		case 3:
			String tmp = typeName.toUpperCase();
			if (tmp.indexOf("(") > 0) {
				// The text between the parentheses is split on the comma and both parts are passed
				// as strings, not Integers.
				String[] ps = Strings.split(tmp.substring(tmp.indexOf("(") + 1, tmp.indexOf(")")), ",");
				return typeInfoProvider.resolve(dataType, null, ps[0], ps[1]);
			}

			return typeInfoProvider.resolve(dataType, null, Integer.valueOf(10), Integer.valueOf(0));
		case 6:
			return typeInfoProvider.resolve(dataType, null, Integer.valueOf(7), null);
		case 8:
			return typeInfoProvider.resolve(dataType, null, Integer.valueOf(15), null);
		case 12:
			String typeNameUpper = typeName.toUpperCase();
			// A VARCHAR or CHAR length taken from the type name is passed as text and is not
			// capped by maxColumnSize, so VARCHAR(2000000) keeps 2000000.
			if (((typeNameUpper.startsWith("VARCHAR")) || (typeNameUpper.startsWith("CHAR"))) && (typeNameUpper.indexOf("(") > 0)) {
				size = typeNameUpper.substring(typeNameUpper.indexOf("(") + 1, typeNameUpper.indexOf(")"));
			} else if ((size == null) || (((Integer)size).intValue() > maxColumnSize)) {
				size = Integer.valueOf(maxColumnSize);
			}
			return typeInfoProvider.resolve(dataType, size, null, null);
		// Boolean and date codes take no size.
		case 16:
		case 91:
			return typeInfoProvider.resolve(dataType, null, null, null);
		// The timestamp code passes COLUMN_SIZE as size and DECIMAL_DIGITS as scale.
		case 93:
			return typeInfoProvider.resolve(dataType, size, null, scale);
		default:
			return typeInfoProvider.resolve(dataType, null, null, null);
		}
	}

	/**
	 * Two sources. Without PrimaryKeyIdentifiers, keys come from the server when the endpoint
	 * supports them; any error, an empty table name included, is logged and an empty array
	 * returned. With it, a resolver built once from the property answers for catalog and schema,
	 * each falling back to currentCatalog and initialSchema, and keys are numbered 1 upward in the
	 * resolver's order.
	 */
	@Override
	public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception
	{
		if (!this.queryAllMetadata)
		{
			if (catalog == null)
				catalog = initialCatalog;
			if ((schema == null) && (schemaFromUser))
			{
				schema = initialSchema;
			}
		}

		PrimaryKeyInfo[] pkInfoObj;
		if (Strings.isNullOrEmpty(this.primaryKeyIdentifiers)) {
			pkInfoObj = new PrimaryKeyInfo[0];
			if (this.endpointProfile.supportsPrimaryKeys())
			{
				try {
					// The catalog is sent only when catalogs are enabled, and all three names are
					// unquoted before the request.
					String cat = this.catalogsEnabled ? (catalog != null ? catalog : this.currentCatalog) : null;
					String sch = schema != null ? schema : this.initialSchema;
					String tab = table;

					if (Strings.isNullOrEmpty(tab)) {
						throw new Exception("The input parameter \"table\" cannot be null");
					}

					pkInfoObj = fetchPrimaryKeys(Strings.unquote(cat), Strings.unquote(sch), Strings.unquote(tab));
				} catch (Exception e) {
					logMessage(2, "Failed to retrieve primary keys, error: " + Strings.errorMessage(e));
				}
			}
			return pkInfoObj;
		}

		// The resolver is created on first use with the initial catalog and schema of that moment
		// and kept for later calls.
		if (this.primaryKeyResolver == null) {
			this.primaryKeyResolver = new PrimaryKeyResolver(this.initialCatalog, this.initialSchema);
			this.primaryKeyResolver.load(this.primaryKeyIdentifiers);
		}
		String cat = catalog != null ? catalog : this.currentCatalog;
		String sch = schema != null ? schema : this.initialSchema;
		String[] keys = this.primaryKeyResolver.getKeyColumns(cat, sch, table);
		pkInfoObj = new PrimaryKeyInfo[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			// The constraint name depends only on catalog, schema and table, so every key column
			// of a table shares it.
			String pkName = SqlUtils.buildConstraintName(cat, sch, table, "PRIMARYKEY");
			pkInfoObj[i] = new PrimaryKeyInfo((short)(i + 1), pkName, cat, sch, table, keys[i], null);
		}
		return pkInfoObj;
	}

	/**
	 * Direct-results form for servers at protocol V1 or above, polled form otherwise, as with
	 * tables and columns.
	 */
	private PrimaryKeyInfo[] fetchPrimaryKeys(String catalog, String schema, String table) throws Exception
	{
		PrimaryKeyInfo[] keys;
		if (this.supportsProtocolV1)
		{
			keys = fetchPrimaryKeysDirect(catalog, schema, table);
		}
		else
		{
			keys = fetchPrimaryKeysPolled(catalog, schema, table);
		}

		return keys;
	}

	/**
	 * Same flow as fetchColumnsPolled. System catalog rows are always skipped. Without a sequence
	 * column value, keys are numbered 1 upward in read order.
	 */
	private PrimaryKeyInfo[] fetchPrimaryKeysPolled(String catalog, String schema, String table) throws Exception
	{
		GetPrimaryKeysRequest req = new GetPrimaryKeysRequest(this.handle.sessionHandle);
		req.catalogName = catalog;
		req.schemaName = schema;
		req.tableName = table;

		Object exeLock = this.handle.getLock();
		GetPrimaryKeysResp resp;
		synchronized (exeLock) {
			resp = this.handle.client.getPrimaryKeys(req);
		}
		checkStatus(resp.getStatus(), this.config);

		TOperationHandle opHandle = resp.getOperationHandle();
		GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(opHandle);

		OperationStatus operStatusResponse;
		synchronized (exeLock) {
			operStatusResponse = this.handle.client.getOperationStatus(new GetOperationStatusRequest(opHandle));
		}
		checkStatus(operStatusResponse.getStatus(), this.config);
		while (operStatusResponse.getOperationState() != OperationState.FINISHED_STATE) {
			if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
					|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
				synchronized (exeLock) {
					this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
				}
				throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
						operStatusResponse.getErrorMessage());
			}

			synchronized (exeLock) {
				operStatusResponse = this.handle.client.getOperationStatus(statusRequest);
			}
			checkStatus(operStatusResponse.getStatus(), this.config);
		}

		if (!opHandle.hasResultSet()) {
			synchronized (exeLock) {
				this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			return null;
		}
		ResultMetadata metaResponse;
		synchronized (exeLock) {
			metaResponse = this.handle.client.getResultSetMetadata(new ResultMetadataRequest(opHandle));
		}
		checkStatus(metaResponse.getStatus(), this.config);

		ArrayList keys = new ArrayList();
		AbstractResultSet rs = null;
		try
		{
			if (this.handle.protocolVersion >= 5)
				rs = new ModernResultSet(null, metaResponse.getSchema(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			else
				rs = new LegacyResultSet(null, metaResponse.getSchema(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			if (rs.getColumns() == null)
				return null;
			while (rs.next())
			{
				String catalogName = (String)rs.getValue(rs.findColumn("TABLE_CAT"), 12);
				String schemaName = (String)rs.getValue(rs.findColumn("TABLE_SCHEM"), 12);
				if ((Strings.isNullOrEmpty(catalogName)) || (catalogName.equals("system"))) { continue;
				}
				String tableName = (String)rs.getValue(rs.findColumn("TABLE_NAME"), 12);
				String columnName = (String)rs.getValue(rs.findColumn("COLUMN_NAME"), 12);
				int ordinal = keys.size() + 1;
				// KEQ_SEQ, when present as an Integer, is used directly as the one-based sequence;
				// unlike ORDINAL_POSITION in the column readers it is not shifted.
				Object position = rs.getValue(rs.findColumn("KEQ_SEQ"), 4);
				if ((position != null) && ((position instanceof Integer)))
					ordinal = ((Integer)position).intValue();
				String keyName = (String)rs.getValue(rs.findColumn("PK_NAME"), 12);
				// The sequence is narrowed to short.
				keys.add(new PrimaryKeyInfo((short)ordinal, keyName, catalogName, schemaName, tableName, columnName, null));
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Columns, error: " + Strings.errorMessage(e));
				}
		}
		return (PrimaryKeyInfo[])keys.toArray(new PrimaryKeyInfo[keys.size()]);
	}

	/**
	 * Direct-results counterpart of fetchPrimaryKeysPolled with the same row mapping: system rows
	 * and rows without a catalog are dropped.
	 */
	private PrimaryKeyInfo[] fetchPrimaryKeysDirect(String catalog, String schema, String table) throws Exception
	{
		logMessage(2, "Executing Query: GetPrimaryKeysReq");

		GetPrimaryKeysRequest req = new GetPrimaryKeysRequest(this.handle.sessionHandle);
		req.catalogName = catalog;
		req.schemaName = schema;
		req.tableName = table;
		req.setDirectResults(new TSparkGetDirectResults(10000L));
		Object exeLock = this.handle.getLock();
		GetPrimaryKeysResp resp;
		synchronized (exeLock) {
			resp = this.handle.client.getPrimaryKeys(req);
		}
		checkStatus(resp.getStatus(), this.config);

		TOperationHandle opHandle = resp.getOperationHandle();
		TDirectResults dirResults = resp.getDirectResults();

		OperationStatus operStatusResponse = dirResults.getOperationStatus();
		checkStatus(operStatusResponse.getStatus(), this.config);

		if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
				|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
			synchronized (exeLock) {
				this.handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
					operStatusResponse.getErrorMessage());
		}

		ResultMetadata metaResponse = dirResults.getResultSetMetadata();
		checkStatus(metaResponse.getStatus(), this.config);

		FetchResults dataResponse = dirResults.getResultSet();
		checkStatus(dataResponse.getStatus(), this.config);

		ArrayList keys = new ArrayList();
		AbstractResultSet rs = null;
		try
		{
			if (dataResponse.hasMoreRows())
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), opHandle, this.handle, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			else
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)this.handle.queryContext);
			if (rs.getColumns() == null)
				return null;
			while (rs.next())
			{
				String catalogName = (String)rs.getValue(rs.findColumn("TABLE_CAT"), 12);
				String schemaName = (String)rs.getValue(rs.findColumn("TABLE_SCHEM"), 12);
				if ((Strings.isNullOrEmpty(catalogName)) || (catalogName.equals("system"))) { continue;
				}
				String tableName = (String)rs.getValue(rs.findColumn("TABLE_NAME"), 12);
				String columnName = (String)rs.getValue(rs.findColumn("COLUMN_NAME"), 12);
				int ordinal = keys.size() + 1;
				Object position = rs.getValue(rs.findColumn("KEQ_SEQ"), 4);
				if ((position != null) && ((position instanceof Integer)))
					ordinal = ((Integer)position).intValue();
				String keyName = (String)rs.getValue(rs.findColumn("PK_NAME"), 12);
				keys.add(new PrimaryKeyInfo((short)ordinal, keyName, catalogName, schemaName, tableName, columnName, null));
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Columns, error: " + Strings.errorMessage(e));
				}
		}
		logMessage(2, "Executed Query: GetPrimaryKeysReq");
		return (PrimaryKeyInfo[])keys.toArray(new PrimaryKeyInfo[keys.size()]);
	}

	/**
	 * Index metadata is not queried; the answer is always an empty array, as for procedures,
	 * procedure columns and function columns.
	 */
	@Override
	public IndexInfo[] getIndexInfo(String catalog, String schema, String table, int uniqueBit) throws Exception
	{
		return new IndexInfo[0];
	}

	/**
	 * Turns each key from getPrimaryKeys into a row with the fixed flag values and sort marker
	 * shown, keeping the key's sequence; no keys gives an empty array.
	 */
	@Override
	public PrimaryKeyRow[] getPrimaryKeyRows(String catalog, String schema, String table) throws Exception
	{
		ArrayList<PrimaryKeyRow> pkRows = new ArrayList();
		PrimaryKeyInfo[] keyInfo = getPrimaryKeys(catalog, schema, table);
		for (int i = 0; i < keyInfo.length; i++)
		{
			PrimaryKeyInfo key = keyInfo[i];
			pkRows.add(new PrimaryKeyRow(key.getCatalog(), key.getSchema(), key.getTable(), key.getKeyName(), key.getColumnName(), true, true, 3, "A", key.getKeySequence(), null));
		}

		return pkRows.toArray(new PrimaryKeyRow[pkRows.size()]);
	}

	@Override
	public ConnectionSettings[] getProcedures(String catalog, String schema, String table) throws Exception
	{
		return new ConnectionSettings[0];
	}

	@Override
	public ProcedureColumnInfo[] getProcedureColumns(String catalog, String schema, String procedure) throws Exception
	{
		return new ProcedureColumnInfo[0];
	}

	/**
	 * An empty or null function name is sent as *, so every function is listed.
	 */
	@Override
	public ConnectionSettings[] getFunctions(String catalog, String schema, String function) throws Exception
	{
		if (Strings.isNullOrEmpty(function))
			function = "*";
		List<ConnectionSettings> functions = fetchFunctions(catalog, schema, function);
		return functions.toArray(new ConnectionSettings[functions.size()]);
	}

	/**
	 * The request carries only the function name; catalog and schema are set to null, so the
	 * catalog and schema arguments do not narrow the result. Status, metadata and the first rows
	 * come with the reply, and each row maps FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME,
	 * SPECIFIC_NAME, FUNCTION_TYPE and REMARKS into a ConnectionSettings entry.
	 */
	private List<ConnectionSettings> fetchFunctions(String catalog, String schema, String function) throws Exception
	{
		logMessage(2, "Executing Query: TGetFunctionsReq");

		GetFunctionsRequest req = new GetFunctionsRequest(handle.sessionHandle, function);
		req.catalogName = null;
		req.schemaName = null;
		req.functionName = function;
		req.setDirectResults(new TSparkGetDirectResults(10000L));
		Object exeLock = handle.getLock();
		TGetFunctionsResp resp;
		synchronized (exeLock) {
			resp = handle.client.getFunctions(req);
		}
		checkStatus(resp.getStatus(), config);

		TOperationHandle opHandle = resp.getOperationHandle();
		TDirectResults dirResults = resp.getDirectResults();

		OperationStatus operStatusResponse = dirResults.getOperationStatus();
		checkStatus(operStatusResponse.getStatus(), config);

		if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
				|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
			synchronized (exeLock) {
				handle.client.closeOperation(new CloseOperationRequest(opHandle));
			}
			throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
					operStatusResponse.getErrorMessage());
		}

		ResultMetadata metaResponse = dirResults.getResultSetMetadata();
		checkStatus(metaResponse.getStatus(), config);

		FetchResults dataResponse = dirResults.getResultSet();
		checkStatus(dataResponse.getStatus(), config);

		ArrayList result = new ArrayList();

		AbstractResultSet rs = null;
		try
		{
			if (dataResponse.hasMoreRows())
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), opHandle, handle, config.fetchSize, config.maxRows, null, (DriverQueryContext)handle.queryContext);
			else
				rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)handle.queryContext);
			while (rs.next())
			{
				String funcCatalog = (String)rs.getValue(rs.findColumn("FUNCTION_CAT"), 12);
				String funcSchema = (String)rs.getValue(rs.findColumn("FUNCTION_SCHEM"), 12);
				String funcName = (String)rs.getValue(rs.findColumn("FUNCTION_NAME"), 12);
				String specName = (String)rs.getValue(rs.findColumn("SPECIFIC_NAME"), 12);
				String type = (String)rs.getValue(rs.findColumn("FUNCTION_TYPE"), 12);
				String remark = (String)rs.getValue(rs.findColumn("REMARKS"), 12);
				result.add(new ConnectionSettings(funcCatalog, funcSchema, funcName, specName, type, false, remark, null));
			}
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Exception e) {
					logMessage(2, "Failed to close the internal result when retrieving Functions, error: " + Strings.errorMessage(e));
				}
		}
		logMessage(2, "Executed Query: TGetFunctionsReq");
		return result;
	}

	@Override
	public ProcedureColumnInfo[] getFunctionColumns(String catalog, String schema, String function) throws Exception
	{
		return new ProcedureColumnInfo[0];
	}

	/**
	 * Only parsed INSERT, UPDATE and DELETE statements get a DmlCursor, which carries the target's
	 * table info read with DESCRIBE FORMATTED so batching can reuse it; everything else, unparsed
	 * text included, gets a PassThroughCursor.
	 */
	@Override
	public DbCursor createCursor(SqlCommand cmd) throws Exception
	{
		SqlStatement statement = cmd.getStatement();
		if ((statement != null) && (statement.getParsed() != null))
		{
			QueryType queryType = statement.getQueryType();

			if ((queryType != QueryType.INSERT) && (queryType != QueryType.UPDATE) && (queryType != QueryType.DELETE))
			{
				return new PassThroughCursor(connectionInfo, cmd);
			}

			TableInfo tableInfo = readTableInfo(cmd.getStatement().getParsed().getTableName());
			return new DmlCursor(connectionInfo, cmd, tableInfo);
		}

		return new PassThroughCursor(connectionInfo, cmd);
	}

	/**
	 * Routing: unparsed text runs after parameter binding; an unknown type may be recognised as
	 * CREATE, CREATE VIEW or USE CATALOG; a statement with a parse error runs its raw SQL; SELECT
	 * goes through executeSelect; the rest are rendered by type, most after a rewrite on a clone.
	 * INSERT, UPDATE and DELETE results are wrapped in a ResultSetWrapper.
	 */
	@Override
	public DbResultSet execute(DbCursor parent, ExecuteOptions options, int iterationStatus)
			throws Exception
			{
		SqlStatement statement = parent.getCommand().getStatement();
		BaseStatement underlying = statement.getParsed();
		QueryType queryType = statement.getQueryType();

		if (underlying == null)
		{
			String tql = SqlUtils.bindParameters(statement.getSql(), options);
			return executeQuery(handle, config, tql);
		}

		if (queryType == QueryType.UNKNOWN)
		{
			if ((underlying instanceof CreateTableStatement)) {
				queryType = QueryType.CREATE;
			} else if ((underlying instanceof ViewStatement)) {
				queryType = QueryType.CREATEVIEW;
			} else if ((underlying instanceof UseCatalogStatement)) {
				// USE CATALOG is always sent, even when that catalog is already current, and its
				// open result set is returned.
				return useCatalog(((UseCatalogStatement)underlying).getCatalog(), true, true);
			}
		}

		if (statement.getError() != null)
		{
			return executeQuery(handle, config, statement.getSql());
		}

		// Passthrough, from the configuration or the cursor, only skips the rewrite of a SELECT.
		boolean passthrough = config.queryPassthrough || parent.isPassthrough();
		if (queryType == QueryType.SELECT)
		{
			return executeSelect(parent, options, passthrough);
		}

		if (queryType == QueryType.INSERT)
		{
			DbResultSet rs;
			// INSERT with a subquery is rewritten on a clone, so the cursor's statement stays as
			// parsed, and runs as one query; a VALUES insert is generated with its parameters
			// bound.
			if (statement.getValues().getSubquery() != null) {
				SqlBuilder builder = newSqlBuilder();
				SqlStatement copy = (SqlStatement)statement.clone();
				getQueryRewriter().rewrite(copy);

				String tql = builder.render(copy.getParsed());

				rs = executeQuery(handle, config, tql);
			}
			else
			{
				rs = executeGeneratedQuery(parent, options, iterationStatus);
			}

			return new ResultSetWrapper((AbstractResultSet)rs);
		}

		if ((queryType != QueryType.UPDATE) && (queryType != QueryType.DELETE))
		{
			if (queryType == QueryType.CREATE)
			{
				QueryRewriter qr = getQueryRewriter();
				qr.setServerFlavor(endpointProfile);

				SqlStatement copy = (SqlStatement)statement.clone();
				qr.rewrite(copy);

				CreateTableStatement createTable = (CreateTableStatement)copy.getParsed();

				// Primary-key clauses are emitted only when the endpoint supports them and the
				// target catalog is not hive_metastore with catalogs enabled.
				boolean unityCatalog = isUnityCatalog(createTable.getTableName().getCatalog());
				String tql = createTable.toSql((endpointProfile.supportsPrimaryKeys()) && (unityCatalog));

				// Cloud storage applies only while hive_metastore is current; an explicit LOCATION
				// is refused because one is generated here.
				if (storeTableInCloud && Strings.equalsIgnoreCase(currentCatalog, "hive_metastore"))
				{
					if (!Strings.isNullOrEmpty(createTable.getLocation())) {
						throw new Exception("When setting StoreTableInCloud to 'True', LOCATION cannot be specified in the sql text.");
					}

					ensureCloudMounted();
					String pathName;
					// The location is the mount path, the target name and the first 8 characters
					// of a new GUID, such as <mountPath>/orders_1a2b3c4d; a new suffix is drawn
					// until no existing path has that name.
					do
					{
						pathName = mountPath + "/" + statement.getTarget().getName() + "_" + Strings.newGuid().substring(0, 8);
					}
					while (CloudUploader.pathExists(config, connectionInfo, pathName));

					tql = new StringBuilder(tql).append(" LOCATION '").append(pathName).append("'").toString();
				}

				return executeQuery(handle, config, tql);
			}
			if (queryType == QueryType.CREATEVIEW)
			{
				String tql = ((ViewStatement)statement.getParsed()).getSql();
				return executeQuery(handle, config, tql);
			}
			if (queryType == QueryType.ALTERTABLE)
			{
				SqlBuilder builder = newSqlBuilder();
				SqlStatement copy = (SqlStatement)statement.clone();
				getQueryRewriter().rewrite(copy);

				String tql = builder.render(copy.getParsed());
				return executeQuery(handle, config, tql);
			}
			if (queryType == QueryType.MERGE)
			{
				String tql = newSqlBuilder().render(statement.getParsed());
				return executeQuery(handle, config, tql);
			}
			// DeleteDataOnDrop defaults to true. A failure to describe the table is logged and the
			// drop continues as an ordinary statement; a Delta table stored under the cloud mount
			// is dropped by a script that also deletes its files.
			if ((queryType == QueryType.DROP) && (Strings.parseBoolean(this.connectionInfo.getProperty("DeleteDataOnDrop"), true)))
			{
				TableName tableName = statement.getParsed().getTableName();

				TableInfo tableInfo = null;
				try {
					tableInfo = readTableInfo(tableName);
				} catch (Exception ex) {
					logMessage(3, "Failed to read table format info, error: " + Strings.errorMessage(ex));
				}
				if (isCloudStorageTable(tableInfo))
				{
					return dropCloudTable(tableInfo);
				}
			}

			return executeGeneratedQuery(parent, options, iterationStatus);
		}

		DbResultSet rs = executeGeneratedQuery(parent, options, iterationStatus);
		return new ResultSetWrapper((AbstractResultSet)rs);
			}

	/**
	 * Rewrites the statement through the base class, re-parses it with parameters bound when there
	 * are any, renders it and runs it with syncExecution true, which on pre-V1 servers waits for
	 * the operation to finish before returning.
	 */
	private DbResultSet executeGeneratedQuery(DbCursor parent, ExecuteOptions options, int iterationStatus) throws Exception
	{
		SqlStatement statement = parent.getCommand().getStatement();
		SqlBuilder builder = newSqlBuilder();
		builder.setContext(SqlBuilder.Settings.defaults());

		SqlStatement copy = rewriteStatement(statement, builder);
		if ((options != null) && (options.size() > 0)) {
			copy = applyParameters(copy, options);
		}
		builder.appendStatement(copy.getParsed());

		return executeQuery(handle, config, builder.toSql(), true);
	}

	/**
	 * Parameters are bound by re-parsing the SQL text; with none, the statement, rewritten unless
	 * passthrough, runs as is.
	 */
	private DbResultSet executeSelect(DbCursor parent, ExecuteOptions options, boolean passthrough)
			throws Exception
			{
		SqlStatement statement = parent.getCommand().getStatement();
		SqlBuilder builder = newSqlBuilder();
		builder.setContext(SqlBuilder.Settings.defaults());
		if (!passthrough) {
			statement = rewriteStatement(statement, builder);
		}
		return executeWithStatus(handle, applyParameters(statement, options), config);
			}

	/**
	 * Direct results when the protocol allows, otherwise an asynchronous run polled to completion.
	 */
	private DbResultSet executeWithStatus(HiveConnectionHandle session, SqlStatement statement, SessionConfig connectionConfig)
			throws Exception
			{
		if (supportsProtocolV1)
			return executeSyncQuery(session, statement, connectionConfig);

		return executeAsyncQuery(session, statement, connectionConfig);
			}

	/**
	 * Starts the statement asynchronously and polls its status until FINISHED, holding the session
	 * monitor throughout. queryTimeout is added to the start time in milliseconds, so 30000 gives
	 * up after about 30 seconds; 0 or less means no limit. With cloud fetch the request allows
	 * Arrow and downloaded results, and the reader converts times using the ServerTimeZone
	 * property.
	 */
	private DbResultSet executeAsyncQuery(HiveConnectionHandle session, SqlStatement statement, SessionConfig connectionConfig)
			throws Exception
			{
		TOperationHandle hndl = null;

		synchronized (session)
		{
			Object exeLock = session.getLock();
			try
			{
				logMessage(2, "Executing Query: " + statement.getSql());

				long endTime = 0L;
				long startTime = System.currentTimeMillis();
				if (config.queryTimeout > 0) {
					endTime = startTime + config.queryTimeout;
				}

				ExecuteRequest req = new ExecuteRequest(session.sessionHandle, statement.getSql());

				boolean arrowNative = endpointProfile.supportsArrowNativeTypes();
				if (useCloudFetch)
				{
					req.setCanReadArrowResult(true);
					req.setCanDownloadResult(true);
					if (arrowNative)
						req.setUseArrowNativeTypes(true);
				}
				req.setRunAsync(true);

				ExecuteStatementResponse resp = null;
				synchronized (exeLock)
				{
					resp = session.client.executeStatement(req);
				}
				checkStatus(resp.getStatus(), config);

				hndl = resp.getOperationHandle();
				GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(hndl);

				OperationStatus operStatusResponse;
				synchronized (exeLock)
				{
					operStatusResponse = session.client.getOperationStatus(
							new GetOperationStatusRequest(hndl));
				}
				checkStatus(operStatusResponse.getStatus(), config);

				while (operStatusResponse.getOperationState() != OperationState.FINISHED_STATE)
				{
					if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
							|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
						synchronized (exeLock) {
							session.client.closeOperation(new CloseOperationRequest(hndl));
						}
						// The handle is cleared once the operation is closed, so handleFailure,
						// reached through the catch below, does not cancel or close it again; the
						// error is then wrapped once more in a ColumnException.
						hndl = null;
						throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
								operStatusResponse.getErrorMessage());
					}

					if ((endTime > 0L) && (System.currentTimeMillis() > endTime)) {
						synchronized (exeLock) {
							session.client.closeOperation(new CloseOperationRequest(hndl));
						}
						hndl = null;
						throw new ColumnException("[DatabricksDataContext]", "Performing operation timeout");
					}

					synchronized (exeLock) {
						operStatusResponse = session.client.getOperationStatus(statusRequest);
					}
					checkStatus(operStatusResponse.getStatus(), config);
				}

				// Statements without a result set return an empty result with no columns, since no
				// statement is passed to getColumnsFromMetadata.
				if (!hndl.hasResultSet()) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					logMessage(2, "Executed Query (Empty ResultSet):" + statement.getSql());
					return new ResultSetBuilder(session.queryContext, null).withRows(getColumnsFromMetadata(session.queryContext, null), new Vector<Vector>()).build();
				}

				ResultMetadata metaResponse;
				synchronized (exeLock) {
					metaResponse = session.client.getResultSetMetadata(new ResultMetadataRequest(hndl));
				}
				checkStatus(metaResponse.getStatus(), config);

				logMessage(2, "Executed Query: " + statement.getSql());

				if (!useCloudFetch)
					return new MetadataResultSet(statement, metaResponse.getSchema(), null, hndl, session, connectionConfig.fetchSize, connectionConfig.maxRows, 
							null, (DriverQueryContext)session.queryContext);
				TimeZoneResultSet rs = new TimeZoneResultSet(statement, metaResponse.getSchema(), null, hndl, session, connectionConfig.fetchSize, connectionConfig.maxRows, 
						null, (DriverQueryContext)session.queryContext, arrowNative);

				String serverTimeZone = MetadataResultSet.resolveTimeZone(connectionInfo.getProperty("ServerTimeZone"));
				rs.setServerTimeZone(serverTimeZone);
				return rs;
			} catch (Exception e) {
				handleFailure(hndl, session, connectionConfig, e);
				throw new ColumnException("[DatabricksDataContext]", Strings.errorMessage(e), e);
			}
		}
			}

	/**
	 * Runs the statement synchronously with direct results: status, metadata and first rows come
	 * in the reply, and a statement without results returns an EmptyResultSet. When more rows
	 * remain, the reader gets the operation handle so it can page; with cloud fetch the time-zone
	 * reader is used in either case.
	 */
	private DbResultSet executeSyncQuery(HiveConnectionHandle session, SqlStatement statement, SessionConfig connectionConfig)
			throws Exception
			{
		logMessage(2, "Executing Query: " + statement.getSql());

		TOperationHandle hndl = null;

		synchronized (session)
		{
			Object exeLock = session.getLock();
			try
			{
				ExecuteRequest req = new ExecuteRequest(session.sessionHandle, statement.getSql());
				req.setDirectResults(new TSparkGetDirectResults(10000L));

				boolean arrowNative = endpointProfile.supportsArrowNativeTypes();
				if (useCloudFetch)
				{
					req.setCanReadArrowResult(true);
					req.setCanDownloadResult(true);
					if (arrowNative)
						req.setUseArrowNativeTypes(true);
				}
				req.setRunAsync(false);
				ExecuteStatementResponse resp = null;
				synchronized (exeLock)
				{
					resp = session.client.executeStatement(req);
				}
				checkStatus(resp.getStatus(), config);

				hndl = resp.getOperationHandle();
				TDirectResults dirResults = resp.getDirectResults();

				OperationStatus operStatusResponse = dirResults.getOperationStatus();
				checkStatus(operStatusResponse.getStatus(), config);

				if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
						|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
							operStatusResponse.getErrorMessage());
				}

				if (!hndl.hasResultSet()) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					logMessage(2, "Executed Query (Empty ResultSet):" + statement.getSql());
					return new EmptyResultSet();
				}
				ResultMetadata metaResponse = dirResults.getResultSetMetadata();
				checkStatus(metaResponse.getStatus(), config);

				FetchResults dataResponse = dirResults.getResultSet();
				checkStatus(dataResponse.getStatus(), config);

				AbstractResultSet rs = null;
				if (useCloudFetch) {
					if (dataResponse.hasMoreRows()) {
						rs = new TimeZoneResultSet(statement, metaResponse.getSchema(), dataResponse.getResults(), hndl, session, connectionConfig.fetchSize, connectionConfig.maxRows, 
								null, (DriverQueryContext)session.queryContext, arrowNative);
					}
					else
					{
						rs = new TimeZoneResultSet(statement, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)session.queryContext, arrowNative);
					}

					String serverTimeZone = MetadataResultSet.resolveTimeZone(connectionInfo.getProperty("ServerTimeZone"));
					((TimeZoneResultSet)rs).setServerTimeZone(serverTimeZone);
				}
				else if (dataResponse.hasMoreRows()) {
					rs = new MetadataResultSet(statement, metaResponse.getSchema(), dataResponse.getResults(), hndl, session, connectionConfig.fetchSize, connectionConfig.maxRows, 
							null, (DriverQueryContext)session.queryContext);
				}
				else
				{
					rs = new MetadataResultSet(statement, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)session.queryContext);
				}

				logMessage(2, "Executed Query: " + statement.getSql());
				return rs;
			} catch (Exception e) {
				handleFailure(hndl, session, connectionConfig, e);
				throw new ColumnException("[DatabricksDataContext]", Strings.errorMessage(e), e);
			}
		}
			}

	/**
	 * Plain execution, which on pre-V1 servers does not wait for the operation to finish.
	 */
	@Override
	protected DbResultSet executeQuery(HiveConnectionHandle session, SessionConfig connectionConfig, String tql)
			throws Exception
			{
		return executeQuery(session, connectionConfig, tql, false);
			}

	/**
	 * On V1 servers syncExecution is ignored, since direct execution already waits; otherwise
	 * runQuery decides.
	 */
	@Override
	protected DbResultSet executeQuery(HiveConnectionHandle session, SessionConfig connectionConfig, String tql, boolean syncExecution) throws Exception
	{
		if (this.supportsProtocolV1)
		{
			return executeQueryDirect(session, connectionConfig, tql);
		}

		return runQuery(session, connectionConfig, tql, syncExecution);
	}

	/**
	 * With syncExecution the statement runs asynchronously and is polled to FINISHED under the
	 * query timeout; without it the statement is submitted and its handle used at once. On a
	 * failed terminal state the status is fetched once more for the error message before the
	 * operation is closed. Results are read page by page through the handle, with the reader
	 * chosen by protocol version 5.
	 */
	private DbResultSet runQuery(HiveConnectionHandle session, SessionConfig connectionConfig, String tql, boolean syncExecution)
			throws Exception
			{
		synchronized (session)
		{
			TOperationHandle hndl = null;
			Object exeLock = session.getLock();
			try {
				logMessage(2, "Executing Query: " + tql);

				if (syncExecution)
				{
					long endTime = 0L;
					long startTime = System.currentTimeMillis();
					if (connectionConfig.queryTimeout > 0) {
						endTime = startTime + connectionConfig.queryTimeout;
					}

					ExecuteRequest req = new ExecuteRequest(session.sessionHandle, tql);
					req.setRunAsync(true);

					ExecuteStatementResponse resp = null;
					synchronized (exeLock)
					{
						resp = session.client.executeStatement(req);
					}
					checkStatus(resp.getStatus(), connectionConfig);

					hndl = resp.getOperationHandle();
					GetOperationStatusRequest statusRequest = new GetOperationStatusRequest(hndl);

					OperationStatus operStatusResponse;
					synchronized (exeLock)
					{
						operStatusResponse = session.client.getOperationStatus(
								new GetOperationStatusRequest(hndl));
					}
					checkStatus(operStatusResponse.getStatus(), connectionConfig);

					while (operStatusResponse.getOperationState() != OperationState.FINISHED_STATE) {
						if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
								|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
							OperationStatus finalStatus;
							synchronized (exeLock) {
								finalStatus = session.client.getOperationStatus(statusRequest);
								session.client.closeOperation(new CloseOperationRequest(hndl));
							}
							hndl = null;
							throw new ColumnException("[DatabricksDataContext]", 
									"Error performing operation: " + finalStatus.getErrorMessage());
						}

						if ((endTime > 0L) && (System.currentTimeMillis() > endTime)) {
							synchronized (exeLock) {
								session.client.closeOperation(new CloseOperationRequest(hndl));
							}
							hndl = null;
							throw new ColumnException("[DatabricksDataContext]", "Performing operation timeout");
						}

						synchronized (exeLock) {
							operStatusResponse = session.client.getOperationStatus(statusRequest);
						}
						checkStatus(operStatusResponse.getStatus(), connectionConfig);
					}
				}
				else {
					ExecuteStatementResponse resp = null;
					synchronized (exeLock) {
						resp = session.client.executeStatement(new ExecuteRequest(session.sessionHandle, tql));
					}
					checkStatus(resp.getStatus(), connectionConfig);

					hndl = resp.getOperationHandle();
				}

				if (!hndl.hasResultSet()) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					logMessage(2, "Executed Query (Empty ResultSet): " + tql);
					return new ResultSetBuilder(session.queryContext, null).withoutRows().build();
				}

				ResultMetadata metaResponse;
				synchronized (exeLock) {
					metaResponse = session.client.getResultSetMetadata(new ResultMetadataRequest(hndl));
				}
				checkStatus(metaResponse.getStatus(), connectionConfig);

				logMessage(2, "Executed Query: " + tql);

				if (session.protocolVersion >= 5)
					return new ModernResultSet(null, metaResponse.getSchema(), hndl, session, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
				return new LegacyResultSet(null, metaResponse.getSchema(), hndl, session, this.config.fetchSize, this.config.maxRows, null, (DriverQueryContext)this.handle.queryContext);
			}
			catch (Exception e)
			{
				handleFailure(hndl, session, connectionConfig, e);
				throw new ColumnException("[DatabricksDataContext]", Strings.errorMessage(e), e);
			}
		}
		}

	/**
	 * Direct-results execution used by every internal query on V1 servers: the reply carries
	 * status, metadata and first rows, and an operation with no result set returns an
	 * EmptyResultSet.
	 */
	private DbResultSet executeQueryDirect(HiveConnectionHandle session, SessionConfig connectionConfig, String tql) throws Exception
	{
		logMessage(2, "Executing Query: " + tql);

		synchronized (session)
		{
			TOperationHandle hndl = null;
			try {
				ExecuteRequest req = new ExecuteRequest(session.sessionHandle, tql);
				req.setDirectResults(new TSparkGetDirectResults(10000L));
				req.setRunAsync(false);

				Object exeLock = session.getLock();
				ExecuteStatementResponse resp = null;
				synchronized (exeLock) {
					resp = session.client.executeStatement(req);
				}
				checkStatus(resp.getStatus(), connectionConfig);

				hndl = resp.getOperationHandle();
				TDirectResults dirResults = resp.getDirectResults();

				OperationStatus operStatusResponse = dirResults.getOperationStatus();
				checkStatus(operStatusResponse.getStatus(), this.config);

				if ((operStatusResponse.getOperationState() == OperationState.CANCELED_STATE) || (operStatusResponse.getOperationState() == OperationState.ERROR_STATE) 
						|| (operStatusResponse.getOperationState() == OperationState.CLOSED_STATE)) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					throw new ColumnException("[DatabricksDataContext]", "Error performing operation: " + 
							operStatusResponse.getErrorMessage());
				}

				if (!hndl.hasResultSet()) {
					synchronized (exeLock) {
						session.client.closeOperation(new CloseOperationRequest(hndl));
					}
					logMessage(2, "Executed Query (Empty ResultSet): " + tql);
					return new EmptyResultSet();
				}
				ResultMetadata metaResponse = dirResults.getResultSetMetadata();
				checkStatus(metaResponse.getStatus(), this.config);

				FetchResults dataResponse = dirResults.getResultSet();
				checkStatus(dataResponse.getStatus(), this.config);

				MetadataResultSet rs = null;
				if (dataResponse.hasMoreRows())
					rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), hndl, session, connectionConfig.fetchSize, connectionConfig.maxRows, 
							null, (DriverQueryContext)this.handle.queryContext);
				else {
					rs = new MetadataResultSet(null, metaResponse.getSchema(), dataResponse.getResults(), null, (DriverQueryContext)this.handle.queryContext);
				}
				logMessage(2, "Executed Query: " + tql);
				return rs;
			}
			catch (Exception e) {
				handleFailure(hndl, session, connectionConfig, e);
				throw new ColumnException("[DatabricksDataContext]", Strings.errorMessage(e), e);
			}
		}
	}

	/**
	 * Null or empty options return the same statement; otherwise the SQL text is bound and parsed
	 * into a new statement.
	 */
	private SqlStatement applyParameters(SqlStatement statement, ExecuteOptions options) throws Exception
	{
		if ((options != null) && (!options.isEmpty())) {
			statement = SqlStatement.parse(SqlUtils.bindParameters(statement.getSql(), options));
		}

		return statement;
	}

	/**
	 * With an operation handle, the operation is cancelled and then closed, each step's error
	 * ignored. Without one, a TransportException means the connection itself failed, so the
	 * session is closed with errors ignored, the transport closed and a new session opened on the
	 * same handle. Other errors leave the session alone; callers rethrow them.
	 */
	private void handleFailure(TOperationHandle hndl, HiveConnectionHandle session, SessionConfig connectionConfig, Exception ex)
			throws Exception
			{
		if (hndl != null) {
			Object exeLock = session.getLock();
			try {
				synchronized (exeLock) {
					session.client.cancelOperation(new CancelOperationRequest(hndl));
				}
			} catch (Exception closeEx) {
			}
			try {
				synchronized (exeLock) {
					session.client.closeOperation(new CloseOperationRequest(hndl));
				}
			} catch (Exception closeEx) {
			}
		}
		else if ((ex instanceof TransportException)) {
			// the connection is broken: drop the session and open a new one
			try {
				closeSession(session, connectionConfig);
			} catch (Exception closeEx) {
			}
			session.transport.close();
			openSession(session, connectionConfig);
		}
			}

	/**
	 * Collects every column of every table the context links to the statement, in hashtable order;
	 * a null statement or a context of another type gives no columns.
	 */
	private ColumnDescriptor[] getColumnsFromMetadata(QueryContext provider, BaseStatement statement) throws Exception
	{
		ColumnDescriptor[] result = new ColumnDescriptor[0];
		DriverQueryContext sessionProvider = null;
		if ((provider instanceof DriverQueryContext))
			sessionProvider = (DriverQueryContext)provider;
		if ((sessionProvider != null) && (statement != null)) {
			Hashtable tables = sessionProvider.getTablesForStatement(statement);
			Enumeration enmSchemas = tables.keys();
			ArrayList cols = new ArrayList();
			while (enmSchemas.hasMoreElements()) {
				ColumnSet table = (ColumnSet)tables.get((String)enmSchemas.nextElement());

				for (int i = 0; i < table.getColumnCount(); i++) {
					cols.add(table.getColumn(i));
				}
			}
			ColumnDescriptor[] columns = new ColumnDescriptor[cols.size()];
			for (int i = 0; i < columns.length; i++) {
				columns[i] = ((ColumnDescriptor)cols.get(i));
			}
			return columns;
		}

		return result;
	}

	/**
	 * True unless catalogs are disabled or the catalog, falling back to currentCatalog when empty,
	 * is hive_metastore ignoring case.
	 */
	private boolean isUnityCatalog(String catalog) {
		if (!this.catalogsEnabled)
			return false;
		if (Strings.isNullOrEmpty(catalog))
			catalog = this.currentCatalog;
		if (Strings.equalsIgnoreCase(catalog, "hive_metastore"))
			return false;
		return true;
	}

	/**
	 * Writes the insert header and table name rendered in batch mode, then VALUES and a space;
	 * nextInsertGroup appends the group's row tuples after it.
	 */
	private static void appendValuesHeader(SqlStatement statement, SessionConfig connectionConfig, StringBuilder sb, SqlBuilder builder)
			throws Exception
			{
		SqlContext context = SqlBuilder.Settings.defaults();
		context.setBatchMode(true);
		builder.setContext(context);
		BaseStatement underlying = statement.getParsed();
		builder.appendInsertHeader(new InsertSelectStatement(null));
		builder.appendTable(underlying.getTableName());
		sb.append(builder.toSql());

		sb.append("VALUES ");
			}

	/**
	 * True only for Delta tables whose location starts with /mnt/CloudStorage, with or without a
	 * dbfs: prefix, ignoring case; so dbfs:/mnt/CloudStorage/AWSS3/b/t is true and dbfs:/user/t is
	 * false.
	 */
	private boolean isCloudStorageTable(TableInfo tableInfo)
	{
		if ((tableInfo == null) || (!tableInfo.isDelta))
			return false;
		if (Strings.startsWith(tableInfo.location, "dbfs:", true))
		{
			return Strings.startsWith(tableInfo.location, "dbfs:/mnt/CloudStorage", true);
		}
		return Strings.startsWith(tableInfo.location, "/mnt/CloudStorage", true);
	}

	/**
	 * Writes a script that drops the table, removes its _delta_log and then its whole location,
	 * uploads it, runs it and returns an empty result. The local file is deleted even if the
	 * upload fails, and the remote one even if the run fails.
	 */
	private DbResultSet dropCloudTable(TableInfo tableInfo) throws Exception
	{
		CloudUploader uploader = new CloudUploader(this.connectionInfo, this.config);
		String fileName = "DropTableScripts_" + tableInfo.table + "_" + Strings.newGuid();
		uploader.createFile(fileName + ".py");

		String query = "DROP TABLE IF EXISTS " + tableInfo.getQualifiedName() + ";";
		uploader.write(CloudUploader.wrapSql(query));

		query = "dbutils.fs.rm('" + tableInfo.location + "/_delta_log',recurse=True);\n";
		uploader.write(query);

		query = "dbutils.fs.rm('" + tableInfo.location + "',recurse=True);\n";
		uploader.write(query);

		uploader.closeFile();
		try {
			uploader.upload(false);
		} finally {
			uploader.deleteLocalFile();
		}
		try {
			uploader.runScript(null);
		} finally {
			uploader.deleteRemoteFile();
		}
		return new EmptyResultSet();
	}

	@Override
	public void connect() throws Exception {
		super.connect();
	}

	/**
	 * Forces HTTP, SSL and port 443, then requires Server, stripped of scheme and trailing
	 * slashes, and HTTPPath. The user is token unless Basic supplies one, and the password is the
	 * scheme's access token or the token property. For AzureAD or OAuthU2M with InitiateOAuth OFF
	 * and no access token, the method returns early, so the later settings and super.configure are
	 * not applied.
	 */
	@Override
	public void configure() throws Exception {
		this.connectionInfo.setProperty("TransportMode", "HTTP");
		this.connectionInfo.setProperty("UseSSL", "True");
		this.connectionInfo.setProperty("Port", "443");

		String server = stripHttpScheme(this.connectionInfo.getProperty("Server"));
		if (Strings.isNullOrEmpty(server)) {
			throw new ConfigurationException("[DatabricksDataContext]", "The connection property Server cannot be empty");
		}
		this.connectionInfo.setProperty("server", server);

		String http_path = this.connectionInfo.getProperty("HTTPPath");
		if (Strings.isNullOrEmpty(http_path)) {
			throw new ConfigurationException("[DatabricksDataContext]", "The connection property HTTPPath cannot be empty");
		}

		// Matching is on the lowercased path, so a path containing Warehouses also selects kind 1.
		http_path = Strings.toLower(http_path);
		if ((http_path.contains("endpoints")) || (http_path.contains("warehouses"))) {
			this.endpointProfile = new ServerFlavor(1);
		} else {
			this.endpointProfile = new ServerFlavor(0);
		}

		loadCloudStorageSettings();

		this.dbfsMounted = false;
		this.storeTableInCloud = false;
		// StoreTableInCloud is read only for kind 0 and is refused when storage is DBFS.
		if (this.endpointProfile.kind == 0) {
			String value = this.connectionInfo.getProperty("StoreTableInCloud");
			if (Strings.equalsIgnoreCase(value, "true")) {
				if (this.cloudStorageType == 0) {
					throw new ConfigurationException("[DatabricksDataContext]", "When setting StoreTableInCloud to 'True', the property CloudStorageType cannot be 'DBFS'.");
				}
				this.storeTableInCloud = true;
			}
		}
		this.cloudPathVerified = false;

		String username = "token";
		String password;
		String authScheme = this.connectionInfo.getProperty("AuthScheme");
		if (Strings.equalsIgnoreCase("AzureServicePrincipal", authScheme)) {
			String tenantId = this.connectionInfo.getProperty("AzureTenantId");
			String clientId = this.connectionInfo.getProperty("AzureClientId");
			String clientSecret = this.connectionInfo.getProperty("AzureClientSecret");

			AzurePrincipalAuth principal = new AzurePrincipalAuth(tenantId, clientId, clientSecret);
			principal.configure(this.connectionInfo);
			password = principal.getAccessToken();
			this.usesBearerToken = true;
		} else if (Strings.equalsIgnoreCase("OAuthM2M", authScheme)) {
			String oAuthLevel = this.connectionInfo.getProperty("OAuthLevel");
			String clientId = this.connectionInfo.getProperty("OAuthClientId");
			String clientSecret = this.connectionInfo.getProperty("OAuthClientSecret");

			OAuthM2MAuth m2MAuth = new OAuthM2MAuth(oAuthLevel, clientId, clientSecret);
			m2MAuth.configure(this.connectionInfo);
			password = m2MAuth.getAccessToken();
			this.usesBearerToken = true;
		} else if ((Strings.equalsIgnoreCase("AzureAD", authScheme)) || (Strings.equalsIgnoreCase("OAuthU2M", authScheme))) {
			String initOAuth = this.connectionInfo.getProperty("InitiateOAuth");
			if ((Strings.equalsIgnoreCase("OFF", initOAuth)) && (Strings.isNullOrEmpty(this.connectionInfo.getProperty(
					"oauthaccesstoken")))) {
				return;
			}
			password = this.connectionInfo.getProperty("oauthaccesstoken");
			this.usesBearerToken = true;
		} else if (Strings.equalsIgnoreCase("Basic", authScheme)) {
			String userValue = this.connectionInfo.getProperty("user");
			if (!Strings.isNullOrEmpty(userValue))
				username = userValue;
			password = this.connectionInfo.getProperty("token");
			if (Strings.isNullOrEmpty(password))
			{
				throw new ConfigurationException("[DatabricksDataContext]", "The connection property token cannot be empty");
			}
		} else {
			password = this.connectionInfo.getProperty("token");
			if (Strings.isNullOrEmpty(password)) {
				throw new ConfigurationException("[DatabricksDataContext]", "The connection property token cannot be empty");
			}
		}

		this.connectionInfo.setProperty("username", username);
		this.connectionInfo.setProperty("user", username);
		this.connectionInfo.setProperty("password", password);

		// Kind 0 uses ApplicationName, trimmed and validated, as the user agent; kind 1 always
		// uses a fixed agent string.
		if (this.endpointProfile.kind == 0)
		{
			String appName = this.connectionInfo.getProperty("ApplicationName");
			if (appName != null) {
				appName = appName.trim();
				validateUserAgent(appName);
				this.connectionInfo.setProperty("UserAgent", appName);
			}
		} else {
			this.connectionInfo.setProperty("UserAgent", "CDataSparkJDBCDriver/2.06.22");
		}

		this.useCloudFetch = Strings.equalsIgnoreCase(this.connectionInfo.getProperty("UseCloudFetch"), "true");
		this.useLegacyDataModel = Strings.equalsIgnoreCase(this.connectionInfo.getProperty("UseLegacyDataModel"), "true");
		// Without the legacy model the Catalog property is replaced by the fixed catalog name.
		if (!this.useLegacyDataModel) {
			this.connectionInfo.setProperty("Catalog", "CData");
		}
		this.queryAllMetadata = Strings.equalsIgnoreCase(this.connectionInfo.getProperty("QueryAllMetadata"), "true");

		this.retryWaitTime = Strings.parseInt(this.connectionInfo.getProperty("ConnectRetryWaitTime"), -1);
		this.primaryKeyIdentifiers = this.connectionInfo.getProperty("PrimaryKeyIdentifiers");

		// MaximumColumnSize defaults to 1048576 when not given.
		String value = this.connectionInfo.getProperty("MaximumColumnSize");
		if (Strings.isNullOrEmpty(value)) {
			this.connectionInfo.setProperty("MaximumColumnSize", "1048576");
		}
		super.configure();

		// This check runs after super.configure and may turn off the cloud fetch chosen above.
		if (!this.endpointProfile.supportsCloudFetch()) {
			this.useCloudFetch = false;
		}
	}

	/**
	 * Honours CloudStorageType only on kind 0 endpoints; other values, or kind 1, mean DBFS. Reads
	 * the properties for the chosen store, derives mountPath such as
	 * /mnt/CloudStorage/AWSS3/<bucket>, then validates that none is empty.
	 */
	private void loadCloudStorageSettings() throws Exception {
		String cloudStorageType = connectionInfo.getProperty("CloudStorageType");
		this.cloudStorageType = 0;
		if (this.endpointProfile.kind == 0) {
			if (Strings.equalsIgnoreCase(cloudStorageType, "Azure Blob storage"))
				this.cloudStorageType = 1;
			else if (Strings.equalsIgnoreCase(cloudStorageType, "AWS S3")) {
				this.cloudStorageType = 2;
			}
		}
		if (this.cloudStorageType == 1) {
			this.storageAccount = connectionInfo.getProperty("AzureStorageAccount");
			this.storageKey = connectionInfo.getProperty("AzureAccessKey");
			this.storageContainer = connectionInfo.getProperty("AzureBlobContainer");
			this.mountPath = ("/mnt/CloudStorage" + "/AzureBlobStorage/" + this.storageAccount + "/" + this.storageContainer);
		} else if (this.cloudStorageType == 2) {
			this.storageAccount = connectionInfo.getProperty("AWSAccessKey");
			this.storageKey = connectionInfo.getProperty("AWSSecretKey");
			this.storageContainer = connectionInfo.getProperty("AWSS3Bucket");
			this.awsRegion = connectionInfo.getProperty("AWSRegion");
			this.mountPath = ("/mnt/CloudStorage" + "/AWSS3/" + this.storageContainer);
		}

		validateCloudStorageSettings();
	}

	/**
	 * Creates the transport when the session is not open, adding the Bearer header for token
	 * schemes, opens it, and sends an open-session request with the configured protocol, the V6
	 * client protocol, the server name and version keys and an initial namespace. The reply sets
	 * the profile version, supportsProtocolV1, catalogsEnabled and the initial catalog and schema
	 * before its status is checked. An HttpStatusException with status 503 in the cause chain
	 * becomes a RetryableException when ConnectRetryWaitTime is positive, otherwise a message
	 * asking that the cluster or warehouse be running.
	 */
	@Override
	protected void openSession(HiveConnectionHandle session, SessionConfig connectionConfig)
			throws ColumnException
			{
		if (!session.isOpen()) {
			try {
				session.transport = createTransport(connectionConfig);
				if (this.usesBearerToken) {
					((HeaderTransport)session.transport).setHeader("Authorization", 
							"Bearer " + connectionConfig.password);
				}
			} catch (Exception ex) {
				throw new ColumnException("[DatabricksDataContext]", ex.getMessage(), ex);
			}
		}
		if (session.transport == null) {
			throw new ColumnException("[DatabricksDataContext]", "The transport could not be created.");
		}

		try
		{
			if (!session.transport.isOpen()) {
				session.transport.open();
			}

			session.client = new CliService.Client(
					new BinaryProtocol(session.transport, true, true), this.connectionInfo);
			session.protocolVersion = connectionConfig.protocolVersion;

			OpenSessionRequest openSessionReq = new OpenSessionRequest(
					protocolOf(session.protocolVersion));
			openSessionReq.setClientProtocolValue(ProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V6.getValue());

			ArrayList params = new ArrayList();
			params.add(ServerInfoKey.CLI_DBMS_NAME);
			params.add(ServerInfoKey.CLI_DBMS_VER);
			openSessionReq.serverInfoKeys = params;

			// The schema defaults to default; the catalog is sent only with the legacy model.
			String catalog = connectionInfo.getProperty("catalog");
			String schema = connectionInfo.getProperty("database");
			if (Strings.isNullOrEmpty(schema)) {
				schema = "default";
			} else {
				this.schemaFromUser = true;
			}

			Namespace ns = new Namespace();
			if ((this.useLegacyDataModel) && (!Strings.isNullOrEmpty(catalog))) {
				ns.catalogName = catalog;
			}
			ns.schemaName = schema;
			openSessionReq.initialNamespace = ns;

			openSessionReq.setCanUseMultipleCatalogs(true);

			Object exeLock = session.getLock();
			OpenSessionResponse openResponse = null;
			synchronized (exeLock) {
				try {
					openResponse = session.client.openSession(openSessionReq);
				} catch (Exception ex) {
					logMessage(1, "Error opening session: " + Strings.errorMessage(ex));
					// When the HTTP layer recorded an error in the last response, that error is
					// thrown instead of the client's exception.
					HttpResponseInfo response = ((HttpTransport)session.transport).getLastResponse();
					if ((response != null) && (response.getError() != null)) {
						throw response.getError();
					}
					throw ex;
				}
			}

			List serverVersionList = openResponse.serverInfo;

			// A built-in version string is used when the server reports none.
			String serverProductVersion = "3.0.1";

			if ((serverVersionList != null) && (serverVersionList.get(0) != null) && (serverVersionList.get(1) != null)) {
				String productName = ((ServerInfoValue)serverVersionList.get(0)).getStringValue();
				String productVersion = ((ServerInfoValue)serverVersionList.get(1)).getStringValue();
				logMessage(2, Strings.format("CLI_DBMS_NAME: {0}, CLI_DBMS_VER: {1}", new String[] { productName, productVersion }));
				if (!Strings.isNullOrEmpty(productVersion))
					serverProductVersion = productVersion;
			}
			this.endpointProfile.setVersion(serverProductVersion);

			this.supportsProtocolV1 = (openResponse.getServerProtocolVersion().getValue() >= ProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V1.getValue());

			this.catalogsEnabled = openResponse.canUseMultipleCatalogs;
			// A server that cannot use several catalogs forces the non-legacy model.
			if (!this.catalogsEnabled) {
				this.useLegacyDataModel = false;
			}
			Namespace initNs = openResponse.initialNamespace;
			// hive_metastore is assumed when the reply has no initial namespace; on endpoints that
			// prefer the requested catalog, a catalog sent in the request wins over the one
			// returned.
			String initCatalog = "hive_metastore";
			if (initNs != null) {
				initCatalog = initNs.catalogName;
				logMessage(3, "Initial namespace: CatalogName: " + initCatalog + ", SchemaName: " + initNs.schemaName);
			}
			else
			{
				logMessage(3, "The initial namespace in response is null");
			}

			if (this.endpointProfile.prefersRequestedCatalog()) {
				String catalogInUrl = ns.catalogName;
				if ((!Strings.isNullOrEmpty(catalogInUrl)) && (!Strings.equalsIgnoreCase(catalogInUrl, initCatalog))) {
					initCatalog = catalogInUrl;
				}
			}

			this.endpointProfile.setInitialNamespace(initCatalog, schema);

			this.currentCatalog = initCatalog;

			this.catalogList = new ArrayList();
			this.catalogList.add(new CatalogInfo(initCatalog, null));

			this.initialCatalog = initCatalog;
			this.initialSchema = schema;

			// The status check comes after the catalog state is stored, so a failed reply still
			// leaves those fields set.
			checkStatus(openResponse.getStatus(), this.config);

			session.sessionHandle = openResponse.getSessionHandle();
			logMessage(2, "Opened Session.");

			String checkWarehouse = connectionInfo.getProperty("CheckSQLWarehouseAvailability");
			// Only kind 1 endpoints with CheckSQLWarehouseAvailability TRUE run the probe query;
			// its 503 for a starting warehouse reaches the catch below.
			if ((this.endpointProfile.kind == 1) && (Strings.equalsIgnoreCase(checkWarehouse, "TRUE"))) {
				checkWarehouseAvailability(session, connectionConfig);
			}
			return;
		} catch (Exception e) {
			Exception cause = (Exception)Strings.findCause(e, HttpStatusException.class);
			if (cause != null) {
				HttpStatusException unavailableEx = (HttpStatusException)cause;
				// The status is compared as the string 503. The retry delay is in milliseconds:
				// ConnectRetryWaitTime 5 gives 5000.
				if ("503".equals(unavailableEx.getStatusCode())) {
					if (this.retryWaitTime > 0) {
						DatabricksDataContext.RetryableException ex = new DatabricksDataContext.RetryableException(
								unavailableEx.getStatusCode(), unavailableEx.getMessage());
						ex.setRetryDelay(this.retryWaitTime * 1000);
						throw ex;
					}

					String endpoint = "Cluster";
					if (this.endpointProfile.kind == 1) {
						endpoint = "SQL Warehouse";
					}
					throw new ColumnException("[DatabricksDataContext]", 
							"Server Error: Please ensure your Databricks " + endpoint + " is running");
				}
			}
			throw new ColumnException("[DatabricksDataContext]", e.getMessage(), e);
		}
			}

	/**
	 * Builds the HTTP transport with the session's auth scheme, user and password, keep-alive on,
	 * the pool key for pooled connections, and the remaining connection settings.
	 */
	private ThriftTransport createTransport(SessionConfig connectionConfig)
			throws Exception
			{
		ConnectionProperties parameters = new ConnectionProperties(
				new PropertyDefinitions("thrift"), true);
		parameters.set("authscheme", connectionConfig.authScheme);
		parameters.set("user", connectionConfig.user);
		parameters.set("password", connectionConfig.password);
		parameters.set("usehttpkeepalive", "true");

		if ((this.connectionInfo instanceof PooledConnection)) {
			parameters.set("connectionpoolkey", ((PooledConnection)this.connectionInfo).getPoolKey());
		}

		SqlUtils.applyConnectionSettings(parameters, this.connectionInfo);
		return new HttpTransport(buildServerUrl(connectionConfig), parameters, this.connectionInfo);
			}

	/**
	 * A server without a scheme gets https, or http when SSL is off. The port is inserted before
	 * the first slash after the host unless a colon already appears anywhere after the scheme. A
	 * trailing slash is ensured and httpPath is appended without its leading slash; that trim is
	 * written back into the configuration.
	 */
	private static String buildServerUrl(SessionConfig connectionConfig)
	{
		String url = connectionConfig.server;
		if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
			if (connectionConfig.useSsl)
				url = "https://" + url;
			else {
				url = "http://" + url;
			}
		}

		String baseUrl;
		int start = url.indexOf("://") + 3;

		// add the port only when the URL does not carry one
		if (url.indexOf(':', start) > 0) {
			baseUrl = url;
		} else {
			int endPos = url.indexOf("/", start);
			if (endPos == -1)
				endPos = url.length();
			baseUrl = url.substring(0, endPos) + ":" + connectionConfig.port + url.substring(endPos);
		}
		if (!baseUrl.endsWith("/")) {
			baseUrl = baseUrl + "/";
		}
		if (connectionConfig.httpPath.startsWith("/")) {
			connectionConfig.httpPath = connectionConfig.httpPath.substring(1);
		}
		return baseUrl + connectionConfig.httpPath;
	}

	/**
	 * Runs select version() and reads its status once. A failed status or a still-pending
	 * operation closes the operation and the transport; pending throws an HttpStatusException with
	 * 503, which openSession treats like an unavailable endpoint. Otherwise the operation is
	 * closed and the session kept.
	 */
	private void checkWarehouseAvailability(HiveConnectionHandle session, SessionConfig connectionConfig)
			throws Exception
	{
		String query = "select version()";
		logMessage(3, "To test the session of SQL Warehouse, execute the query: " + query);

		Object exeLock = session.getLock();
		ExecuteRequest req = new ExecuteRequest(session.sessionHandle, query);

		ExecuteStatementResponse resp = null;
		synchronized (exeLock) {
			resp = session.client.executeStatement(req);
		}
		checkStatus(resp.getStatus(), connectionConfig);

		TOperationHandle hndl = resp.getOperationHandle();
		OperationStatus operStatusResponse;
		synchronized (exeLock) {
			operStatusResponse = session.client.getOperationStatus(
					new GetOperationStatusRequest(hndl));
		}
		if (operStatusResponse.getStatus().getStatusCode() != StatusCode.SUCCESS_STATUS) {
			synchronized (exeLock) {
				session.client.closeOperation(new CloseOperationRequest(hndl));
			}
			session.transport.close();
			throw new ColumnException("[DatabricksDataContext]", "Failed to open session of SQL Warehouse, error: " + 
					operStatusResponse.errorDetails);
		}
		if (operStatusResponse.getOperationState() == OperationState.PENDING_STATE) {
			synchronized (exeLock) {
				session.client.closeOperation(new CloseOperationRequest(hndl));
			}
			session.transport.close();
			throw new HttpStatusException("503", "The Databricks SQL Warehouse is starting");
		}
		synchronized (exeLock) {
			session.client.closeOperation(new CloseOperationRequest(hndl));
		}
	}

	/**
	 * RetryableException from openSession is always retryable; other decisions are left to the
	 * base class.
	 */
	@Override
	public boolean isRetryable(Exception ex)
	{
		if ((ex instanceof DatabricksDataContext.RetryableException))
			return true;
		return super.isRetryable(ex);
	}

	/**
	 * Looks up the protocol version enum by its numeric value.
	 */
	private static ProtocolVersion protocolOf(int mode)
	{
		return ProtocolVersion.findByValue(mode);
	}

	@Override
	public void disconnect() throws Exception {
		super.disconnect();
	}

	@Override
	public void addBatchStatement(DbCursor cursor, SqlStatement statement) throws Exception
	{
		addBatchWithParams(cursor, statement, null);
	}

	/**
	 * Consecutive rows of an equal statement join the last writer; a different statement is
	 * rewritten in place, gets table info from its DmlCursor or DESCRIBE FORMATTED, and opens a
	 * new writer starting at the current row. UPDATE and DELETE need a Delta table. Writers using
	 * the upload API initialise the uploader once per context and ensure the cloud mount. Rows 0
	 * to 2 of A then 3 to 4 of B give two writers.
	 */
	@Override
	public void addBatchWithParams(DbCursor cursor, SqlStatement statement, ExecuteOptions options) throws Exception
	{
		if (this.pendingBatches == null) {
			this.pendingBatches = new ArrayList();
		}

		BatchWriter batchWriter = null;
		if (this.pendingBatches.size() > 0) {
			batchWriter = this.pendingBatches.get(this.pendingBatches.size() - 1);
		}
		if ((batchWriter == null) || (!batchWriter.getStatement().equals(statement))) {
			QueryRewriter qr = getQueryRewriter();
			qr.rewrite(statement);

			TableInfo tableInfo = null;
			if ((cursor instanceof DmlCursor))
			{
				tableInfo = ((DmlCursor)cursor).getTableInfo();
			}
			if (tableInfo == null)
			{
				TableName tableName = statement.getParsed().getTableName();
				tableInfo = readTableInfo(tableName);
			}

			if ((statement.getQueryType() != QueryType.INSERT) && (!tableInfo.isDelta)) {
				throw new ColumnException("[DatabricksDataContext]", "Only Delta tables support batch UPDATE and DELETE operations.");
			}

			batchWriter = new BatchWriter(statement, tableInfo, 
					this.connectionInfo, this.config, this.handle, this.endpointProfile, this.useLegacyDataModel);
			batchWriter.groupStart = this.batchRowCount;
			if (batchWriter.usesUploadApi())
			{
				if (!this.dbfsMounted) {
					CloudUploader.initialize(this.config, this.connectionInfo);
					this.dbfsMounted = true;
				}
				ensureCloudMounted();
			}
			this.pendingBatches.add(batchWriter);
		}
		batchWriter.addRow(this.batchRowCount, options);
		this.batchRowCount += 1;
	}

	/**
	 * Resets the row count and drops pending writers and recorded errors.
	 */
	@Override
	public void clearBatch() throws Exception
	{
		this.batchRowCount = 0;
		if (this.pendingBatches != null) {
			this.pendingBatches.clear();
			this.pendingBatches = null;
		}
		if (this.batchErrors != null) {
			this.batchErrors.clear();
			this.batchErrors = null;
		}
	}

	/**
	 * Returns {0} when nothing is pending. Otherwise every writer first flushes its last open
	 * group ending at its rowEnd, then runs by statement type; counts are per row, indexed by the
	 * row numbers from addBatchWithParams, and stay 0 for rows never reached. INSERT group
	 * failures without the upload API are recorded, while other failures are thrown.
	 */
	@Override
	public int[] executeBatch() throws Exception
	{
		if ((this.pendingBatches == null) || (this.pendingBatches.size() == 0))
			return new int[] { 0 };
		int[] updateCounts = new int[this.batchRowCount];
		for (int i = 0; i < this.pendingBatches.size(); i++) {
			BatchWriter batchWriter = this.pendingBatches.get(i);
			batchWriter.closeGroup(batchWriter.rowEnd);
			switch (batchWriter.getStatement().getQueryType())
			{
			case INSERT:
				executeInsertBatch(batchWriter, updateCounts);
				break;
			case UPDATE:
				executeBulkUpdate(batchWriter, updateCounts);
				break;
			case DELETE:
				executeBulkDelete(batchWriter, updateCounts);
				break;
			default:
				break;
			}
		}

		return updateCounts;
	}

	/**
	 * Without the upload API each group runs as one multi-row INSERT; a failing group is recorded
	 * in batchErrors with its range and its rows counted 0, and later groups still run. With it,
	 * all groups go into one CSV file with a header row; the file goes to Azure or S3 and is read
	 * from the mount, or to DBFS, and is loaded with read_files when supported or by an import
	 * script. Only after a load succeeds do the rows count 1.
	 */
	public void executeInsertBatch(BatchWriter batchWriter, int[] updateCounts)
			throws Exception
			{
		StringBuilder sb = new StringBuilder();
		Exception error = null;

		if (!batchWriter.usesUploadApi())
		{
			while (batchWriter.hasPendingGroups())
			{
				sb.setLength(0);
				error = null;
				Integer[] range = batchWriter.nextInsertGroup(sb, false);
				try {
					executeQuery(this.handle, this.config, sb.toString());
				} catch (Exception e) {
					error = e;
					if (this.batchErrors == null) {
						this.batchErrors = new Hashtable();
					}
					this.batchErrors.put(e, range);
				} finally {
					for (int i = range[0].intValue(); i < range[1].intValue(); i++)
					{
						updateCounts[i] = (error == null ? 1 : 0);
					}
				}
			}

			return;
		}

		CloudUploader uploader = new CloudUploader(this.connectionInfo, this.config);

		TableName tableName = batchWriter.getStatement().getParsed().getTableName();
		String tableId = tableName.getName() + "_" + Strings.newGuid();
		String script = "BatchInsertData_" + tableId;

		uploader.createFile(script + ".csv");
		uploader.write(batchWriter.buildCsvHeader());

		// Bounds start at -1 and widen to the lowest start and highest end over all groups; groups
		// [0,5) and [5,9) give [0,9).
		int[] bounds = { -1, -1 };
		while (batchWriter.hasPendingGroups()) {
			sb.setLength(0);
			Integer[] range = batchWriter.nextInsertGroup(sb, true);
			if ((range[0].intValue() < bounds[0]) || (bounds[0] < 0)) {
				bounds[0] = range[0].intValue();
			}
			if ((range[1].intValue() > bounds[1]) || (bounds[1] < 0)) {
				bounds[1] = range[1].intValue();
			}
			uploader.write(sb.toString());
		}

		uploader.closeFile();
		logMessage(3, Strings.format("Data File has been created, name: {0}, size: {1}", new String[] { uploader.getFileName(), Strings.formatNumber(uploader.getFileSize()) }));

		if (this.cloudStorageType != 0) {
			CloudStorageFile remoteFile = null;
			if (this.cloudStorageType == 1)
			{
				AzureUploadRequest request = new AzureUploadRequest();
				request.account = this.storageAccount;
				request.accessKey = this.storageKey;
				request.container = this.storageContainer;
				request.folder = "/";
				request.fileName = uploader.getFileName();
				remoteFile = CloudStorageFile.forAzure(request, this.connectionInfo);
			}
			else if (this.cloudStorageType == 2)
			{
				S3UploadRequest request = new S3UploadRequest();
				request.accessKey = this.storageAccount;
				request.secretKey = this.storageKey;
				request.bucket = this.storageContainer;
				request.region = this.awsRegion;
				request.folder = "/";
				request.fileName = uploader.getFileName();
				remoteFile = CloudStorageFile.forS3(request, this.connectionInfo);
			}

			// The local copy is deleted after the upload even on failure, and the uploaded object
			// is deleted after the load even on failure.
			try {
				uploadFile(remoteFile, uploader.getLocalPath(), uploader.getFileName());
			}
			finally {
				uploader.deleteLocalFile();
			}
			try {
				if (this.endpointProfile.supportsReadFiles())
				{
					executeQuery(this.handle, this.config, batchWriter.buildReadFilesInsert(this.mountPath + "/" + uploader.getFileName()), false);
				}
				else {
					uploader.runImportScript(batchWriter.getTableInfo(), this.mountPath + "/" + uploader.getFileName(), script + ".py", batchWriter.buildStructFields(), batchWriter.isDelta());
				}
			} finally {
				deleteUploadedFile(remoteFile);
			}
		}
		else {
			try {
				uploader.upload(false);
			} finally {
				uploader.deleteLocalFile();
			}
			try {
				if (this.endpointProfile.supportsReadFiles())
				{
					executeQuery(this.handle, this.config, batchWriter.buildReadFilesInsert("dbfs:" + uploader.getDbfsPath()), false);
				}
				else {
					uploader.runImportScript(batchWriter.getTableInfo(), "dbfs:" + uploader.getDbfsPath(), script + ".py", batchWriter.buildStructFields(), batchWriter.isDelta());
				}
			}
			finally {
				uploader.deleteRemoteFile();
			}
		}

		for (int i = bounds[0]; i < bounds[1]; i++)
			updateCounts[i] = 1;
			}

	/**
	 * Creates an empty temp table named after the target plus _temp_ and 8 GUID characters,
	 * holding the SET columns then the WHERE columns. Each group inserts its rows into it, then
	 * one MERGE updates the target on the WHERE keys. The temp table is dropped in finally, even
	 * when an insert or the merge fails; rows of groups inserted before a failure are already
	 * counted 1.
	 */
	public void executeBulkUpdate(BatchWriter batchWriter, int[] updateCounts)
			throws Exception
			{
		TableInfo targetTable = batchWriter.getTableInfo();
		// copy clears the cached qualified name, so renaming the table below changes the name used
		// in SQL.
		TableInfo tempTable = targetTable.copy();

		String uid = Strings.newGuid();
		tempTable.table = (tempTable.table + "_temp_" + uid.substring(0, 8));

		UpdateStatement updater = (UpdateStatement)batchWriter.getStatement().getParsed();
		ColumnList updateColumns = updater.getSetColumns();

		ColumnList whereColumns = new ColumnList();
		try {
			collectWhereKeys(updater.getWhere(), whereColumns, false);
		} catch (Exception e) {
			throw new ColumnException("[BULK UPDATE]", Strings.errorMessage(e) + ", query: " + 
					batchWriter.getStatement().getSql());
		}
		createTempTable(targetTable, tempTable, updateColumns, whereColumns);
		try {
			StringBuilder sb = new StringBuilder();
			while (batchWriter.hasPendingGroups()) {
				sb.setLength(0);
				Integer[] range = batchWriter.nextUpdateGroup(tempTable, updateColumns, whereColumns, sb);
				try {
					executeQuery(this.handle, this.config, sb.toString());
				} catch (Exception e) {
					throw new ColumnException("[BULK UPDATE]", 
							"Failed to insert rows into temp table, error: " + Strings.errorMessage(e));
				}
				for (int i = range[0].intValue(); i < range[1].intValue(); i++)
				{
					updateCounts[i] = 1;
				}
			}
			mergeTempTable(updater, targetTable, tempTable, updateColumns, batchWriter.getSqlBuilder());
		}
		finally {
			dropTempTable(tempTable);
		}
			}

	/**
	 * Each group becomes one DELETE whose WHERE tuple of columns is tested with IN against the
	 * group's row tuples; a failing group throws at once, leaving later rows counted 0.
	 */
	public void executeBulkDelete(BatchWriter batchWriter, int[] updateCounts)
			throws Exception
			{
		TableInfo targetTable = batchWriter.getTableInfo();
		DeleteStatement deleter = (DeleteStatement)batchWriter.getStatement().getParsed();
		ColumnList whereColumns = new ColumnList();
		try {
			collectWhereValues(deleter.getWhere(), whereColumns, false);
		}
		catch (Exception e) {
			throw new ColumnException("[BULK DELETE]", Strings.errorMessage(e) + ", query: " + 
					batchWriter.getStatement().getSql());
		}
		StringBuilder sb = new StringBuilder();
		while (batchWriter.hasPendingGroups()) {
			sb.setLength(0);
			Integer[] range = batchWriter.nextDeleteGroup(targetTable, whereColumns, sb);
			try {
				executeQuery(this.handle, this.config, sb.toString());
			}
			catch (Exception e) {
				throw new ColumnException("[BULK DELETE]", "Failed to delete rows, error: " + Strings.errorMessage(e));
			}
			for (int i = range[0].intValue(); i < range[1].intValue(); i++)
			{
				updateCounts[i] = 1;
			}
		}
			}

	/**
	 * Accepts only ANDs of equalities. column = literal adds the column, or with hasValues a copy
	 * carrying the literal; column = column is accepted but adds nothing; anything else throws.
	 * WHERE id = ? AND region = 'x' gives id then region, left to right.
	 */
	public static ColumnList<PipelineStep> collectWhereKeys(Expression condition, ColumnList<PipelineStep> columns, boolean hasValues)
			throws Exception
			{
		Expression right;
		if ((condition instanceof LogicalNode))
		{
			LogicalNode logical = (LogicalNode)condition;

			if (logical.getOperator() != CombineOperator.And) {
				throw new Exception("Unsupported WHERE conditions");
			}
			collectWhereKeys(logical.getLeft(), columns, hasValues);

			right = logical.getRight();
			collectWhereKeys(right, columns, hasValues);
		}
		else if ((condition instanceof ComparisonNode))
		{
			ComparisonNode comparison = (ComparisonNode)condition;
			if (comparison.getOperator() != ComparisonOperator.EQUAL) {
				throw new Exception("Unsupported WHERE conditions");
			}
			Expression left = comparison.getLeft();
			right = comparison.getRight();
			if (((left instanceof ColumnReference)) && ((right instanceof TypedValue))) {
				if (hasValues)
				{
					columns.add(new ColumnReference(((ColumnReference)left).getName(), right));
				}
				else columns.add((ColumnReference)left); 
			}
			else if (((left instanceof ColumnReference)) && ((right instanceof ColumnReference)))
			{
			}
			else throw new Exception("Unsupported WHERE conditions");
		} else {
			throw new Exception("Unsupported WHERE conditions");
		}
		return columns;
			}

	/**
	 * Same walk as collectWhereKeys except that column = column also adds the left column,
	 * carrying the right column as its value when hasValues is set.
	 */
	public static ColumnList<PipelineStep> collectWhereValues(Expression condition, ColumnList<PipelineStep> columns, boolean hasValues)
			throws Exception
			{
		Expression right;
		if ((condition instanceof LogicalNode))
		{
			LogicalNode logical = (LogicalNode)condition;

			if (logical.getOperator() != CombineOperator.And) {
				throw new Exception("Unsupported WHERE conditions");
			}
			collectWhereValues(logical.getLeft(), columns, hasValues);

			right = logical.getRight();
			collectWhereValues(right, columns, hasValues);
		}
		else if ((condition instanceof ComparisonNode))
		{
			ComparisonNode comparison = (ComparisonNode)condition;
			if (comparison.getOperator() != ComparisonOperator.EQUAL) {
				throw new Exception("Unsupported WHERE conditions");
			}
			Expression left = comparison.getLeft();
			right = comparison.getRight();
			if (((left instanceof ColumnReference)) && ((right instanceof TypedValue))) {
				if (hasValues)
				{
					columns.add(new ColumnReference(((ColumnReference)left).getName(), right));
				}
				else columns.add((ColumnReference)left);
			}
			else if (((left instanceof ColumnReference)) && ((right instanceof ColumnReference))) {
				if (hasValues)
				{
					columns.add(new ColumnReference(((ColumnReference)left).getName(), right));
				}
				else columns.add((ColumnReference)left); 
			}
			else {
				throw new Exception("Unsupported WHERE conditions");
			}
		} else {
			throw new Exception("Unsupported WHERE conditions");
		}

		return columns;
			}

	/**
	 * Selecting the listed columns with LIMIT 0 copies their types into an empty table, so the
	 * temp columns are the SET columns then the WHERE columns, the order the row tuples are
	 * written in.
	 */
	private void createTempTable(TableInfo sourceTable, TableInfo tempTable, ColumnList<PipelineStep> updateColumns, ColumnList<PipelineStep> whereColumns)
			throws Exception
			{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < updateColumns.size(); i++) {
			if (sb.length() > 0)
			{
				sb.append(", ");
			}
			sb.append("`").append(updateColumns.get(i).getName()).append("`");
		}

		for (int i = 0; i < whereColumns.size(); i++) {
			if (sb.length() > 0)
			{
				sb.append(", ");
			}
			sb.append("`").append(whereColumns.get(i).getName()).append("`");
		}
		try
		{
			String query = "CREATE TABLE " + tempTable.getQualifiedName() + " AS (SELECT " + sb.toString() + " FROM " + sourceTable.getQualifiedName() + " LIMIT 0)";

			executeQuery(this.handle, this.config, query);
		} catch (Exception e) {
			throw new ColumnException("[BULK UPDATE]", "Failed to create temp table, error: " + Strings.errorMessage(e));
		}
			}

	/**
	 * Renders a MERGE from the temp table, alias src, into the target, alias des, on the WHERE
	 * clause rewritten to compare the two aliases, then appends WHEN MATCHED THEN UPDATE SET with
	 * each column taken from src. SET a = ? WHERE id = ? gives ON src.id = des.id and SET `a` =
	 * src.`a`.
	 */
	private void mergeTempTable(UpdateStatement updater, TableInfo targetTable, TableInfo tempTable, ColumnList<PipelineStep> updateColumns, SqlBuilder builder)
			throws Exception
			{
		String tempTableAlias = "src";
		String targetTableAlias = "des";
		MergeIntoStatement command = new MergeIntoStatement(builder.getDialect());
		command.setSource(TableName.builder(tempTable.catalog, tempTable.schema, tempTable.table).withAlias(tempTableAlias).build());
		command.setTarget(TableName.builder(targetTable.catalog, targetTable.schema, targetTable.table).withAlias(targetTableAlias).build());
		try {
			Expression condition = rewriteConditionColumns(updater.getWhere(), tempTableAlias, targetTableAlias);

			command.setOn(condition);
		} catch (Exception e) {
			throw new ColumnException("[BULK UPDATE]", "Failed to get Merge conditions, error: " + Strings.errorMessage(e));
		}
		StringBuilder sb = new StringBuilder(builder.render(command));
		sb.append(" WHEN MATCHED THEN UPDATE SET ");
		for (int i = 0; i < updateColumns.size(); i++) {
			String name = updateColumns.get(i).getName();
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("`").append(name).append("`").append(" = ").append(tempTableAlias).append(".`").append(name).append("`");
		}
		try
		{
			executeQuery(this.handle, this.config, sb.toString());
		} catch (Exception e) {
			throw new ColumnException("[BULK UPDATE]", "Failed to merge temp table to target table, error: " + Strings.errorMessage(e));
		}
			}

	/**
	 * Drops the temp table if it exists; as it runs in finally, an exception here takes the place
	 * of one already thrown by the update.
	 */
	private void dropTempTable(TableInfo tempTable)
			throws Exception
			{
		try
		{
			String query = "DROP TABLE IF EXISTS " + tempTable.getQualifiedName();

			executeQuery(this.handle, this.config, query);
		} catch (Exception e) {
			throw new ColumnException("[BULK UPDATE]", "Failed to drop the temp table, error: " + Strings.errorMessage(e));
		}
	}

	/**
	 * Row status is 0 when the index lies in any recorded failure range [start, end), else 1; with
	 * range [10,20), index 15 gives 0 and 20 gives 1.
	 */
	@Override
	public int getRowStatus(int index)
	{
		if (this.batchErrors == null)
			return 1;
		Enumeration errorKeys = this.batchErrors.keys();
		while (errorKeys.hasMoreElements()) {
			Integer[] range = this.batchErrors.get(errorKeys.nextElement());
			if ((range == null) || (range.length != 2))
				continue;
			if ((index >= range[0].intValue()) && (index < range[1].intValue()))
			{
				return 0;
			}
		}
		return 1;
	}

	/**
	 * Returns the exception whose range holds the index, or null when none does.
	 */
	@Override
	public Exception getRowError(int index)
	{
		if (this.batchErrors == null) {
			return null;
		}
		Enumeration errorKeys = this.batchErrors.keys();
		while (errorKeys.hasMoreElements()) {
			Exception key = (Exception)errorKeys.nextElement();
			Integer[] range = this.batchErrors.get(key);
			if ((range == null) || (range.length != 2))
				continue;
			if ((index >= range[0].intValue()) && (index < range[1].intValue())) {
				return key;
			}
		}
		return null;
	}

	/**
	 * The number of rows buffered since clearBatch, or 0 when no writer exists.
	 */
	@Override
	public int getPendingRowCount() {
		if (this.pendingBatches == null)
			return 0;
		return this.batchRowCount;
	}

	/**
	 * Created once, with the legacy flag of that moment, and shared by all statements; execute
	 * also sets its server flavor before CREATE rewrites.
	 */
	private QueryRewriter getQueryRewriter()
	{
		if (this.queryRewriter == null)
		{
			this.queryRewriter = new QueryRewriter(this, this.useLegacyDataModel);
		}
		return this.queryRewriter;
	}

	/**
	 * A new builder per call, tied to the session and the data model.
	 */
	private SqlBuilder newSqlBuilder() {
		SqlBuilder builder = new SqlBuilder(this.handle, new SqlOptions());
		builder.setLegacyDataModel(this.useLegacyDataModel);
		return builder;
	}

	public static String stripHttpScheme(String server)
	{
		if (Strings.isNullOrEmpty(server)) {
			return null;
		}
		String result = Strings.trimEnd(server, '/');
		String lowered = result.toLowerCase();
		if (lowered.startsWith("http://")) {
			return result.substring("http://".length());
		}
		if (lowered.startsWith("https://")) {
			return result.substring("https://".length());
		}
		return result;
	}

	// Wraps a name in backticks, doubling any backtick it contains.
	private static String quoteIdentifier(String name)
	{
		// String.valueOf turns a null name into the text null, giving `null`.
		return "`" + String.valueOf(name).replace("`", "``") + "`";
	}

	/**
	 * For the chosen store checks the region first (S3 only), then account or access key, key and
	 * container, naming the missing property in the error; DBFS needs nothing.
	 */
	private void validateCloudStorageSettings() throws Exception {
		String storageAccountName;
		String storageKeyName;
		String storageContainerName;
		if (this.cloudStorageType == 1) {
			storageAccountName = "AzureStorageAccount";
			storageKeyName = "AzureAccessKey";
			storageContainerName = "AzureBlobContainer";
		} else if (this.cloudStorageType == 2) {
			storageAccountName = "AWSAccessKey";
			storageKeyName = "AWSSecretKey";
			storageContainerName = "AWSS3Bucket";
			if (Strings.isNullOrEmpty(this.awsRegion))
				throw new ConfigurationException("[DatabricksDataContext]", "AWSRegion cannot be empty");
		}
		else {
			return;
		}

		if (Strings.isNullOrEmpty(this.storageAccount)) {
			throw new ConfigurationException("[DatabricksDataContext]", storageAccountName + " cannot be empty");
		}
		if (Strings.isNullOrEmpty(this.storageKey)) {
			throw new ConfigurationException("[DatabricksDataContext]", storageKeyName + " cannot be empty");
		}
		if (Strings.isNullOrEmpty(this.storageContainer))
			throw new ConfigurationException("[DatabricksDataContext]", storageContainerName + " cannot be empty");
	}

	/**
	 * DBFS needs no mount. Otherwise the mount path is probed once per context and mounted when
	 * missing.
	 */
	private void ensureCloudMounted() throws Exception
	{
		if ((this.cloudStorageType != 0) && (!this.cloudPathVerified)) {
			if (!CloudUploader.pathExists(this.config, this.connectionInfo, this.mountPath)) {
				mountCloudToDbfs();
			}
			this.cloudPathVerified = true;
		}
	}

	/**
	 * Text before the first slash is the product; after it, text up to the first space is the
	 * version and the rest a comment. Product and version may not hold spaces, line breaks or
	 * parentheses. A comment must not start with ), must end with ) if it starts with (, may not
	 * end with a parenthesis otherwise, and its inner characters may not be commas, line breaks or
	 * parentheses. Vendor+App/2 (beta) passes; App/2 (x,y) fails on the comma.
	 */
	private void validateUserAgent(String userAgent)
			throws ColumnException
			{
		if (Strings.isNullOrEmpty(userAgent)) {
			return;
		}
		// expected form: <isv-name+product-name>/<product-version> [comment]
		int slashPos = userAgent.indexOf('/');
		String version = null;
		String product;
		// A slash at position 0, or none, leaves the whole string as the product.
		if (slashPos > 0) {
			product = userAgent.substring(0, slashPos).trim();
			String rest = userAgent.substring(slashPos + 1).trim();
			int spacePos = rest.indexOf(' ');
			if (spacePos > 0) {
				version = rest.substring(0, spacePos).trim();
				String comment = rest.substring(spacePos + 1).trim();
				boolean invalidComment = false;
				if (!Strings.isNullOrEmpty(comment)) {
					char[] commentArray = comment.toCharArray();
					if ((commentArray[0] == ')') || ((commentArray[0] == '(') && (commentArray[(commentArray.length - 1)] != ')')) || ((commentArray[0] != '(') && ((commentArray[(commentArray.length - 1)] == '(') || (commentArray[(commentArray.length - 1)] == ')')))) {
						invalidComment = true;
					}
					for (int i = 1; i < commentArray.length - 1; i++) {
						char c = commentArray[i];
						if ((c == ',') || (c == '\n') || (c == '\r') || (c == '(') || (c == ')')) {
							invalidComment = true;
							break;
						}
					}
					if (invalidComment) {
						throw new ColumnException("[DatabricksDataContext]", "Incorrect format for User-Agent [comment], value: " + comment);
					}
				}
			} else {
				version = rest;
			}
		} else {
			product = userAgent;
		}

		char[] chars = product.toCharArray();
		for (char c : chars) {
			if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '(') || (c == ')')) {
				throw new ColumnException("[DatabricksDataContext]", "Incorrect format for User-Agent [isv-name+product-name], value: " + product);
			}
		}

		if (version != null) {
			chars = version.toCharArray();
			for (char c : chars) {
				if ((c == ' ') || (c == '\n') || (c == '\r') || (c == '(') || (c == ')'))
					throw new ColumnException("[DatabricksDataContext]", "Incorrect format for User-Agent [product-version], value: " + version);
			}
		}
			}

	/**
	 * Azure receives the file in blocks of 4194304 bytes, one pending transfer each; S3 receives
	 * the whole stream as one transfer. After finish, the method waits for every pending transfer,
	 * then commits uploads that need it. The input stream is closed in every case.
	 */
	private void uploadFile(CloudStorageFile remoteFile, String localFile, String fileName)
			throws Exception
			{
		DatabricksDataContext.UploadCallback callback = new DatabricksDataContext.UploadCallback();
		remoteFile.setListener(callback);

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(localFile);
			if (this.cloudStorageType == 1)
			{
				int bytesRead;
				byte[] bytes;
				// a fresh buffer per block, since each block may still be in flight
				while ((bytesRead = fis.read(bytes = new byte[4194304])) > 0) {
					remoteFile.upload(new ByteArrayInputStream(bytes, 0, bytesRead));
					callback.addPending();
				}
				remoteFile.finish();
			} else if (this.cloudStorageType == 2) {
				remoteFile.upload(fis);
				remoteFile.finish();
				callback.addPending();
			}
			try
			{
				callback.waitForCompletion();
			} catch (Exception ex) {
				throw new ColumnException("[DatabricksDataContext]", "Failed to upload data file to Cloud, error: " + Strings.errorMessage(ex), ex);
			}

			if ((remoteFile instanceof CommittableUpload))
			{
				((CommittableUpload)remoteFile).complete();
			}
		} finally {
			if (fis != null)
				fis.close();
		}
			}

	/**
	 * Starts the delete, counts it pending and waits for its callback; a reported error becomes a
	 * ColumnException.
	 */
	private void deleteUploadedFile(CloudStorageFile remoteFile)
			throws Exception
			{
		DatabricksDataContext.UploadCallback callback = new DatabricksDataContext.UploadCallback();
		remoteFile.setListener(callback);
		remoteFile.delete();
		callback.addPending();
		try {
			callback.waitForCompletion();
		} catch (Exception ex) {
			throw new ColumnException("[DatabricksDataContext]", "Failed to delete data file from Cloud, error: " + Strings.errorMessage(ex), ex);
		}
			}

	/**
	 * Writes a Python script that mounts the container or bucket at mountPath, using the account
	 * key for Azure and the access and secret keys for S3, with slashes in the secret key written
	 * as %2F. The script is uploaded to the workspace and run as a job, polled once a second until
	 * it leaves the running state; both copies are deleted afterwards.
	 */
	private void mountCloudToDbfs()
			throws Exception
			{
		CloudUploader uploader = new CloudUploader(this.connectionInfo, this.config);
		uploader.createFile("MountCloudToDBFS_" + Strings.newGuid() + ".py");
		if (this.cloudStorageType == 1) {
			uploader.write("dbutils.fs.mount(\n");
			uploader.write("  source=\"wasbs://" + this.storageContainer + "@" + this.storageAccount + ".blob.core.windows.net\",\n");
			uploader.write("  mount_point=\"" + this.mountPath + "\",\n");
			uploader.write("  extra_configs={\"fs.azure.account.key." + this.storageAccount + ".blob.core.windows.net\": \"" + this.storageKey + "\"}\n");
			uploader.write(")\n");
		} else if (this.cloudStorageType == 2) {
			uploader.write("secret_key=\"" + this.storageKey + "\"\n");
			uploader.write("encoded_secret_key=secret_key.replace(\"/\",\"%2F\")\n");
			uploader.write("dbutils.fs.mount(\"s3a://" + this.storageAccount + ":%s@" + this.storageContainer + "\" % encoded_secret_key, \"" + this.mountPath + "\")\n");
		}

		uploader.closeFile();
		String workspacePath = uploader.getWorkspacePath();
		logMessage(3, "Begin to upload python scripts, file name: " + uploader.getFileName());

		uploader.upload(true);
		logMessage(3, "Upload completed");
		try
		{
			String runId = uploader.submitRun(workspacePath, null);
			do {
				Thread.sleep(1000L);
			} while (uploader.getRunState(runId) == CloudUploader.STATUS_RUNNING);
		} finally {
			uploader.deleteLocalFile();
			uploader.deleteRemoteFile();
		}
			}

	/**
	 * The catalog is passed only when catalogs are enabled, falling back to currentCatalog; the
	 * schema falls back to initialSchema.
	 */
	private TableInfo readTableInfo(TableName tableName) throws Exception
	{
		return describeTable(catalogsEnabled ? tableName.getCatalog() != null ? tableName.getCatalog() : this.currentCatalog : 
			null, tableName.getSchema() != null ? tableName.getSchema() : this.initialSchema, tableName.getName());
	}

	/**
	 * Runs DESCRIBE FORMATTED on the quoted name and reads its two-column rows: Provider sets
	 * isDelta when it equals delta ignoring case, and Location, Comment and Database fill their
	 * fields. The fixed catalog name of the non-legacy model is dropped first. The qualified name
	 * is cached before the loop, so a Database row changes schema but not getQualifiedName. Close
	 * errors are ignored.
	 */
	private TableInfo describeTable(String catalog, String schema, String table)
			throws Exception
			{
		TableInfo tableInfo = new TableInfo();
		if ((!useLegacyDataModel) && (catalog != null) && (catalog.equals("CData")))
			catalog = null;
		tableInfo.catalog = catalog;
		tableInfo.schema = schema;
		tableInfo.table = table;
		String qualifiedName = tableInfo.getQualifiedName();

		String query = "describe formatted " + qualifiedName;
		DbResultSet rs = null;
		try
		{
			rs = executeQuery(handle, config, query);
			while (rs.next()) {
				String field = Strings.asString(rs.getObject(0));
				if (Strings.equalsIgnoreCase(field, "Provider")) {
					tableInfo.provider = Strings.asString(rs.getObject(1));
					tableInfo.isDelta = Strings.equalsIgnoreCase(tableInfo.provider, "delta");
				}
				else if (Strings.equalsIgnoreCase(field, "Location")) {
					tableInfo.location = Strings.asString(rs.getObject(1));
				}
				else if (Strings.equalsIgnoreCase(field, "Comment")) {
					tableInfo.comment = Strings.asString(rs.getObject(1));
				}
				else if (Strings.equalsIgnoreCase(field, "Database")) {
					tableInfo.schema = Strings.asString(rs.getObject(1));
				}
			}	
		}
		finally {
			if (rs != null)
				try
				{
					rs.close();
				}
				catch (Exception err) {}
		}
		return tableInfo;
			}

	/**
	 * Rebuilds the condition with each column = literal turned into src.column = des.column under
	 * the same operator, while logical nodes keep their operator; unsupported shapes throw. id = 5
	 * AND region = 'x' becomes src.id = des.id AND src.region = des.region.
	 */
	private Expression rewriteConditionColumns(Expression condition, String leftAlias, String rightAlias) throws Exception
	{
		if ((condition instanceof LogicalNode)) {
			LogicalNode logical = (LogicalNode)condition;
			Expression left = rewriteConditionColumns(logical.getLeft(), leftAlias, rightAlias);

			Expression right = rewriteConditionColumns(logical.getRight(), leftAlias, rightAlias);

			return new LogicalNode(left, logical.getOperator(), right);
		}
		if ((condition instanceof ComparisonNode)) {
			ComparisonNode binary = (ComparisonNode)condition;
			Expression left = binary.getLeft();
			Expression right = binary.getRight();

			ColumnReference columnRef1 = null;
			ColumnReference columnRef2 = null;
			if (((left instanceof ColumnReference)) && ((right instanceof TypedValue))) {
				ColumnReference column = (ColumnReference)left;
				columnRef1 = new ColumnReference(TableName.builder("", "", leftAlias).build(), column.getName());

				columnRef2 = new ColumnReference(TableName.builder("", "", rightAlias).build(), column.getName());
			}
			else
			{
				if (((left instanceof ColumnReference)) && ((right instanceof ColumnReference))) {
					columnRef1 = new ColumnReference(TableName.builder("", "", rightAlias).build(), ((ColumnReference)left).getName());

					columnRef2 = new ColumnReference(TableName.builder("", "", rightAlias).build(), ((ColumnReference)right).getName());
				}
				else
				{
					throw new Exception("Unsupported WHERE conditions");
				}
			}
			return new ComparisonNode(columnRef1, binary.getOperator(), columnRef2);
		}

		throw new Exception("Unsupported WHERE conditions");
	}

	/**
	 * Messages are dropped when the connection has no logger; the level passes through unchanged.
	 */
	protected void logMessage(int level, String msg)
	{
		if (this.connectionInfo.getLogger() != null)
			this.connectionInfo.getLogger().log(level, "[Databricks] ", msg);
	}

	/**
	 * Marker type that isRetryable recognises; openSession sets its retry delay.
	 */
	final class RetryableException extends HttpStatusException
	{
		public RetryableException(String type, String msg)
		{
			super(type, msg);
		}
	}

	/**
	 * Import-script schema: StructField declarations in column order, and the names of binary
	 * columns that are written as strings.
	 */
	class StructFieldInfo
	{
		public List<String> fields;
		public List<String> binaryFields;

		StructFieldInfo()
		{
		}
	}

	/**
	 * Buffers the rows of one run of an equal statement. Rows are appended as text to currentRows;
	 * when the buffer passes the batch size it is queued as a RowGroup with its [start, end) row
	 * range. executeBatch flushes the last group with closeGroup and drains the queue oldest first
	 * through the next*Group methods.
	 */
	class BatchWriter
	{
		private ConnectionInfo connProps;
		private SessionConfig connectionConfig;
		private HiveConnectionHandle session;
		private ServerFlavor profile;
		private SqlStatement command;
		private DatabricksDataContext.TableInfo tableInfo;
		private boolean isInsert;
		private boolean useUploadApi;
		private SqlBuilder sqlBuilder;
		private LinkedList<DataContextBase.RowGroup> pendingGroups;
		private StringBuilder currentRows;
		private ColumnDescriptor[] columns;
		private int groupStart;
		private int rowEnd;

		public BatchWriter(SqlStatement command, DatabricksDataContext.TableInfo tableInfo, ConnectionInfo connProps, SessionConfig connectionConfig, HiveConnectionHandle session, ServerFlavor profile, boolean isLegacy)
		{
			this.connProps = connProps;
			this.connectionConfig = connectionConfig;
			this.session = session;
			this.profile = profile;
			this.command = command;
			this.tableInfo = tableInfo;

			this.isInsert = (command.getQueryType() == QueryType.INSERT);

			this.useUploadApi = false;
			// The upload API is used only for INSERT with UseUploadApi TRUE.
			if ((Strings.equalsIgnoreCase(connProps.getProperty("UseUploadApi"), "TRUE")) && (command.getQueryType() == QueryType.INSERT)) {
				this.useUploadApi = true;
			}

			// The builder is set to batch mode, with insert mode and CSV output following the
			// statement type and upload choice.
			this.sqlBuilder = new SqlBuilder(session, null);
			this.sqlBuilder.setLegacyDataModel(isLegacy);

			SqlContext context = SqlBuilder.Settings.defaults();
			context.setBatchMode(true);
			this.sqlBuilder.setContext(context);
			this.sqlBuilder.setInsertMode(this.isInsert);
			this.sqlBuilder.setCsvOutput(this.useUploadApi);

			this.pendingGroups = new LinkedList();
			this.currentRows = new StringBuilder();
		}

		public boolean isDelta()
		{
			return tableInfo.isDelta;
		}
		
		public SqlStatement getStatement()
		{
			return command;
		}
		
		public DatabricksDataContext.TableInfo getTableInfo() {
			return tableInfo;
		}

		public boolean usesUploadApi() {
			return useUploadApi;
		}

		public SqlBuilder getSqlBuilder() {
			return sqlBuilder;
		}

		/**
		 * Requires columns, which addRow loads on the first row. Each column becomes
		 * StructField('name', Type(info), True); decimals carry precision and scale, so price with
		 * precision 10 and scale 2 gives StructField('price', DecimalType(10,2), True). Binary
		 * columns are declared StringType and listed in binaryFields; a type code missing from the
		 * map throws with the column name.
		 */
		public DatabricksDataContext.StructFieldInfo buildStructFields() throws Exception
		{
			Hashtable<Integer, String> nameMappings = DatabricksDataContext.sparkTypeNames;
			if (nameMappings == null) {
				nameMappings = new Hashtable();
				nameMappings.put(Integer.valueOf(16), "BooleanType");
				nameMappings.put(Integer.valueOf(-6), "ByteType");
				nameMappings.put(Integer.valueOf(5), "ShortType");
				nameMappings.put(Integer.valueOf(4), "IntegerType");
				nameMappings.put(Integer.valueOf(-5), "LongType");
				nameMappings.put(Integer.valueOf(6), "FloatType");
				nameMappings.put(Integer.valueOf(8), "DoubleType");
				nameMappings.put(Integer.valueOf(91), "DateType");
				nameMappings.put(Integer.valueOf(93), "TimestampType");
				nameMappings.put(Integer.valueOf(92), "TimestampType");
				nameMappings.put(Integer.valueOf(12), "StringType");
				nameMappings.put(Integer.valueOf(2004), "BinaryType");
				nameMappings.put(Integer.valueOf(-2), "BinaryType");
				nameMappings.put(Integer.valueOf(-3), "BinaryType");
				nameMappings.put(Integer.valueOf(-4), "BinaryType");
				nameMappings.put(Integer.valueOf(3), "DecimalType");
				nameMappings.put(Integer.valueOf(2), "DecimalType");
				DatabricksDataContext.sparkTypeNames = nameMappings;
			}
			ColumnDescriptor[] descriptor = this.columns;

			List<String> fields = new ArrayList();
			List<String> binaryFields = new ArrayList();
			for (int i = 0; i < descriptor.length; i++) {
				int underlyingType = descriptor[i].getDataType();
				String typeName = nameMappings.get(Integer.valueOf(underlyingType));
				if (Strings.isNullOrEmpty(typeName))
					throw new Exception("Unrecognized data type, column name: " + 
							descriptor[i].getColumnName());
				String typeInfo = "";
				if ((underlyingType == 2) || (underlyingType == 3)) {
					typeInfo = descriptor[i].getPrecision() + 
							"," + descriptor[i].getScale();
				}
				if (typeName.equals("BinaryType")) {
					typeName = "StringType";
					binaryFields.add(descriptor[i].getColumnName());
				}
				fields.add(Strings.format("StructField('{0}', {1}({2}), True)", new String[] { 
						descriptor[i].getColumnName(), typeName, typeInfo }));
			}
			DatabricksDataContext.StructFieldInfo info = new DatabricksDataContext.StructFieldInfo();
			info.fields = fields;
			info.binaryFields = binaryFields;
			return info;
		}

		/**
		 * Builds INSERT INTO the table's column list SELECT the same list FROM read_files on the
		 * given path, read as CSV with a header row, multi-line values, backtick quoting and the
		 * hints from buildSchemaHints.
		 */
		public String buildReadFilesInsert(String dbfsPath) throws Exception
		{
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < this.columns.length; i++)
			{
				if (temp.length() > 0)
					temp.append(", ");
				temp.append("`").append(this.columns[i].getColumnName()).append("`");
			}

			String fieldList = temp.toString();

			String hints = buildSchemaHints();
			String tql = Strings.format("INSERT INTO {0}({1}) SELECT {2} FROM read_files(\n  \"{3}\", \n  format => 'csv', schemaHints => '{4}', \n  multiLine => true,  header => true,  quote => '`');", new String[] {
					getTableInfo().getQualifiedName(), fieldList, 
					fieldList, dbfsPath, hints });

			return tql;
		}

		/**
		 * Lists each column as `name` TYPE, with (precision,scale) for decimals and STRING for
		 * binary, giving for example `price` DECIMAL(10,2), `name` STRING. Unknown type codes
		 * throw.
		 */
		private String buildSchemaHints()
				throws Exception
				{
			Hashtable<Integer, String> nameMappings = DatabricksDataContext.sqlTypeNames;
			if (nameMappings == null) {
				nameMappings = new Hashtable();
				nameMappings.put(Integer.valueOf(16), "BOOLEAN");
				nameMappings.put(Integer.valueOf(-6), "TINYINT");
				nameMappings.put(Integer.valueOf(5), "SMALLINT");
				nameMappings.put(Integer.valueOf(4), "INT");
				nameMappings.put(Integer.valueOf(-5), "BIGINT");
				nameMappings.put(Integer.valueOf(6), "FLOAT");
				nameMappings.put(Integer.valueOf(8), "DOUBLE");
				nameMappings.put(Integer.valueOf(91), "DATE");
				nameMappings.put(Integer.valueOf(93), "TIMESTAMP");
				nameMappings.put(Integer.valueOf(92), "TIMESTAMP");
				nameMappings.put(Integer.valueOf(12), "STRING");
				nameMappings.put(Integer.valueOf(2004), "BINARY");
				nameMappings.put(Integer.valueOf(-2), "BINARY");
				nameMappings.put(Integer.valueOf(-3), "BINARY");
				nameMappings.put(Integer.valueOf(-4), "BINARY");
				nameMappings.put(Integer.valueOf(3), "DECIMAL");
				nameMappings.put(Integer.valueOf(2), "DECIMAL");
				DatabricksDataContext.sqlTypeNames = nameMappings;
			}
			ColumnDescriptor[] descriptor = this.columns;

			StringBuilder result = new StringBuilder();
			for (int i = 0; i < descriptor.length; i++) {
				int underlyingType = descriptor[i].getDataType();
				String typeName = nameMappings.get(Integer.valueOf(underlyingType));
				if (Strings.isNullOrEmpty(typeName))
					throw new Exception("Unrecognized data type, column name: " + 
							descriptor[i].getColumnName());
				String typeInfo = "";
				if ((underlyingType == 2) || (underlyingType == 3)) {
					typeInfo = "(" + descriptor[i].getPrecision() + 
							"," + descriptor[i].getScale() + ")";
				}
				if (typeName.equals("BINARY")) {
					typeName = "STRING";
				}
				String fieldInfo = Strings.format("`{0}` {1}{2}", new String[] { 
						descriptor[i].getColumnName(), typeName, typeInfo });

				if (result.length() > 0)
					result.append(", ");
				result.append(fieldInfo);
			}

			return result.toString();
				}

		/**
		 * Column names joined by the table's field separator and ended with its line separator;
		 * names are written as they are, without quoting.
		 */
		public String buildCsvHeader()
		{
			ColumnDescriptor[] descriptor = this.columns;
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < descriptor.length; i++) {
				result.append(descriptor[i].getColumnName());
				if (i != descriptor.length - 1)
					result.append(this.tableInfo.fieldSeparator);
			}
			result.append(this.tableInfo.lineSeparator);

			return result.toString();
		}

		/**
		 * Queues the buffered rows as a group from groupStart to the given end and starts an empty
		 * buffer; executeBatch calls it once with rowEnd for the final group.
		 */
		public void closeGroup(int newGroupStart)
		{
			this.pendingGroups.addLast(DatabricksDataContext.this.new RowGroup(this.currentRows, new Integer[] { Integer.valueOf(this.groupStart), Integer.valueOf(newGroupStart) }));

			this.currentRows = new StringBuilder();
		}

		public boolean hasPendingGroups()
		{
			return this.pendingGroups.size() > 0;
		}

		/**
		 * Records this row as the writer's last (rowEnd is index + 1) and loads the target columns
		 * on first use. The size check runs before the row is written, so a group can pass
		 * batchSize by one row: with buffered text longer than batchSize at row 8, the buffer is
		 * queued as [groupStart, 8) and row 8 begins the next group. Rows in a group are separated
		 * by a line separator for CSV, otherwise by a comma and space.
		 */
		public void addRow(int newGroupStart, ExecuteOptions parameters)
				throws Exception
				{
			this.rowEnd = newGroupStart + 1;
			if (this.columns == null) {
				TableName tn = this.command.getParsed().getTableName();
				// Catalog and schema named in the statement take precedence over those in the
				// table info.
				String catalog = tn.getCatalog() != null ? tn.getCatalog() : this.tableInfo.catalog;
				String schema = tn.getSchema() != null ? tn.getSchema() : this.tableInfo.schema;
				this.columns = SqlUtils.loadTableColumns(this.connProps, catalog, schema, tn.getName());
			}

			// start a new group once the buffered rows grow past the batch size
			if (this.currentRows.length() > this.connectionConfig.batchSize) {
				this.pendingGroups.addLast(DatabricksDataContext.this.new RowGroup(this.currentRows, new Integer[] { Integer.valueOf(this.groupStart), Integer.valueOf(newGroupStart) }));

				this.groupStart = newGroupStart;
				this.currentRows = new StringBuilder();
			} else if (this.currentRows.length() > 0) {
				if (this.useUploadApi)
					this.currentRows.append(this.tableInfo.lineSeparator);
				else
					this.currentRows.append(", ");
			}
			if (this.command.getQueryType() == QueryType.INSERT) {
				appendInsertRows(this.command, this.columns, this.sqlBuilder, this.currentRows, parameters, this.useUploadApi, this.useUploadApi ? this.tableInfo.fieldSeparator : null);
			}
			else if (this.command.getQueryType() == QueryType.UPDATE) {
				appendUpdateRows(this.command, this.sqlBuilder, this.currentRows, parameters, newGroupStart);
			}
			else if (this.command.getQueryType() == QueryType.DELETE)
				appendDeleteRows(this.command, this.sqlBuilder, this.currentRows, parameters, newGroupStart);
				}

		/**
		 * Binds the parameters into the statement, then builds the row from the parameters, the
		 * columns and the statement's values, written as a CSV line with the given separator or as
		 * a parenthesised value tuple.
		 */
		private void appendInsertRows(SqlStatement statement, ColumnDescriptor[] columns, SqlBuilder builder, StringBuilder sb, ExecuteOptions parameters, boolean outputCsv, String cellSeparator)
				throws Exception
				{
			if (parameters != null) {
				SqlUtils.bindStatementParameters(statement, parameters, null);
			}

			if (outputCsv) {
				builder.writeCsvRow(DataContextBase.buildRowValues(parameters, columns, statement.getValues()), sb, cellSeparator);
			}
			else {
				sb.append("(");
				builder.writeValueRow(DataContextBase.buildRowValues(parameters, columns, statement.getValues()), sb);
				sb.append(")");
			}
				}

		/**
		 * Writes one tuple of SET values followed by WHERE values, the column order
		 * createTempTable and nextUpdateGroup use, so each tuple lines up with the temp table. Row
		 * 0 additionally requires at least one SET column, at least one WHERE key and no name
		 * appearing twice across both lists.
		 */
		private void appendUpdateRows(SqlStatement statement, SqlBuilder builder, StringBuilder sb, ExecuteOptions parameters, int newGroupStart)
				throws Exception
				{
			if (parameters != null) {
				SqlUtils.bindStatementParameters(statement, parameters, null);
			}

			ColumnList finalList = new ColumnList();
			sb.append("(");

			UpdateStatement updater = (UpdateStatement)statement.getParsed();
			ColumnList updateColumns = updater.getSetColumns();

			ColumnList whereColumns = new ColumnList();
			try {
				DatabricksDataContext.collectWhereKeys(updater.getWhere(), whereColumns, true);
			} catch (Exception e) {
				throw new ColumnException("[BULK UPDATE]", Strings.errorMessage(e) + ", query: " + 
						statement.getSql());
			}
			for (int i = 0; i < updateColumns.size(); i++) {
				finalList.add(updateColumns.get(i));
			}

			for (int i = 0; i < whereColumns.size(); i++) {
				finalList.add(whereColumns.get(i));
			}
			// the statement shape only needs checking for the first row
			if (newGroupStart == 0) {
				if (updateColumns.size() == 0) {
					throw new ColumnException("[BULK UPDATE]", 
							"Unsupported syntax, query: " + statement.getSql());
				}
				if (whereColumns.size() == 0) {
					throw new ColumnException("[BULK UPDATE]", 
							"Unsupported syntax, query: " + statement.getSql());
				}

				for (int i = 0; i < finalList.size(); i++)
				{
					String name = ((PipelineStep)finalList.get(i)).getName();

					for (int j = i + 1; j < finalList.size(); j++) {
						if (((PipelineStep)finalList.get(j)).getName().equals(name))
							throw new ColumnException("[BULK UPDATE]", 
									"Duplicated columns, query: " + statement.getSql());
					}
				}
			}
			builder.writeColumnValues(finalList, sb);
			sb.append(")");
				}

		/**
		 * Writes one tuple of the WHERE values in collectWhereValues order, matching the column
		 * tuple nextDeleteGroup puts before IN.
		 */
		private void appendDeleteRows(SqlStatement statement, SqlBuilder builder, StringBuilder sb, ExecuteOptions parameters, int newGroupStart)
				throws Exception
				{
			if (parameters != null) {
				SqlUtils.bindStatementParameters(statement, parameters, null);
			}

			ColumnList finalList = new ColumnList();
			sb.append("(");

			DeleteStatement deleter = (DeleteStatement)statement.getParsed();

			ColumnList whereColumns = new ColumnList();
			try {
				DatabricksDataContext.collectWhereValues(deleter.getWhere(), whereColumns, true);
			} catch (Exception e) {
				throw new ColumnException("[BULK DELETE]", Strings.errorMessage(e) + ", query: " + 
						statement.getSql());
			}
			for (int i = 0; i < whereColumns.size(); i++) {
				finalList.add(whereColumns.get(i));
			}
			builder.writeColumnValues(finalList, sb);
			sb.append(")");
				}

		/**
		 * Takes the oldest group. SQL output is the VALUES header plus the row tuples; CSV output
		 * is the rows plus a final line separator so the next group starts on a new line.
		 */
		public Integer[] nextInsertGroup(StringBuilder sb, boolean outputCsv)
				throws Exception
				{
			DataContextBase.RowGroup group = this.pendingGroups.poll();
			Integer[] range = group.range;
			if (!outputCsv) {
				DatabricksDataContext.appendValuesHeader(this.command, this.connectionConfig, sb, this.sqlBuilder);

				sb.append(group.rows.toString());
			} else {
				sb.append(group.rows.toString()).append(this.tableInfo.lineSeparator);
			}
			return range;
				}

		/**
		 * Takes the oldest group and writes INSERT INTO the given table, which executeBulkUpdate
		 * passes as the temp table, with SET then WHERE columns and the row tuples: INSERT INTO
		 * `t_temp_x`(`a`, `id`) VALUES (1, 7), (2, 8).
		 */
		public Integer[] nextUpdateGroup(DatabricksDataContext.TableInfo targetTable, ColumnList<PipelineStep> updateColumns, ColumnList<PipelineStep> whereColumns, StringBuilder sb)
		{
			DataContextBase.RowGroup group = this.pendingGroups.poll();
			Integer[] range = group.range;

			sb.append("INSERT INTO " + targetTable.getQualifiedName());
			StringBuilder columns = new StringBuilder();
			for (int i = 0; i < updateColumns.size(); i++) {
				if (columns.length() > 0)
				{
					columns.append(", ");
				}
				columns.append("`").append(updateColumns.get(i).getName()).append("`");
			}

			for (int i = 0; i < whereColumns.size(); i++) {
				if (columns.length() > 0)
				{
					columns.append(", ");
				}
				columns.append("`").append(whereColumns.get(i).getName()).append("`");
			}

			sb.append("(").append(columns.toString()).append(")");

			sb.append(" VALUES ").append(group.rows.toString());

			return range;
		}

		/**
		 * Takes the oldest group and writes DELETE FROM the table WHERE (`id`, `region`) IN ((7,
		 * 'x'), (8, 'y')).
		 */
		public Integer[] nextDeleteGroup(DatabricksDataContext.TableInfo targetTable, ColumnList<PipelineStep> whereColumns, StringBuilder sb)
		{
			DataContextBase.RowGroup group = this.pendingGroups.poll();
			Integer[] range = group.range;

			sb.append("DELETE FROM " + targetTable.getQualifiedName());
			StringBuilder temp = new StringBuilder();
			for (int i = 0; i < whereColumns.size(); i++) {
				if (temp.length() > 0)
				{
					temp.append(", ");
				}
				temp.append("`").append(whereColumns.get(i).getName()).append("`");
			}

			sb.append(" WHERE (").append(temp.toString()).append(")");

			sb.append(" IN (").append(group.rows.toString()).append(")");

			return range;
		}
	}

	/**
	 * Counts transfers in flight. Completion or cancellation lowers the count and wakes waiters
	 * once it reaches 0 or less; an error is stored and makes the waiter throw it.
	 */
	final class UploadCallback implements TransferListener {
		private int status = CloudUploader.STATUS_RUNNING;
		private Exception error;
		private Object lock = new Object();
		private int pendingCount = 0;

		public void addPending() {
			synchronized (this.lock) {
				this.pendingCount += 1;
			}
		}

		public void waitForCompletion() throws Exception
		{
			synchronized (this.lock) {
				// The loop ends on the first error even with transfers still pending.
				while ((this.pendingCount > 0) && (this.error == null)) {
					Strings.waitOn(this.lock, 1000);
				}

				if (this.error != null)
					throw this.error;
			}
		}

		@Override
		public void onStarted()
		{
		}

		@Override
		public void onCompleted() {
			synchronized (this.lock) {
				this.pendingCount -= 1;
				if (this.pendingCount <= 0)
					Strings.notifyAllWaiters(this.lock);
			}
		}

		@Override
		public void onProgress()
		{
		}

		@Override
		public void onCancelled() {
			synchronized (this.lock) {
				this.pendingCount -= 1;
				if (this.pendingCount <= 0)
					Strings.notifyAllWaiters(this.lock);
			}
		}

		@Override
		public void onError(Exception ex) {
			synchronized (this.lock) {
				this.error = ex;
			}
		}

		@Override
		public void onFailed(Exception ex) {
			synchronized (this.lock) {
				this.error = ex;
			}
		}
	}

	/**
	 * Target description filled by DESCRIBE FORMATTED, plus the separators used when writing CSV
	 * uploads.
	 */
	final class TableInfo
	{
		public String catalog;
		public String schema;
		public String table;
		private String qualifiedName;
		public String provider;
		public String comment;
		public boolean isDelta = false;
		public String location;
		public String pathSeparator = "/";
		public String lineSeparator = "\n";
		public String fieldSeparator = ",";

		/**
		 * Built once and cached: schema and table give `s`.`t`, and the catalog is added in front
		 * only when a schema is present, so catalog c with no schema still gives `t`.
		 */
		public String getQualifiedName()
		{
			if (Strings.isNullOrEmpty(this.qualifiedName)) {
				StringBuilder sb = new StringBuilder();
				if (!Strings.isNullOrEmpty(this.schema)) {
					if (!Strings.isNullOrEmpty(this.catalog)) {
						sb.append(quoteIdentifier(this.catalog)).append(".");
					}

					sb.append(quoteIdentifier(this.schema)).append(".");
				}

				sb.append(quoteIdentifier(this.table));
				this.qualifiedName = sb.toString();
			}

			return this.qualifiedName;
		}

		/**
		 * Copies every field except the cached name, which is cleared so a renamed copy renders
		 * its new name.
		 */
		public TableInfo copy()
		{
			TableInfo info = new TableInfo();
			info.catalog = this.catalog;
			info.schema = this.schema;
			info.table = this.table;
			info.qualifiedName = null;
			info.provider = this.provider;
			info.comment = this.comment;
			info.isDelta = this.isDelta;
			info.location = this.location;
			info.pathSeparator = this.pathSeparator;
			info.lineSeparator = this.lineSeparator;
			info.fieldSeparator = this.fieldSeparator;

			return info;
		}

		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return copy();
		}
	}
}
