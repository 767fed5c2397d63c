package BellaNo;

/**
 * A key with its value and a status code.
 */
public class Pair {
   public Object key;
   public Object value;
   public int status;

   public Pair(Object key, Object value) {
      this.key = key;
      this.value = value;
   }

   public void setStatus(int status) {
      this.status = status;
   }
}
