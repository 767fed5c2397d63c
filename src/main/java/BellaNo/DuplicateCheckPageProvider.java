package BellaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Page source over a primary and a secondary page that drops rows repeated across pages, compared by their key columns.
 */
public class DuplicateCheckPageProvider implements PageSource
{
    /**
     * Start offset for the next CLIENTPAGE request. It grows by each requested chunk size.
     */
    private int nextOffset;
    private int pageSize;
    private Page primary;
    private Page secondary;
    /**
     * -1 means no cap. When positive, chunk sizes are clipped so rowsReturned never goes past it.
     */
    private int maxRows = -1;
    private int rowsReturned = 0;
    private boolean requestPending;
    private boolean primaryActive = false;
    private int duplicateCheckCount;
    private Settings settings;
    private Exception lastException;
    private ArrayList<String> keyColumns;
    private Hashtable<String,ColumnMeta> keyMap;
    /**
     * Keys from the edge rows of the previous page only. recordKeys replaces this table on every
     * page.
     */
    private Hashtable<String,String> seenKeys;

    public DuplicateCheckPageProvider(Settings settings, Page primary, Page secondary) throws ColumnException
    {
        nextOffset = 0;
        pageSize = -1;

        this.primary = primary;
        this.primary.attributes.put("pageprovider", this);

        this.secondary = secondary;
        this.secondary.attributes.put("pageprovider", this);

        this.settings = settings;

        seenKeys = new Hashtable<String,String>();
        // A count of 100 checks up to 50 leading and 50 trailing rows of each page.
        duplicateCheckCount = Strings.parseInt(this.settings.getSetting("DUPLICATECHECKCOUNT"), 100);
    }

    @Override
    public void reset() throws Exception
    {
        primary.close();
        primary.reset();
        secondary.reset();
        nextOffset = 0;
        rowsReturned = 0;
        seenKeys = new Hashtable<String,String>();
    }

    @Override
    public boolean hasMore() throws Exception
    {
        return primaryActive ? primary.hasMore() : secondary.hasMore();
    }
    @Override
    public String nextToken() throws Exception
    {
        return primaryActive ? primary.nextToken() : secondary.nextToken();
    }

    @Override
    public List<ConnectionProperties> fetchRows() throws Exception
    {
        List<ConnectionProperties> rows;

        try
        {
            rows = primaryActive ? primary.fetchRows() : secondary.fetchRows();
        }
        catch (ColumnException keyNotFound)
        {
            // a key-not-found error is skipped unless ThrowsKeyNotFound is set
            if (keyNotFound instanceof KeyNotFoundException && !settings.getSetting("ThrowsKeyNotFound", false))
            {
                // A skipped error moves on to the next page. Each consecutive failing page adds
                // one level of recursion; that fetch has already checked and recorded its rows.
                if (hasMore())
                {
                    return fetchRows();
                }
                else
                {
                    // remember the error and return no rows
                    rows = new ArrayList<ConnectionProperties>();
                    lastException = keyNotFound;
                }
            }
            else
            {
                throw keyNotFound;
            }
        }

        // Key columns come from the secondary query, so they are resolved on a secondary fetch.
        // This repeats on later fetches while keyMap stays null.
        if (keyMap == null && !primaryActive)
        {
            loadKeyColumns();
        }

        // A request deferred by requestPage because the chunk buffer was full is retried on the
        // next fetch.
        if (requestPending)
        {
            requestPage(primaryActive ? primary : secondary);
            requestPending = false;
        }

        recordKeys(rows);
        return rows;
    }

    @Override
    public List<ConnectionProperties> getRows() throws Exception
    {
        return primaryActive ? primary.getRows() : secondary.getRows();
    }

    @Override
    public ColumnMeta getMetadata() throws Exception
    {
        return primaryActive ? primary.getMetadata() : secondary.getMetadata();
    }

    @Override
    public Exception getLastError()
    {
        return lastException;
    }

    /**
     * For a chunked source, requests enough chunks to refill the buffer: chunkSize 4 with 1
     * buffered gives 3 requests. A full buffer defers the request instead.
     */
    private void requestPage(Page page)
    {
        if (secondary instanceof ChunkedPage)
        {
            ChunkedPage chunks = (ChunkedPage)page;
            synchronized (chunks)
            {
                int availableChunkSize = chunks.chunkSize - chunks.buffered.size();
                if (availableChunkSize > 0)
                {
                    for (int chunk=0; chunk<availableChunkSize; chunk++)
                    {
                        requestPageChunk(page);
                    }
                }
                else
                {
                    requestPending = true;
                }
            }
        }
        else
        {
            requestPageChunk(page);
        }

    }

    private void requestPageChunk(Page page)
    {
        // Example: pageSize 500, maxRows 1200, rowsReturned 1000 gives a chunk of 200. At 1200 the
        // size is 0 and nothing is requested. With the initial pageSize of -1 nothing is requested
        // either.
        int chunkSize = maxRows > 0 ? Math.min(pageSize, maxRows - rowsReturned) : pageSize;
        if (chunkSize > 0)
        {
            // Offset then size, e.g. CLIENTPAGE=0:500 followed by CLIENTPAGE=500:500.
            page.setParameter(Strings.format("CLIENTPAGE={0}:{1}", new String[]{nextOffset + "", chunkSize + ""}));

            nextOffset += chunkSize;
            rowsReturned += chunkSize;
        }
    }

