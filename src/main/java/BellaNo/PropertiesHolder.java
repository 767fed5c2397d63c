package BellaNo;

/** Named string properties. */
public interface PropertiesHolder {
    String getPropertyValue(String name);

    String[] getPropertyNames();
}
