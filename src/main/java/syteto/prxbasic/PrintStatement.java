package syteto.prxbasic;

/**
 * PRINT [expression]: writes the value (without the quotes of a string) as a line of the
 * script's output.
 */
public class PrintStatement extends Statement {

    public PrintStatement(Tokenizer tokenizer, Interpreter interpreter, String functName) {
        boolean empty = tokenizer.getToken(interpreter).type == TokenType.EOF;
        tokenizer.unGetToken();
        interpreter.scriptContext.println(empty ? "" : interpreter.utils.removeStringQuotes(new ExpressionParser().parse(interpreter, tokenizer, functName)));
    }
}
