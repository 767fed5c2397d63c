package BellaNo;

/**
 * A schema file: its name and its top elements.
 */
public class SchemaFile extends SchemaNode {

    SchemaFile(String name) {
        super(name);
    }
}
