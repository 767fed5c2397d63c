/*
 * Holds per-query counters, byte totals, a total time and nine text buffers, all zeroed or cleared
 * by reset, which the constructor also runs. Of these values, only totalTime can be read here.
 */
package BellaNo;

public class QueryMetrics implements Cloneable {
   private TextBuffer firstTimer = new TextBuffer();
   private TextBuffer secondTimer = new TextBuffer();
   private TextBuffer thirdTimer = new TextBuffer();
   private TextBuffer fourthTimer = new TextBuffer();
   private TextBuffer fifthTimer = new TextBuffer();
   private long totalTime;
   private TextBuffer sixthTimer = new TextBuffer();
   private TextBuffer seventhTimer = new TextBuffer();
   private TextBuffer eighthTimer = new TextBuffer();
   private int pendingCount;
   private int failureCount;
   private TextBuffer ninthTimer = new TextBuffer();
   private long bytesSent;
   private long bytesReceived;

   public QueryMetrics() {
      this.reset();
   }

   /**
    * Clears the buffers in place rather than replacing them, so any holder of one of these
    * buffers, including a clone, sees it emptied.
    */
   public void reset() {
      this.totalTime = 0L;
      this.pendingCount = 0;
      this.failureCount = 0;
      this.bytesSent = 0L;
      this.bytesReceived = 0L;
      this.firstTimer.clear();
      this.secondTimer.clear();
      this.thirdTimer.clear();
      this.fourthTimer.clear();
      this.fifthTimer.clear();
      this.sixthTimer.clear();
      this.seventhTimer.clear();
      this.eighthTimer.clear();
      this.ninthTimer.clear();
   }

   public long getTotalTime() {
      return this.totalTime;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      // super.clone is shallow: the copy shares the same TextBuffer objects, so resetting a
      // timer in one copy also resets it in the other.
      return super.clone();
   }
}
