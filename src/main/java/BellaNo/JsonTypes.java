package BellaNo;

/**
 * Node and value type codes of a JSON tree. Valid codes run from OBJECT to MAX, except UNDEFINED.
 */
public class JsonTypes {
  public static final int OBJECT = 0;
  public static final int ARRAY = 1;
  public static final int STRING = 2;
  public static final int NUMBER = 3;
  public static final int DOUBLE = 4;
  public static final int INTEGER = 5;
  public static final int BOOLEAN = 6;
  public static final int NULL = 7;
  /** A value written without quotes, in lower case (e.g. True as true). */
  public static final int LOWERCASE = 8;
  public static final int UNDEFINED = 9;
  public static final int MAX = 9;
}
