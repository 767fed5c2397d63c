package BellaNo;

/**
 * A name split into its namespace and local part.
 */
public class QualifiedName {
  public String namespace;
  public String localName;

  QualifiedName(String namespace, String localName) {
    this.namespace = namespace;
    this.localName = localName;
  }
}
