package BellaNo;

/**
 * One server fact of OpenSession: a text, or a number for numeric facts.
 */
public class ServerInfoValue extends NestedStruct {
    public ServerInfoValue() {
        super("TGetInfoValue",
                new Field(1, "stringValue", Kind.STRING, false),
                new Field(4, "integerFlag", Kind.I32, false));
    }

    public ServerInfoValue(String value) {
        this();
        set(0, value);
    }

    public String getStringValue() {
        return (String) get(0);
    }
}
