package BellaNo;

/** A catalog as the metadata getters list it. */
public class CatalogInfo {
    private final String name;
    /** Source-specific extra data; may be null. */
    public final Object extra;

    public CatalogInfo(String name, Object extra) {
        this.name = name;
        this.extra = extra;
    }

    /** One entry per name, without extra data. */
    public static CatalogInfo[] fromNames(String[] names) {
        CatalogInfo[] result = new CatalogInfo[names.length];
        for (int i = 0; i < names.length; i++) {
            result[i] = new CatalogInfo(names[i], null);
        }
        return result;
    }

    public String getName() {
        return name;
    }
}
