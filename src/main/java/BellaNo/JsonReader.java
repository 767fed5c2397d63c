/*
 * Parses JSON text by recursive descent over a shared cursor (text and pos), which load resets
 * before each parse, and keeps the resulting JsonNode tree in root for selectNode. readValue
 * handles containers, strings and bare tokens, while readName, readString, expect and skipSpace
 * each advance pos. error reports the position where parsing stopped. Escapes are skipped, not
 * decoded, so string nodes hold the raw source text.
 */
package BellaNo;

/**
 * Reads JSON text into a JsonNode tree whose root is named "json". Object members become children
 * named by their keys; array items take the array's name. Lenient reading also accepts
 * single-quoted strings and unquoted member names.
 */
public class JsonReader extends ComponentBase {
  private boolean lenient;
  private JsonNode root;
  private String text;
  private int pos;

  public JsonReader(Object parent, Object listener) {
    super(parent, listener);
  }

  public void setLenient(boolean lenient) {
    this.lenient = lenient;
  }

  public void load(String json) throws ColumnException {
    text = json;
    pos = 0;
    // The root node is named "json", but selectNode never compares that name; its walk starts at
    // the root itself.
    root = readValue("json");
    skipSpace();
    // Anything but whitespace after the first value is an error; for example, "1 2" fails at
    // position 2.
    if (pos < text.length()) throw error("Unexpected text after the JSON value");
  }

  /** "/" is the root; "/a/b" walks down by names. Null when nothing matches. */
  public JsonNode selectNode(String path) {
    JsonNode node = root;
    for (String part : Strings.split(path, true, '/')) {
      JsonNode found = null;
      // Takes the first child with a matching name, so duplicate keys, or array items that share
      // the array's name, resolve to the earliest one. Once a part matches nothing, node stays
      // null for the rest of the path.
      for (int i = 0; node != null && found == null && i < node.getChildCount(); i++) {
        if (node.getChildren().get(i).getName().equals(part)) found = node.getChildren().get(i);
      }
      node = found;
    }
    return node;
  }

  private JsonNode readValue(String name) throws ColumnException {
    skipSpace();
    if (pos >= text.length()) throw error("Unexpected end of JSON");
    char c = text.charAt(pos);
    if (c == '{' || c == '[') {
      JsonNode node = new JsonNode(name, "");
      char close = c == '{' ? '}' : ']';
      pos++;
      skipSpace();
      // An empty container returns at once with no children; otherwise at least one value must
      // follow, so "[,]" fails on an empty token.
      if (pos < text.length() && text.charAt(pos) == close) {
        pos++;
        return node;
      }
      while (true) {
        // Array items inherit the container's name; object members replace it with their key.
        String childName = name;
        if (c == '{') {
          skipSpace();
          childName = readName();
          skipSpace();
          expect(':');
        }
        node.getChildren().add(readValue(childName));
        skipSpace();
        // A trailing comma gets no special case: after "[1," the next readValue meets ']' and
        // fails on an empty token.
        if (pos < text.length() && text.charAt(pos) == ',') {
          pos++;
        } else {
          expect(close);
          return node;
        }
      }
    }
    if (c == '"' || (lenient && c == '\'')) {
      int start = pos;
      readString();
      // The node value keeps the quotes and escape sequences exactly as they appear in the text.
      return new JsonNode(name, text.substring(start, pos));
    }
    // A bare token runs up to a delimiter, quote or whitespace, and must be true, false, null or a
    // decimal number; "1.5e3" passes, but ".5", "+1" and "1." fail.
    int start = pos;
    while (pos < text.length() && ",:]}[{\"' \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
    String token = text.substring(start, pos);
    if (!token.equals("true") && !token.equals("false") && !token.equals("null") && !token.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) {
      throw error("Invalid JSON value '" + token + "'");
    }
    return new JsonNode(name, token);
  }

  private String readName() throws ColumnException {
    if (pos < text.length() && (text.charAt(pos) == '"' || (lenient && text.charAt(pos) == '\''))) {
      int start = pos;
      readString();
      // Member names are stored without their quotes, unlike string values.
      return Strings.stripQuotes(text.substring(start, pos), true);
    }
    int start = pos;
    while (lenient && pos < text.length() && ":, \t\r\n".indexOf(text.charAt(pos)) < 0) pos++;
    if (pos == start) throw error("Member name expected");
    return text.substring(start, pos);
  }

  /** Moves past a quoted string, opening and closing quote included. */
  private void readString() throws ColumnException {
    char quote = text.charAt(pos++);
    while (pos < text.length()) {
      char c = text.charAt(pos++);
      // A backslash skips the next character, so an escaped quote does not end the string.
      if (c == '\\') {
        pos++;
      } else if (c == quote) {
        return;
      }
    }
    throw error("Unterminated string");
  }

  private void expect(char c) throws ColumnException {
    skipSpace();
    if (pos >= text.length() || text.charAt(pos) != c) throw error("'" + c + "' expected");
    pos++;
  }

  private void skipSpace() {
    while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
  }

  /**
   * Errors carry the cursor offset at the moment of failure, counted in characters from the start
   * of the text.
   */
  private ColumnException error(String message) {
    return new ColumnException("JsonReader", message + " at position " + pos + ".");
  }
}
