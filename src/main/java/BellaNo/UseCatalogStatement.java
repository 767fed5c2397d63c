package BellaNo;

/**
 * USE CATALOG name: makes name the session's current catalog.
 */
public class UseCatalogStatement extends BaseStatement {
    private final String catalog;

    public UseCatalogStatement(ParseContext context, String catalog) {
        super(context);
        this.catalog = catalog;
    }

    public String getCatalog() {
        return catalog;
    }
}
