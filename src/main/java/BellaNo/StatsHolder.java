/*
 * Holds running statistics: a dirty flag, the last key, three text sample buffers, and minimum,
 * maximum and total values. reset, which the constructor also runs, sets each numeric field to -1
 * and clears the buffers.
 */
package BellaNo;

public class StatsHolder implements Cloneable {
   private boolean dirty;
   private long lastKey;
   private TextBuffer firstSamples = new TextBuffer();
   private TextBuffer secondSamples = new TextBuffer();
   private TextBuffer thirdSamples = new TextBuffer();
   private long minValue;
   private long maxValue;
   private long total;

   public StatsHolder() {
      this.reset();
   }

   public void reset() {
      this.dirty = false;
      this.total = -1L;
      this.maxValue = -1L;
      this.minValue = -1L;
      this.lastKey = -1L;
      this.firstSamples.clear();
      this.secondSamples.clear();
      this.thirdSamples.clear();
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // Object.clone copies field references, so the clone and the original share the same three
      // TextBuffer instances.
      return super.clone();
   }
}
