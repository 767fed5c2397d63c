package BellaNo;

import java.util.Vector;

/**
 * Ordered name/value pairs of one feed entry. A name may hold several values.
 */
public class FeedItem {
  private final Vector<String[]> pairs = new Vector<String[]>();

  /** Replaces the first value of name, or adds it. */
  public void put(String name, String value) {
    for (String[] p : pairs) {
      if (p[0].equals(name)) {
        p[1] = value;
        return;
      }
    }
    add(name, value);
  }

  /** Adds another value for name. */
  public void add(String name, String value) {
    pairs.add(new String[] { name, value });
  }

  /** The first value of name, or null. */
  public String get(String name) {
    for (String[] p : pairs) {
      if (p[0].equals(name)) return p[1];
    }
    return null;
  }
}
