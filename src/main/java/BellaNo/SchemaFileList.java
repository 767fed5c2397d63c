package BellaNo;

import java.util.Vector;

/**
 * The schema files the parser uses, in the order they were added.
 */
public class SchemaFileList {
    private final Vector files = new Vector();

    public void add(String fileName) {
        files.addElement(new SchemaFile(fileName));
    }

    public Vector getFiles() {
        return files;
    }

    /** The listed file of that name; else the cached one or a new one, which is then listed. */
    public SchemaFile getOrAdd(SegmentReader reader, String name) {
        for (Object o : files) {
            if (((SchemaFile) o).getName().equals(name)) return (SchemaFile) o;
        }
        SchemaFile f = JsonSchemaCache.enabled ? JsonSchemaCache.files.computeIfAbsent(name, SchemaFile::new)
                : new SchemaFile(name);
        files.addElement(f);
        return f;
    }
}
