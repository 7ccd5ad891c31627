/*
 * Runs a line-oriented BASIC-like program, held as an array of source lines with one statement per
 * line, by moving a line pointer through that array. execute reads the first word of each line
 * with a BasicLineReader and runs the first matching statement branch. A word that matches no
 * statement is treated as a variable to assign. Control structures are not linked in advance: IF,
 * FOR, DO, BREAK and GOTO find their partner lines by scanning the text at run time, and keep
 * their state in an IF stack, a FOR stack, a DO depth counter and the last loop kind. Loop entries
 * and function calls save snapshots of that state on stacks whose top is element 0, and a function
 * call swaps in fresh state until it is popped again. PRINT output goes to the stream set with
 * setOutputStream, or to standard output, and main runs a program file from its first line.
 */
package syteto.basic;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * One instance holds one program and all of its run-time control state; execute and the push/pop
 * methods change these fields in place.
 */
public class Interpreter {
  /**
   * Program text, one statement per line, indexed by lp; error positions report the index plus
   * one.
   */
  private String[] lines = null;
  /**
   * Target of PRINT output; null means standard output.
   */
  private PrintStream out = null;
  private FunctionScanMap functionScanMap = null;
  /**
   * Variable store handed to every BasicLineReader created here, used both to evaluate expressions
   * and to store assignments.
   */
  private BasicVarMap varMap = new BasicVarMap("main program");
  /**
   * Zero-based index of the line being executed; execute increments it after every statement, so a
   * jump that must run its target line stores the line before it.
   */
  private int lp = 0;
  /**
   * Open IF blocks; the top holds the condition result that ELSE consults and that ENDIF pops.
   */
  private IfConditionStack ifConditionStack = new IfConditionStack();
  /**
   * Control variables of open FOR loops, innermost at index 0; a FOR line checks here whether it
   * is entering its loop or repeating it.
   */
  private ForLoopStack forLoopStack = new ForLoopStack();
  /**
   * Number of open DO WHILE loops, also used as the running counter while scanning for a matching
   * DO or LOOP line.
   */
  private int whileLoopDepth = 0;
  /**
   * Holds "FOR", "DO" or the empty string and decides which kind of loop BREAK leaves.
   */
  private String lastLoopType = "";
  /**
   * Saved state snapshots, one per open FOR loop, with element 0 as the top.
   */
  private Vector<InterpreterExecuteContext> forLoopContextStack = new Vector<InterpreterExecuteContext>();
  /**
   * Saved state snapshots for open DO loops, pushed each time a DO line runs and popped by LOOP or
   * by a false condition.
   */
  private Vector<InterpreterExecuteContext> whileLoopContextStack = new Vector<InterpreterExecuteContext>();
  /**
   * Saved caller state per active function call; a non-empty stack means code is running inside a
   * FUNCTION.
   */
  private Vector<InterpreterExecuteContext> functionContextStack = new Vector<InterpreterExecuteContext>();
  /**
   * For each function context, the sizes of the FOR and DO context stacks at call time, with the
   * same element-0 top.
   */
  private Vector<int[]> functionLoopContextSizes = new Vector<int[]>();
  
  
  /**
   * Scans the lines for functions at once, so a SyntaxErrorException from that scan stops
   * construction before anything runs.
   */
  public Interpreter(String[] lines) throws SyntaxErrorException {
    this.lines = lines;
    functionScanMap = new FunctionScanMap(this.lines);
  }
  
  
  
  public FunctionScanMap getFunctionScanMap() {
    return functionScanMap;
  }


  public BasicVarMap getVarMap() {
    return varMap;
  }




  /**
   * Saves the current state as the new top FOR context and marks FOR as the innermost loop kind,
   * so a later BREAK looks for a NEXT; called once when a FOR loop is entered.
   */
  public void pushToForLoopContextStack() {
    InterpreterExecuteContext context = new InterpreterExecuteContext(lp, ifConditionStack, forLoopStack, whileLoopDepth, lastLoopType);
    forLoopContextStack.add(0, context);
    lastLoopType = "FOR";
  }
  
  /**
   * Drops the top FOR context and restores the IF stack, DO depth and last loop kind from it; lp
   * and forLoopStack are left alone, so callers pop forLoopStack themselves and set lp to the NEXT
   * line.
   */
  public void popFromForLoopContextStack() {
    // Vector.elementAt throws on an empty stack, so every pop needs a matching earlier push.
    InterpreterExecuteContext context = forLoopContextStack.elementAt(0);
    forLoopContextStack.removeElementAt(0);
    ifConditionStack = context.getIfConditionStack();
    whileLoopDepth = context.getWhileLoopDepth();
    lastLoopType = context.getLastLoopType();
  }  

  /**
   * Saves the state as the top DO context and marks DO as the innermost loop kind; the DO line
   * calls this on every pass and each pass is undone by LOOP or by the exit scan, so one entry
   * stays per open DO.
   */
  public void pushToWhileLoopContextStack() {
    InterpreterExecuteContext context = new InterpreterExecuteContext(lp, ifConditionStack, forLoopStack, whileLoopDepth, lastLoopType);
    whileLoopContextStack.add(0, context);
    lastLoopType = "DO";
  }
  
