/*
 * Mutable counters; capacity starts as the length of the nine-slot counts array.
 */
package BellaNo;

class ParseCounters
{
  public int index;
  public int capacity;
  public int current;
  public int count;
  public int total;
  public boolean flag;
  public int[] counts = new int[9];
 
  ParseCounters()
  {
    this.capacity=counts.length;
  }
  
}
