/*
 * Maps slash paths onto the bucket operations of BucketStore. Each public method normalizes the
 * path and splits it into a bucket part and a remainder. It then turns the bucket name into an id
 * through resolvePath and calls the base listing, create, delete or move operation. resolvePath
 * first checks a name-to-id cache held in the parallel keys and values lists; on a miss it lists
 * the buckets and caches each name it passes. Every normalizePath call reuses the pathBuf field,
 * and deleteRecursive sets the listing delimiter, prefix and marker only for the length of its
 * loop.
 */
package BellaNo;

/**
 * Resolves slash-separated paths, whose first part names a bucket,
 * and performs the item operations of the base store on them.
 * Bucket ids found by name are cached.
 */
class PathTreeStore extends BucketStore {

    public PathTreeStore(Object parent, Object owner) {
        super(parent, owner);
    }

    public boolean recursiveDelete = false;

    private TextBuffer pathBuf = new TextBuffer();
    private CalendarFormatter formatter = new CalendarFormatter();
    private TextBuffer timeBuf = new TextBuffer();

    public String formatTimestamp(long time) {
        timeBuf.clear();
        // A zero time gives empty text instead of a formatted epoch.
        if (time == 0) {
            return timeBuf.getValue();
        }
        try {
            formatter.setTime(time);
            formatter.format(timeBuf, "yyyy-MM-ddTHH:mm:ss.xxx'Z'");
        } catch (Exception ex) {
            // If formatting fails, the raw number is written instead, so the method itself does
            // not throw.
            timeBuf.setNumber(time);
        }
        return timeBuf.getValue();
    }



    /**
     * Removes the leading and trailing '/' (forward slash). Leading is checked first.
     * @param path
     * @return the processed path
     */
    private String normalizePath(String path)
    {
        // Only one slash is removed at each end: "/bucket/dir/" becomes "bucket/dir", "/" becomes
        // empty text, and "//a" keeps one leading slash.
        pathBuf.setValue(path);
        if (pathBuf.startsWith("/"))
        {
            pathBuf.removeLeading(1);
        }
        if (pathBuf.endsWith("/"))
        {
            pathBuf.keepRange(0, pathBuf.length() - 1);
        }

        return pathBuf.getValue();
    }

    private BufferHolder values = new BufferHolder();
    private BufferHolder keys = new BufferHolder();

    private void registerPath(String path, String value)
    {
        // Empty paths and a bare "/" are never cached, and a key already present keeps its first
        // id; keys and values must stay the same length so that their indexes line up.
        if (lengthOf(path) != 0 && compareText("/", path) != 0)
        {
            String key = normalizePath(path);
            if (keys.indexOf(key) < 0)
            {
                keys.add(key);
                values.add(value);
            }
        }
    }

    private void removeEntry(String path)
    {
        // The search is by value, so callers pass the bucket id, and the same index is then
        // removed from both lists.
        int index = values.indexOf(path);
        if (index > -1)
        {
            // remove
            keys.removeAt(index);
            values.removeAt(index);
        }
    }

    private boolean lookupPath(String path, TextBuffer value)
    {
        // Uses the same guards as registerPath, so an empty or "/" path is always a cache miss and
        // leads to a bucket listing.
        if (lengthOf(path) != 0 && compareText("/", path) != 0)
        {
            String key = normalizePath(path);
            int index = keys.indexOf(key);
            if (index > -1)
            {
                value.setValue(values.get(index));
                return true;
            }
        }
        return false;
    }


    private void resolvePath(String path, TextBuffer guidResult)
    {
        TextBuffer key = new TextBuffer();
        key.setValue(normalizePath(path));

        // On a cache hit the buckets are not listed at all.
        if (lookupPath(key.getValue(), guidResult)) return;

        TextBuffer folder = new TextBuffer();
        TextBuffer list = new TextBuffer();

        PathUtil.splitPath(key.getValue(), folder, list, true);

        boolean found = false;
        // On a miss the buckets are listed, and every bucket up to and including the match is
        // cached, so later lookups for those names also hit the cache.
        listBuckets();

        for (int i = 0; i < getBuckets().size(); i++)
        {
            BucketInfo item = (BucketInfo)getBuckets().get(i);
            registerPath(item.getName(), item.getId());

            if (folder.contentEquals(item.getName()))
            {
                guidResult.setValue(item.getId());
                found = true;
                break;
            }
        }

        // A missing bucket clears the result buffer before error 604 is thrown, so a caller that
        // passed its own buffer finds it emptied.
        if (!found)
        {
            guidResult.clear();

            TextBuffer m = new TextBuffer();
            m.setValue("Bucket not found: ");
            m.append(folder.getValue());
            throw new CipherException(604, m.getValue());
        }
    }

    public void createFolder(String dir) {
        TextBuffer folder = new TextBuffer();
        TextBuffer path = new TextBuffer();

        PathUtil.splitPath(normalizePath(dir), folder, path, true);
        // The remainder gets a trailing slash so it is created as a folder key, e.g. "bucket/docs"
        // gives "docs/".
        if (!path.endsWith("/")) path.append("/");
        // folder is both input and output here: the name is read before resolvePath overwrites the
        // buffer with the id.
        resolvePath(folder.getValue(), folder);
        createObject(folder.getValue(), path.getValue());        
    }
    
    public void deleteFolder(String dir) {
        TextBuffer folder = new TextBuffer();
        TextBuffer path = new TextBuffer();

        PathUtil.splitPath(normalizePath(dir), folder, path, true);
        deletePath(folder.getValue(), path.getValue());
    }
    
