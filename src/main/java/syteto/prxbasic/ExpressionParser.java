/*
 * Evaluates one expression by recursive descent, with one method per precedence level. Each level
 * first calls the next higher one and then loops while next() finds one of its own operators.
 * Every value stays a string: numbers as written, text in quotes, and "true" or "false" for
 * booleans. parse() sets the shared fields, so an instance evaluates one expression at a time.
 * After a failed look-ahead the token is put back with unGetToken, so the next level reads it
 * again.
 */
package syteto.prxbasic;

import java.util.Vector;

/**
 * Evaluates an expression to a value (see PrxUtilities for the form of values). Precedence from
 * low to high: OR, AND, NOT, comparisons (= <> < > <= >=), + -, * / % MOD, unary -, then
 * literals, variables, array elements name(index), function calls and brackets. + joins text when
 * one side is not a number; two integers give an integer (/ divides without remainder).
 * A syntax or type error is thrown as IllegalArgumentException.
 */
public class ExpressionParser {

    /**
     * Set again by each parse call and read by every level method for the current expression.
     */
    private Interpreter interpreter;
    private Tokenizer tokenizer;
    private String functName;

    public String parse(Interpreter interpreter, Tokenizer tokenizer, String functName) {
        this.interpreter = interpreter;
        this.tokenizer = tokenizer;
        this.functName = functName;
        // The whole expression must be used up: for "1 2" or() returns "1", the leftover "2" is
        // neither EOF nor COMMENT, and the call throws.
        String value = or();
        Token t = tokenizer.getToken(interpreter);
        if (t.type != TokenType.EOF && t.type != TokenType.COMMENT)
            throw new IllegalArgumentException("unexpected '" + t.data + "' in expression '" + tokenizer.code.trim() + "'");
        return value;
    }

    /**
     * Consumes the next token only if it is the given operator; otherwise it steps back so the
     * caller sees the same token.
     */
    private boolean next(String operator) {
        Token t = tokenizer.getToken(interpreter);
        // ASSIGN is accepted because the tokenizer reads a single = as ASSIGN, and here it stands
        // for the equality test.
        if ((t.type == TokenType.OPERATOR || t.type == TokenType.ASSIGN) && t.data.equals(operator))
            return true;
        tokenizer.unGetToken();
        return false;
    }

    private String or() {
        String value = and();
        // Both operands are always evaluated, with no short-circuit, and each must be exactly
        // "true" or "false", or bool() throws.
        while (next("OR")) {
            boolean b = bool(and());
            value = "" + (bool(value) || b);
        }
        return value;
    }

    private String and() {
        String value = not();
        while (next("AND")) {
            boolean b = bool(not());
            value = "" + (bool(value) && b);
        }
        return value;
    }

    private String not() {
        // Recursion lets NOT nest, so NOT NOT x gives x. NOT binds looser than comparisons: NOT a
        // = b negates the whole comparison.
        return next("NOT") ? "" + !bool(not()) : compare();
    }

    private String compare() {
        String a = sum();
        // Only one comparison is taken, so in a < b < c the second < is left over and parse()
        // throws.
        String[] operators = { "=", "<>", "<=", ">=", "<", ">" };
        for (String op : operators) {
            if (next(op)) {
                String b = sum();
                // Two numbers are compared as doubles, otherwise as unquoted text. So 10 > 9 is
                // true, but "10" > "9" compares the characters '1' and '9' and is false.
                int c = isNumber(a) && isNumber(b) ? Double.compare(Double.parseDouble(a.trim()), Double.parseDouble(b.trim())) : text(a).compareTo(text(b));
                switch (op) {
                    case "=": return "" + (c == 0);
                    case "<>": return "" + (c != 0);
                    case "<=": return "" + (c <= 0);
                    case ">=": return "" + (c >= 0);
                    case "<": return "" + (c < 0);
                    default: return "" + (c > 0);
                }
            }
        }
        return a;
    }

    private String sum() {
        // For 1 + 2 * 3, term() returns "1" because it finds no * after it. Then + is found,
        // term() gives "6", and arithmetic("1","+","6") returns "7".
        String value = term();
        while (true) {
            if (next("+"))
                value = arithmetic(value, "+", term());
            else if (next("-"))
                value = arithmetic(value, "-", term());
            else
                return value;
        }
    }

    private String term() {
        String value = unary();
        while (true) {
            if (next("*"))
                value = arithmetic(value, "*", unary());
            else if (next("/"))
                value = arithmetic(value, "/", unary());
            else if (next("%") || next("MOD"))
                value = arithmetic(value, "%", unary());
            else
                return value;
        }
    }

