/*
 * Runs inline scripts through InlineScriptExecutor and checks what they leave in their
 * LoadtestInlineScriptContext: output variables, PRINT lines, the error stream and the abort
 * message. context builds a user-start context with no load test, a working directory and fixed
 * numbers, one of which a script reads back as its user number. run registers output variables
 * with empty values before the executor is built, then executes, so the test can read results from
 * the context afterwards.
 */
package syteto.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import syteto.proxysniffer.ProxySnifferVarSourceInlineScript;

class InlineScriptExecutorTest {

    static LoadtestInlineScriptContext context(String dir) {
        return new LoadtestInlineScriptContext("test", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_USER_START, dir, (HttpLoadTest) null,
                LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, 1, 7);
    }

    static InlineScriptExecutor run(LoadtestInlineScriptContext context, String code, String... outputs) {
        // Output variables keep the order given here, which the tests rely on when reading them by
        // index.
        for (String name : outputs)
            context.addOutputVar(new LoadtestInlineScriptVar(name, "", 6));
        InlineScriptExecutor executor = new InlineScriptExecutor(code, context);
        executor.execute();
        return executor;
    }

    @Test
    void scriptSetsItsOutputVars(@TempDir Path dir) {
        LoadtestInlineScriptContext context = context(dir + File.separator);
        context.addInputVar(new LoadtestInlineScriptVar("count", "14", 6));
        context.addInputVar(new LoadtestInlineScriptVar("json", "{\"a\":{\"b\":[{\"c\":1},{\"c\":2}]}}", 6));
        // Squares 1, 4 and 9 sum to 14, equal to count, so size is "exact 120"; the date 3
        // December 2014 plus 30 days gives 2015-01-02; both lookups yield 2 and join as "22";
        // writeToFile appends, giving "x7y" with user number 7; functions are declared after the
        // main code.
        InlineScriptExecutor executor = run(context, String.join("\n",
                "' squares through a function, summed in a DO loop",
                "n = toNumeric(count)",
                "DIM squares(1 TO 3) AS INTEGER",
                "FOR i = 1 TO 3",
                "  squares(i) = square(i)",
                "NEXT i",
                "total = 0",
                "k = 0",
                "DO WHILE k < 3",
                "  k = k + 1",
                "  total = total + squares(k)",
                "LOOP",
                "DO WHILE false",
                "  total = -1",
                "LOOP",
                "IF total > 100 THEN",
                "  size = \"big\"",
                "ELSE IF total = n THEN",
                "  size = \"exact \" + fact(5)",
                "ELSE IF total > 0 THEN",
                "  size = \"wrong\"",
                "ELSE",
                "  size = \"none\"",
                "ENDIF",
                "parts = strSplit(\"a,b,c\", \",\")",
                "joined = \"\"",
                "FOR j = 1 TO arrLen(parts)",
                "  joined = joined + strToUpper(parts(j))",
                "NEXT j",
                "DIM d AS DATE",
                "d = dateAddDay(dateCopy(\"03/12/2014\", \"dd/MM/yyyy\"), 30)",
                "day = dateFormat(d, \"yyyy-MM-dd\")",
                "value = jsonGetData(json, \"a.b.2.c\") + xmlGetData(\"<r><i>1</i><i>2</i></r>\", \"r.i.2\")",
                "writeToFile(\"out.txt\", \"x\" + getUserNumber())",
                "writeToFile(\"out.txt\", \"y\")",
                "file = readFileToString(\"out.txt\")",
                "PRINT \"total = \" + total",
                "FUNCTION square(x)",
                "RETURN x * x",
                "FUNCTION fact(m)",
                "r = 1",
                "IF m > 1 THEN",
                "  r = m * fact(m - 1)",
                "ENDIF",
                "RETURN r"),
                "total", "size", "joined", "day", "value", "file");
        assertEquals("[]", context.getErrorStreamData().toString());
        assertTrue(executor.wasSuccessFulExecution());
        assertEquals("[total = 14]", context.getOutputStreamData().toString());
        // The sixth value shows writeToFile appends to a file relative to the context's directory.
        String[] expected = { "14", "exact 120", "ABC", "2015-01-02", "22", "x7y" };
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], context.getOutputVars().get(i).getVarValue());
    }

    @Test
    void operatorsAndStringFunctionsKeepTheirRules() {
        // Worked cases: 7 / 2 gives 3, 10 MOD 4 * 2 gives 4, so 7; strings join left to right, so
        // "n" + 1 + 2 is "n12"; strSubString and strIndexOf count from 1, inclusive; abs(-3.7)
        // gives "3"; a start past the end gives "illegal".
        String[][] cases = {
                { "7 / 2 + 10 MOD 4 * 2", "7" }, { "7 / 2.0", "3.5" }, { "\"n\" + 1 + 2", "n12" }, { "NOT 2 >= 3 AND \"b\" > \"a\"", "true" },
                { "strSubString(\"abcdef\", 2, 4) + strSubString(\"abcdef\", 5)", "bcdef" }, { "strIndexOf(\"hello\", \"l\")", "3" },
                { "strReplace(\"a.b.c\", \".\", \"-\")", "a-b-c" }, { "strMatchRegEx(\"ab12\", \"[a-z]+[0-9]+\")", "true" },
                { "base64Decode(base64Encode(\"user:pw\")) + urlEncode(\" &\")", "user:pw+%26" }, { "abs(-3.7)", "3" },
                { "xmlArraySize(\"<r><i>1</i><i>2</i></r>\", \"r.i\")", "2" }, { "strSubString(\"ab\", 2, 1)", "illegal" } };
        for (String[] c : cases) {
            // Each case gets a fresh context so variables of one case cannot leak into the next.
            LoadtestInlineScriptContext context = context("");
            run(context, "v = " + c[0], "v");
            assertEquals(c[1], context.getOutputVar("v").getVarValue(), c[0]);
        }
    }

    @Test
    void httpFunctionsWorkOnTheCurrentUrlCall() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A one-shot server reads header lines up to the blank line and answers once with a
        // content type, a cookie and a two-byte body.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (in.readLine().length() > 0) { }
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=UTF-8\r\nSet-Cookie: sid=42; Path=/\r\nContent-Length: 2\r\n\r\nok".getBytes());
            } catch (Exception e) { }
        }).start();
        CookieHandler cookies = new CookieHandler();
        HttpTestURL url = new HttpTestURL("http", "127.0.0.1", server.getLocalPort(), "GET /p?x=1 HTTP/1.1\r\nHost: 127.0.0.1\r\n\r\n", null, 10, null, cookies, null);
        // The URL call runs first, so the script sees a finished request and response.
        url.execute();
        server.close();
        LoadtestInlineScriptContext context = new LoadtestInlineScriptContext("http", ProxySnifferVarSourceInlineScript.EXEC_SCOPE_URL_END, "", (HttpLoadTest) null,
                LoadtestInlineScriptContext.RESULT_TYPE_SET_OUTPUT_VARS, -1, 1, 2, null, cookies, url, 3);
        run(context, String.join("\n",
                "result = getHTTPResponseCode() + \" \" + getHTTPResponseContentType() + \" \" + getHTTPResponseContent()",
                "result = result + \" \" + getHTTPRequestURL() + \" sid=\" + getCookieValue(\"sid\") + \" \" + getThreadStep()",
                "setHTTPRequestHeaderField(\"X-Test\", \"yes\")"), "result");
        // The content type comes back upper-cased without its charset, the URL is rebuilt from
        // scheme, host, port and path, and the cookie is read from the shared CookieHandler.
        assertEquals("200 TEXT/PLAIN ok http://127.0.0.1:" + server.getLocalPort() + "/p?x=1 sid=42 3", context.getOutputVar("result").getVarValue());
        // Setting a request header from the script changes the header object of the same
        // HttpTestURL.
        assertEquals("yes", url.getRequestHeaderObject().getHeaderField("X-Test"));
    }

    @Test
    void errorsStopTheScriptWithTheirLine() {
        // Each script fails on a given line and is followed by PRINT "after", which must never
        // run; messages are compared by prefix as they stand, and the endless loop is stopped by
        // the executor's timeout at its LOOP line.
        String[][] cases = {
                { "x = 1\ny = x +", "line 2: value expected" },
                { "PRINT 1\nz = nope + 1", "line 2: variable 'nope' not defined" },
                { "IF 1 = 1\nENDIF", "line 1: Syntax error at IF STATEMENT" },
                { "DIM a(1 TO 2) AS STRING\na(3) = \"x\"", "line 2: array index out of range" },
                { "a = 1\nb = strLen(\"x\", 2)", "line : 2, wrong number of arguments for function 'strLen'" },
                { "RETURN 1", "line 1: Not allowed return statement" },
                { "DO WHILE true\nLOOP", "line 2: execution timeout" } };
        for (String[] c : cases) {
            LoadtestInlineScriptContext context = context("");
            InlineScriptExecutor executor = run(context, c[0] + "\nPRINT \"after\"");
            assertFalse(executor.wasSuccessFulExecution(), c[0]);
            assertTrue(context.getErrorStreamData().get(0).startsWith(c[1]), context.getErrorStreamData().toString());
            assertFalse(context.getOutputStreamData().contains("after"), c[0]);
        }
        LoadtestInlineScriptContext context = context("");
        // abort ends the script unsuccessfully with its message stored in the context and no
        // output.
        assertFalse(run(context, "abort(\"no data\")\nPRINT \"after\"").wasSuccessFulExecution());
        assertEquals("no data", context.getScriptAbortMessage());
        assertTrue(context.getOutputStreamData().isEmpty());
    }

    @Test
    void controlFlowFindsItsOwnBranchLoopAndLabel() {
        LoadtestInlineScriptContext context = context("");
        // Checks that nested IF, DO and FUNCTION blocks find their own end: the inner ENDIF must
        // not close the outer IF, a skipped loop skips its inner loop, BREAK leaves at n = 2, and
        // GOTO repeats f until k reaches 3.
        run(context, String.join("\n",
                "IF 1 = 1 THEN",
                "  IF 1 = 2 THEN",
                "  ENDIF",
                "  PRINT \"if\"",
                "ELSE IF 1 = 1 THEN",
                "  PRINT \"else if\"",
                "ENDIF",
                "n = 0",
                "DO WHILE false",
                "  DO WHILE n < 2",
                "    n = n + 1",
                "  LOOP",
                "  PRINT \"skipped\"",
                "LOOP",
                "DO WHILE n < 3",
                "  n = n + 1",
                "  IF n = 2 THEN",
                "    BREAK",
                "  ENDIF",
                "  DO WHILE false",
                "  LOOP",
                "LOOP",
                "PRINT \"n=\" + n + \" f=\" + f(3)",
                "FUNCTION f(a)",
                "k = 0",
                "LABEL \"top\"",
                "k = k + 1",
                "IF k < a THEN",
                "  GOTO \"top\"",
                "ENDIF",
                "RETURN k"));
        assertEquals("[]", context.getErrorStreamData().toString());
        assertEquals("[if, n=2 f=3]", context.getOutputStreamData().toString());
    }

    @Test
    void aLineWithoutItsClosingWordIsAnError() {
        // Each case leaves out a closing word or target, and the preemptive 10 s timeout fails the
        // test instead of letting a parser that keeps looking for it hang.
        String[][] cases = {
                { "FOR i = 1\nNEXT i", "\"line 1: Syntax error , 'TO' expected" },
                { "DIM a(1 TO 2) AS INTEGER\na(1 = 5", "line 2: Syntax error on token ,) expected" },
                { "DIM a(1 2) AS INTEGER", "line 1:Syntax  error , 'TO' expected" },
                { "PRINT 1\nGOTO \"nowhere\"", "line 2: Syntax error, label [\"nowhere\"] not found" } };
        for (String[] c : cases) {
            LoadtestInlineScriptContext context = context("");
            InlineScriptExecutor executor = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> run(context, c[0] + "\nPRINT \"after\""), c[0]);
            assertFalse(executor.wasSuccessFulExecution(), c[0]);
            assertTrue(context.getErrorStreamData().get(0).startsWith(c[1]), context.getErrorStreamData().toString());
        }
    }
}
