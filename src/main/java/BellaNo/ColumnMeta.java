package BellaNo;

import java.util.ArrayList;
import java.util.List;

/** The columns of a table or page by position: name and whether the column is a key. */
public class ColumnMeta {
    private final List<String> names = new ArrayList<String>();
    private final List<Boolean> keys = new ArrayList<Boolean>();

    public void add(String name, boolean key) {
        names.add(name);
        keys.add(key);
    }

    public int size() {
        return names.size();
    }

    public String getName(int i) {
        return names.get(i);
    }

    public boolean isKey(int i) {
        return keys.get(i);
    }
}
