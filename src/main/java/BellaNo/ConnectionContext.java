/*
 * Holds a connection's two pools, their enable flags, shared catalog, state and time services, and
 * capability bits. selectPool returns the global pool only for the label "GLOBAL" in any letter
 * case; any other label, including null, gets the local pool.
 */
package BellaNo;

class ConnectionContext {
    public ConnectionPool globalPool;
    public ConnectionPool localPool;
    public boolean globalEnabled;
    public boolean localEnabled;
    public CatalogRef catalogRef;
    public StateStore stateStore;
    public MetadataSource timeSource;
    
    public ConnectionPool selectPool(String label)
    {
        if (label != null && label.equalsIgnoreCase("GLOBAL")) {
            return globalPool;
        }
        
        return localPool;
    }

    /** Capability bits of the connection, tested by supports. */
    public int capabilities;
    public DatabaseMetadataProvider metadataProvider;

    public boolean supports(int capability)
    {
        // Every requested bit must be present. With capabilities 0b0110, supports(0b0010) is true,
        // supports(0b0011) is false, and supports(0) is always true.
        return (capabilities & capability) == capability;
    }

    public DatabaseMetadataProvider getMetadataProvider(boolean refresh)
    {
        // Returns the stored provider whatever the refresh flag is.
        return metadataProvider;
    }

    static public byte[] defaultBytes = null;
}
