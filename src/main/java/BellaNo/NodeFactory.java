/*
 * Abstract factory that builds a ColumnDescriptor for a column of a table.
 */
package BellaNo;

public abstract class NodeFactory {
	public abstract ColumnDescriptor createNode(final TableName tableName,final PipelineStep column) throws Exception;
}