  /**
   * Restores the IF stack, FOR stack and last loop kind; lp and whileLoopDepth are left to the
   * caller, which has already brought the depth back while scanning.
   */
  public void popFromWhileLoopContextStack() {
    InterpreterExecuteContext context = whileLoopContextStack.elementAt(0);
    whileLoopContextStack.removeElementAt(0);
    ifConditionStack = context.getIfConditionStack();
    forLoopStack = context.getForLoopStack();
    lastLoopType = context.getLastLoopType();
  }
  
  /**
   * Saves the caller's state and starts the function body with empty IF and FOR stacks, zero DO
   * depth and no loop kind, so block checks and BREAK inside the body cannot reach the caller's
   * open blocks; pairs with popFromFunctionContextStack.
   */
  public void pushToFunctionContextStack() {
    InterpreterExecuteContext context = new InterpreterExecuteContext(lp, ifConditionStack, forLoopStack, whileLoopDepth, lastLoopType);
    functionContextStack.add(0, context);
    // Remembers how many loop contexts the caller owns, so the pop can discard only those added by
    // the function.
    functionLoopContextSizes.add(0, new int[] {forLoopContextStack.size(), whileLoopContextStack.size()});
    ifConditionStack = new IfConditionStack();
    forLoopStack = new ForLoopStack();
    whileLoopDepth = 0;
    lastLoopType = "";
  }

  /**
   * Undoes pushToFunctionContextStack and restores every saved field, including the caller's line
   * pointer.
   */
  public void popFromFunctionContextStack() {
    InterpreterExecuteContext context = functionContextStack.elementAt(0);
    functionContextStack.removeElementAt(0);
    // a RETURN from inside the function's own loops leaves their contexts behind: cut them back
    int[] sizes = functionLoopContextSizes.remove(0);
    // Entries are inserted at index 0, so the newest ones are the first (current size minus saved
    // size) elements; e.g. 2 entries at call time and 5 now clears indices 0 to 2 and keeps the
    // caller's 2.
    forLoopContextStack.subList(0, forLoopContextStack.size() - sizes[0]).clear();
    whileLoopContextStack.subList(0, whileLoopContextStack.size() - sizes[1]).clear();
    lp = context.getLp();
    ifConditionStack = context.getIfConditionStack();
    forLoopStack = context.getForLoopStack();
    whileLoopDepth = context.getWhileLoopDepth();
    lastLoopType = context.getLastLoopType();
  }
  
  
  
  /**
   * Runs statements from line lp until a RETURN or until the pointer passes the last line. Each
   * pass parses one line, runs at most one statement branch and then advances; RETURN hands back
   * its evaluated value string, running off the end returns "0". A start pointer outside the lines
   * throws before anything runs.
   */
  public String execute(int lp) throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    if (lp >= lines.length || lp < 0) {
      throw new RuntimeErrorException(lp, 0, "program line pointer out of range");
    }
    this.lp = lp;
    do { 
      // A fresh reader per pass sees the current line and the current variables; line numbers
      // given to it are one-based.
      BasicLineReader reader = new BasicLineReader(this, lines[this.lp], this.lp + 1, varMap);
      String keyword = reader.getNextWord();
      // Blank lines have no first word and only advance the pointer.
      if (keyword.length() > 0) {
        boolean global = false;
        // GLOBAL prefixes a statement; only DIM and assignment read the flag, passing its inverse
        // to varMap.put.
        if (keyword.equalsIgnoreCase("GLOBAL")) {
          global = true;
          keyword = reader.getNextWord();
          if (keyword.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "invalid usage of GLOBAL, variable name expected");
          }
          // Being inside a function is detected by at least one saved function context.
          if (functionContextStack.size() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "invalid usage of GLOBAL, can only be used inside a FUNCTION");
          }
        }
        // Each branch below also tests processed, so the first keyword match wins and any
        // unmatched word falls through to assignment at the end.
        boolean processed = false;

