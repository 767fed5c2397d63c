/*
 * Tracks read and write counts, latency and size figures, a state value and three holder objects;
 * the constructor runs reset() to set them to their starting values.
 */
package BellaNo;

public class QueryStats 
        implements Cloneable
{
    private long readCount;
    private long writeCount;
    
    private long minLatency;
    private long totalLatency;
    
    private long minSize;
    private long totalSize;
    
    private ListHolder pending = new ListHolder();
    private int state;
    private BufferHolder buffer = new BufferHolder();
    private ListHolder cache = new ListHolder();
    
    public QueryStats()
    {
        reset();
    }
    
    public void reset()
    {
        readCount = 0;
        writeCount = 0;
        
        minLatency = -1;
        totalLatency = 0;
        
        minSize = -1;
        totalSize = 0;

        this.state = -1;
        this.buffer.reset();
        this.pending.clear();
        this.cache.clear();
    }
    
    /**
     * super.clone() copies fields shallowly, so a clone shares the pending, cache and buffer
     * holders with the original, and a reset() on either one clears them for both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException 
    {
        return super.clone();
    }

}
