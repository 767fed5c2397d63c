package BellaNo;

public class QueryMetrics implements Cloneable {
   private CounterMetric firstTimer = new CounterMetric();
   private CounterMetric secondTimer = new CounterMetric();
   private CounterMetric thirdTimer = new CounterMetric();
   private CounterMetric fourthTimer = new CounterMetric();
   private CounterMetric fifthTimer = new CounterMetric();
   private long totalTime;
   private CounterMetric sixthTimer = new CounterMetric();
   private CounterMetric seventhTimer = new CounterMetric();
   private CounterMetric eighthTimer = new CounterMetric();
   private int pendingCount;
   private int failureCount;
   private CounterMetric ninthTimer = new CounterMetric();
   private long bytesSent;
   private long bytesReceived;

   public QueryMetrics() {
      // Running reset here puts every counter and timer at zero on construction.
      this.reset();
   }

   /**
    * Clears the scalar totals and every timer in place; the timer objects themselves are kept.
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
      // super.clone is shallow: the copy shares the same CounterMetric objects, so resetting a
      // timer in one copy also resets it in the other.
      return super.clone();
   }
}
