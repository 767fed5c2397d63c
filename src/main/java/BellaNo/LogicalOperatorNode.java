/*
 * Evaluates AND or OR over two subexpressions with three-valued logic, where null stands for
 * unknown. Both sides are always evaluated before the operator is applied, with no short-circuit.
 * The result type is boolean, and the node is deterministic only when both sides are.
 */
package BellaNo;

final class LogicalOperatorNode extends BaseExpression {
  private final BaseExpression left,right;
  private final CombineOperator operator;
  public LogicalOperatorNode(BaseExpression left,CombineOperator operator,BaseExpression right){
    this.left=left;
    this.operator=operator;
    this.right=right;
    }
  @Override
  public Object evaluate(final FormulaContext ctx,final DbResultSet tuple) throws Exception{
   final Object leftValue=left.evaluate(ctx, tuple);
   final Object rightValue=right.evaluate(ctx, tuple);
   // AND: (true, null) gives null, (false, null) gives false and (null, null) gives null.
   if(operator==CombineOperator.And){
	    if(leftValue!=null&&rightValue!=null)
	      return ctx.getConverter().toBoolean(leftValue, false)&&ctx.getConverter().toBoolean(rightValue, false);
	    else if(leftValue!=null)
	      return ctx.getConverter().toBoolean(leftValue, false)?null:Boolean.valueOf(false);
	    else if(rightValue!=null)
	      return ctx.getConverter().toBoolean(rightValue, false)?null:Boolean.valueOf(false);
	    else 
	      return null;
	   }
	  else{//Or
	          // Any operator other than And is treated as OR: (true, null) gives true, (false,
	          // null) gives null.
	          if(leftValue!=null&&rightValue!=null)
	            return ctx.getConverter().toBoolean(leftValue, false)||ctx.getConverter().toBoolean(rightValue, false);
	          else if(leftValue!=null)
	            return ctx.getConverter().toBoolean(leftValue, false)?Boolean.valueOf(true):null;
	          else if(rightValue!=null)
	            return ctx.getConverter().toBoolean(rightValue, false)?Boolean.valueOf(true):null;
	          else return null;
		  }
  }
  @Override
  public TypePrecision resultType(FormulaContext ctx) throws Exception {
	return TypePrecision.BOOLEAN;
  }
  @Override
  public boolean isDeterministic() throws Exception {
	return left.isDeterministic()&&right.isDeterministic();
  }
  
}
