package syteto.prxbasic;

/**
 * The kinds of tokens of an inline script line. The kinds from PRINT to RETURN are keywords (any
 * case); FUNCTION is also the kind of a call to a built-in or user-defined function, whose name
 * is then the token's data.
 */
public enum TokenType {
    PRINT, REM, INCLUDE, TRACE, ON, OFF, GLOBAL, IF, THEN, ELSE, ENDIF, FOR, TO, STEP, NEXT, DO, WHILE, LOOP,
    BREAK, LABEL, GOTO, DIM, AS, STRING, INTEGER, DOUBLE, BOOLEAN, DATE, FUNCTION, RETURN,
    COMMENT, IDENTIFIER, NUMBER, STRING_LITERAL, OPERATOR, ASSIGN, LPAREN, RPAREN, COMMA, EOF, NOTREADABLE
}
