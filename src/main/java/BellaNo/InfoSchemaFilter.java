/*
 * Limits what the base schema filter may push down to equality comparisons on schema and name
 * columns. OR groups, other comparisons and present HAVING clauses become residual conditions, and
 * columns, tables and VALUES lists are never accepted. buildFilter then turns a result whose scope
 * is None into a Partial one with the same condition, sources and remainder.
 */
package BellaNo;

/**
 * Filtering implementation for information schema
 * 
 *
 */
public final class InfoSchemaFilter extends SchemaFilterBase
{
	/**
	 * Left-side column names whose EQUAL comparisons are accepted; a comparison on any other name
	 * is sent to the residual.
	 */
	private final static String[] SCHEMA_COLUMN_NAMES = { 
		"TABLE_SCHEMA",
		"TABLE_NAME",
		"CONSTRAINT_SCHEMA",
		"REFERENCED_TABLE_SCHEMA",
		"ROUTINE_SCHEMA",
		"SPECIFIC_SCHEMA",
		"SPECIFIC_NAME",
		"db"
	};

	@Override
	protected ResultFilter buildFilter(ZoneNode filter)
	{
		ScopedFilter itsDoFilter = (ScopedFilter)super.buildFilter(filter);
		// Make filter partial if no referenced matched
		if(itsDoFilter.getScope() == FilterScope.None)
		{
			// A new ScopedFilter is built with Partial scope, and the three parts of the original
			// are copied onto it.
			ScopedFilter itsCorrectedFilter = new ScopedFilter(FilterScope.Partial);
			itsCorrectedFilter.setCondition(itsDoFilter.getCondition());
			itsCorrectedFilter.setSources(itsDoFilter.getSources());
			itsCorrectedFilter.setRemainder(itsDoFilter.getRemainder());
			itsDoFilter = itsCorrectedFilter;
		}
		return itsDoFilter;
	}

	@Override
	protected boolean acceptCondition(Expression expression)
	{
		// An OR group is rejected whole and kept as residual; every other logical operator is left
		// to the base class.
		if(expression instanceof LogicalNode)
		{
			if(((LogicalNode)expression).getOperator() == CombineOperator.Or)
			{
				addResidual(expression);
				return false;
			}
			return super.acceptCondition(expression);
		}
		else if(expression instanceof ComparisonNode)
		{
			final ComparisonNode comp = (ComparisonNode)expression;
			// Only a column reference on the left side qualifies: TABLE_NAME = 'x' is accepted,
			// while 'x' = TABLE_NAME or TABLE_NAME LIKE 'x' becomes residual.
			if(comp.getLeft() instanceof PipelineStep)
			{
				final String refColumnName = ((PipelineStep)comp.getLeft()).getColumnName();
				if(comp.getOperator() == ComparisonOperator.EQUAL && 
						Strings.contains(SCHEMA_COLUMN_NAMES, refColumnName, true))
					return true;
			}
			addResidual(expression);
			return false;			
		}
		return super.acceptCondition(expression);
	}

	@Override
	protected boolean acceptColumn(Expression column) {
		return false;
	}
	
	@Override
	protected boolean acceptTable(TableRefNode table) {
		return false;
	}

	@Override
	protected boolean acceptValues(ValuesNode table) {
		return false;
	}
	
	@Override
	protected boolean acceptHaving(VisitableNode selectNode) {
		// A missing HAVING clause is accepted; a present one is kept as a residual for the Having
		// clause.
		if(null == selectNode)
			return true;
		addClauseResidual(selectNode, SqlClause.Having);
		return false;
	}

}
