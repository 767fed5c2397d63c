package BellaNo;

import java.util.Vector;

/**
 * A named node of a schema tree: l() is the name, d() the child count, f(i) a child.
 */
public class SchemaNode {
    private final String name;
    final Vector children = new Vector();

    SchemaNode(String name) {
        this.name = name;
    }

    public String l() {
        return name;
    }

    public int d() {
        return children.size();
    }

    public Object f(int i) {
        return children.elementAt(i);
    }
}
