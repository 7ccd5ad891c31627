package syteto.prxbasic;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Stack;

/**
 * FUNCTION name(param, ...) and its lines up to its RETURN line. A call binds the arguments to
 * the parameters as local variables (funVariables) and runs the lines; RETURN gives the value.
 * The locals and line of an outer call of the same function are kept for recursion.
 */
public class FunctionStatement extends Statement {

    private String name;
    private ArrayList<String> parameters;
    public Hashtable<String, String> funVariables = new Hashtable<String, String>();
    public ArrayList<String> f_scriptLines;
    public int f_lineNumber = 0;
    private String returnValue = null;
    private Stack<Hashtable<String, String>> outerVariables = new Stack<Hashtable<String, String>>();

    public FunctionStatement(String name, ArrayList<String> parameters, ArrayList<String> lines) {
        this.name = name;
        this.parameters = parameters;
        this.f_scriptLines = lines;
    }

    public void loadParameters(String[] args) {
        if (args.length != parameters.size())
            throw new IllegalArgumentException("function '" + name + "' expects " + parameters.size() + " argument(s), not " + args.length);
        outerVariables.push(funVariables);
        funVariables = new Hashtable<String, String>();
        for (int i = 0; i < args.length; i++)
            funVariables.put(parameters.get(i), args[i]);
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public String execute(Interpreter interpreter) {
        int outerLineNumber = f_lineNumber;
        // the body has its own IF state; the caller's is put back after the call
        boolean executeStatements = interpreter.executeStatements;
        boolean elseIFExecutedOnce = interpreter.elseIFExecutedOnce;
        int iDepth = interpreter.iDepth;
        interpreter.executeStatements = true;
        interpreter.elseIFExecutedOnce = false;
        interpreter.iDepth = 0;
        returnValue = null;
        for (f_lineNumber = 0; f_lineNumber < f_scriptLines.size() && returnValue == null && interpreter.keepExecuting; f_lineNumber++)
            interpreter.runLine(f_scriptLines.get(f_lineNumber), name);
        String result = (returnValue == null) ? "" : returnValue;
        funVariables = outerVariables.pop();
        f_lineNumber = outerLineNumber;
        returnValue = null;
        interpreter.executeStatements = executeStatements;
        interpreter.elseIFExecutedOnce = elseIFExecutedOnce;
        interpreter.iDepth = iDepth;
        return result;
    }
}
