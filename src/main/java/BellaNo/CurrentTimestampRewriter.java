package BellaNo;

/**
 * Enforces "NOW" to be the same within a query, by converting it
 * to CURRENT_TIMESTAMP. 
 *
 */
final class CurrentTimestampRewriter implements ExpressionRewriter 
{
    /**
     * Replaces a NOW with no arguments by a CURRENT_TIMESTAMP.
     */
    @Override
    public Expression rewrite(PipelineStep step) throws Exception
    {
        // This checks only the name. The cast below relies on canRewrite having returned true, so
        // step is a FunctionExpression with no arguments.
        if (!Strings.equalsIgnoreCase("NOW", step.getName()))
        {
            return step;
        }
        
        FunctionExpression current = (FunctionExpression)step;
        
        // The alias is carried over so the output name of the expression stays the same.
        if (step.hasAlias())
        {
            return new FunctionExpression("CURRENT_TIMESTAMP", current.getAlias(), current.getArguments());
        }
        
        return new FunctionExpression("CURRENT_TIMESTAMP", current.getArguments());
    }
    
    /**
     * Recognizes a NOW with no arguments.
     * @param step the pipeline step to check.
     */
    @Override
    public boolean canRewrite(PipelineStep step)
    {
        if (!(step instanceof FunctionExpression))
        {
            return false;
        } 
        
        FunctionExpression pfc = (FunctionExpression)step;
        
        // Expression must be the "NOW" function with no arguments.
        return Strings.equalsIgnoreCase("NOW", pfc.getName()) 
                && 0 == pfc.getArguments().size();
    }
}
