package BellaNo;

/**
 * Splits qualified names.
 */
public class NameUtil {

  /**
   * "#Namespace.Name" or "prefix#Namespace.Name": the local name is the part after the last '.'
   * that follows '#', the namespace what lies between.
   */
  public static QualifiedName splitQualifiedName(String name) {
    String s = name.substring(name.indexOf('#') + 1);
    int dot = s.lastIndexOf('.');
    return new QualifiedName(dot < 0 ? "" : s.substring(0, dot), s.substring(dot + 1));
  }
}
