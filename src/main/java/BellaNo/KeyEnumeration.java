/*
 * Wraps an Enumeration of keys behind hasMore and next, which forward straight to hasMoreElements
 * and nextElement.
 */
package BellaNo;

import java.util.Enumeration;

/**
 * Walks the keys of a table.
 */
public class KeyEnumeration {
    private final Enumeration keys;

    public KeyEnumeration(Enumeration keys) {
        this.keys = keys;
    }

    public boolean hasMore() {
        return keys.hasMoreElements();
    }

    public Object next() {
        return keys.nextElement();
    }
}