    private String unary() {
        if (next("-"))
            return arithmetic("0", "-", unary());
        return primary();
    }

    private String primary() {
        Token t = tokenizer.getToken(interpreter);
        switch (t.type) {
            case NUMBER:
                // A NUMBER token that getDataType does not count as a number, such as 1.2.3, falls
                // through to the "value expected" error.
                if (!isNumber(t.data))
                    break;
                return t.data;
            case STRING_LITERAL:
                return t.data;
            case LPAREN: {
                String value = or();
                expect(TokenType.RPAREN, ")");
                return value;
            }
            case FUNCTION: {
                expect(TokenType.LPAREN, "(");
                Vector<String> args = new Vector<String>();
                // An immediate ) means no arguments. Otherwise that token is put back, and
                // arguments are read while commas follow; the token that ends the list must be ).
                if (tokenizer.getToken(interpreter).type != TokenType.RPAREN) {
                    tokenizer.unGetToken();
                    do {
                        args.add(or());
                    } while (tokenizer.getToken(interpreter).type == TokenType.COMMA);
                    tokenizer.unGetToken();
                    expect(TokenType.RPAREN, ")");
                }
                return interpreter.utils.SolveFunction(t.data, args.toArray(new String[0]), functName, interpreter);
            }
            case IDENTIFIER: {
                if (t.data.equalsIgnoreCase("true") || t.data.equalsIgnoreCase("false"))
                    return t.data.toLowerCase();
                String name = t.data;
                if (tokenizer.getToken(interpreter).type == TokenType.LPAREN) {
                    // The index is evaluated and joined into the key, so a(1 + 1) looks up the
                    // variable "a(2)".
                    name += "(" + or() + ")";
                    expect(TokenType.RPAREN, ")");
                } else {
                    tokenizer.unGetToken();
                }
                // The current scope is searched first, then the main program's variables, which
                // gives a function read access to globals.
                String value = interpreter.getVariables(functName).get(name);
                if (value == null)
                    value = interpreter.utils.variables.get(name);
                if (value == null && interpreter.utils.hasArrayVariable(name, functName))
                    return name;    // an array is passed by its name (arrLen)
                if (value == null)
                    throw new IllegalArgumentException("variable '" + name + "' not defined");
                return value;
            }
            default:
        }
        throw new IllegalArgumentException("value expected instead of '" + t.data + "' in '" + tokenizer.code.trim() + "'");
    }

    private void expect(TokenType type, String text) {
        if (tokenizer.getToken(interpreter).type != type)
            throw new IllegalArgumentException("'" + text + "' expected in '" + tokenizer.code.trim() + "'");
    }

    private String arithmetic(String a, String op, String b) {
        if (!isNumber(a) || !isNumber(b)) {
            if (op.equals("+"))
                return "\"" + text(a) + text(b) + "\"";
            throw new IllegalArgumentException("operator " + op + " needs numbers: " + a + " " + op + " " + b);
        }
        // Two integers use long arithmetic, so 7 / 2 gives "3" and 7 % 2 gives "1". A zero divisor
        // is checked only on this path.
        if (type(a).equals("Integer") && type(b).equals("Integer")) {
            long x = Long.parseLong(a.trim());
            long y = Long.parseLong(b.trim());
            if (y == 0 && (op.equals("/") || op.equals("%")))
                throw new IllegalArgumentException("division by zero");
            switch (op) {
                case "+": return "" + (x + y);
                case "-": return "" + (x - y);
                case "*": return "" + (x * y);
                case "/": return "" + (x / y);
                default: return "" + (x % y);
            }
        }
        // Any Double operand uses double arithmetic, so 7.0 / 2 gives "3.5".
        double x = Double.parseDouble(a);
        double y = Double.parseDouble(b);
        switch (op) {
            case "+": return "" + (x + y);
            case "-": return "" + (x - y);
            case "*": return "" + (x * y);
            case "/": return "" + (x / y);
            default: return "" + (x % y);
        }
    }

    private String type(String value) {
        return interpreter.utils.getDataType(value);
    }

    private boolean isNumber(String value) {
        return type(value).equals("Integer") || type(value).equals("Double");
    }

    private String text(String value) {
        return interpreter.utils.removeStringQuotes(value);
    }

    private boolean bool(String value) {
        // Only the exact lowercase forms pass. The literals TRUE and FALSE are lowered in
        // primary() for this reason.
        if (!value.equals("true") && !value.equals("false"))
            throw new IllegalArgumentException("boolean value expected: " + value);
        return value.equals("true");
    }
}