        // BREAK leaves the innermost loop as recorded in lastLoopType, not by inspecting the lines
        // around it.
        if (keyword.equalsIgnoreCase("BREAK") && !processed) {
          processed = true;
          
          String nextToken = reader.getNextWord();
          if (nextToken.length() != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "invalid usage of 'BREAK' command, subsequent keyword or variable '" + nextToken + "' not supported by syntax");
          } else {
            if (lastLoopType.equalsIgnoreCase("FOR")) {
              if (forLoopStack.getStackSize() == 0) {
                throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid 'BREAK' command - no FOR loop");
              }
              // The loop to leave is the innermost FOR, whose control variable names the NEXT line
              // to find.
              String varName = forLoopStack.getElementAt(0).getVarName();
              boolean nextFounded = false;
              // Scans forward for the first line whose first two words are NEXT and the variable
              // name, compared case-sensitively; lp is set to that NEXT line so execution resumes
              // after it.
              for (int i=this.lp+1; i<lines.length; i++) {
                StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
                if (tokenizer.hasMoreTokens() &&
                    tokenizer.nextToken().equalsIgnoreCase("NEXT")) {
                  if (tokenizer.hasMoreTokens() &&
                      tokenizer.nextToken().compareTo(varName) == 0) {
                    nextFounded = true;
                    // Both the FOR entry and its context are dropped, just as a loop whose test
                    // fails.
                    forLoopStack.pop();
                    popFromForLoopContextStack();
                    this.lp = i;
                    break;
                  }
                }
              }
              if (nextFounded == false) {
                throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid 'BREAK' command - no corresponding NEXT command");
              }
            } else if (lastLoopType.equalsIgnoreCase("DO")) {
              if (whileLoopDepth <= 0) {
                throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid 'BREAK' command - no DO WHILE loop");
              }
              boolean loopFounded = false;
              // The target is one below the current depth; scanning forward, nested DO lines raise
              // the counter and LOOP lines lower it. E.g. depth 2 with one inner loop before the
              // exit: 3 at the inner DO, 2 at its LOOP, then 1 at the outer LOOP, which matches.
              int myWhileLoopDepth = whileLoopDepth - 1;
              for (int i=this.lp+1; i<lines.length; i++) {
                StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
                if (tokenizer.hasMoreTokens()) {
                  String token = tokenizer.nextToken();
                  if (token.equalsIgnoreCase("DO")) {
                    whileLoopDepth++;
                  } else if (token.equalsIgnoreCase("LOOP")) {
                    whileLoopDepth--;
                    if (whileLoopDepth == myWhileLoopDepth) {
                      loopFounded = true;
                      // The pointer lands on the LOOP line so it is skipped by the increment, and
                      // whileLoopDepth already equals the target level.
                      this.lp = i;
                      popFromWhileLoopContextStack();
                      break;
                    }
                  }
                }
              }
              if (loopFounded == false) {
                throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid 'BREAK' command - no corresponding LOOP command");
              }
            } else {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid 'BREAK' command - no corresponding FOR or DO loop");
            }
          }
        }

        // REM lines do nothing.
        if (keyword.equalsIgnoreCase("REM") && !processed) {
          processed = true;
        }

        // A function body is only entered through a call; reaching a FUNCTION line by falling
        // through is an error.
        if (keyword.equalsIgnoreCase("FUNCTION") && !processed) {
          processed = true;
          throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid program flow: FUNCTION not invoked by call");
        }

        // RETURN evaluates its expression and ends this execute call with that value; a value is
        // required.
        if (keyword.equalsIgnoreCase("RETURN") && !processed) {
          processed = true;
          String line = reader.parseExpression();
          if (line == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'RETURN': value expected");
          }
          // Data type -1 means the value string matches no known type.
          if (BasicVar.getDataType(line) == -1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'RETURN': invalid data type of return value '" + line + "'");
          }
          return line;
        }

        if (keyword.equalsIgnoreCase("PRINT") && !processed) {
          processed = true;
          execCommandPrint(reader);
        }

        // DIM name(lower TO upper) AS type declares every element from lower to upper inclusive
        // with the type's default value.
        if (keyword.equalsIgnoreCase("DIM") && !processed) {
          processed = true;
          String varName = reader.getNextWord();
          if (varName.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "variable name expected");
          }
          if (!BasicVar.isValidVarName(varName)) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid variable name");
          }
          // The name may be neither an existing scalar (index null) nor an existing array.
          if (varMap.get(varName, null) != null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "variable '" + varName + "' alredy defined");
          }
          if (varMap.isArrayVar(varName)) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "array '" + varName + "' alredy defined");
          }
          // Tabs become spaces because the stop word handed to parseExpression is written with a
          // trailing space.
          reader.replaceLine(reader.getLine().replace('\t', ' '));
          if (!reader.forwardToExpectedChar('(')) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "open bracket '(' expected");
          }
          // The lower bound is read up to TO and must be of type 1, integer.
          String lValue = reader.parseExpression(false, false, "TO ");
          if (lValue == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression: value expected");
          }
          if (BasicVar.getDataType(lValue) != 1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression: integer value expected");
          }
          String toToken = reader.getNextWord();
          if (toToken.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'TO' expected");
          }
          if (!toToken.equalsIgnoreCase("TO")) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'TO' expected");
          }
          // The upper bound is read with different parser flags, after which the closing bracket
          // is required.
          String uValue = reader.parseExpression(false, true, null);
          if (uValue == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'TO': value expected");
          }
          if (BasicVar.getDataType(uValue) != 1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'TO': integer value expected");
          }
          if (!reader.forwardToExpectedChar(')')) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "close bracket ')' expected");
          }
          String asToken = reader.getNextWord();
          if (asToken.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'AS' expected");
          }
          if (!asToken.equalsIgnoreCase("AS")) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'AS' expected");
          }
          String type = reader.getNextWord();
          if (type == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'AS': data type expected");
          }
          // data type codes: 1 = integer, 2 = float, 3 = string, 4 = boolean
          int intType = -1;
          if (type.equalsIgnoreCase("integer")) {
            intType = 1;
          }
          if (type.equalsIgnoreCase("float")) {
            intType = 2;
          }
          if (type.equalsIgnoreCase("string")) {
            intType = 3;
          }
          if (type.equalsIgnoreCase("boolean")) {
            intType = 4;
          }
          if (intType == -1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'AS': invalid data type");
          }
          // Bounds are the integer value strings converted to long; equal bounds give a
          // one-element array, a lower bound above the upper one is rejected.
          long lLong = new Long(lValue);
          long uLong = new Long(uValue);
          if (lLong > uLong) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "invalid range of array '" + varName + "': " + lLong + " TO " + uLong);
          }
          BasicVar basicVar = null;
          String defaultValue = null;
          // String values are held in quoted form, so the empty string default is two quote
          // characters.
          switch (intType) {
            case 1: defaultValue = "0"; break;
            case 2: defaultValue = "0.0"; break;
            case 3: defaultValue = "\"\""; break;
            case 4: defaultValue = "false"; break;
            default: throw new InternalErrorException(this.lp + 1, reader.getParsePos() + 1, "unknown data type: " + intType);
          }
          // i is declared outside the loop so a failed put can report the element index. E.g. DIM
          // a(1 TO 3) AS integer stores a(1), a(2) and a(3), each "0".
          long i = lLong;
          try {
            while(i <= uLong) {
              Long arrIndex = new Long(i);
              basicVar = new BasicVar(varName, arrIndex, defaultValue);
              varMap.put(varName, arrIndex, basicVar, !global);
              i++;
            }
          } catch (BasicException be) {
            throw new InternalErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "declaration of array variable '" + varName+"(" + i + ")' failed");
          }
        }

        // IF cond [THEN] pushes its result; a false condition jumps to the matching ELSE or ENDIF.
        if (keyword.equalsIgnoreCase("IF") && !processed) {
          processed = true;
          // A trailing THEN is cut off before parsing, at its last occurrence in the upper-cased
          // copy of the line.
          if (lines[this.lp].toUpperCase().trim().endsWith(" THEN") ||
              lines[this.lp].toUpperCase().trim().endsWith("\tTHEN")) {
            int p = lines[this.lp].toUpperCase().lastIndexOf("THEN");
            reader.replaceLine(lines[this.lp].substring(0, p));
          }
          String condition = reader.parseExpression();
          if (condition == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "boolean expression expected");
          }
          if (BasicVar.getDataType(condition) != 4) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "boolean expression expected");
          }
          // The result is pushed whether true or false, since ELSE and ENDIF of this block read
          // and pop it.
          ifConditionStack.push(this.lp, condition.equalsIgnoreCase("true"));
          if (!condition.equalsIgnoreCase("true")) {
            boolean found = false;
            // Nested IF lines raise depth and ENDIF lines lower it; only an ELSE at depth 1
            // belongs to this IF. lp is set one before the match so that line runs next: ENDIF
            // pops, ELSE sees false and lets the else branch run. E.g. IF at index 4 with ELSE at
            // 9: lp becomes 8, the increment makes it 9.
            int depth = 1;
            for (int i=this.lp+1; i<lines.length; i++) {
              String line = lines[i].trim().toUpperCase();
              if (line.startsWith("IF ") || line.startsWith("IF\t")) {
                depth++;
              } else {
                if (line.equalsIgnoreCase("ENDIF") || line.equalsIgnoreCase("END IF") || line.equalsIgnoreCase("END\tIF")) {
                  depth--;
                  if (depth == 0) {
                    this.lp = i-1;
                    found = true;
                    break;
                  }
                } else {
                  if (line.equalsIgnoreCase("ELSE") && depth == 1) {
                    this.lp = i-1;
                    found = true;
                    break;
                  }
                }
              }
            }
            if (found == false) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid IF command - no corresponding ELSE or ENDIF command");
            }
          }
        }
        
        // ELSE is reached either by the jump of a false IF, where it does nothing so the else
        // branch runs, or at the end of a true branch, which must skip to ENDIF.
        if (keyword.equalsIgnoreCase("ELSE") && !processed) {
          processed = true;
          if (ifConditionStack.getStackSize() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid ELSE command - no previous IF command");
          }
          if (ifConditionStack.getElementAt(0).getConditionResult()) {
            boolean found = false;
            int depth = 1;
            // Same depth scan as for IF, but it stops only at ENDIF; lp lands one before so the
            // ENDIF line runs and pops the condition.
            for (int i=this.lp+1; i<lines.length; i++) {
              String line = lines[i].trim().toUpperCase();
              if (line.startsWith("IF ") || line.startsWith("IF\t")) {
                depth++;
              } else {
                if (line.equalsIgnoreCase("ENDIF") || line.equalsIgnoreCase("END IF") || line.equalsIgnoreCase("END\tIF")) {
                  depth--;
                  if (depth == 0) {
                    this.lp = i-1;
                    found = true;
                    break;
                  }
                }
              }
            }
            if (found == false) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "invalid IF / ELSE command - no corresponding ENDIF command");
            }
          }
        }
        
        // ENDIF is also accepted as END IF with one space or tab, by comparing the whole trimmed
        // line.
        if ((keyword.equalsIgnoreCase("ENDIF") || reader.getLine().trim().equalsIgnoreCase("END IF") || reader.getLine().trim().equalsIgnoreCase("END\tIF")) && !processed) {
          processed = true;
          // pop yields null on an empty stack, meaning there is no open IF.
          if (ifConditionStack.pop() == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid ENDIF command - no previous IF command");
          }
        }
        
        
        // FOR var = init TO limit [STEP s] runs every time the line is reached: once to enter the
        // loop, then each time NEXT jumps back. The limit and step are evaluated again on every
        // pass, the init value only on entry.
        if (keyword.equalsIgnoreCase("FOR") && !processed) {
          processed = true;
          String varName = reader.getNextWord();
          if (varName.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "variable name expected");
          }
          if (!BasicVar.isValidVarName(varName)) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid variable name");
          }
          // The control variable must be a plain variable, not a DIM array.
          if (varMap.isArrayVar(varName)) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "array member variables are currently not supported to control FOR loops");
          }
          
          reader.replaceLine(reader.getLine().replace('\t', ' '));
          if (!reader.forwardToExpectedChar('=')) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "char '=' expected");
          }
          String initValue = reader.parseExpression(false, false, "TO ");
          if (initValue == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression: value expected");
          }
          if (BasicVar.getDataType(initValue) != 1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression: integer value expected");
          }
          String toToken = reader.getNextWord();
          if (toToken.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'TO' expected");
          }
          if (!toToken.equalsIgnoreCase("TO")) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'TO' expected");
          }
          String toValue = reader.parseExpression(false, false, "STEP ");
          if (toValue == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'TO': value expected");
          }
          if (BasicVar.getDataType(toValue) != 1) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'TO': integer value expected");
          }
          // Without STEP the step is 1; a zero step is rejected.
          String stepValue = "1";
          String stepToken = reader.getNextWord();
          if (stepToken.length() != 0) {
            if (!stepToken.equalsIgnoreCase("STEP")) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'STEP' expected");
            }
            stepValue = reader.parseExpression(false, false, null);
            if (stepValue == null) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'STEP': value expected");
            }
            if (BasicVar.getDataType(stepValue) != 1) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'STEP': integer value expected");
            }
            if (new Long(stepValue).longValue() == 0) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed value for keyword 'STEP': cannot be zero");
            }
          }
          // Position of this variable on the FOR stack: -1 means the loop is being entered, 0
          // means the innermost loop is repeating, any other index means the variable already
          // controls an outer loop.
          int index = forLoopStack.getStackIndexOfVar(varName);
          if (index == -1) {
            try {
              BasicVar basicVar = new BasicVar(varName, null, initValue);
              // The control variable is stored with the flag true, whatever the GLOBAL prefix
              // says.
              varMap.put(varName, null, basicVar, true);
            } catch (BasicException be) {
              be.printStackTrace();
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "internal error in FOR loop: invalid variable name or invalid value for variable (at first time of executing FOR loop)");
            }
            forLoopStack.push(varName);
            pushToForLoopContextStack();
          } else {
            if (index == 0) {
              // A repeat pass adds the step to the variable's current value, so changes made
              // inside the body carry over.
              long value = varMap.get(varName, null).getLongValue() + new Long(stepValue);
              try {
                BasicVar basicVar = new BasicVar(varName, null, "" + value);
                varMap.put(varName, null, basicVar, true);
              } catch (BasicException be) {
                be.printStackTrace();
                throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                    "internal error in FOR loop: invalid variable name or invalid value for variable (at second to n time of executing FOR loop)");
              }
            } else {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "invalid nested FOR loop");
            }
          }
          // The loop continues while the value has not passed the limit in the step's direction.
          // E.g. FOR i = 1 TO 3 runs the body with i = 1, 2 and 3, and the pass with i = 4 fails;
          // with 3 TO 1 STEP -1 the test is i >= 1.
          long controlVarValue = varMap.get(varName, null).getLongValue();
          long toVal = new Long(toValue).longValue();
          boolean fullfilled = false;
          if (new Long(stepValue) > 0) {
            fullfilled = controlVarValue <= toVal;
          } else {
            fullfilled = controlVarValue >= toVal;
          }
          // On failure execution continues after the first NEXT of this variable below, and the
          // loop's FOR entry and context are dropped; a loop whose test fails at once is pushed
          // and popped in the same pass.
          if (!fullfilled) {
            boolean found = false;
            for (int i=this.lp + 1; i<lines.length; i++) {
              StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
              if (tokenizer.hasMoreTokens() &&
                tokenizer.nextToken().equalsIgnoreCase("NEXT")) {
                if (tokenizer.hasMoreTokens() &&
                    tokenizer.nextToken().compareTo(varName) == 0) {
                  found = true;
                  forLoopStack.pop();
                  popFromForLoopContextStack();
                  this.lp =  i;
                  break;
                }
              }
            }
            if (found == false) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid FOR loop - no corresponding NEXT command");
            }
          }
        }
        

        // NEXT var must name the innermost FOR variable, compared case-sensitively.
        if (keyword.equalsIgnoreCase("NEXT") && !processed) {
          processed = true;
          if (forLoopStack.getStackSize() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid NEXT command - no FOR loop");
          }
          String varName = reader.getNextWord();
          if (varName.length() == 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword NEXT: variable name expected");
          }
          ForLoopStackElement stackElement = forLoopStack.getElementAt(0);
          if (stackElement.getVarName().compareTo(varName) != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "keyword NEXT: invalid variable name '" + varName + "', expected variable name of FOR loop is '" + stackElement.getVarName() + "'");
          }
          boolean found = false;
          // Scans backward for the nearest line whose first two words are FOR and this variable;
          // lp is set one before so the FOR line runs next and performs the step and the test.
          for (int i=this.lp - 1; i>=0; i--) {
            StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
            if (tokenizer.hasMoreTokens() &&
              tokenizer.nextToken().equalsIgnoreCase("FOR")) {
              if (tokenizer.hasMoreTokens() &&
                  varName.compareTo(tokenizer.nextToken()) == 0) {
                this.lp = i - 1;
                found = true;
                break;
              }
            }
          }
          if (found == false) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid NEXT command - no corresponding FOR loop");
          }
        }
        
        
        // DO WHILE cond raises the depth and pushes a DO context on every pass; when cond is false
        // it jumps past the matching LOOP and pops again.
        if (keyword.equalsIgnoreCase("DO") && !processed) {
          processed = true;
          String whileToken = reader.getNextWord();
          if (!whileToken.equalsIgnoreCase("WHILE")) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "keyword 'WHILE' expected");
          }
          String condition = reader.parseExpression();
          if (condition == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'WHILE': value expected");
          }
          if (BasicVar.getDataType(condition) != 4) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression for keyword 'WHILE': boolean value expected");
          }
          boolean cond = new Boolean(condition).booleanValue();
          // loopDepth is the level outside this loop, the value the forward scan must return to.
          int loopDepth = whileLoopDepth;
          whileLoopDepth++;
          pushToWhileLoopContextStack();
          if (!cond) {
            boolean found = false;
            // Nested DO lines raise and LOOP lines lower the counter; at the matching LOOP it
            // equals loopDepth again and lp is set to that line so execution resumes after it.
            for (int i=this.lp + 1; i<lines.length; i++) {
              StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
              if (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.equalsIgnoreCase("DO")) {
                  whileLoopDepth++;
                } else if (token.equalsIgnoreCase("LOOP")) {
                  whileLoopDepth--;
                  if (whileLoopDepth == loopDepth) {
                    found = true;
                    this.lp = i;
                    popFromWhileLoopContextStack();
                    break;
                  }
                }
              }
            }
            if (found == false) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "invalid WHILE loop - no corresponding LOOP command");
            }
          }
        }
        
        // LOOP jumps back to its DO, which re-tests the condition; the depth and context pushed by
        // that DO are undone here so the DO can push them again.
        if (keyword.equalsIgnoreCase("LOOP") && !processed) {
          processed = true;
          String token = reader.getNextWord();
          if (token.length() != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "keyword '" + token + "' not supported in LOOP command");
          }
          // Scanning backward, LOOP lines raise and DO lines lower the counter; the DO that brings
          // it to one below the current depth belongs to this loop. E.g. depth 1 in a single loop:
          // the target is 0, reached at the first DO above.
          int myWhileLoopDepth = whileLoopDepth - 1;
          boolean found = false;
          for (int i=this.lp - 1; i>=0; i--) {
            StringTokenizer tokenizer = new StringTokenizer(lines[i], " \t");
            if (tokenizer.hasMoreTokens()) {
              String tok = tokenizer.nextToken();
              if (tok.equalsIgnoreCase("LOOP")) {
                whileLoopDepth++;
              } else if (tok.equalsIgnoreCase("DO")) {
                whileLoopDepth--;
                if (whileLoopDepth == myWhileLoopDepth) {
                  // lp is set one before the DO so the DO line runs next.
                  this.lp = i - 1;
                  found = true;
                  whileLoopDepth = myWhileLoopDepth;
                  popFromWhileLoopContextStack();
                  break;
                }
              }
            }
          }
          if (found == false) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid LOOP command - no corresponding DO command at same level");
          }
        }
        
        
        // Running a LABEL line only checks that it stands at top level, outside any IF, FOR, DO or
        // function, and that its value is a string (type 3).
        if (keyword.equalsIgnoreCase("LABEL") && !processed) {
          processed = true;
          if (ifConditionStack.getStackSize() != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "LABEL cannot be declared inside IF-ELSE-ENDIF constraint");
          }
          if (forLoopStack.getStackSize() != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "LABEL cannot be declared inside FOR loop");
          }
          if (whileLoopDepth != 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "LABEL cannot be declared inside DO loop");
          }
          if (functionContextStack.size() > 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "LABEL cannot be declared inside a FUNCTION");
          }
          String label = reader.parseExpression();
          if (label == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'LABEL': value expected");
          }
          if (BasicVar.getDataType(label) != 3) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'LABEL': string value expected");
          }
        }
        
        
        // GOTO "name" jumps to the first LABEL line whose evaluated string equals the target; it
        // is not allowed inside a function.
        if (keyword.equalsIgnoreCase("GOTO") && !processed) {
          processed = true;
          if (functionContextStack.size() > 0) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "GOTO can't be used inside a FUNCTION");
          }
          String label = reader.parseExpression();
          if (label == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'GOTO': value expected");
          }
          if (BasicVar.getDataType(label) != 3) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                "malformed expression for keyword 'GOTO': string value expected");
          }
          boolean found = false;
          int ifcDepth = 0;
          int forDepth = 0;
          int whileDepth = 0;
          // Scans from the first line with a fresh reader per line, keeping running counts of IF,
          // FOR and DO openers and closers by first word so a label's block depth can be checked;
          // every LABEL met before the match is evaluated and checked too.
          for (int i=0; i<lines.length; i++) {
            BasicLineReader r = new BasicLineReader(this, lines[i], i+1, varMap);
            String token = r.getNextWord();
            if (token.equalsIgnoreCase("IF")) {
              ifcDepth++;
            }
            // END also counts as closing an IF, which covers the END IF form.
            if (token.equalsIgnoreCase("ENDIF") || token.equalsIgnoreCase("END")) {
              ifcDepth--;
            }
            if (token.equalsIgnoreCase("FOR")) {
              forDepth++;
            }
            if (token.equalsIgnoreCase("NEXT")) {
              forDepth--;
            }
            if (token.equalsIgnoreCase("DO")) {
              whileDepth++;
            }
            if (token.equalsIgnoreCase("LOOP")) {
              whileDepth--;
            }
            if (token.equalsIgnoreCase("LABEL")) {
              String lbl = r.parseExpression();
              if (lbl == null) {
                throw new SyntaxErrorException(i + 1, r.getParsePos() + 1, "malformed expression for keyword 'LABEL': value expected");
              }
              if (BasicVar.getDataType(lbl) != 3) {
                throw new SyntaxErrorException(i + 1, r.getParsePos() + 1, 
                    "malformed expression for keyword 'LABEL': string value expected");
              }
              // Labels are compared as evaluated value strings, exactly.
              if (lbl.compareTo(label) == 0) {
                if (ifcDepth != 0) {
                  throw new SyntaxErrorException(i + 1, r.getParsePos() + 1, 
                      "LABEL cannot be declared inside IF-ELSE-ENDIF constraint");
                }
                if (forDepth != 0) {
                  throw new SyntaxErrorException(i + 1, r.getParsePos() + 1, 
                      "LABEL cannot be declared inside FOR loop");
                }
                if (whileDepth != 0) {
                  throw new SyntaxErrorException(i + 1, r.getParsePos() + 1, 
                      "LABEL cannot be declared inside DO loop");
                }
                // A jump out of open blocks abandons them: all IF, FOR and DO state and both loop
                // context stacks are cleared.
                ifConditionStack = new IfConditionStack();
                forLoopStack = new ForLoopStack();
                whileLoopDepth = 0;
                forLoopContextStack = new Vector<InterpreterExecuteContext>();
                whileLoopContextStack = new Vector<InterpreterExecuteContext>();
                found = true;
                // lp is set one before so the LABEL line runs next, where its own checks pass on
                // the cleared state.
                this.lp = i - 1;
                break;
              }
            }
          }
          if (found == false) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid GOTO command: no LABEL '" + label + "' declared");
          }
        }
        
        
        // Any other first word is a variable name: name = value, or name(index) = value for an
        // array declared by DIM.
        if (!processed) {
          String varName = keyword;
          if (!BasicVar.isValidVarName(varName)) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid variable name");
          }
          String lIndexExpression = null;
          if (varMap.isArrayVar(varName)) {
            if (!reader.forwardToExpectedChar('(')) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "open bracket '(' expected");
            }
            lIndexExpression = reader.parseExpression(false, true, null);
            if (lIndexExpression == null) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "array index of variable '" + varName + "' expected");
            }
            if (BasicVar.getDataType(lIndexExpression) != 1) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "array index of variable '" + varName + "' must be an integer value");
            }
            // An index with no stored element lies outside the range given in DIM.
            BasicVar bVar = varMap.get(varName, new Long(lIndexExpression));
            if (bVar == null) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, 
                  "array index of variable '" + varName + "' out of range: " + lIndexExpression);
            }
            if (!reader.forwardToExpectedChar(')')) {
              throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "close bracket ')' expected");
            }
          }
          if (!reader.forwardToExpectedChar('=')) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "char '=' expected");
          }
          // The value's type is not checked here; an InvalidVarValueException from creating or
          // storing the variable becomes an internal error.
          String value = reader.parseExpression();
          if (value == null) {
            throw new SyntaxErrorException(this.lp + 1, reader.getParsePos() + 1, "malformed expression: value expected");
          }
          try {
            if (lIndexExpression != null) {
              Long lIndex = new Long(lIndexExpression);
              BasicVar basicVar = new BasicVar(varName, lIndex, value);
              // Array elements and scalars are stored with the inverse of the GLOBAL flag.
              varMap.put(varName, lIndex, basicVar, !global);
            } else {
              BasicVar basicVar = new BasicVar(varName, null, value);
              varMap.put(varName, null, basicVar, !global);
            }
          } catch (InvalidVarNameException ive) {
            ive.printStackTrace();
            throw new InternalErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid variable name '" + varName + "'");
          } catch (InvalidVarValueException ive) {
            ive.printStackTrace();
            throw new InternalErrorException(this.lp + 1, reader.getParsePos() + 1, "invalid variable value '" + value + "'");
          }
        }
      }
      // Every statement, including jumps, ends here; this is why jump targets that must run are
      // stored one line early.
      this.lp++;
    } while (this.lp < lines.length);

    // Diagnostic counts of leftover state go to standard output, not to the stream set by
    // setOutputStream.
    System.out.println(">>> End of Execute, ifConditionStack size = " + ifConditionStack.getStackSize());
    System.out.println(">>> End of Execute, ForLoopStack size = " + forLoopStack.getStackSize());
    System.out.println(">>> End of Execute, whileLoopDepth = " + whileLoopDepth);
    System.out.println();
    System.out.println(">>> End of Execute, forLoopContextStack = " + forLoopContextStack.size());
    System.out.println(">>> End of Execute, whileLoopContextStack = " + whileLoopContextStack.size());
    System.out.println(">>> End of Execute, functionContextStack = " + functionContextStack.size());
    
    // "0" is the result when the program runs past its last line without a RETURN.
    return "0";
  }

  
  
  /**
   * Creates an auto-flushing PrintStream in the given charset for PRINT output; an unknown charset
   * throws before the current stream is replaced. Returns the new stream.
   */
  public PrintStream setOutputStream(OutputStream outputStream, String charsetName) throws UnsupportedEncodingException {
    out = new PrintStream(outputStream, true, charsetName);
    return out;
  }

  

  /**
   * Writes without a line break, to standard output while no stream has been set.
   */
  private void print(String s) {
    if (out == null) {
      System.out.print(s);
    } else {
      out.print(s);
    }
  }

  
  /**
   * Same fallback as print, ending the output with a line break.
   */
  private void println(String s) {
    if (out == null) {
      System.out.println(s);
    } else {
      out.println(s);
    }
  }

  
  
  /**
   * PRINT with no expression prints an empty line; otherwise the evaluated value is converted from
   * its internal form to plain text and printed on a line of its own.
   */
  private void execCommandPrint(BasicLineReader reader) throws SyntaxErrorException, NumericValueOutOfRangeException, InternalErrorException, RuntimeErrorException {
    String expressionValue = reader.parseExpression();
    if (expressionValue == null) {
      println("");
      return;
    }
    try {
      println(BasicVar.internalValueToPlainString(expressionValue));
    } catch (InvalidInternalValueException iie) {
      iie.printStackTrace();
      throw new InternalErrorException("" + iie);
    }
  }
  
  
  /**
   * Runs the program file named by the first argument: reads all lines, builds the interpreter,
   * executes from the first line and prints the returned value. Any exception, including a missing
   * argument, closes the reader, prints the trace and exits with status 1.
   */
  public static void main(String args[]) {
    BufferedReader bF = null;
    try {
      Vector codeLines = new Vector();
      bF = new BufferedReader(new FileReader(args[0]));
      
      String s = bF.readLine();
      while (s != null) {
        codeLines.addElement(s);
        s = bF.readLine();
      }
      bF.close();
      // The Vector is raw, so toArray's result needs the cast.
      String[] lines = (String[]) codeLines.toArray(new String[0]);
      Interpreter interpreter = new Interpreter(lines);
      s = interpreter.execute(0);
      System.out.println(">>> Interpreter Exit Value = '" + s + "'");
      System.exit(0);
    } catch(Exception e) {
      if (bF != null) { try { bF.close(); } catch(Exception e2) {} }
      e.printStackTrace();
      System.exit(1);
    }
  }
}
