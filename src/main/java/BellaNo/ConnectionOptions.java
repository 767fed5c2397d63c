package BellaNo;

/**
 * What a data source supports, as its dialect sets it in its hooks and the base reads it.
 */
public class ConnectionOptions {
    /** Whether the dialect's own option set is in force. */
    public boolean dialectOption;
    /** Whether temporary tables can be created and merged (createTempTable/mergeTempTable). */
    public boolean supportsTempTables;
    public boolean enabled = true;
    /** Whether ALTER TABLE statements are accepted. */
    public boolean supportsAlter = true;
    /** Whether only SELECT statements are run. */
    public boolean readOnly;
    /** Whether CREATE TABLE statements are accepted. */
    public boolean supportsDdl = true;
    /** Whether only statements starting with one of the keywords are run. */
    public boolean keywordsEnabled;
    /** Whether the type list is read once per connection. */
    public boolean typeInfoCached;
    /** Whether type names are compared in their letter case. */
    public boolean caseSensitive;
    /** Whether DDL commits by itself, so no transaction is opened around it. */
    public boolean ddlAutoCommit;
    public String[] keywords = { "SELECT", "INSERT", "UPDATE", "DELETE" };
}
