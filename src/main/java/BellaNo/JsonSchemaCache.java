package BellaNo;

import java.util.Hashtable;

/**
 * Schema files shared by name across all settings while caching is enabled.
 */
public class JsonSchemaCache {
    public static boolean enabled = true;
    static final Hashtable<String, SchemaFile> files = new Hashtable<>();

    public static void clear() {
        files.clear();
    }
}
