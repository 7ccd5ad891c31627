/*
 * Tests the BASIC interpreter by running small programs given as text and checking what they
 * print, what they RETURN and which exceptions they raise. run builds an Interpreter from the
 * program's lines, captures its output as UTF-8 and normalises line ends, eval wraps one
 * expression in a RETURN, and fails expects an exception type whose message names the failing
 * line. The tests cover statement kinds, operator precedence, the type rules of values, nested
 * loops with BREAK, functions with local and global variables, error lines, and RETURN from a loop
 * inside a function.
 */
package syteto.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

public class InterpreterTest {

  /**
   * Set by run, so each assertion on printed checks the output of the run call just before it.
   */
  private String printed;

  // runs the program from its first line; what it prints is kept in printed
  private String run(String program) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Each program line becomes one array element, and execute(0) starts at the first of them.
    Interpreter interpreter = new Interpreter(program.split("\n"));
    interpreter.setOutputStream(out, "UTF-8");
    // RETURN values come back as text, with strings in their quotes, such as "a3" with quotes for
    // "a" + 1 + 2.
    String result = interpreter.execute(0);
    // Normalising \r\n to \n lets the expected output be written with \n whatever line end PRINT
    // writes.
    printed = out.toString("UTF-8").replace("\r\n", "\n");
    return result;
  }

  private String eval(String expression) throws Exception {
    return run("RETURN " + expression);
  }

  private <T extends BasicException> T fails(Class<T> type, String program, int line) {
    T e = assertThrows(type, () -> run(program));
    assertTrue(e.getMessage().startsWith("line " + line + ","), e.getMessage());
    return e;
  }


  @Test
  public void runsProgramWithEveryStatementKind() throws Exception {
    String result = run(String.join("\n",
        "REM every statement kind",
        "total = 0",
        "FOR i = 1 TO 10 STEP 3",
        "  total = total + i",
        "NEXT i",
        "PRINT \"sum = \" + total",
        "DIM squares(1 TO 4) AS integer",
        "FOR k = 4 TO 1 STEP -1",
        "  squares(k) = square(k)",
        "NEXT k",
        "PRINT squares(3)",
        "n = 0",
        "DO WHILE true",
        "  n = n + 1",
        "  IF n >= 5 THEN",
        "    BREAK",
        "  ENDIF",
        "LOOP",
        "IF n = 5 AND total <> 0",
        "  PRINT \"then \" + (2 + 3) * 4",
        "ELSE",
        "  PRINT \"else\"",
        "END IF",
        "counter = 0",
        "GOTO \"skip\"",
        "PRINT \"never\"",
        "LABEL \"skip\"",
        "PRINT bump(10) + counter",
        "RETURN n * 2",
        "FUNCTION square(x)",
        "RETURN x * x",
        "FUNCTION bump(by)",
        "GLOBAL counter = counter + by",
        "RETURN counter"));
    // Worked through: the FOR adds 1, 4, 7 and 10 for 22; squares(3) is 9; (2 + 3) * 4 is 20;
    // bump(10) raises the global counter to 10 and returns it, plus counter gives 20; n stops at
    // 5, so n * 2 returns 10.
    assertEquals("sum = 22\n9\nthen 20\n20\n", printed);
    assertEquals("10", result);
  }


  @Test
  public void appliesPrecedenceInTheStacksOrder() throws Exception {
    assertEquals("14", eval("2 + 3 * 4"));
    assertEquals("20", eval("(2 + 3) * 4"));
    // * and / bind from left to right, and so do + and -
    assertEquals("11", eval("10 - 2 + 3"));
    // Left to right, 8 / 2 * 2 is 4 * 2, which is 8, and not 8 / 4.
    assertEquals("8", eval("8 / 2 * 2"));
    assertEquals("5", eval("2 * 3 - 4 / 2 + 1"));
    assertEquals("1.25", eval("7.5 / 3 / 2"));
    assertEquals("5.5", eval("10.5 - 3 - 2"));
    assertEquals("6", eval("-3 * -2"));
    // comparisons before AND, AND before OR
    assertEquals("true", eval("1 + 1 = 2 AND 3 > 4 OR 2 <= 2"));
    // AND binds first, so this is true OR (false AND false).
    assertEquals("true", eval("true OR false AND false"));
  }


  @Test
  public void keepsTheTypeRulesOfTheCalculationStack() throws Exception {
    assertEquals("3", eval("7 / 2"));
    // Integer division drops the fraction toward zero: -3.5 becomes -3, not -4.
    assertEquals("-3", eval("-7 / 2"));
    assertEquals("3.5", eval("7 / 2.0"));
    // A decimal operand keeps the result decimal, even where it is a whole number.
    assertEquals("3.0", eval("1.5 * 2"));
    // numbers right of a string are summed before they are appended
    assertEquals("\"a3\"", eval("\"a\" + 1 + 2"));
    assertEquals("\"x2true\"", eval("\"x\" + 2.0 + true"));
    // A doubled quote inside a string literal stands for one quote character.
    assertEquals("\"say \"hi\"\"", eval("\"say \"\"hi\"\"\""));
    // a number against a string compares as text
    assertEquals("false", eval("10 > \"9\""));
    assertEquals("true", eval("TRUE = true"));

    // The message quotes the rejected expression itself.
    assertTrue(fails(SyntaxErrorException.class, "x = 1\nRETURN \"a\" * 2", 2).getMessage().contains("'\"a\" * 2'"));
    // A string on the left may take a number, but a number on the left may not take a string.
    fails(SyntaxErrorException.class, "RETURN 1 + \"a\"", 1);
    fails(SyntaxErrorException.class, "IF 1\nENDIF", 1);
    // Integer division by zero is a RuntimeErrorException, while decimal division by zero and a
    // literal too large are NumericValueOutOfRangeException.
    fails(RuntimeErrorException.class, "RETURN 1 / 0", 1);
    fails(NumericValueOutOfRangeException.class, "RETURN 1.0 / 0.0", 1);
    fails(NumericValueOutOfRangeException.class, "RETURN 99999999999999999999", 1);
  }


  @Test
  public void runsNestedLoopsAndBreaksTheInnermost() throws Exception {
    run(String.join("\n",
        "FOR i = 1 TO 3",
        "  FOR j = 5 TO 1 STEP -2",
        "    IF j = 3",
        "      BREAK",
        "    ENDIF",
        "    PRINT \"\" + i + \"/\" + j",
        "  NEXT j",
        "  FOR z = 2 TO 1",
        "    PRINT \"never\"",
        "  NEXT z",
        "NEXT i",
        "a = 0",
        "DO WHILE a < 2",
        "  b = 0",
        "  DO WHILE true",
        "    b = b + 1",
        "    IF b = 3",
        "      BREAK",
        "    ENDIF",
        "  LOOP",
        "  a = a + 1",
        "LOOP",
        "PRINT \"a=\" + a + \" b=\" + b",
        // no IF is left open by the BREAKs, so a LABEL is allowed here
        "LABEL \"end\""));
    // For each i, the j loop prints only j = 5, because it breaks at j = 3, and FOR z = 2 TO 1
    // runs no pass; the inner DO loop ends at b = 3 and the outer one at a = 2.
    assertEquals("1/5\n2/5\n3/5\na=2 b=3\n", printed);
  }


  @Test
  public void callsFunctionsWithLocalAndGlobalVariables() throws Exception {
    String program = String.join("\n",
        "x = 1",
        "y = 0",
        "PRINT fact(10)",
        "PRINT \"\" + setLocal() + \" \" + x",
        "PRINT \"\" + setGlobal(7) + \" \" + y",
        "RETURN x",
        "FUNCTION fact(n)",
        "IF n <= 1",
        "  RETURN 1",
        "ENDIF",
        "RETURN n * fact(n - 1)",
        "FUNCTION setLocal()",
        "x = 5",
        "RETURN x",
        "FUNCTION setGlobal(v)",
        "GLOBAL y = v + x",
        "RETURN y");
    // setLocal assigns a local x, so the main program's x stays 1.
    assertEquals("1", run(program));
    // fact(10) is 3628800; setLocal returns its local 5 beside the global 1; setGlobal(7) sets y
    // to 7 + 1, which is 8.
    assertEquals("3628800\n5 1\n8 8\n", printed);

    // f is declared with one parameter, but the call passes two.
    fails(SyntaxErrorException.class, "x = f(1, 2)\nRETURN x\nFUNCTION f(a)\nRETURN a", 1);
    fails(SyntaxErrorException.class, "PRINT 1\nFUNCTION f(a)\nRETURN a", 2);
    // GLOBAL is refused in the main program.
    fails(SyntaxErrorException.class, "GLOBAL x = 1", 1);
    fails(SyntaxErrorException.class, "x = g(1)", 1);
    // declarations are checked before the program runs
    fails(SyntaxErrorException.class, "PRINT 1\nFUNCTION f(a, a)\nRETURN a", 2);
    fails(SyntaxErrorException.class, "FUNCTION f(a)\nRETURN a\nFUNCTION f(b)\nRETURN b", 3);
  }


  @Test
  public void reportsErrorsWithTheirLine() throws Exception {
    fails(SyntaxErrorException.class, "x = 1\nPRINT x +", 2);
    fails(SyntaxErrorException.class, "x = (1 + 2", 1);
    fails(SyntaxErrorException.class, "x = \"abc", 1);
    fails(SyntaxErrorException.class, "x 1", 1);
    fails(SyntaxErrorException.class, "PRINT 1\nFOR i = 1 TO 0\nPRINT i", 2);
    fails(SyntaxErrorException.class, "NEXT i", 1);
    fails(SyntaxErrorException.class, "BREAK", 1);
    // A subscript outside the declared bounds, assigned here, is a SyntaxErrorException, whereas
    // reading a(0) below is a RuntimeErrorException.
    fails(SyntaxErrorException.class, "DIM a(1 TO 2) AS integer\na(3) = 1", 2);
    fails(SyntaxErrorException.class, "GOTO \"nowhere\"", 1);
    // a label inside an IF block is refused at the GOTO, not later at the ENDIF
    assertTrue(fails(SyntaxErrorException.class, "x = 1\nGOTO \"in\"\nIF x = 2\nLABEL \"in\"\nENDIF", 4)
        .getMessage().contains("inside IF"));
    fails(RuntimeErrorException.class, "PRINT 1\nPRINT y", 2);
    fails(RuntimeErrorException.class, "DIM a(1 TO 2) AS string\nPRINT a(0)", 2);
  }

  @Test
  public void returnFromInsideAFunctionsLoopLeavesTheCallersLoopIntact() throws Exception {
    // The caller ends with the FUNCTION line, so each run below appends a different body for find.
    String caller = String.join("\n",
        "IF true THEN",
        "  FOR i = 1 TO 2",
        "    v = find(i)",
        "    PRINT \"found \" + v",
        "  NEXT i",
        "  PRINT \"after loop\"",
        "ENDIF",
        "PRINT \"done\"",
        "RETURN 0",
        "FUNCTION find(n)\n");
    // find returns from inside its own FOR j loop; the caller's FOR i must still make both passes
    // and reach ENDIF, which "after loop" and "done" show.
    run(caller + "FOR j = 1 TO 10\n  IF j = n THEN\n    RETURN j\n  ENDIF\nNEXT j\nRETURN -1");
    assertEquals("found 1\nfound 2\nafter loop\ndone\n", printed);
    // The same check, with the function's RETURN inside a DO WHILE loop.
    run(caller + "j = 0\nDO WHILE j < 10\n  j = j + 1\n  IF j = n THEN\n    RETURN j\n  ENDIF\nLOOP\nRETURN -1");
    assertEquals("found 1\nfound 2\nafter loop\ndone\n", printed);
  }
}