    public void deleteRecursive(String idParam, boolean keepId)
    {
        TextBuffer result = new TextBuffer();
        TextBuffer parent = new TextBuffer();

        PathUtil.splitPath(normalizePath(idParam), result, parent, true);

        // With no bucket part, as for "/" or an empty path, nothing is deleted and only the bucket
        // list is refreshed.
        if (result.length() == 0)
        {
            // no bucket given: only list the buckets
            listBuckets();
            return;
        }
        
        try {
            // recursiveDelete is true only while the bucket id is resolved, and the finally block
            // resets it even when error 604 is thrown.
            recursiveDelete = true;
            
            resolvePath(result.getValue(), result);
        } finally {
            recursiveDelete = false;
        }

        if  (!keepId)
        {            
    	    // With keepId false the listing is split at "/"; the delimiter, prefix and marker set
    	    // here are cleared in the finally block below so that later listings are not filtered.
    	    setDelimiter("/");
    	}
    	
	    if (parent.length() > 0)
	    {
		    if (!parent.endsWith("/")) parent.append("/");
		    setPrefix(parent.getValue());
    	}

        try
        {
            // listObjects is called again for as long as the base store reports a next marker,
            // which pages through every batch.
            do
            {
               listObjects(result.getValue());
            }
            while(lengthOf(getNextMarker()) > 0);
        }
        finally
        {
        	setDelimiter("");
        	setPrefix("");
        	setMarker("");
        }

    }


    public void moveItem(String path)
    {
    	TextBuffer key = new TextBuffer();
        TextBuffer parent = new TextBuffer();
        
        PathUtil.splitPath(normalizePath(path), key, parent, true);
        
        // A path with only one part creates a bucket, and its returned id is cached so that later
        // paths under it skip a listing.
        if (parent.length() == 0)
        {
            // create the bucket and remember its id
            String s = createBucket(key.getValue(), "");
            registerPath(key.getValue(), s);
        }
        else
        {
            if (!parent.endsWith("/")) parent.append("/");
            resolvePath(key.getValue(), key);
            createObject(key.getValue(), parent.getValue());            
        }
    }
    
    public void deleteItem(String path) {
        
        TextBuffer target = new TextBuffer();
        TextBuffer parent = new TextBuffer();
        
        PathUtil.splitPath(normalizePath(path), target, parent, true);
        // resolve the bucket id
        resolvePath(target.getValue(), target);
        if (parent.length() == 0)
        {
            // list the uploads of the bucket and remove each of them
            do
            {
                // listUploads is repeated for as long as a next token is returned.
                listUploads(target.getValue());
            }
            while(lengthOf(getNextToken()) > 0);
            ListedItem header = null;

            // Items are walked from last to first: those in the "start" state are aborted and all
            // others removed, before the bucket itself is deleted.
            for (int i = getItems().size() - 1; i >= 0; i--)
            {
                header = (ListedItem)getItems().get(i);
                if (compareText("start", header.getState()) == 0)
                {
                    abortListedItem(header.getId());
                }
                else
                {
                    removeListedItem(header.getId());
                }
            }
            
            // then delete the bucket itself
            deleteBucket(target.getValue());
            // target now holds the id, which is what removeEntry searches for.
            removeEntry(target.getValue());
        }
        else
        {
            if (!parent.endsWith("/")) parent.append("/");
            deleteObject(target.getValue(), parent.getValue());
        }
    }

    
    public void createItem(String path, boolean overwrite)
    {
    
        TextBuffer fileName = new TextBuffer();
        TextBuffer directory = new TextBuffer();
   
    	PathUtil.splitPath(normalizePath(path), fileName, directory, true);
    	
    	// The existence check runs with the bucket name as split, before resolvePath replaces that
    	// name with the id.
    	if (!overwrite) {
    		// Check whether an object already exists.
    		if (objectExists(fileName.getValue(), directory.getValue())) {
    			throw new CipherException(608, "Item with the same name already exists.");
    		}
    	}

        resolvePath(fileName.getValue(), fileName);

        createObject(fileName.getValue(), directory.getValue());
    }
    
    public void renameItem(String path, String newPath)
    {
        TextBuffer fileName = new TextBuffer();
        TextBuffer directory = new TextBuffer();
   
    	PathUtil.splitPath(normalizePath(path), fileName, directory, true);  

    	TextBuffer newBucket = new TextBuffer();
        TextBuffer newObject = new TextBuffer();
    	PathUtil.splitPath(newPath, newBucket, newObject, true);
    	
        resolvePath(newBucket.getValue(), newBucket);

        resolvePath(fileName.getValue(), fileName);
        
        // list the items of the source bucket
        do
        {
            listObjects(fileName.getValue());
        }
        while(lengthOf(getNextMarker()) > 0);
        ListedItem header = null;
        // Searching from the end, the last listed item whose name equals the directory part
        // supplies its id in place of the name; if nothing matches, the name itself goes to
        // moveObject.
        for (int i = getItems().size() - 1; i >= 0; i--)
        {
            header = (ListedItem)getItems().get(i);
            if (compareText(directory.getValue(), header.getName()) == 0)
            {
                // use the id of the entry with the matching name
                directory.setValue(header.getId());
                break;
            }
        }
        
        moveObject(directory.getValue(), newBucket.getValue(), newObject.getValue());
            	
    }               
    
}
