package syteto.prxbasic;

/**
 * An IF or ELSE IF condition and its value ("true" or "false").
 */
public class IfStatement extends Statement {

    String expression;
    String result;

    public IfStatement(String expression, String result) {
        this.expression = expression;
        this.result = result;
    }
}
