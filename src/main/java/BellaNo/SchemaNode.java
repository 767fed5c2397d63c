package BellaNo;

import java.util.Vector;

/**
 * A named node of a schema tree and its child nodes.
 */
public class SchemaNode {
    private final String name;
    final Vector children = new Vector();

    SchemaNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getChildCount() {
        return children.size();
    }

    public Object getChild(int i) {
        return children.elementAt(i);
    }
}
