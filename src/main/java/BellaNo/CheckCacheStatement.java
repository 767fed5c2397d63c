/*
 * Models a parsed CHECKCACHE statement on one table. The parsing constructor reads the table name,
 * then loops over options in any order: AGAINST with a table, WITH REPAIR, SKIP DELETED or
 * MODIFIED, and START and END clauses. The other constructor takes a resolved table, and its
 * setters fill the options; clone uses that path. START and END clauses are checked by
 * validateClause before they are stored. Callers read the result through the getters and
 * getTargetTable.
 */
package BellaNo;

public class CheckCacheStatement extends BaseStatement {
   private boolean repair = false;
   /**
    * Null unless AGAINST was parsed or set, and getTargetTable then falls back to the checked
    * table.
    */
   private TableName againstTable;
   private Expression startClause;
   private Expression endClause;
   /**
    * Set only by the parser when it meets AGAINST; the setter path leaves it false.
    */
   private boolean hasAgainst = false;
   /**
    * Set by SKIP DELETED; SKIP MODIFIED sets the flag below, and repeating SKIP can set both.
    */
   private boolean deleted = false;
   private boolean modified = false;

   /**
    * Takes an already resolved table without parsing, caching its plain name in tableName.
    */
   public CheckCacheStatement(ParseContext ctx, TableName table) {
      super(ctx);
      this.table = table;
      this.tableName = table.getName();
   }

   public void setStartClause(Expression startClause) {
      this.startClause = startClause;
   }

   public void setEndClause(Expression endClause) {
      this.endClause = endClause;
   }

   public void setAgainstTable(TableName againstTable) {
      this.againstTable = againstTable;
   }

   public void setRepair(boolean repair) {
      this.repair = repair;
   }

