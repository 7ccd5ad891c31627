package syteto.prxbasic;

/**
 * An open DO WHILE loop: the text of its DO line, to which LOOP jumps back, and its condition.
 */
public class DoWhileStatement extends Statement {

    String code;
    private String expression;
    private Interpreter interpreter;
    private String functName;

    public DoWhileStatement(Interpreter interpreter, String functName) {
        this.interpreter = interpreter;
        this.functName = functName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /** LOOP: true while the condition holds */
    public boolean verifyExpression() {
        Tokenizer tokenizer = new Tokenizer();
        tokenizer.code = expression;
        return new ExpressionParser().parse(interpreter, tokenizer, functName).equals("true");
    }
}
