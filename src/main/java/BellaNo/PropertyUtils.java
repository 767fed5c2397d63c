package BellaNo;

import java.util.ArrayList;
import java.util.List;

/** Reads "name=value" entries of a property list; names match in any letter case. */
public final class PropertyUtils {
    private PropertyUtils() {
    }

    /** The value of the first entry with that name, or null. */
    public static String getValue(List<String> properties, String name) {
        if (properties == null) return null;
        for (String p : properties) {
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(name)) return p.substring(eq + 1).trim();
        }
        return null;
    }

    public static String[] getNames(List<String> properties) {
        List<String> names = new ArrayList<>();
        if (properties != null) {
            for (String p : properties) {
                int eq = p.indexOf('=');
                names.add((eq > 0 ? p.substring(0, eq) : p).trim());
            }
        }
        return names.toArray(new String[0]);
    }
}
