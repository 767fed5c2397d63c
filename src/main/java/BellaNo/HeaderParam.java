package BellaNo;

import java.util.Vector;

/**
 * The same as Param under the names some callers use.
 */
public class HeaderParam extends Param {

    HeaderParam(String name, String value) {
        super(name, value);
    }

    public static Vector parseAll(String text) {
        return parse(text);
    }

    public boolean hasName(String n) {
        return isNamed(n);
    }
}
