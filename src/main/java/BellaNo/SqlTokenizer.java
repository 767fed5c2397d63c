package BellaNo;

/**
 * Tokenizer class that deals with the tokens in SQL. Just additional methods
 * to tokenize.
 * 
 * Also, more important, it keeps the whole input and the current position in
 * the input as state, as it should be!
 * 
 */
public class SqlTokenizer {
  private String input;
  private int position;
  
  public SqlTokenizer(String pInput) {
    input = pInput;
    position=0;
  }

  public void expect(String toExpect) throws CastException {
    // A mismatch and end of input (null) both raise the same exception.
    if (!toExpect.equalsIgnoreCase(nextToken())) {
      throw new CastException("", "Expected " + toExpect
          + " but statement ended prematurely.");
    }
  }

  /**
   * Each of < , : > ( ) is returned as its own token; other characters, spaces included,
   * accumulate until one of them and are then trimmed. Example: "map<string,int>" gives map, <,
   * string, ",", int, >. Returns null at end of input.
   */
  public String nextToken() {
    StringBuilder token = new StringBuilder();
    while( position < input.length() ) {
      char peek = input.charAt(position);
      if ( (peek=='<' || peek==',' || peek==':' || peek=='>' || peek=='(' || peek==')') ) {
        if ( token.length() == 0 ) {
          position++;
          return peek+"";
        } 
        break;
      }    
      token.append(peek);
      position++;
    }
    if ( token.length() == 0 ) {
      return null;
    }
    return token.toString().trim();
  }
  
  public String getInput() {
    return input;
  }
}
