/*
 * Parses a LOADFOLDER statement into an optional target table and a list of named options. The
 * Projection option is also parsed into a column mapping, and OnModified is checked against its
 * two allowed values. setProjection keeps the options list in step with the projection field by
 * replacing the Projection option with text formatted by QueryBuilder. execute does nothing, and
 * clone copies the order, projection and options lists through copyFrom.
 */
package BellaNo;

public class LoadFolderStatement extends BaseStatement
{
	private ColumnList<NamedExpression> options = new ColumnList<NamedExpression>();
	private ColumnList<PipelineStep> projection=new ColumnList<PipelineStep>();
	private ColumnList<ColumnDefinition> orderBy = new ColumnList<ColumnDefinition>();
	TableName target;
	String targetName;
	/**
	 * Used by clone, which passes a null context and fills the fields through copyFrom.
	 */
	public LoadFolderStatement(final ParseContext ctx)
	{
		super(ctx);
	}
	/**
	 * Parses [INTO table] [WITH option=value, ...].
	 * OnModified accepts 'UPSERT' or 'APPEND'; Projection maps source columns to destination columns.
	 */
	public LoadFolderStatement(final StatementParser parser,final ParseContext ctx) throws Exception {
		super(ctx);
		// Consumes the statement keyword; INTO and WITH are each optional but are only recognised
		// in this order.
		parser.nextToken();
		if(parser.peekToken().is("INTO")){
		  parser.nextToken();
		  this.target=SqlGrammar.parseTableName(parser,ctx);
		  this.targetName=target.getName();
		}
		if(parser.peekToken().is("WITH")){
		 parser.nextToken();
		 parseOptions(options,parser);
		}
	}
	private void parseOptions(final ColumnList<NamedExpression> optionValues,final StatementParser parser) throws Exception {
		TokenCursor identifier=null;
		for(;;){
		   // Each option is name = expression, and the loop ends at the first following token that
		   // is not a comma.
		   identifier = parser.nextToken();
		   parser.expectSymbol("=");
		   final Expression itsValue=SqlGrammar.parseExpression(parser, this);
		   // OnModified and Projection values are cast to String, so a constant of any other type
		   // makes the cast fail.
		   if(identifier.text.equals("OnModified")){
			   final String onModifiedOpt=(String)itsValue.getConstantValue().getValue();
			   if(!onModifiedOpt.equals("APPEND") && !onModifiedOpt.equals("UPSERT")){
				   throw parser.makeError("Wrong value for OnModified: '" +onModifiedOpt+"'. Allowed values are "+"UPSERT"+" and "+"APPEND");
			   }
		   }
		   // Every option is stored first; for Projection, setProjection then removes this raw
		   // entry and adds a reformatted one.
		   optionValues.add(new NamedExpression(identifier.text,itsValue));
		   if(identifier.text.equals("Projection")) setProjection(parseProjection((String)itsValue.getConstantValue().getValue()));
		   // Names are matched case-sensitively with equals, whereas setProjection finds its entry
		   // with Strings.textEquals.
		   if(identifier.text.equals("OnSuccess") || identifier.text.equals("OnError") 
				   || identifier.text.equals("OnSuccessFolder") 
				   || identifier.text.equals("OnErrorFolder")){
			   throw ErrorMessages.create("","Option "+identifier.text+" not supported yet.", new Object[]{""});
		   }
		   TokenCursor separator=parser.peekToken();
		   if(!separator.is(",")) break;
		   parser.nextToken();
		}
	}
	public void setProjection(final ColumnList<PipelineStep> projection) throws Exception{
	    this.projection=projection;
	    for(int i = 0; i < options.size(); i++){
	      final NamedExpression binding = options.get(i);
	      // Only the first Projection entry is removed, and a replacement is added only for a
	      // non-empty projection, so null or empty leaves none.
	      if(Strings.textEquals(binding.getName(),"Projection")){
	        options.remove(binding);
	        break;
	      }
	    }
	    if(projection!=null && projection.size() > 0){
	      final TypedValue tv=new TypedValue(SqlType.STRING,QueryBuilder.getInstance().formatColumnList(projection));
	      final NamedExpression newBinding=new NamedExpression("Projection",tv);
	      options.add(newBinding);
	    }
	  }
	  private ColumnList<PipelineStep> parseProjection(final String projection) throws Exception{
	    // Reads destination, one skipped token and source for each comma-separated pair; 'a=b,
	    // c=d' yields ColumnReference(a, b) and ColumnReference(c, d).
	    final StatementParser parser = new StatementParser(projection);
	    final ColumnList itsColumns = new ColumnList<>();
	    for(; ;){
	  	  final TokenCursor destColumnName = parser.nextToken();
	  	  parser.nextToken();
	  	  final TokenCursor srcColumnName = parser.nextToken();
	  	  final ColumnReference destColumn = new ColumnReference(destColumnName.text,srcColumnName.text);
	  	  itsColumns.add(destColumn);
	  	  final TokenCursor itsToken = parser.peekToken();
	  	  if(!itsToken.is(",")) break;
	  	  parser.nextToken();
	    }
	    return itsColumns;
	  }
	  public ColumnList<NamedExpression> getOptions()
	  {
	    return options;
	  }
	  public String getKeyword(){
	    return "LOADFOLDER";
	  }
	@Override
	public void execute(ExecutionContext ctx) throws Exception {
	}
	@Override
  public Object clone()
  {
    LoadFolderStatement retValue = new LoadFolderStatement((ParseContext)null);
    retValue.copyFrom(this);

    return retValue;
  }

  @Override
  protected void copyFrom(BaseStatement src)
  {
    super.copyFrom(src);

    LoadFolderStatement that = (LoadFolderStatement)src;
    // Each list is replaced by its own clone rather than shared, and a null list stays null.
    this.orderBy = (that.orderBy == null) ? null : that.orderBy.clone();

    this.projection = (that.projection == null) ? null : that.projection.clone();
	this.options=(that.options==null)?null:that.options.clone();

  }
}
