/*
 * Bundles a vector of values with a map from names to positions, a case-sensitivity flag and a
 * source object, all four fixed at construction.
 */
package BellaNo;

import java.util.Map;
import java.util.Vector;

/**
 * Values together with their name-to-position index.
 */
class IndexedVector {
    final boolean caseSensitive;
    final Map index;
    final Vector values;
    final Object source;

    IndexedVector(boolean caseSensitive, Map index, Vector values, Object source) {
        this.caseSensitive = caseSensitive;
        this.index = index;
        this.values = values;
        this.source = source;
    }
}
