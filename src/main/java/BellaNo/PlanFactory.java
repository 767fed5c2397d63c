/*
 * Builds a result set from a cursor under the given execution options.
 */
package BellaNo;

public interface PlanFactory {
   DbResultSet plan(DbCursor cursor, ExecuteOptions options) throws Exception;
}