    /**
     * Keeps the key columns only if every one is in the select list, directly, through a wildcard
     * or by alias. Otherwise keyColumns stays null and duplicate checking is off.
     */
    private void loadKeyColumns() throws Exception
    {
        BaseStatement baseStatement = secondary.source.getQuery().getStatement();

        if (baseStatement instanceof SelectStatement)
        {
            if (!settings.isDisabled())
            {
                if (baseStatement != null)
                {
                    keyMap = settings.buildKeyColumns(baseStatement);

                    Enumeration<String> keys = keyMap.keys();
                    // Shared across tables: once a table has an unmatched key column, no further
                    // tables are scanned.
                    boolean found = true;
                    while (keys.hasMoreElements() && found)
                    {
                        String tableName = keys.nextElement();
                        ColumnMeta columns = keyMap.get(tableName);

                        java.util.Vector<String> keyColumnsList = new java.util.Vector<String>();

                        for (int column=0; column<columns.size(); column++)
                        {
                            if (columns.isKey(column))
                            {
                                if (keyColumns == null)
                                    keyColumns = new ArrayList<String>();

                                keyColumnsList.add(columns.getName(column));
                            }
                        }

                        // check the select list if any key columns were specified
                        for (int i = 0; i < keyColumnsList.size(); i++)
                        {
                            found = false;
                            String keyColumn = keyColumnsList.get(i);

                            ColumnList selectList = ((SelectStatement) baseStatement).getSelectList();

                            for (int item = 0; item < selectList.size(); item++)
                            {
                                PipelineStep column = (PipelineStep)selectList.get(item);
                                if (column instanceof ColumnReference && ((ColumnReference) column).isStar())
                                {
                                    // found in the wildcard
                                    found = true;
                                }
                                else if (column instanceof ColumnReference && Strings.equalsIgnoreCase(keyColumn, column.getAlias()))
                                {
                                    // translate aliases from the select list when the source resolves aliases
                                    if (settings.isEnabled(ConnectionOption.SourceResolvesAliases))
                                        keyColumnsList.setElementAt(column.getName(), i);
                                    found = true;
                                    break;
                                }
                            }

                            if (!found)
                            {
                                // if any aren't found, reject entire set
                                keyColumns = null;
                                break;
                            }
                            else
                            {
                                keyColumns.add(keyColumnsList.get(i));
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Caches the keys of the first and last rows of a page; rows of the next page with one of these keys are removed as duplicates.
     */
    private void recordKeys(List<ConnectionProperties> rows) throws Exception
    {
        if (keyColumns == null || rows == null || duplicateCheckCount <= 0)
            return;

        // A fresh table per page, so rows are compared only against the page just before.
        Hashtable<String,String> cache = new Hashtable<String,String>();

        // check the first rows (half of the duplicate check count)
        int downcount = duplicateCheckCount / 2;

        for (int row=0; row<rows.size() && row<downcount; row++)
        {
            if (checkDuplicateRow(rows, row, cache))
                row--;
        }

        // check the last rows (half of the duplicate check count)
        int upcount = duplicateCheckCount / 2;
        // Example: count 100 and 300 rows check rows 0-49 and 250-299.
        int startPoint = rows.size() >= downcount ? rows.size() - upcount : downcount;

        for (int row=startPoint; row<rows.size(); row++)
        {
            if (checkDuplicateRow(rows, row, cache))
                row--;
        }

        seenKeys = cache;
    }

    /** Whether the row was removed as a duplicate. */
    private boolean checkDuplicateRow(List<ConnectionProperties> rows, int row, Hashtable<String,String> cache) throws Exception
    {
        ConnectionProperties next = rows.get(row);
        // Schema-only rows are never keyed or removed.
        boolean isSchemaOnly = Strings.parseBoolean(next.getProperty("@isschema"), false);

        if (isSchemaOnly)
        {
            // skip processing schema-only rows
            return false;
        }

        boolean hasValue = false;

        StringBuilder rowKey = new StringBuilder();
        // The key is each key value prefixed by its length (0 when empty), so distinct rows never
        // share a key. A row whose key values are all empty is never treated as a duplicate.
        for (int i = 0; i < keyColumns.size(); i++)
        {
            String keyValue = next.getProperty(keyColumns.get(i));
            rowKey.append(Strings.isEmpty(keyValue) ? 0 : keyValue.length()).append(':');
            if (!Strings.isEmpty(keyValue))
            {
                hasValue = true;
                rowKey.append(keyValue);
            }
        }

        if (hasValue)
        {
            String key = rowKey.toString();

            if (seenKeys.containsKey(key))
            {
                // on a duplicate..remove the row and do not cache the key
                rows.remove(next);
                return true;
            }
            else
            {
                cache.put(key, key);
            }
        }
        return false;
    }

}
