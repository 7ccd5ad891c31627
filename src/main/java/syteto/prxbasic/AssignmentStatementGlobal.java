package syteto.prxbasic;

/**
 * GLOBAL name = expression: inside a function, assigns the variable of the main program.
 */
public class AssignmentStatementGlobal extends AssignmentStatement {

    public AssignmentStatementGlobal(Interpreter interpreter, String name, Tokenizer tokenizer, String functName) {
        super(interpreter, name, tokenizer, functName, true);
    }
}
