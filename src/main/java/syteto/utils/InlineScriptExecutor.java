package syteto.utils;

import syteto.prxbasic.Interpreter;

/**
 * Runs the code of an inline script with its context: the input and output variables are the
 * script's variables (as string values) before the run, and the output variables take the values
 * the script left in them. The run fails on a script error (reported with its line in the
 * context's error lines), on its timeout and when the script aborts.
 */
public class InlineScriptExecutor {

    private String code;
    private LoadtestInlineScriptContext context;
    private boolean successful = false;

    public InlineScriptExecutor(String code, LoadtestInlineScriptContext context) {
        this.code = code;
        this.context = context;
    }

    public void execute() {
        Interpreter interpreter = new Interpreter(code, context);
        if (context.getExecTimeout() > 0)
            interpreter.deadline = System.currentTimeMillis() + context.getExecTimeout() * 1000L;
        for (LoadtestInlineScriptVar var : context.getInputVars())
            interpreter.utils.variables.put(var.getVarName(), "\"" + var.getVarValue() + "\"");
        for (LoadtestInlineScriptVar var : context.getOutputVars())
            interpreter.utils.variables.put(var.getVarName(), "\"" + var.getVarValue() + "\"");
        interpreter.execute();
        for (LoadtestInlineScriptVar var : context.getOutputVars())
            var.setVarValue(interpreter.utils.removeStringQuotes(interpreter.utils.variables.get(var.getVarName())));
        successful = interpreter.getErrorCount() == 0 && !context.isScriptAbort();
    }

    public boolean wasSuccessFulExecution() {
        return successful;
    }
}
