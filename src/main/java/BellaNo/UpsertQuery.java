/*
 * ModifyQuery variant whose statement type is always set to UPSERT.
 */
package BellaNo;

public class UpsertQuery extends ModifyQuery {
   public UpsertQuery(BaseWriter writer) {
      super(writer);
      this.statementType = "UPSERT";
   }

   public UpsertQuery(StatementParser parser, BaseWriter writeQuery) throws Exception {
      super(parser, writeQuery);
      this.statementType = "UPSERT";
   }

   @Override
   public Object clone() {
      // The copy starts from a null writer and takes its state from this query through copyFrom.
      UpsertQuery upsertQuery = new UpsertQuery((BaseWriter)null);
      upsertQuery.copyFrom(this);
      return upsertQuery;
   }
}