   public void setDeleted(boolean deleted) {
      this.deleted = deleted;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   /**
    * Parses from the parser's current position, so the statement's option fields are set only
    * after parseOptions returns.
    */
   public CheckCacheStatement(StatementParser parser, ParseContext ctx) throws Exception {
      super(ctx);
      this.parseOptions(parser);
   }

   public boolean isRepair() {
      return this.repair;
   }

   public boolean isDeleted() {
      return this.deleted;
   }

   public boolean isModified() {
      return this.modified;
   }

   public Expression getStartClause() {
      return this.startClause;
   }

   public Expression getEndClause() {
      return this.endClause;
   }

   public TableName getAgainstTable() {
      return this.againstTable;
   }

   // The AGAINST table, resolved to its target when it has one; otherwise the checked table.
   public TableName getTargetTable() {
      if (this.againstTable != null) {
         return this.againstTable.hasTarget() ? this.againstTable.getTarget().toTableName() : this.againstTable;
      } else {
         return this.table;
      }
   }

   /**
    * The trailing space is part of the returned keyword.
    */
   public String getKeyword() {
      return "CHECKCACHE ";
   }

   private void parseOptions(StatementParser parser) throws Exception {
      // Consumes the token before the table name so that SqlGrammar.parseTableName starts on the
      // name.
      parser.nextToken();
      TableName tn = SqlGrammar.parseTableName(parser);
      // Peeks without consuming, so the option loop can test the token and each branch consumes it
      // itself.
      TokenCursor tk = parser.peekToken();
      // Rebuilds the table from catalog, schema and name only.
      this.table = TableName.builderFor(tn.getCatalog(), tn.getSchema(), tn.getName()).build();

      // Options may come in any order and may repeat, with a later one overwriting the earlier
      // value. Each branch reads the next token before the end check, so the loop stops at end of
      // input or at the terminator; a table with no options stops before the first pass.
      while(!parser.isAtEnd() && !tk.equals(TokenCursor.TERMINATOR)) {
         if (tk.is("AGAINST")) {
            parser.nextToken();
            this.hasAgainst = true;
            // A quoted name goes through the quoted-name parser with the statement's parse
            // context; any other token is read as a catalog/schema/name table.
            if (parser.peekToken().equals(TokenCursor.QUOTED)) {
               this.againstTable = TableName.builderFrom(SqlGrammar.parseQuotedName(parser, this.context)).build();
            } else {
               tn = SqlGrammar.parseTableName(parser);
               this.againstTable = TableName.builderFor(tn.getCatalog(), tn.getSchema(), tn.getName()).build();
            }

            tk = parser.peekToken();
         } else if (tk.is("WITH")) {
            parser.nextToken();
            // REPAIR must follow WITH directly, so WITH alone or WITH and another word fails here.
            parser.expectKeyword("REPAIR");
            this.repair = true;
            tk = parser.peekToken();
         } else if (tk.is("SKIP")) {
            parser.nextToken();
            // SKIP takes exactly one word: SKIP DELETED sets deleted, SKIP MODIFIED sets modified,
            // and anything else throws with that word's text.
            TokenCursor tx = parser.nextToken();
            if (tx.is("DELETED")) {
               this.deleted = true;
            } else {
               if (!tx.is("MODIFIED")) {
                  throw parser.makeError("Invalid token: " + tx.text);
               }

               this.modified = true;
            }

            tk = parser.peekToken();
         } else if (tk.is("START")) {
            parser.nextToken();
            Expression clause = SqlGrammar.parseExpression(parser, this);
            // Validation runs before assignment, so a rejected clause throws and never replaces an
            // earlier START value.
            this.validateClause(parser, clause);
            this.startClause = clause;
            tk = parser.peekToken();
         } else {
            // Any token other than the five option keywords ends parsing with an error carrying
            // its text.
            if (!tk.is("END")) {
               throw parser.makeError("Invalid token: " + tk.text);
            }

            parser.nextToken();
            Expression clause = SqlGrammar.parseExpression(parser, this);
            this.validateClause(parser, clause);
            this.endClause = clause;
            tk = parser.peekToken();
         }
      }
   }

   /**
    * A typed value must go through TickDateTime.parse. A list may hold only literals, typed
    * values, lists or parameters, and items of nested lists are not checked here. Any other
    * expression is rejected.
    */
   private void validateClause(StatementParser parser, Expression clause) throws Exception {
      String text;
      if (clause instanceof TypedValue) {
         text = clause.getToken().getText().toString();
         // The parsed value is not kept; the call only checks the typed value's text.
         TickDateTime.parse(text);
      } else if (clause instanceof ExpressionList) {
         if (clause != null) {
            for (Expression item : ((ExpressionList) clause).getItems()) {
               if (!(item instanceof LiteralExpression) && !(item instanceof TypedValue) && !(item instanceof ExpressionList) && !(item instanceof ParameterExpression)) {
                  String detail = "";
                  // The error text comes from the list's own token, not from the item that failed.
                  if (clause.hasToken()) {
                     detail = clause.getToken().getText().toString();
                  }

                  throw parser.makeError("Invalid token: " + detail);
               }
            }
         }
      } else {
         text = "";
         if (clause.hasToken()) {
            text = clause.getToken().getText().toString();
         }

         throw parser.makeError("Invalid token: " + text);
      }
   }

   @Override
   public void visit(ExecutionContext ctx) throws Exception {
   }

   @Override
   public Object clone() {
      // Option fields are copied by reference, so the clone shares its clause expressions and
      // table names with this statement; copyFrom then adds base-class state.
      CheckCacheStatement ret = new CheckCacheStatement(null, this.table);
      ret.setDeleted(this.deleted);
      ret.setRepair(this.repair);
      ret.setStartClause(this.startClause);
      ret.setEndClause(this.endClause);
      ret.setAgainstTable(this.againstTable);
      ret.setModified(this.modified);
      ret.copyFrom(this);
      return ret;
   }

   @Override
   protected void copyFrom(BaseStatement stat) {
      // Only base-class state is copied here; clone sets the option fields through the setters.
      CheckCacheStatement copyFrom = (CheckCacheStatement)stat;
      super.copyFrom(stat);
   }
}
