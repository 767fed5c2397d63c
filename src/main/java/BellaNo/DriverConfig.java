package BellaNo;

/**
 * The options of a data source built from ConnectionSettings.
 */
public class DriverConfig extends ConnectionOptions {
}
