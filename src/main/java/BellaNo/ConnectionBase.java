package BellaNo;

/**
 * A JDBC data source made from ConnectionSettings; its options are a DriverConfig.
 */
public class ConnectionBase extends BaseDialect {

    public ConnectionBase(ConnectionSettings settings) {
        super(new ConnectionInfo(settings));
    }

    @Override
    public DriverConfig getOptions() {
        return (DriverConfig) super.getOptions();
    }

    @Override
    public DriverConfig createOptions() {
        return new DriverConfig();
    }

    public String getDialectName() {
        return getProductName();
    }
}
