package syteto.prxbasic;

import java.util.ArrayList;
import java.util.Hashtable;

import syteto.utils.LoadtestInlineScriptContext;

/**
 * Runs an inline script line by line. lineNumber is the 0-based index of the line that runs; the
 * statements move it for jumps (the loop then steps to the next line). executeStatements is off
 * inside a branch that is skipped; iDepth counts the IFs nested in it. FUNCTION ... RETURN blocks
 * are read before the run. The first error stops the run; errors and trace lines go to the
 * script context.
 */
public class Interpreter {

    public PrxUtilities utils = new PrxUtilities();
    public LoadtestInlineScriptContext scriptContext;
    public String[] scriptLines;
    public int lineNumber = 0;
    public boolean executeStatements = true;
    public int iDepth = 0;
    public boolean elseIFExecutedOnce = false;
    public boolean keepExecuting = true;
    /** System.currentTimeMillis() at which the run is stopped */
    public long deadline = Long.MAX_VALUE;
    private int errorCount = 0;

    public Interpreter(String code, LoadtestInlineScriptContext scriptContext) {
        this.scriptContext = scriptContext;
        scriptLines = code.split("\r?\n", -1);
        for (int i = 0; i < scriptLines.length; i++) {
            Tokenizer tokenizer = new Tokenizer();
            tokenizer.code = scriptLines[i];
            if (!tokenizer.getToken(this).data.equalsIgnoreCase("function"))
                continue;
            // FUNCTION name(param, ...): the body runs up to its RETURN line
            String name = tokenizer.getToken(this).data;
            ArrayList<String> parameters = new ArrayList<String>();
            Token t = tokenizer.getToken(this);
            while (t.type != TokenType.EOF && t.type != TokenType.RPAREN) {
                if (t.type == TokenType.IDENTIFIER)
                    parameters.add(t.data);
                t = tokenizer.getToken(this);
            }
            ArrayList<String> body = new ArrayList<String>();
            for (int j = i + 1; j < scriptLines.length; j++) {
                body.add(scriptLines[j]);
                Tokenizer lineTokenizer = new Tokenizer();
                lineTokenizer.code = scriptLines[j];
                if (lineTokenizer.getToken(this).type == TokenType.RETURN)
                    break;
            }
            utils.userDefinedFunctions.put(name, new FunctionStatement(name, parameters, body));
        }
    }

    public void execute() {
        for (lineNumber = 0; lineNumber < scriptLines.length && keepExecuting; lineNumber++)
            runLine(scriptLines[lineNumber], "main");
    }

    /** runs one line of the main program or of the named function */
    void runLine(String line, String functName) {
        int number = lineNumber + 1;
        if (System.currentTimeMillis() > deadline) {
            addError("line " + number + ": execution timeout");
            return;
        }
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.code = line;
        try {
            Statement st = new StatementParser().parseStatement(this, tokenizer, functName);
            // a true IF or ELSE IF ends the chain: a later ELSE (IF) is skipped
            if (st instanceof IfStatement && ((IfStatement) st).result.equals("true") && executeStatements)
                elseIFExecutedOnce = true;
        } catch (RuntimeException e) {
            addError("line " + number + ": " + (e instanceof IllegalArgumentException ? e.getMessage() : e.toString()) + " in '" + line.trim() + "'");
        }
    }

    /** the variables of the main program ("main") or the local ones of a function */
    public Hashtable<String, String> getVariables(String functName) {
        return functName.equals("main") ? utils.variables : utils.userDefinedFunctions.get(functName).funVariables;
    }

    public void addError(String message) {
        errorCount++;
        keepExecuting = false;
        scriptContext.getErrorStreamData().add(message);
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void addTraceOut(String text) {
        scriptContext.println("TRACE: " + text);
    }
}
