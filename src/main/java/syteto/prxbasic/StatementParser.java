/*
 * Parses and runs one script line per call. It reads the line's first token and branches on its
 * type. Print, comment, assignment, array, date and IF lines produce a Statement object. Loop,
 * jump and function lines instead act directly on interpreter state and return null. Jumps move a
 * shared line cursor: interpreter.lineNumber for "main", or f_lineNumber of the current
 * FunctionStatement otherwise. Conditional blocks rely on the shared flags executeStatements,
 * elseIFExecutedOnce and iDepth, and loops on forloops, doWhileloops and loopStack in
 * interpreter.utils. Each sub-expression is collected token by token into a string and evaluated
 * by a fresh ExpressionParser on a fresh Tokenizer.
 */
package syteto.prxbasic;

public class StatementParser {

    /**
     * Set at the start of each parseStatement call so getDoDepthChange can pass it to
     * Tokenizer.getToken.
     */
    Interpreter interpreter;
    Tokenizer tokenizer;

    /**
     * Returns the Statement built for the line, or null for control-flow lines and lines with
     * errors. Syntax problems are reported through interpreter.addError rather than thrown.
     * functName is "main" for top-level code; otherwise it is the key into userDefinedFunctions
     * that selects which line cursor jumps move.
     */
    public Statement parseStatement(Interpreter interpreter, Tokenizer tokenizer,String functName)
    {

        // This must happen before any call to getDoDepthChange, which reads this field rather than
        // taking a parameter.
        this.interpreter=interpreter;

        Statement st=null;

        // Only this first token decides the branch. Each branch then keeps reading tokens from the
        // same tokenizer.
        Token tok = tokenizer.getToken(interpreter);

        // The trace entry holds the 1-based line, the raw source text, the global variables and,
        // inside a function, that function's funVariables.
        if(interpreter.utils.displayTraceInfo())
        {
            if (tok.type != TokenType.EOF) {
                StringBuilder sb = new StringBuilder();
                // lineNumber is a 0-based array index, so index 0 is shown as line '1'.
                sb.append("line = '" + (interpreter.lineNumber + 1) + "' ");
                sb.append("code = '" + tokenizer.code + "' ");

                sb.append(", global-variables = " + interpreter.utils.variables.toString());

                if (functName != "main")
                    sb.append(", " + functName + "-variables = " + interpreter.utils.userDefinedFunctions.get(functName).funVariables.toString());

                interpreter.addTraceOut(sb.toString());
            }
        }

        // Most branches also require executeStatements to be true. Inside a false IF block, their
        // lines fall through to the EOF/skip branch near the end. IF, ELSE, ENDIF, FUNCTION,
        // RETURN, INCLUDE and REM are matched whatever the flag.
        if (tok.type == TokenType.PRINT && interpreter.executeStatements == true) {

            st = new PrintStatement(tokenizer, interpreter,functName);

        } else if (tok.type == TokenType.COMMENT && interpreter.executeStatements == true) {

            st = new CommentStatement(interpreter, tokenizer,functName);

        } else if (tok.type == TokenType.IDENTIFIER && interpreter.executeStatements == true) {

            // An identifier starts either a scalar assignment or an array element assignment. The
            // token after it decides which.
            String iden = tok.data;

            // ASSIGN means a plain "x = ..." line, and LPAREN means an "x(index) = ..." line.
            // Anything else is reported as a syntax error below.
            Token t2 = tokenizer.getToken(interpreter);

           if (t2.type == TokenType.ASSIGN) {

                // The tokenizer is handed over just past '=', so the right-hand side is read from
                // its current position.
                st = new AssignmentStatement(interpreter, iden, tokenizer,functName);

            } else if (t2.type == TokenType.LPAREN) {

                // key gathers the index tokens, each prefixed with a space. For "a(i + 1) = 5"
                // with i holding 2, key becomes " i + 1", evaluates to "3", and the target passed
                // on is "a(3)".
                String key = "";

                String z = iden + "(";

                while (true) {
                    t2 = tokenizer.getToken(interpreter);

                    // EOF also ends the scan so a missing ')' cannot loop forever. The check below
                    // tells the two cases apart.
                    if (t2.type == TokenType.RPAREN || t2.type == TokenType.EOF) {
                        break;
                    }

                    key += " " + t2.data;
                }

                        // evaluate the index expression so the target becomes e.g. "arr(3)"
                        Tokenizer t = new Tokenizer();

                        t.code = key;

                        ExpressionParser ep2 = new ExpressionParser();

                        key = ep2.parse(interpreter, t, functName);

                        z += key + ")";

                        // A missing ')' is recorded, but parsing still goes on to look for '='.
                        if (t2.type != TokenType.RPAREN)
                            interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error on token ,) expected.. at '" + tokenizer.code + "'");


                        // After the closing parenthesis, only '=' is accepted.
                        t2 = tokenizer.getToken(interpreter);

                        if (t2.type == TokenType.ASSIGN) {

                            st = new AssignmentStatement(interpreter, z, tokenizer,functName);

                        } else {

                            interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at '" + tokenizer.code + "'");
                        }

            } else {

                // An identifier followed by anything other than '=' or '(' is rejected, and st
                // stays null.
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at '" + tokenizer.code + "'");

            }

        } else if (tok.type == TokenType.GLOBAL && interpreter.executeStatements == true) {

            // GLOBAL follows the same two forms as a plain identifier, scalar or indexed. It hands
            // the target to AssignmentStatementGlobal instead of AssignmentStatement.
            String key = null;
            String data = null;

            Token t2 = tokenizer.getToken(interpreter);

            if (t2.type == TokenType.IDENTIFIER) {

                key = t2.data;

                t2 = tokenizer.getToken(interpreter);

                if (t2.type == TokenType.ASSIGN) {

                    st = new AssignmentStatementGlobal(interpreter, key, tokenizer,functName);

                }
                else if (t2.type == TokenType.LPAREN) {

                    data = "";

                    String z = key+ "(";

                    while (true) {

                        t2 = tokenizer.getToken(interpreter);

                        if (t2.type == TokenType.RPAREN || t2.type == TokenType.EOF) {
                            break;
                        }

                        data += " " + t2.data;
                    }

                    Tokenizer t = new Tokenizer();

                    t.code = data;

                    ExpressionParser ep2 = new ExpressionParser();

                    // key is reused to hold the evaluated index. The array name was already copied
                    // into z above.
                    key = ep2.parse(interpreter, t, functName);

                    z += key + ")";

                    if (t2.type != TokenType.RPAREN)
                        interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error on token ,) expected.. at '" + tokenizer.code + "'");


                    t2 = tokenizer.getToken(interpreter);


                    if (t2.type == TokenType.ASSIGN) {

                        st = new AssignmentStatementGlobal(interpreter, z, tokenizer,functName);

                    }


                }

            } else {

                // GLOBAL must be followed by an identifier. The offending token's text is included
                // in the message.
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error on token GLOBAL, IDENTIFIER expected , " + t2.data + " is wrong at '" + tokenizer.code + "'");

            }

        } else if (tok.type == TokenType.IF) {

            // The condition text is every token up to THEN, joined with spaces, and is evaluated
            // as one expression.
            String expression = "";
            while (true) {
                Token t = tokenizer.getToken(interpreter);

                if(t.type==TokenType.THEN)
                    break;

                // Reaching end of line before THEN aborts the whole line with null.
                if(t.type==TokenType.EOF)
                {
                    interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at IF STATEMENT , THEN keyword missing in  '" + tokenizer.code + "'");
                    return null;
                }

                // A NOTREADABLE token ends the condition just as THEN does.
                if (t.type == TokenType.NOTREADABLE)
                    break;

                expression += " " + t.data;
            }

            // An empty condition is reported, but the empty string is still passed to the
            // expression parser.
            if (expression.length() < 1)
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error on token IF, IDENTIFIER expected after IF, followed by  THEN at '" + tokenizer.code + "'");

            Tokenizer t = new Tokenizer();

            t.code = expression;

           ExpressionParser ep = new ExpressionParser();

            String res = ep.parse(interpreter, t,functName);

            // nested IF inside a skipped block: track depth so the matching ENDIF is recognised
            if (interpreter.executeStatements == false)
                interpreter.iDepth++;

            // Only an exact "false" result turns execution off. Any other result leaves the flag
            // unchanged, so an IF nested in a skipped block stays skipped.
            if (res.equals("false"))
                interpreter.executeStatements = false;

            // IfStatement keeps the condition text and its evaluated result.
            st = new IfStatement(expression, res);

        } else if (tok.type == TokenType.ELSE) {
            // Only an ELSE at depth 0, belonging to the outermost active IF, changes state. ELSE
            // lines inside skipped nested IFs are ignored.
            if (interpreter.iDepth == 0) {
                // If the branch just finished was running, this remembers that a branch has
                // executed so no later ELSE or ELSE IF in the chain runs.
                if (interpreter.executeStatements)
                    interpreter.elseIFExecutedOnce = true;
                // Flipping the flag starts the ELSE part. With "IF a THEN" where a is false, the
                // flag goes from false to true here and elseIFExecutedOnce stays false.
                interpreter.executeStatements = !interpreter.executeStatements;

                // This reads one more token to tell ELSE IF from a plain ELSE. A plain ELSE after
                // a taken branch is forced off by the elseIFExecutedOnce check below. For example,
                // with IF false, ELSE IF true, ELSE, the last ELSE ends with execution off.
                if (tokenizer.getToken(interpreter).type == TokenType.IF) {

                    // The ELSE IF condition is evaluated only if no earlier branch of the chain
                    // has run.
                    if (interpreter.elseIFExecutedOnce == false) {

                        interpreter.executeStatements=false;

                        String expression = "";
                        while (true) {
                            Token t = tokenizer.getToken(interpreter);

                            if(t.type==TokenType.THEN)
                                break;

                            if(t.type==TokenType.EOF)
                            {
                                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at IF STATEMENT , THEN keyword missing in  '" + tokenizer.code + "'");
                                return null;
                            }

                            if(t.type==TokenType.NOTREADABLE)
                                break;

                            expression += " " + t.data;
                        }

                        if (expression.length() < 1)
                            interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error on token IF, IDENTIFIER expected after IF, followed by  THEN at '" + tokenizer.code + "'");

                       Tokenizer t = new Tokenizer();

                       t.code = expression;

                        ExpressionParser ep = new ExpressionParser();

                        String res = ep.parse(interpreter, t,functName);

                        // A true condition enables execution and marks the chain as taken. Any
                        // other result keeps the block off.
                        if (res.equals("true")) {
                            interpreter.elseIFExecutedOnce = true;
                            interpreter.executeStatements=true;
                        }
                        else
                            interpreter.executeStatements=false;

                        st = new IfStatement(expression, res);
                    }
                    else
                        interpreter.executeStatements=false;

                } else if (interpreter.elseIFExecutedOnce)
                    interpreter.executeStatements=false;
            }
        } else if (tok.type == TokenType.ENDIF) {

            // An ENDIF of a nested IF inside a skipped block only lowers the depth. At depth 0 it
            // ends the chain, re-enables execution and clears the ELSE IF memory.
            if (interpreter.iDepth > 0)
                interpreter.iDepth--;
            else if(interpreter.iDepth == 0)
            {
                interpreter.executeStatements=true;
                interpreter.elseIFExecutedOnce=false;
            }

        } else if (tok.type == TokenType.FOR && interpreter.executeStatements == true) {

            // Accepted form: FOR var = start TO end, optionally followed by STEP step. Each part
            // is evaluated once, here, and stored as text in the ForStatement.
            ForStatement fl = new ForStatement();

            String varName = "";
            String expEnd = "";
            String expStart = "";
            String expStep = "";

            Token t = tokenizer.getToken(interpreter);

            if (t.type == TokenType.IDENTIFIER) {

                varName = t.data;

            } else {

                interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Syntax error on token FOR, IDENTIFIER expected after DIM, " + t.data + " is wrongat '" + tokenizer.code + "'");

            }

            // Only one active FOR loop may use a given variable name. A second one is reported,
            // but parsing continues.
            ForStatement statement = interpreter.utils.getForLoop(varName);

            if (statement != null)
                interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Duplicate local variable [" + varName + "], there is aleady a for loop associated to  variable [" + varName + "] at '" + tokenizer.code + "'");

            // This getToken call consumes the '=' whether or not it is correct.
            if (tokenizer.getToken(interpreter).type != TokenType.ASSIGN)
                interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Syntax error , '=' expected.at '" + tokenizer.code + "'");

            while (true) {
                t = tokenizer.getToken(interpreter);

                if (t.type == TokenType.TO)
                    break;

                if (t.type == TokenType.EOF) {
                    interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Syntax error , 'TO' expected.at '" + tokenizer.code + "'");
                    return null;
                }

                // The start expression is every token up to TO. Reaching end of line first aborts
                // with null.
                expStart += " " + t.data;
            }

            Tokenizer tx = new Tokenizer();

            tx.code = expStart;

            ExpressionParser ep = new ExpressionParser();

            String start = ep.parse(interpreter, tx,functName);

            fl.setVariableName(varName);
            fl.setStartValue(start);

            // The start value is written into the same variables map the trace shows as
            // global-variables, including when this runs inside a function.
            interpreter.utils.variables.put(varName, start);

            while (true) {
                t = tokenizer.getToken(interpreter);

                // The end expression runs until STEP or end of line.
                if (t.type == TokenType.EOF || t.type == TokenType.STEP || t.type == TokenType.NOTREADABLE)
                    break;

                expEnd += " " + t.data;
            }

            ep = new ExpressionParser();

            Tokenizer tx2 = new Tokenizer();

            tx2.code = expEnd;

            String endd = ep.parse(interpreter, tx2,functName);

            fl.setEndValue(endd);

            // With no STEP clause, or STEP with nothing after it, the step is "1".
            if (t.type == TokenType.STEP) {

                while (true) {
                    t = tokenizer.getToken(interpreter);

                    if (t.type == TokenType.EOF || t.type == TokenType.NOTREADABLE)
                        break;

                    expStep += " " + t.data;
                }

                ep = new ExpressionParser();

                tx = new Tokenizer();

                if (expStep.length() > 0) {
                    tx.code = expStep;
                    String step = ep.parse(interpreter, tx,functName);

                    fl.setStepValue(step);
                } else {
                    fl.setStepValue("1");

                }

            } else
                fl.setStepValue("1");

            // The full source text of this line is kept. NEXT finds its way back by scanning
            // upward for a line equal to this text.
            fl.setCode(tokenizer.code);

            // Pushing "FOR" onto loopStack lets BREAK tell which loop kind is innermost.
            interpreter.utils.forloops.add(fl);

            interpreter.utils.loopStack.push("FOR");

        } else if (tok.type == TokenType.NEXT && interpreter.executeStatements == true) {

            Token t = null;

            String varName = null;

            t = tokenizer.getToken(interpreter);

            if (t.type == TokenType.IDENTIFIER) {

                varName = t.data;

                // The loop is found by its variable name, so NEXT must name the same variable as
                // its FOR.
                ForStatement fl = interpreter.utils.getForLoop(varName);

                if (fl == null) {
                    interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Syntax error , no FOR loop associated to variable [" + varName + "] at '" + tokenizer.code + "'");
                    return null;
                }

                // A true result means another pass is needed, and the cursor is moved back. A
                // false result ends the loop.
                boolean res = fl.verifyExpression(interpreter);

                if (res == true) {
                    // jump back to the line holding the matching FOR
                    if (functName.equalsIgnoreCase("main")) {
                        // The scan moves up line by line until a line's text equals fl.code
                        // exactly. The cursor stops on the FOR line itself, the nearest such line
                        // above.
                        while (true) {
                            interpreter.lineNumber--;
                            if (interpreter.scriptLines[interpreter.lineNumber].equals(fl.code))
                                break;
                        }
                    } else {
                        FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                        while (true) {
                            fs.f_lineNumber--;
                            if (fs.f_scriptLines.get(fs.f_lineNumber).equals(fl.code))
                                break;
                        }
                    }
                } else {
                    // When the loop finishes, both its loopStack entry and its ForStatement are
                    // dropped, so the variable name can start a new FOR.
                    interpreter.utils.loopStack.pop();

                    interpreter.utils.removeForLoop(fl);

                }

            } else {

                interpreter.addError("\"line " + (interpreter.lineNumber + 1) + ": Syntax error , 'IDENTIFIER' expected after NEXT keyword. at '" + tokenizer.code + "'");

            }

        } else if (tok.type == TokenType.DO && interpreter.executeStatements == true) {

            // Only the form DO WHILE condition is accepted. The condition is the rest of the line.
            Token t2 = tokenizer.getToken(interpreter);

            if (t2.type == TokenType.WHILE) {
                String key = "";

                while (true) {
                    t2 = tokenizer.getToken(interpreter);

                    if (t2.type == TokenType.NOTREADABLE || t2.type == TokenType.EOF) {
                        break;
                    }

                    key += " " + t2.data;
                }

                Tokenizer t = new Tokenizer();
                t.setCode(key);

                ExpressionParser ep2 = new ExpressionParser();

                String res = ep2.parse(interpreter, t,functName);

                // When the condition is true on entry, the loop is registered. The unevaluated
                // condition text is stored so LOOP can test it again.
                if (res.equals("true")) {

                    DoWhileStatement fl = new DoWhileStatement(interpreter,functName);

                    fl.setCode(tokenizer.code);

                    fl.setExpression(key);

                    interpreter.utils.doWhileloops.add(fl);

                    interpreter.utils.loopStack.push("DO");

                } else {
                    // condition false on entry: skip forward past the matching LOOP line
                    if (functName.equalsIgnoreCase("main")) {
                        // doDepth counts nested DO lines met on the way. For DO WHILE a, DO WHILE
                        // b, LOOP, LOOP with a false, the scan gives +1, then 0, then -1, and
                        // stops on the outer LOOP.
                        int doDepth = 0;
                        while (true) {
                            interpreter.lineNumber++;
                            // The scan stops on the matching LOOP line, so the run goes on after it.
                            doDepth += getDoDepthChange(interpreter.scriptLines[interpreter.lineNumber]);
                            if (doDepth < 0)
                                break;
                        }
                    } else {
                        FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                        int doDepth = 0;
                        while (true) {
                            fs.f_lineNumber++;
                            // Same scan as in main: f_lineNumber ends on the function's matching LOOP line.
                            doDepth += getDoDepthChange(fs.f_scriptLines.get(fs.f_lineNumber));
                            if (doDepth < 0)
                                break;
                        }

                    }

                }
            } else {

                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at DO STATEMENT , WHILE keyword missing in  '" + tokenizer.code + "'");
                return null;
            }

        } else if (tok.type == TokenType.LOOP && interpreter.executeStatements == true) {

            // LOOP always closes the most recently registered DO, the last entry of doWhileloops.
            DoWhileStatement fl = interpreter.utils.doWhileloops.get(interpreter.utils.doWhileloops.size() - 1);

            // This re-evaluates the condition text stored when the DO line ran.
            boolean res = fl.verifyExpression();

            if (res == true) {
                if (functName.equalsIgnoreCase("main")) {
                    // The scan back to the DO line compares text ignoring case, while NEXT's scan
                    // for FOR compares exactly.
                    while (true) {
                        interpreter.lineNumber--;
                        if (interpreter.scriptLines[interpreter.lineNumber].equalsIgnoreCase(fl.code))
                            break;
                    }
                }  else {
                    FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                    while (true) {
                        fs.f_lineNumber--;
                        if (fs.f_scriptLines.get(fs.f_lineNumber).equalsIgnoreCase(fl.code))
                            break;
                    }
                }
            } else {

                // A false condition ends the loop and removes its loopStack entry and its
                // DoWhileStatement.
                interpreter.utils.loopStack.pop();

                interpreter.utils.doWhileloops.remove(interpreter.utils.doWhileloops.size() - 1);

            }


        } else if (tok.type == TokenType.LABEL && interpreter.executeStatements == true) {

            // A label needs a string literal name. The current line index of main or of the
            // function is stored in the single labels map shared by all code.
            Token t2 = tokenizer.getToken(interpreter);

            if (t2.type == TokenType.STRING_LITERAL) {

                interpreter.utils.labels.put(t2.data, functName.equalsIgnoreCase("main") ? interpreter.lineNumber : interpreter.utils.userDefinedFunctions.get(functName).f_lineNumber);

            } else {

                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error, provide a name for label. '" + tokenizer.code + "'");
            }

        } else if (tok.type == TokenType.GOTO && interpreter.executeStatements == true) {

            // The GOTO target is the rest of the line, evaluated as an expression. The result is
            // used as the label key.
            String key = "";

            while (true) {
                Token t = tokenizer.getToken(interpreter);

                if (t.type == TokenType.NOTREADABLE || t.type == TokenType.EOF) {
                    break;
                }

                key += " " + t.data;
            }

            Tokenizer t = new Tokenizer();
            t.setCode(key);

            ExpressionParser ep2 = new ExpressionParser();

            key = ep2.parse(interpreter, t,functName);

            // A hit means that LABEL line has already executed and recorded its line index.
            Integer lnumber = interpreter.utils.labels.get(key);

            if (lnumber == null) {

                // label not seen yet: scan forward for it
                int gotoLineNumber = interpreter.lineNumber + 1;
                if (functName.equalsIgnoreCase("main")) {

                    while (true) {

                        // This stops before running past the last line. The error is recorded and
                        // the cursor is left on the final line.
                        if (interpreter.lineNumber + 1 >= interpreter.scriptLines.length) {
                            interpreter.addError("line " + gotoLineNumber + ": Syntax error, label [" + key + "] not found for GOTO.");
                            break;
                        }

                        interpreter.lineNumber++;

                        // Each line is tokenized afresh. A match needs a first token whose text is
                        // "label" and a second token equal to the key, both ignoring case. The
                        // cursor then stays on that LABEL line.
                        String line = interpreter.scriptLines[interpreter.lineNumber];

                        Tokenizer lineTokenizer = new Tokenizer();

                        lineTokenizer.code = line;

                        Token tok2 = lineTokenizer.getToken(interpreter);

                        if (tok2.data.equalsIgnoreCase("label")) {
                            tok2 = lineTokenizer.getToken(interpreter);

                            if (tok2.data.equalsIgnoreCase(key))
                                break;
                        }
                        if(interpreter.lineNumber>=interpreter.scriptLines.length)
                            break;
                    }
                } else {

                    // Same forward search as for main, but over the function's own lines and its
                    // f_lineNumber cursor.
                    FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                    while (true) {

                        if (fs.f_lineNumber + 1 >= fs.f_scriptLines.size()) {
                            interpreter.addError("line " + gotoLineNumber + ": Syntax error, label [" + key + "] not found for GOTO.");
                            break;
                        }

                        fs.f_lineNumber++;

                        String line = fs.f_scriptLines.get(fs.f_lineNumber);

                        Tokenizer lineTokenizer = new Tokenizer();

                        lineTokenizer.code = line;

                        Token tok2 = lineTokenizer.getToken(interpreter);

                        if (tok2.data.equalsIgnoreCase("label")) {
                            tok2 = lineTokenizer.getToken(interpreter);

                            if (tok2.data.equalsIgnoreCase(key))
                                break;
                        }

                        if(fs.f_lineNumber>=fs.f_scriptLines.size())
                            break;
                    }

                }

            }
            else if (functName.equalsIgnoreCase("main"))
                interpreter.lineNumber = lnumber;
            else
                interpreter.utils.userDefinedFunctions.get(functName).f_lineNumber = lnumber;

        } else if (tok.type == TokenType.DIM  && interpreter.executeStatements == true) {

            // Two forms are accepted. "DIM name(start TO end) AS type" creates an array, and "DIM
            // name AS DATE" creates a date.
            String arr_O = null;

            String data_type = "";

            Token t2 = tokenizer.getToken(interpreter);

            if (t2.type == TokenType.IDENTIFIER) {
                arr_O = t2.data;

                if (interpreter.utils.variables.contains(arr_O))
                    interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error  ,[" + arr_O + "] is already decleared. '" + tokenizer.code + "'");

                t2 = tokenizer.getToken(interpreter);

                if (t2.type == TokenType.LPAREN) {

                    String startIndex = "";

                    String endIndex = "";

                    // The start index is every token up to TO. The end index is every token up to
                    // ')'.
                    while (true) {
                        t2 = tokenizer.getToken(interpreter);

                        if (t2.type == TokenType.TO)
                            break;

                        if (t2.type == TokenType.EOF) {
                            interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , 'TO' expected at '" + tokenizer.code + "'");
                            return null;
                        }

                        startIndex += " " + t2.data;

                    }

                    Tokenizer tx = new Tokenizer();

                    tx.code = startIndex;

                    ExpressionParser ep = new ExpressionParser();

                    startIndex = ep.parse(interpreter, tx,functName);

                    while (true) {
                        t2 = tokenizer.getToken(interpreter);

                        if (t2.type == TokenType.RPAREN) {
                            break;
                        }

                        if (t2.type == TokenType.EOF) {
                            interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , ')' expected at '" + tokenizer.code + "'");
                            return null;
                        }

                        endIndex += " " + t2.data;

                    }

                    tx = new Tokenizer();

                    tx.code = endIndex;

                    ep = new ExpressionParser();

                    endIndex = ep.parse(interpreter, tx,functName);

                    t2 = tokenizer.getToken(interpreter);

                    // A missing AS is reported, but the next token is still read as the type.
                    if (t2.type != TokenType.AS)
                        interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , 'AS' keywors is expected  at '" + tokenizer.code + "'");


                    t2 = tokenizer.getToken(interpreter);
                    // If the type is not one of the four accepted ones, the error is recorded and
                    // data_type stays "".
                    if (t2.type != TokenType.STRING && t2.type != TokenType.INTEGER && t2.type != TokenType.DOUBLE && t2.type != TokenType.BOOLEAN)
                        interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , wrong data type ..Options are STRING,INTEGER,DOUBLE or BOOLEAN at '" + tokenizer.code + "'");
                    else
                        data_type = t2.data;


                    // Integer.valueOf throws NumberFormatException when an evaluated bound is not
                    // integer text, such as "2.5". For DIM a(1 TO 5) the bounds are 1 and 5.
                    int si = Integer.valueOf(startIndex);
                    int ei = Integer.valueOf(endIndex);


                    // Reversed bounds are reported, but the array statement is still created with
                    // them.
                    if (si > ei)
                        interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , 'StartIndex' cant be greater then 'EndIndex'. at '" + tokenizer.code + "'");

                    st = new ArrayCreateStatement(interpreter, arr_O, si, ei, data_type, null,functName);

                } else if (t2.type == TokenType.AS)
                {
                    t2 = tokenizer.getToken(interpreter);

                    // After AS, only DATE is accepted.
                    if(t2.type==TokenType.DATE)
                        st = new DateCreateStatement(interpreter, arr_O,functName);
                    else
                    {
                        tokenizer.unGetToken();
                        interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , 'Date' expected after keywors AS  at '" + tokenizer.code + "'");
                    }
                }else
                    interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , '(' expected after the IDENTIFIER. at '" + tokenizer.code + "'");

            } else {
                interpreter.addError("Syntax error on token DIM, IDENTIFIER expected after DIM, " + t2.data + " is wrong in '" + tokenizer.code + "'");

            }


        } else if (tok.type == TokenType.BREAK  && interpreter.executeStatements == true) {

            // BREAK needs at least one active FOR or DO loop. Otherwise the line returns null.
            if (interpreter.utils.forloops.size() == 0 && interpreter.utils.doWhileloops.size() == 0) {
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , BREAK keyword is used outside valid loop. at '" + tokenizer.code + "'");
                return null;
            }

            // The top of loopStack says whether the innermost loop is a FOR or a DO. Popping it
            // here means the NEXT or LOOP that is skipped to never pops it again.
            String v = interpreter.utils.loopStack.pop();

             if (v.equalsIgnoreCase("FOR")) {

                 // The innermost FOR is the last entry in forloops.
                 ForStatement fl = interpreter.utils.forloops.get(interpreter.utils.forloops.size() - 1);

                 if(fl!=null)
                 {
                     // skip forward to the NEXT line of the innermost FOR loop
                     if (functName.equalsIgnoreCase("main")) {
                         // The scan moves forward to a line whose first token is NEXT and whose
                         // second is this loop's variable, ignoring case. The cursor stops on that
                         // NEXT line.
                         while (true) {
                             interpreter.lineNumber++;
                             String line = interpreter.scriptLines[interpreter.lineNumber];

                             Tokenizer lineTokenizer = new Tokenizer();
                             lineTokenizer.code = line;

                             Token tok2 = lineTokenizer.getToken(interpreter);

                             if (tok2.data.equalsIgnoreCase("next")) {
                                 tok2 = lineTokenizer.getToken(interpreter);

                                 if (tok2.data.equalsIgnoreCase(fl.getVariableName()))
                                     break;
                             }
                             if(interpreter.lineNumber>=interpreter.scriptLines.length)
                                 break;
                         }
                     }
                     else {
                         // Same NEXT search over the function's lines, moving f_lineNumber.
                         FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                         while (true) {
                             fs.f_lineNumber++;
                             String line = fs.f_scriptLines.get(fs.f_lineNumber);

                             Tokenizer lineTokenizer = new Tokenizer();
                             lineTokenizer.code = line;

                             Token tok2 = lineTokenizer.getToken(interpreter);

                             if (tok2.data.equalsIgnoreCase("next")) {
                                 tok2 = lineTokenizer.getToken(interpreter);

                                 if (tok2.data.equalsIgnoreCase(fl.getVariableName()))
                                     break;
                             }

                             if(fs.f_lineNumber>=fs.f_scriptLines.size())
                                 break;
                         }


                     }

                     // The ForStatement is removed here, since its NEXT line will not run for this
                     // loop again.
                     interpreter.utils.removeForLoop(fl);
                 }
                 else
                     interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , BREAK keyword is used outside valid loop. at '" + tokenizer.code + "'");

            }
            else if (v.equalsIgnoreCase("DO"))
            {
                // The innermost DO is skipped with the same depth-counting scan used when a DO
                // condition is false on entry.
                DoWhileStatement fl = interpreter.utils.doWhileloops.get(interpreter.utils.doWhileloops.size() - 1);

                if(fl!=null)
                {

                    if (functName.equalsIgnoreCase("main")) {
                        int doDepth = 0;
                        while (true) {
                            interpreter.lineNumber++;

                            doDepth += getDoDepthChange(interpreter.scriptLines[interpreter.lineNumber]);
                            if (doDepth < 0)
                                break;

                            if(interpreter.lineNumber>interpreter.scriptLines.length)
                                break;
                        }
                    }
                    else {

                        FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                        int doDepth = 0;
                        while (true) {
                            fs.f_lineNumber++;

                            doDepth += getDoDepthChange(fs.f_scriptLines.get(fs.f_lineNumber));
                            if (doDepth < 0)
                                break;

                            if(fs.f_lineNumber>=fs.f_scriptLines.size())
                                break;
                        }
                      }

                    // The loop object itself is removed. Its loopStack entry was already popped
                    // above.
                    interpreter.utils.doWhileloops.remove(fl);

                }
                else
                    interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , BREAK keyword is used outside valid loop. at '" + tokenizer.code + "'");

            }

        } else if (tok.type == TokenType.FUNCTION && tok.data.equalsIgnoreCase("function")) {

            // function definitions are not executed inline: skip to their RETURN line
            if (functName.equalsIgnoreCase("main")) {

                // The scan moves forward to the first line whose first token is RETURN, so a
                // function body placed in main code is passed over. The cursor stops on that
                // RETURN line.
                while (true) {

                    interpreter.lineNumber++;
                    String line = interpreter.scriptLines[interpreter.lineNumber];

                    Tokenizer lineTokenizer = new Tokenizer();
                    lineTokenizer.code = line;

                    Token tok2 = lineTokenizer.getToken(interpreter);

                    if (tok2.type == TokenType.RETURN)
                        break;

                    if(interpreter.lineNumber>=interpreter.scriptLines.length)
                        break;
                }
            } else {

                // Same skip inside a function, over f_scriptLines with the f_lineNumber cursor.
                FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);

                while (true) {
                    fs.f_lineNumber++;
                    String line = fs.f_scriptLines.get(fs.f_lineNumber);

                    Tokenizer lineTokenizer = new Tokenizer();
                    lineTokenizer.code = line;

                    Token tok2 = lineTokenizer.getToken(interpreter);

                    if (tok2.type == TokenType.RETURN)
                        break;

                    if(fs.f_lineNumber>=fs.f_scriptLines.size())
                        break;
                }
            }


        } else if (tok.type == TokenType.RETURN) {

            // RETURN is valid only inside a function. Its expression is evaluated and stored on
            // the FunctionStatement as the return value.
            if (!functName.equalsIgnoreCase("main")) {

                String res = "";

                while (true) {
                    Token t2 = tokenizer.getToken(interpreter);

                    if (t2.type == TokenType.EOF || t2.type == TokenType.NOTREADABLE)
                        break;

                    res += " " + t2.data;
                }

                FunctionStatement fs = interpreter.utils.userDefinedFunctions.get(functName);


                // Every gathered token adds a leading space, so any expression gives a length of
                // at least 2. For "RETURN a + 1" with a holding 2, res is " a + 1" and the stored
                // value is "3".
                if (res.length() > 1) {

                    Tokenizer t = new Tokenizer();

                    t.code = res;

                    ExpressionParser ep = new ExpressionParser();

                    res = ep.parse(interpreter, t,functName);

                    fs.setReturnValue(res);
                } else {

                    // A bare RETURN stores the empty string as the return value.
                    fs.setReturnValue("");
                }
            } else
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Not allowed return statement in main code, its only valid inside method..as last statement of a method declaration, '" + tokenizer.code + "'");

        } else if (tok.type == TokenType.INCLUDE) {
            // DO NOTHING!
        } else if (tok.type == TokenType.REM) {
            // DO NOTHING!
        } else if (tok.type == TokenType.TRACE && interpreter.executeStatements == true) {

            // TRACE must be followed by ON or OFF, which switch tracing through interpreter.utils.
            Token t2 = tokenizer.getToken(interpreter);

            if (t2.type == TokenType.ON) {

                interpreter.utils.traceOn();
            } else if (t2.type == TokenType.OFF) {

                interpreter.utils.traceOff();
            } else {
                // The unexpected token is pushed back before the error is reported.
                tokenizer.unGetToken();

                interpreter.addError("line " + (interpreter.lineNumber + 1) + ":Syntax  error , ON or OFF expected at '" + tokenizer.code + "'");
            }

        } else if (tok.type == TokenType.EOF || interpreter.executeStatements == false) {

            // This branch handles empty lines and, with execution off, any line no branch above
            // took. When execution is off, both checks below are satisfied, so a skipped line is
            // ignored whatever it contains.
            Token t = tokenizer.getToken(interpreter);

            if (t.type == TokenType.COMMENT)
                ;
                // DO NOTHING
            else if (tokenizer.getToken(interpreter).type == TokenType.EOF || interpreter.executeStatements == false)
                ;
                // DO NOTHING
            else
                interpreter.addError("line " + (interpreter.lineNumber + 1) + ": Syntax error at,  '" + tokenizer.code + "'");
        }
        else
        {
            // any other line is evaluated as a bare expression
            String expr="";

            // The first token's text starts the expression, followed by the rest of the line. The
            // parse result is discarded, so such a line matters only for what evaluating it does.
            expr=tok.data;

            while(true)
            {
                Token t2=tokenizer.getToken(interpreter);

                if(t2.type== TokenType.EOF || t2.type== TokenType.NOTREADABLE)
                    break;
                expr+=" "+ t2.data;
            }

            // Text of one character, such as a lone "x", is not evaluated.
            if(expr.length()>1)
            {
                Tokenizer tx=new Tokenizer();

                tx.code=expr;

                ExpressionParser ep=new ExpressionParser();

                ep.parse(interpreter, tx, functName);
            }


        }

        // st is null for every control-flow line and for lines whose parse failed.
        return st;
    }

    /**
     * 1 for a DO line, -1 for a LOOP line (it must read exactly "loop" after trimming, ignoring
     * case), 0 for any other line, so that a scan finds the LOOP of its own DO past nested ones.
     */
    private int getDoDepthChange(String line) {
        if (line.trim().equalsIgnoreCase("loop"))
            return -1;
        Tokenizer lineTokenizer = new Tokenizer();
        lineTokenizer.code = line;
        // Only the first token matters here, and DO counts whether or not WHILE follows. The
        // interpreter field must already be set by parseStatement.
        return lineTokenizer.getToken(interpreter).type == TokenType.DO ? 1 : 0;
    }
}
