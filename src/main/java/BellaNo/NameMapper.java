/*
 * Gives each source table a unique output name, keeps that mapping in both directions, and holds a
 * separate case-insensitive alias table. resolveName fills mappedNames and originalNames together,
 * so getOriginalName can reverse only names that resolveName produced. Aliases are filled by
 * putAlias alone.
 */
package BellaNo;

import java.util.Hashtable;

public class NameMapper {

    /**
     * Keyed by exact-case source name, so "Orders" and "orders" are resolved separately.
     */
    Hashtable<String, String> mappedNames = null;
    /**
     * Keyed by lowercased output name, and used both for reverse lookup and to spot names already
     * taken.
     */
    Hashtable<String, String> originalNames = null;
    Hashtable<String, String> aliases = null;
    Hashtable<String, String> extraNames = null;

    public NameMapper() {
        super();
        mappedNames = new Hashtable<>();
        originalNames = new Hashtable<>();
        aliases = new Hashtable<>();
        extraNames = new Hashtable<>();
    }

    public String resolveName(TableName table) {
        String result = mappedNames.get(table.getName());
        // An empty cached value counts as unresolved and is worked out again.
        if (Strings.isNullOrEmpty(result)) {
            try {
                if (table.keepsName()) {
                    if (table.getTargetName().toLowerCase().equals(table.getName().toLowerCase())) {
                        result = table.getName();
                        int index = 1;
                        // append a numeric suffix until the name is unique
                        while (originalNames.containsKey(result.toLowerCase())) {
                            result = table.getName() + "_" + index;
                            index++;
                        }
                    } else {
                        // A kept name that differs from the target is used as it is, with no
                        // collision check.
                        result = table.getName();
                    }
                } else {
                    // Example: if "orders" is taken, target "Orders" becomes "Orders_1", then
                    // "Orders_2" if that is taken as well; the suffix always goes on the base
                    // name.
                    result = table.getTargetName();
                    int index = 1;
                    while (originalNames.containsKey(result.toLowerCase())) {
                        result = table.getTargetName() + "_" + index;
                        index++;
                    }
                }
            } catch (Exception e) {
                // On any exception the target name is used without a collision check.
                result = table.getTargetName();
            }
            mappedNames.put(table.getName(), result);
            originalNames.put(result.toLowerCase(), table.getName());
        }
        return result;
    }

    public String getOriginalName(final String name) {
        // The lookup ignores case, and an unknown name comes back unchanged.
        final String origionalName = originalNames.get(name.toLowerCase());
        if (!Strings.isNullOrEmpty(origionalName)) {
            return origionalName;
        }
        return name;
    }

    public void putAlias(final String name, final String value) {
        aliases.put(name.toLowerCase(), value);
    }

    public String getAlias(final String name) {
        final String alias = aliases.get(name.toLowerCase());
        if (!Strings.isNullOrEmpty(alias)) {
            return alias;
        }
        return name;
    }
}
