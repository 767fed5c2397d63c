/*
 * A loader for the jTDS JDBC driver; createDriver returns a new instance of itself.
 */
package BellaNo;

class JtdsDriver extends BasicDriverLoader {

	public JtdsDriver() {
		this.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
	}

	@Override
	protected DriverLoader createDriver() {
		return new JtdsDriver();
	}

	@Override
	public String getDriverClassName() {

		return "net.sourceforge.jtds.jdbc.Driver";
	}

}
