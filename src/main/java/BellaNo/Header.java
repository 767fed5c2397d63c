/*
 * Holds one header's name, fixed at construction, and a mutable value, so HeaderUtil.parse can
 * append continuation lines to it.
 */
package BellaNo;

/**
 * One "Name: value" header line.
 */
public class Header {
    private final String name;
    private String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
