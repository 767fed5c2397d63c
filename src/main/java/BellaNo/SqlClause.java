/*
 * Constants naming parts of a SQL statement, such as Where, Join, Limit, Offset and Union.
 */
package BellaNo;

public enum SqlClause {
	NoTableSelectListItem, None, Where, Join, Grouping, Having, OrderBy, Limit, Offset, SubSelect, Union, SelectListItem, Full
}
