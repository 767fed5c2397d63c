package BellaNo;

import java.util.HashMap;
import java.util.Map;

/** A paged data source for one query; subclasses fetch the pages. */
public abstract class Page implements PageSource {
    /** Where a page's rows come from. */
    public interface Source {
        SqlStatement getQuery();
    }

    /** Objects attached to the page by name, e.g. the provider that reads it. */
    public final Map<String, Object> attributes = new HashMap<String, Object>();
    public final Source source;

    protected Page(Source source) {
        this.source = source;
    }

    public abstract void close() throws Exception;

    /** Adds a request parameter, such as a CLIENTPAGE=offset:size range, to the next request. */
    public abstract void setParameter(String parameter);
}
