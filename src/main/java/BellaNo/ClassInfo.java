package BellaNo;

/**
 * A class found by a ClassSource.
 */
class ClassInfo {
    public Class<?> type;
}
