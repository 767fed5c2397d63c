/*
 * Parameter whose type code is always set to 1 once the base is built.
 */
package BellaNo;

public class IntegerParameter extends ParameterBase {

	public IntegerParameter(Object driver, Object connection) {
		super(driver, connection);
		setType(1);
	}

}
