package BellaNo;

/**
 * Enum the date part 
 */
public enum DatePart {

	/**
	 * Date and time units, ordered from largest to smallest.
	 */
	YEAR,QUARTER,MONTH,WEEK,DAY,HOUR,MINUTE,SECOND,MILLISECOND,MICROSECOND
}
