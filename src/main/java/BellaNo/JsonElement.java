/*
 * Generic tree node for a JSON value, holding a node type, name, string value, value type, child
 * list and parent, and writing its value as JSON text. The constructor passes each given child
 * through the subclass's adopt and stores what adopt returns in a fresh Vector. The node-type and
 * value-type setters check against the JsonTypes constants and throw ColumnException for rejected
 * values.
 */
package BellaNo;

import java.util.Vector;

public abstract class JsonElement<T> {
  public static int TYPE_OBJECT = JsonTypes.OBJECT;
  public static int TYPE_ARRAY = JsonTypes.ARRAY;
  public static int TYPE_NUMBER = JsonTypes.NUMBER;
  public static int TYPE_DOUBLE = JsonTypes.DOUBLE;
  public static int TYPE_INTEGER = JsonTypes.INTEGER;
  public static int TYPE_STRING = JsonTypes.STRING;
  public static int TYPE_BOOLEAN = JsonTypes.BOOLEAN;
  public static int TYPE_MAX = JsonTypes.MAX;
  public static int TYPE_LOWERCASE = JsonTypes.LOWERCASE;
  public static int TYPE_NULL = JsonTypes.NULL;
  public static int TYPE_UNDEFINED = JsonTypes.UNDEFINED;
  private int nodeType;
  private String name;
  private String value;
  private int valueType;
  private Vector<T> children;
  private T parent;
  /**
   * Quote character that serialize writes around string values; setQuoteChar changes it.
   */
  protected char quoteChar = '"';
  @SuppressWarnings("unchecked")
  public JsonElement(int aNodeType, String aName, String aValue,
      int aValueType, Vector<T> aChildren) throws ColumnException {
    super();
    setNodeType(aNodeType);
    setName(aName);
    setValue(aValue);
    setValueType(aValueType);
    if (aChildren != null) {
      // The given Vector is not kept: a new one of the same size receives each adopted child.
      children = new Vector<T>(aChildren.size());
      for (int i = 0; i < aChildren.size(); i++) {
        T itsChild = aChildren.get(i);
        itsChild = adopt(itsChild);
        children.add(itsChild);
      }
    } else
      children = new Vector<T>();
  }
  public abstract T adopt(T piChild) throws ColumnException;

  /**
   * Returns the live list, so a caller's edits change this node's children directly.
   */
  public Vector<T> getChildren() {
    return this.children;
  }

  public T getChild(int piIndex) {
    return children.get(piIndex);
  }

  /**
   * Appends as given, without calling adopt or setParent as construction does.
   */
  public void addChild(T piChild) throws ColumnException {
    this.getChildren().add(piChild);
  }

  public void clearChildren() throws ColumnException {
    this.getChildren().clear();
  }
  
  public void setParent(T piParent) throws ColumnException {
    parent = piParent;
  }

  public T getParent() {
    return parent;
  }

  public int getNodeType() {
    return nodeType;
  }

  public void setNodeType(int aNodeType) throws ColumnException {
    // Both tests must hold to throw: the value is outside 0..TYPE_MAX or equals TYPE_UNDEFINED,
    // and it is also below TYPE_OBJECT or at least TYPE_DOUBLE.
    if (((aNodeType < 0) || (aNodeType > TYPE_MAX))
        || (aNodeType == TYPE_UNDEFINED))
      if ((aNodeType < TYPE_OBJECT) || (aNodeType >= TYPE_DOUBLE))
        throw new ColumnException("JsonElement Error",
            "Invalid JsonElement node type.");
    nodeType = aNodeType;
  }

  public String getName() {
    return name;
  }

  public void setName(String aName) throws ColumnException {
    // Names that Strings.isEmpty reports as empty are stored as "".
    if (Strings.isEmpty(aName)) {
      name = "";
    } else {
      name = aName;
    }
  }

  public String getValue() {
    return value;
  }

  /**
   * Cases are tried in order: a null value or TYPE_NULL writes null, a non-empty string is escaped
   * and quoted, and an empty string or empty object value writes two quote characters. Any other
   * value type is appended as is, except TYPE_LOWERCASE: a value TRUE of that type is written as
   * true.
   */
  public void serialize(final StringBuilder sb){
    if(valueType == TYPE_NULL || value == null){
      sb.append("null");
    }else if(valueType == TYPE_STRING && !Strings.isEmpty(value)){
      sb.append(quoteChar);
      Strings.appendEscaped(value, false, sb);
      sb.append(quoteChar);
    }else if((valueType == TYPE_STRING || nodeType == TYPE_OBJECT) && "".equals(value)){
      sb.append(quoteChar).append(quoteChar);
    }else if(valueType != TYPE_LOWERCASE){
      sb.append(value);
    }else{
      sb.append(value.toLowerCase());
    }
  }

  public void setValue(String aValue) {
    value = aValue;
  }

  public int getValueType() {
    return valueType;
  }

  /**
   * Applies the same two-part check as setNodeType.
   */
  public void setValueType(int aValueType) throws ColumnException {
    if (((aValueType < 0) || (aValueType > TYPE_MAX))
        || (aValueType == TYPE_UNDEFINED))
      if ((aValueType < TYPE_OBJECT) || (aValueType >= TYPE_DOUBLE))
        throw new ColumnException("JsonElement Error",
            "Invalid JsonElement value type.");
    valueType = aValueType;
  }
  public void setQuoteChar(char c) {
    quoteChar = c;
  }
}
