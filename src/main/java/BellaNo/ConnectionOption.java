package BellaNo;

/**
 * Named connection options.
 */
public enum ConnectionOption {
    /** The source returns aliased columns under their source names. */
    SourceResolvesAliases,
    /** The source reports times in GMT. */
    ReportsGMTTime,
}
