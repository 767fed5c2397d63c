/*
 * Pairs a pipeline of steps with an optional options expression. The pipeline is fixed at
 * construction, and options can be changed only inside this class. clone copies the pipeline and,
 * when present, the options, each through its own clone method; null options stay null in the
 * copy.
 */
package BellaNo;

public class RequestContext implements Copyable {
    
    private final ColumnList<PipelineStep> pipeline;
    private Expression options;
    
    public RequestContext(ColumnList<PipelineStep> pipeline) {
        this(pipeline, null);
    }
    
    public RequestContext(ColumnList<PipelineStep> pipeline, Expression options) {
        this.pipeline = pipeline;
        this.options  = options;
    }
    
    public ColumnList<PipelineStep> getPipeline() {
        return pipeline;
    }
    
    public Expression getOptions() {
        return options;
    }
    
    @Override
    public Object clone() {
        RequestContext that = new RequestContext(this.pipeline.clone());
        if (this.options != null)
            that.options = (Expression)this.options.clone();
        return that;
    }
    
}
