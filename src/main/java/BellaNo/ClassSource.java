package BellaNo;

/**
 * Where classes and other entries are looked up by name.
 */
interface ClassSource {
    SourceEntry findEntry(String key) throws ColumnException;

    ClassInfo findClass(String name, int utilityType) throws ColumnException;
}
