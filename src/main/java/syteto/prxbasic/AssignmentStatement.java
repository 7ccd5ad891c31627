package syteto.prxbasic;

import java.util.Hashtable;

/**
 * name = expression, in the variables of the main program or of the function that runs. An
 * array element name(index) must exist (DIM). A list result (strSplit, strMatchRegExList,
 * readFileToArray) makes name an array with the elements name(1) to name(n).
 */
public class AssignmentStatement extends Statement {

    public AssignmentStatement(Interpreter interpreter, String name, Tokenizer tokenizer, String functName) {
        this(interpreter, name, tokenizer, functName, false);
    }

    protected AssignmentStatement(Interpreter interpreter, String name, Tokenizer tokenizer, String functName, boolean global) {
        String value = new ExpressionParser().parse(interpreter, tokenizer, functName);
        String scope = global ? "main" : functName;
        Hashtable<String, String> variables = interpreter.getVariables(scope);
        if (value.equals("SplitFunPartsDone"))
            new ArrayCreateStatement(interpreter, name, 1, interpreter.utils.lastSplitFunParts.size(), "STRING", interpreter.utils.lastSplitFunParts, scope);
        else if (name.indexOf('(') != -1 && !variables.containsKey(name))
            interpreter.addError("line " + (interpreter.lineNumber + 1) + ": array index out of range: " + name + " at '" + tokenizer.code + "'");
        else
            variables.put(name, value);
    }
}
