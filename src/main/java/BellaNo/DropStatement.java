package BellaNo;

/**
 * Statement on a TABLE, LOCAL VIEW, DERIVED VIEW or VIEW, with an optional IF EXISTS clause.
 */
public class DropStatement extends BaseStatement
{
    private boolean ifExists = false ;
    /**
     * Defaults to TABLE; the parsing constructor sets it on every branch.
     */
    private String type = "TABLE"; // TABLE, LOCAL VIEW, DERIVED VIEW or VIEW
    
    public DropStatement(BaseWriter w)
    {
        super(w) ;
    }
 
    public boolean getIfExists()
    {
        return ifExists ;
    }

    @Override
    public void validate(ExecutionContext executionContext) throws Exception
    {
    }

    /**
     * Reads the object kind, then an optional IF EXISTS clause and the name.
     */
    public DropStatement(StatementParser sp, BaseWriter w) throws Exception
    {
        super(w);
        
        sp.nextToken() ; // skip the statement keyword
        // next token is TABLE, LOCAL VIEW, DERIVED VIEW or VIEW
        TokenCursor tt = sp.peekToken() ;
        // Only LOCAL and DERIVED need a following VIEW; TABLE stands alone.
        if (tt.matches("TABLE"))
        {
            sp.nextToken() ;
            type = "TABLE" ;
        }
        else if (tt.matches("LOCAL"))
        {
            sp.nextToken() ;
            sp.expectSymbol("VIEW");
            type = "LOCAL VIEW" ;
        }
        else if (tt.matches("DERIVED"))
        {
            sp.nextToken() ;
            sp.expectSymbol("VIEW");
            type = "DERIVED VIEW" ;
        }
        else
        {
            // required for all other cases
            sp.expectSymbol("VIEW");
            type = "VIEW" ;
        }
        
        // optional IF EXISTS, then the table name
        parseTableName(sp);
    }
    
    /** Returns an exact copy of this object. */
    @Override
    public Object clone()
    {
        // Built with a null writer, then filled from this object by copyFrom.
        DropStatement out = new DropStatement(null);
        out.copyFrom(this) ;
        return out ;
    }

    public String getType()
    {
        return type ;
    }

    @Override
    protected void copyFrom(BaseStatement o1)
    {
        super.copyFrom(o1);
        // Throws ClassCastException unless o1 is a DropStatement.
        DropStatement other = (DropStatement)o1;
        this.ifExists = other.ifExists ;
        this.type = other.type ;
    }

    private void parseTableName(StatementParser sp) throws Exception
    {
        TokenCursor tt = sp.peekToken();
        if (tt.matches("IF"))
        {
            sp.nextToken();
            sp.expectSymbol("EXISTS") ;
            // Set only when IF EXISTS is present; otherwise it keeps its false default.
            ifExists = true ;
            tt = sp.peekToken();
        }
        // Rejects a statement that ends after the kind or after IF EXISTS.
        if (tt.isEnd())
        {
            throw sp.makeError(ErrorMessages.localize("Expected table name but statement ended prematurely."));
        }
        TableInfo ti = SqlGrammar.parse(sp, getContext());
        tableName = ti.getName();
        this.table = TableInfo.of(ti.getCatalog(),ti.getSchema(),tableName);
    }
}
