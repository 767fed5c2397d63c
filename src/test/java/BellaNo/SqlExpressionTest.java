/*
 * Tests scalar expression evaluation along four paths. Arithmetic, concatenation, bitwise and
 * modulo are checked both through parsed text and through direct calls to
 * BinaryExpression.evaluate. Three-valued AND and OR are checked on LogicalOperatorNode with stub
 * operands. GREATEST is checked for type widening and null handling, and MOD for its result-type
 * rules using stub argument types. Small helpers parse text or wrap constants, so each assertion
 * reads a single result.
 */
package BellaNo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class SqlExpressionTest {
    /**
     * Parses one expression from the text with a fresh StatementParser; the second argument is
     * passed as null.
     */
    private static Expression expr(String text) throws Exception {
        return SqlGrammar.parseExpression(new StatementParser(text), null);
    }

    /**
     * Wraps a double with the JDBC DOUBLE type code so it can be fed straight to
     * BinaryExpression.evaluate without parsing.
     */
    private static ExpressionValue num(double d) {
        return new ExpressionValue(Types.DOUBLE, d, null);
    }

    private static ExpressionValue str(String s) {
        return new ExpressionValue(SqlType.STRING, s);
    }

    @Test
    void arithmeticAndConcatenationPropagateNull() throws Exception {
        // Precedence is checked by value: 2 * 3 is evaluated first, giving 1 + 6 = 7, while the
        // parentheses give 3 * 3 = 9; whole results print without a fraction.
        assertEquals("7", expr("1 + 2 * 3").getValue().getString(null));
        assertEquals("9", expr("(1 + 2) * 3").getValue().getString(null));
        // PLUS on two strings concatenates, but with a number on one side the string "1" is added
        // numerically, giving 3.
        assertEquals("ab", BinaryExpression.evaluate(ArithmeticOperator.PLUS, str("a"), str("b")).getString(null));
        assertEquals("3", BinaryExpression.evaluate(ArithmeticOperator.PLUS, str("1"), num(2)).getString(null));
        // The || operator turns the number 1 into text, giving "x1".
        assertEquals("x1", expr("'x' || 1").getValue().getString(null));
        // Bitwise AND: 6 is 110 and 3 is 011, leaving 010, which is 2; the next line checks that 7
        // % 3 leaves 1.
        assertEquals("2", expr("6 & 3").getValue().getString(null));
        assertEquals("1", expr("7 % 3").getValue().getString(null));
        // Division by zero is expected to produce positive infinity rather than throw.
        assertEquals(Double.POSITIVE_INFINITY, BinaryExpression.evaluate(ArithmeticOperator.DIVIDE, num(1), num(0)).getValue());
        // A NULL literal, a Java null operand, or a missing right-hand expression all make the
        // result SqlType.NULL.
        assertEquals(SqlType.NULL, expr("1 + NULL").getValue().getType());
        assertEquals(SqlType.NULL, BinaryExpression.evaluate(ArithmeticOperator.CONCAT, null, str("a")).getType());
        assertEquals(SqlType.NULL, new BinaryExpression(ArithmeticOperator.PLUS, expr("1"), null).getValue().getType());
    }

    /**
     * Stub operand that returns the given object for any row, reports a BOOLEAN result type and
     * claims to be deterministic.
     */
    private static BaseExpression constant(Object value) {
        return new BaseExpression() {
            @Override
            public Object evaluate(FormulaContext context, DbResultSet row) {
                return value;
            }

            @Override
            public TypePrecision resultType(FormulaContext context) {
                return TypePrecision.BOOLEAN;
            }

            @Override
            public boolean isDeterministic() {
                return true;
            }
        };
    }

    @Test
    void andOrFollowThreeValuedLogic() throws Exception {
        // Index 2 stands for SQL NULL, which the stub hands over as Java null.
        Object[] values = {Boolean.TRUE, Boolean.FALSE, null};
        // rows: left; columns: right
        Object[][] and = {{true, false, null}, {false, false, false}, {null, false, null}};
        // Reading the tables: FALSE wins over NULL under AND, TRUE wins over NULL under OR, and
        // any other mix with NULL stays null.
        Object[][] or = {{true, true, true}, {true, false, null}, {true, null, null}};
        FormulaContext ctx = new FormulaContext();
        for (int l = 0; l < 3; l++) {
            for (int r = 0; r < 3; r++) {
                // The message, such as "AND 02", names the failing cell as left index followed by
                // right index.
                assertEquals(and[l][r], new LogicalOperatorNode(constant(values[l]), CombineOperator.And, constant(values[r])).evaluate(ctx, null), "AND " + l + r);
                assertEquals(or[l][r], new LogicalOperatorNode(constant(values[l]), CombineOperator.Or, constant(values[r])).evaluate(ctx, null), "OR " + l + r);
            }
        }
        // Non-Boolean operands "1" and "true" are expected to count as true.
        assertEquals(Boolean.TRUE, new LogicalOperatorNode(constant("1"), CombineOperator.And, constant("true")).evaluate(ctx, null));
    }

    @Test
    void greatestTakesTheWidestArgumentType() throws Exception {
        // GREATEST parses into the GreatestFunction subclass, so the cast to FunctionExpression
        // gives access to getType and evaluate.
        FunctionExpression f = (FunctionExpression) expr("GREATEST(1, 2.5, 2)");
        assertTrue(f instanceof GreatestFunction);
        FormulaContext ctx = new FormulaContext();
        // The integers 1 and 2 mixed with 2.5 widen the result to DOUBLE, and the largest value
        // 2.5 is returned.
        assertEquals(Types.DOUBLE, f.getType(ctx).typeCode);
        assertEquals(2.5, f.evaluate(ctx, null));
        // Lexically "9" would sort after "10", so the "10" result shows the arguments are compared
        // as numbers while the string argument itself is returned.
        assertEquals("10", ((FunctionExpression) expr("GREATEST(9, '10')")).evaluate(ctx, null));
        // A single NULL argument makes the whole result null.
        assertNull(((FunctionExpression) expr("GREATEST(1, NULL)")).evaluate(ctx, null));
        // With an empty argument list, getType fails with a fixed message instead of returning a
        // type.
        Exception e = assertThrows(Exception.class, () -> new GreatestFunction(FormulaEngine.getDefault(), new ArrayList<>()).getType(ctx));
        assertEquals("Invalid GREATEST expression.", e.getMessage());
    }

    /**
     * Stub argument that reports only a type code, with precision, scale and the last field all
     * zero.
     */
    private static Argument typed(int typeCode) {
        return new Argument() {
            @Override
            public TypePrecision evaluate(Context context) {
                return new TypePrecision(typeCode, 0, 0, 0);
            }
        };
    }

    /**
     * Builds a ModOperator with a null first argument over two stub arguments and returns only its
     * computed result type.
     */
    private static TypePrecision mod(int left, int right) throws Exception {
        List<Argument> args = Arrays.asList(typed(left), typed(right));
        return new ModOperator(null, args).evaluate(new Context());
    }

    @Test
    void modResultTypeFollowsItsArguments() throws Exception {
        // INTEGER with INTEGER keeps INTEGER and reports precision 10, although both stub inputs
        // carry precision 0.
        assertEquals(Types.INTEGER, mod(Types.INTEGER, Types.INTEGER).typeCode);
        assertEquals(10, mod(Types.INTEGER, Types.INTEGER).precision);
        // The left and right sides are not symmetric: the listed pairs widen to DECIMAL, DOUBLE or
        // BIGINT, yet INTEGER followed by SMALLINT is rejected.
        assertEquals(Types.DECIMAL, mod(Types.FLOAT, Types.DECIMAL).typeCode);
        assertEquals(Types.DOUBLE, mod(Types.DECIMAL, Types.DOUBLE).typeCode);
        assertEquals(Types.BIGINT, mod(Types.SMALLINT, Types.BIGINT).typeCode);
        Exception e = assertThrows(Exception.class, () -> mod(Types.INTEGER, Types.SMALLINT));
        assertEquals("Invalid MOD expression.", e.getMessage());
    }
}
