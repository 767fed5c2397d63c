/*
 * Works out the SQL result type of a MOD expression from its two arguments' type codes, then asks
 * PrecisionUtils for its precision figures. The first call to evaluate computes and caches the
 * result, and later calls return the cache.
 */
package BellaNo;

import java.util.List;

/**
 * MOD function implementation.
 *  <p>
 * Resolves and caches the result type of the MOD expression from its two arguments.
 */
final class ModOperator extends FunctionNode {

  private TypePrecision cachedResult;

  public ModOperator(ParseContext parseContext, final List<Argument> arguments) {
    super(parseContext, "MOD", arguments);
  }

  @Override
  public TypePrecision evaluate(Context context) throws Exception {
    // Cached once per node, so the arguments are evaluated only on the first call.
    if (cachedResult == null) {
      int leftType = getArgument(0).evaluate(context).typeCode;
      int rightType = getArgument(1).evaluate(context).typeCode;

      int resultType = -99;

      // DOUBLE wins over DECIMAL, FLOAT and BIGINT in that order. SMALLINT and INTEGER need both
      // sides equal: SMALLINT with INTEGER leaves -99 and throws.
      if ((leftType == java.sql.Types.DOUBLE) || (rightType == java.sql.Types.DOUBLE)) {
        resultType = java.sql.Types.DOUBLE;
      } else if ((leftType == java.sql.Types.DECIMAL) || (rightType == java.sql.Types.DECIMAL)) {
        resultType = java.sql.Types.DECIMAL;
      } else if ((leftType == java.sql.Types.FLOAT) || (rightType == java.sql.Types.FLOAT)) {
        resultType = java.sql.Types.FLOAT;
      } else if ((leftType == java.sql.Types.BIGINT) || (rightType == java.sql.Types.BIGINT)) {
        resultType = java.sql.Types.BIGINT;
      } else if ((leftType == java.sql.Types.SMALLINT) && (rightType == java.sql.Types.SMALLINT)) {
        resultType = java.sql.Types.SMALLINT;
      } else if ((leftType == java.sql.Types.INTEGER) && (rightType == java.sql.Types.INTEGER)) {
        resultType = java.sql.Types.INTEGER;
      }

      if (resultType == -99) {
        throw ErrorMessages.create("Formula", "Invalid MOD expression.", new Object[0]);
      }

      int[] params = PrecisionUtils.compute(context.getMode(), resultType, null, null, null, false);
      cachedResult = new TypePrecision(resultType, params[0], params[1], params[2]);
    }
    return cachedResult;
  }
}
