package syteto.prxbasic;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DIM name AS DATE: the variable holds the current time in the date form "yyyy-MM-dd HH:mm:ss".
 */
public class DateCreateStatement extends Statement {

    public DateCreateStatement(Interpreter interpreter, String name, String functName) {
        interpreter.getVariables(functName).put(name, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }
}
