/*
 * A Pair that sets its status to 5 as soon as it is constructed.
 */
package BellaNo;

public class StatusPair extends Pair {
   public StatusPair(Object key, Object value) {
      super(key, value);
      this.setStatus(5);
   }
}
