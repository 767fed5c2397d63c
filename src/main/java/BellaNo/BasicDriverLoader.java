package BellaNo;

/**
 * A driver loader for a class name set on it.
 */
class BasicDriverLoader extends DriverLoader {
    private String driverClassName;

    public BasicDriverLoader() {
    }

    public BasicDriverLoader(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    protected void setDriverClassName(String driverClassName) {
        this.driverClassName = driverClassName;
    }

    @Override
    public String getDriverClassName() {
        return driverClassName;
    }
}
