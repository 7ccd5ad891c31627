package syteto.prxbasic;

/**
 * One token: its kind and its text as written in the line (a string literal keeps its quotes), so
 * that tokens joined by blanks can be read again.
 */
public class Token {

    public TokenType type;
    public String data;

    public Token(TokenType type, String data) {
        this.type = type;
        this.data = data;
    }
}
