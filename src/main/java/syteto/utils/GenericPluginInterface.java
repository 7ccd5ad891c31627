package syteto.utils;

/**
 * A load test plug-in: constructed once per scope (global, user or loop), executed with input
 * parameters set before and output parameters read after, deconstructed at the end of its scope.
 */
public interface GenericPluginInterface {

	public void construct(LoadtestPluginContext context);

	public void setInputParameter(int parameterNumber, Object parameterValue);

	public void execute(LoadtestPluginContext context);

	public Object getOutputParameter(int parameterNumber);

	/** the log of the last execution, or null */
	public LogVector getLogVector();

	public void deconstruct(LoadtestPluginContext context);
}
