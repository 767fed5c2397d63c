package BellaNo;

/**
 * A holder for an integer.
 */
public class IntHolder {

	/** Constructor. */
	public IntHolder(int i) {
		// The value is stored as given; the holder has no range rule.
		value = i;
	}

	/** The contained integer value. */
	int value;

	/** Returns the value of the integer holder. */
	public int getValue() {
		return value;
	}

	/**
	 * Returns an integer value corresponding to the given string.
	 * 
	 * @throw NumberFormatException if the parameter value is null or does not
	 *        correspond to an identifiable integer value.
	 * @see Integer#parseInt(String)
	 */
	public static int parseValue(String n) throws NumberFormatException {
		// Don't catch NumberFormatException, allow the caller to handle this.
		return Integer.parseInt(n);
	}
	
}
// end class IntHolder
