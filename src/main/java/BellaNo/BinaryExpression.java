/*
 * Represents one binary operator node over two child expressions and computes its value on demand.
 * getValue first checks isComplete, which walks both subtrees, then evaluates each child and
 * passes the two ExpressionValues to the static evaluate, which can also be called directly on
 * values already computed. The result is a STRING for concatenation and a DOUBLE for every numeric
 * operator; a missing or SQL NULL operand gives the null value.
 */
package BellaNo;

public final class BinaryExpression extends Expression {
   private final ArithmeticOperator operator;
   private final Expression leftOperand;
   private final Expression rightOperand;

   public BinaryExpression(ArithmeticOperator operator, Expression leftOperand, Expression rightOperand) {
      this.operator = operator;
      this.leftOperand = leftOperand;
      this.rightOperand = rightOperand;
   }

   public ArithmeticOperator getOperator() {
      return this.operator;
   }

   /**
    * Maps the operator to its printed form; CONCAT prints as "||", and any operator not listed
    * here gives null.
    */
   public String getOperatorSymbol() {
      if (ArithmeticOperator.PLUS == this.operator) {
         return "+";
      } else if (ArithmeticOperator.MINUS == this.operator) {
         return "-";
      } else if (ArithmeticOperator.MULTIPLY == this.operator) {
         return "*";
      } else if (ArithmeticOperator.DIVIDE == this.operator) {
         return "/";
      } else if (ArithmeticOperator.MODULUS == this.operator) {
         return "%";
      } else if (ArithmeticOperator.CONCAT == this.operator) {
         return "||";
      } else {
         return ArithmeticOperator.BitwiseAND == this.operator ? "&" : null;
      }
   }

   @Override
   public boolean isComplete() {
      // True only when both children exist and each reports itself complete, so one missing leaf
      // anywhere in either subtree makes this node incomplete.
      if (this.leftOperand != null && this.rightOperand != null) {
         return this.leftOperand.isComplete() && this.rightOperand.isComplete();
      } else {
         return false;
      }
   }

   /**
    * Nulls are handled first: a null reference or a NULL-typed value on either side returns the
    * null value before any conversion. Both sides are then read as strings, which serve as the
    * concatenation text or as the input to numeric parsing.
    */
   public static ExpressionValue evaluate(ArithmeticOperator operator, ExpressionValue leftOperand, ExpressionValue rightOperand) {
      if (leftOperand != null && SqlType.NULL != leftOperand.getType()) {
         if (rightOperand != null && SqlType.NULL != rightOperand.getType()) {
            String left = leftOperand.getString(null);
            String right = rightOperand.getString(null);
            if (ArithmeticOperator.CONCAT == operator) {
               return new ExpressionValue(SqlType.STRING, left + right);
            } else if (ArithmeticOperator.PLUS == operator && leftOperand.getType() == SqlType.STRING && rightOperand.getType() == SqlType.STRING) {
               return new ExpressionValue(SqlType.STRING, left + right);
            } else {
               double l = 0.0D;

               // If conversion throws, the operand keeps 0.0, so a non-numeric string counts as
               // zero and the evaluation still completes.
               try {
                  l = Strings.toDouble(left, 0.0D);
               } catch (Exception e) {
               }

               double r = 0.0D;

               try {
                  r = Strings.toDouble(right, 0.0D);
               } catch (Exception e) {
               }

               double ret = 0.0D;
               if (ArithmeticOperator.PLUS == operator) {
                  ret = l + r;
               } else if (ArithmeticOperator.MINUS == operator) {
                  ret = l - r;
               } else if (ArithmeticOperator.MODULUS == operator) {
                  // Double arithmetic raises no exception on a zero divisor: 7 % 0 gives NaN, and
                  // 1 / 0 below gives Infinity.
                  ret = l % r;
               } else if (ArithmeticOperator.MULTIPLY == operator) {
                  ret = l * r;
               } else if (ArithmeticOperator.DIVIDE == operator) {
                  ret = l / r;
               } else if (ArithmeticOperator.BitwiseAND == operator) {
                  // Both operands are truncated to long before the AND, so 6.9 & 3.2 becomes 6 & 3
                  // = 2 and is returned as 2.0.
                  ret = (long)l & (long)r;
               }

               return new ExpressionValue(java.sql.Types.DOUBLE, ret, null);
            }
         } else {
            return ExpressionValue.nullValue();
         }
      } else {
         return ExpressionValue.nullValue();
      }
   }

   @Override
   public ExpressionValue getValue() {
      // The completeness check stops evaluation from reaching a missing operand; an incomplete
      // node reads as the null value.
      if (this.isComplete()) {
         return evaluate(this.operator, this.leftOperand.getValue(), this.rightOperand.getValue());
      } else {
         return ExpressionValue.nullValue();
      }
   }

   public Expression getLeftOperand() {
      return this.leftOperand;
   }

   public Expression getRightOperand() {
      return this.rightOperand;
   }

   @Override
   public Object clone() {
      // The copy holds the same operand objects as this node; only the node itself is new.
      return new BinaryExpression(this.operator, this.leftOperand, this.rightOperand);
   }

   @Override
   protected void setParent(Expression expression) {
   }
}
