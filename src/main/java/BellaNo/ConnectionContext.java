package BellaNo;

class ConnectionContext {
    public ConnectionPool globalPool;
    public ConnectionPool localPool;
    public boolean globalEnabled;
    public boolean localEnabled;
    public CatalogRef catalogRef;
    public StateStore stateStore;
    public TimeSource timeSource;
    
    /**
     * Only the label "GLOBAL", in any letter case, selects the global pool. A null or any other
     * label gets the local pool.
     */
    public ConnectionPool selectPool(String label)
    {
        if (label != null && label.equalsIgnoreCase("GLOBAL")) {
            return globalPool;
        }
        
        return localPool;
    }

    static public byte[] defaultBytes = null;
}
