package BellaNo;

import java.util.Vector;

/**
 * Node of a JsonReader tree. The value is the token text as written: strings keep their quotes
 * and null is "null"; objects and arrays have children and an empty value.
 */
public class JsonNode {
  private final String name;
  private final String value;
  private final Vector<JsonNode> children = new Vector<JsonNode>();

  JsonNode(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public Vector<JsonNode> getChildren() {
    return children;
  }

  public int getChildCount() {
    return children.size();
  }
}
