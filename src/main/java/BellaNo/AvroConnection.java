/*
 * Sets up a connection dialect for Avro and marks its options as dialect-specific. A driver-class
 * string counts as Avro when it matches either accepted name, ignoring case.
 */
package BellaNo;

public class AvroConnection extends BaseDialect
{
    public AvroConnection(final ConnectionInfo info) {
        super(info);
    }
    
    public static boolean isAvroDriver(final String driverClass) {
        return !Strings.isNullOrEmpty(driverClass) && (Strings.equalsIgnoreCase(driverClass, "avro") || Strings.equalsIgnoreCase(driverClass, "cdata.jdbc.avro.AvroDriver"));
    }
    
    @Override
    public ConnectionOptions createOptions() {
        final ConnectionOptions p = super.createOptions();
        // The options come from the base dialect, and only this flag is changed.
        p.dialectOption = true;
        return p;
    }
}
