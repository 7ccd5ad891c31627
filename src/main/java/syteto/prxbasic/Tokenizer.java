/*
 * Reads tokens from one line one at a time, starting at pos, and getToken moves pos past each
 * token. lastPos keeps the position before the latest read, so unGetToken can undo exactly one
 * token; the expression parser relies on this for look-ahead. Keywords are matched in any case.
 * Function names are matched against the interpreter's built-in and user-defined function lists
 * only when an interpreter is given.
 */
package syteto.prxbasic;

/**
 * Splits one line (code) into tokens. A string literal runs from " to the next "; ' starts a
 * comment up to the end of the line; AND, OR, NOT and MOD are operators like + - * / % < > <= >= <>;
 * a single = is ASSIGN (also the equality test in expressions).
 */
public class Tokenizer {

    public String code = "";
    private int pos = 0;
    /**
     * pos before the latest getToken, leading whitespace included.
     */
    private int lastPos = 0;

    public void setCode(String code) {
        this.code = code;
        pos = 0;
    }

    public Token getToken(Interpreter interpreter) {
        lastPos = pos;
        while (pos < code.length() && Character.isWhitespace(code.charAt(pos)))
            pos++;
        if (pos >= code.length())
            return new Token(TokenType.EOF, "");
        int start = pos;
        char c = code.charAt(pos++);
        if (c == '"') {
            int end = code.indexOf('"', pos);
            // Without a closing quote the literal takes the rest of the line. The error is
            // reported, which also stops the run, but a token is still returned.
            if (end == -1) {
                if (interpreter != null)
                    interpreter.addError("line " + (interpreter.lineNumber + 1) + ": unterminated string literal at '" + code + "'");
                end = code.length() - 1;
            }
            pos = end + 1;
            return new Token(TokenType.STRING_LITERAL, code.substring(start, pos));
        }
        if (c == '\'') {
            pos = code.length();
            return new Token(TokenType.COMMENT, code.substring(start));
        }
        // Digits and dots are collected without checking their form, so "1.2.3" is one NUMBER
        // token; ExpressionParser rejects it later.
        if (Character.isDigit(c) || c == '.') {
            while (pos < code.length() && (Character.isDigit(code.charAt(pos)) || code.charAt(pos) == '.'))
                pos++;
            return new Token(TokenType.NUMBER, code.substring(start, pos));
        }
        if (Character.isLetter(c) || c == '_') {
            while (pos < code.length() && (Character.isLetterOrDigit(code.charAt(pos)) || code.charAt(pos) == '_'))
                pos++;
            String word = code.substring(start, pos);
            for (TokenType type : TokenType.values()) {
                // Only the constants up to RETURN are keywords, so words such as "comment" or
                // "eof" remain identifiers.
                if (type.ordinal() <= TokenType.RETURN.ordinal() && type.name().equalsIgnoreCase(word))
                    return new Token(type, word);
            }
            if (word.equalsIgnoreCase("AND") || word.equalsIgnoreCase("OR") || word.equalsIgnoreCase("NOT") || word.equalsIgnoreCase("MOD"))
                return new Token(TokenType.OPERATOR, word.toUpperCase());
            // Function names are compared in their exact case. A keyword of the same spelling
            // wins, because the keyword check runs first.
            if (interpreter != null && (interpreter.utils.functions.contains(word) || interpreter.utils.userDefinedFunctions.containsKey(word)))
                return new Token(TokenType.FUNCTION, word);
            return new Token(TokenType.IDENTIFIER, word);
        }
        // Reads "<=", ">=" and "<>" as one token, so they are never split into two operators.
        if ((c == '<' || c == '>') && pos < code.length() && (code.charAt(pos) == '=' || (c == '<' && code.charAt(pos) == '>')))
            return new Token(TokenType.OPERATOR, code.substring(start, ++pos));
        switch (c) {
            case '=': return new Token(TokenType.ASSIGN, "=");
            case '(': return new Token(TokenType.LPAREN, "(");
            case ')': return new Token(TokenType.RPAREN, ")");
            case ',': return new Token(TokenType.COMMA, ",");
            case '+': case '-': case '*': case '/': case '%': case '<': case '>':
                return new Token(TokenType.OPERATOR, "" + c);
            default: return new Token(TokenType.NOTREADABLE, "" + c);
        }
    }

    /** Steps back over the token read last. */
    public void unGetToken() {
        // Only one token can be undone. A second call returns to the same place, because lastPos
        // changes only in getToken.
        pos = lastPos;
    }
}
