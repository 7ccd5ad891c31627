package syteto.prxbasic;

/**
 * A comment line ('): nothing to do.
 */
public class CommentStatement extends Statement {

    public CommentStatement(Interpreter interpreter, Tokenizer tokenizer, String functName) {
    }
}
