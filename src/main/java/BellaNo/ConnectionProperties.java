package BellaNo;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Connection settings by name (case-insensitive); a name may hold several values.
 */
public class ConnectionProperties {
    private final TreeMap<String, List<String>> values = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
    /** Names in the order put() first gave them, for rows read by position. */
    private final ArrayList<String> order = new ArrayList<String>();

    public ConnectionProperties() {
    }

    /** Settings of the kind definitions names; names match in any letter case either way. */
    public ConnectionProperties(PropertyDefinitions definitions, boolean ignoreCase) {
    }

    /** Replaces the values of name with value. */
    public void set(String name, String value) {
        List<String> list = new ArrayList<String>();
        list.add(value);
        values.put(name, list);
    }

    /** The first value of name, or null when it is unset. */
    public String getProperty(String name) {
        return getProperty(name, 0);
    }

    public String getProperty(String name, int index) {
        List<String> list = values.get(name);
        return list == null || index >= list.size() ? null : list.get(index);
    }

    public int getValueCount(String name) {
        List<String> list = values.get(name);
        return list == null ? 0 : list.size();
    }

    /** As set, and keeps the name's position for getValue(int) and getValues(). */
    public void put(String name, String value) {
        if (!values.containsKey(name)) order.add(name);
        set(name, value);
    }

    /** The value at the 0-based position given by put. */
    public String getValue(int index) {
        return getProperty(order.get(index));
    }

    public List<String> getValues() {
        List<String> list = new ArrayList<String>();
        for (String name : order) list.add(getProperty(name));
        return list;
    }
}
