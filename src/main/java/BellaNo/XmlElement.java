package BellaNo;

import java.util.Vector;

/**
 * XML element of an XmlPathWriter tree: name, text, attributes and child elements. Text is written
 * only for elements without children. An element made with addElement false is left out while it
 * has no text, attributes or children.
 */
public class XmlElement extends JsonElement<XmlElement> {
  private final Vector<String[]> attributes = new Vector<String[]>();
  private boolean addElement = true;

  /** A non-empty attrName makes value the value of that attribute instead of the text. */
  public XmlElement(String name, String value, String attrName, Object namespace, boolean addElement) throws ColumnException {
    super(TYPE_OBJECT, name, Strings.isEmpty(attrName) ? value : "", TYPE_STRING, null);
    setAttribute(attrName, value);
    this.addElement = addElement;
  }

  public XmlElement(String name, String value) throws ColumnException {
    this(name, value, null, null, true);
  }

  @Override
  public XmlElement adopt(XmlElement child) throws ColumnException {
    child.setParent(this);
    return child;
  }

  @Override
  public void addChild(XmlElement child) throws ColumnException {
    super.addChild(adopt(child));
  }

  /** Sets or replaces an attribute; an empty name is ignored. */
  public void setAttribute(String name, String value) {
    if (Strings.isEmpty(name)) return;
    for (String[] a : attributes) {
      if (a[0].equals(name)) {
        a[1] = value;
        return;
      }
    }
    attributes.add(new String[] { name, value });
  }

  public void setAddElement(boolean addElement) {
    this.addElement = addElement;
  }

  public void clear() throws ColumnException {
    clearChildren();
    attributes.clear();
  }

  private boolean isOmitted() {
    return !addElement && Strings.isEmpty(getValue()) && attributes.isEmpty() && getChildren().isEmpty();
  }

  /** Writes the element at indent; children go on their own lines, two spaces deeper. */
  public void appendTo(String indent, StringBuilder sb) {
    if (isOmitted()) return;
    sb.append(indent).append('<').append(getName());
    for (String[] a : attributes) {
      sb.append(' ').append(a[0]).append("=\"");
      escape(a[1], sb);
      sb.append('"');
    }
    if (getChildren().isEmpty()) {
      if (Strings.isEmpty(getValue())) {
        sb.append("/>");
        return;
      }
      sb.append('>');
      escape(getValue(), sb);
    } else {
      sb.append('>');
      for (XmlElement child : getChildren()) {
        if (child.isOmitted()) continue;
        sb.append('\n');
        child.appendTo(indent + "  ", sb);
      }
      sb.append('\n').append(indent);
    }
    sb.append("</").append(getName()).append('>');
  }

  private static void escape(String s, StringBuilder sb) {
    if (s == null) return;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
  }
}
