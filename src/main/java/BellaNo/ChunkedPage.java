package BellaNo;

import java.util.ArrayList;
import java.util.List;

/** A page source that requests its rows in chunks and buffers the chunks received. */
public abstract class ChunkedPage extends Page {
    /** How many chunks the buffer holds. */
    public int chunkSize;
    public final List<Object> buffered = new ArrayList<Object>();

    protected ChunkedPage(Source source) {
        super(source);
    }
}
