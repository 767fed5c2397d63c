/*
 * Adapts the base dialect to Kafka. It accepts any connection string containing kafka and, on
 * initialization, installs writable capabilities with ALTER and DDL enabled. An ALTER that carries
 * a column list is turned into a CREATE TABLE for the same table before the base rewrite runs.
 * Write restrictions clear several option bits when bit 1 is set.
 */
package BellaNo;

public class ApacheKafkaDialect extends BaseDialect
{

	public ApacheKafkaDialect(ConnectionInfo info)
	{
		super(info);
	}

	@Override
	public String getProductName()
	{
		return "ApacheKafka";
	}

	@Override
	protected void initialize(boolean isReconnection) throws Exception
	{
		super.initialize(isReconnection);
		// enableAlter assigns a new capabilities object, so whatever the base initialization set
		// on the previous object is no longer referenced afterwards.
		enableAlter();

	}

	public static boolean acceptsUrl(String url)
	{
		return !Strings.isNullOrEmpty(url) && (Strings.containsIgnoreCase(url, "kafka")
				|| Strings.containsIgnoreCase(url, "cdata.jdbc.apachekafka.ApacheKafkaDriver"));
	}

	private void enableAlter()
	{
		capabilities = createCapabilities();
		capabilities.supportsAlter = true;

		String[] keywords = capabilities.keywords;
		// Grows the keyword array by one and puts ALTER last: with 3 existing keywords the new
		// array has 4, and index 3 holds ALTER.
		String[] newKeywords = new String[keywords.length + 1];
		System.arraycopy(keywords, 0, newKeywords, 0, keywords.length);
		newKeywords[newKeywords.length - 1] = "ALTER";
		capabilities.keywords = newKeywords;

		capabilities.readOnly = false;
		capabilities.supportsDdl = true;
	}

	@Override
	public String rewriteStatement(BaseStatement statement) throws Exception
	{
		// Only an ALTER wrapping a column list is rewritten; every other statement, including
		// other ALTER forms, goes to the base rewrite unchanged.
		if (statement instanceof AlterStatement && ((AlterStatement) statement).getStatement() instanceof ColumnsStatement)
		{
			ColumnsStatement altStmt = (ColumnsStatement) ((AlterStatement) statement).getStatement();
			TableName tableName = statement.getTableName();

			ColumnDescriptor[] columns = getColumns(tableName.getCatalog(), tableName.getSchema(),
					tableName.getName(), null);

			// Rebuild the table from its current columns (without Offset, Timestamp
			// and Partition) followed by the columns of the statement
			CreateTableStatement create = new CreateTableStatement(null);
			create.setTable(tableName);
			ColumnList<ColumnDefinition> list = new ColumnList<ColumnDefinition>();
			for (ColumnDescriptor column : columns)
			{
				if (!Strings.equalsIgnoreCase(column.getName(), "Offset")
					&& !Strings.equalsIgnoreCase(column.getName(), "Timestamp")
					&& !Strings.equalsIgnoreCase(column.getName(), "Partition")
						)
				{
					list.add(ColumnDefinitionFactory.fromColumn(column));
				}
			}
			// New columns go after the kept existing ones, so a table with columns Id, Offset,
			// Name altered with Age becomes Id, Name, Age.
			for (ColumnDefinition column : altStmt.getColumns())
			{
				list.add(column);
			}
			create.setColumns(list);

			return super.rewriteStatement(create);

		}

		return super.rewriteStatement(statement);
	}

	@Override
	public QueryResult applyRestrictions(DbResultSet rs, TableName tableName,
			WriteOptions settings) throws Exception
	{
		// Works on a copy so that clearing bits here does not change the settings object the
		// caller passed in.
		settings = settings.copy();
		if (settings.hasOption(1))
		{
			settings.options &= ~8;
			settings.options &= ~0x20;
			settings.options &= ~4;
			settings.options &= ~0x10;
			log(2, Messages.ALTER_RESTRICTED.format(getLocale()),
					"The column data type/size/drop/name alteration are disabled.");
		}

		return super.applyRestrictions(rs, tableName, settings);
	}

}
