package BellaNo;

import java.util.List;

final class GreatestFunction extends FunctionExpression {
	private TypePrecision cachedResult;

	/**
	 * Initializes a new instance of the GreatestFunction class.
	 * 
	 * @param handler
	 *        The formula engine that created this function.
	 * @param args
	 *        The list of arguments to the function.
	 */
	public GreatestFunction(final FormulaEngine handler,
			final List<Expression> args) {
		super(handler, "GREATEST", args);
	}

	/**
	 * Computes the value of the function when executed against the specified
	 * result set.
	 * 
	 * @param context
	 *        The context of the current formula evaluation.
	 * @param rs
	 *        The record set where the values will be pulled from.
	 */
	@Override
	public Object evaluate(
			final FormulaContext context,
			final DbResultSet rs) throws Exception {
		Object result = super.evaluate(context, rs);

		// A null evaluation result is returned as is, without conversion.
		if (result == null) {
			return null;
		} else {
			// A non-null result is converted to the cached argument type and precision.
			TypePrecision tmp = this.getType(context);
			Converter converter = context.getConverter();
			return converter.convert(result, tmp.typeCode,
					tmp.precision, null);
		}
	}

	/**
	 * Computes the type of the value that will be returned by the function.
	 * 
	 * @param context
	 *        The formula context.
	 * @return A tuple object containing the type code and precision.
	 */
	@Override
	public TypePrecision getType(
			final FormulaContext context) throws Exception {
		// The type is computed once per instance and then reused for all later contexts.
		if (cachedResult == null) {
			int numArg = getArgumentCount();

			for (int i = 0; i < numArg; i++) {
				Expression argExp = getArgument(i);
				TypePrecision tmp = argExp.getType(context);
				// The first argument seeds the type. A later argument replaces it whenever
				// TypeUtil.isWider(current, candidate) holds.
				if (cachedResult == null || TypeUtil.isWider(
						cachedResult.typeCode, tmp.typeCode)) {
					cachedResult = tmp;
				}
			}

			// With zero arguments no type can be chosen, so an error is thrown.
			if (cachedResult == null) {
				throw ErrorMessages.create("Formula",
						"Invalid GREATEST expression.", new Object[0]);
			}
		}

		return cachedResult;
	}
}
