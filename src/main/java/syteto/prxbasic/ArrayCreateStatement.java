package syteto.prxbasic;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * DIM name(start TO end) AS STRING|INTEGER|DOUBLE|BOOLEAN: the elements name(start) to
 * name(end), set to the type's default or to the given values. Elements of an earlier array of
 * this name are dropped.
 */
public class ArrayCreateStatement extends Statement {

    public ArrayCreateStatement(Interpreter interpreter, String name, int startIndex, int endIndex, String dataType, List<String> values, String functName) {
        Hashtable<String, String> variables = interpreter.getVariables(functName);
        for (Iterator<String> it = variables.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(name + "("))
                it.remove();
        }
        String initial = dataType.equalsIgnoreCase("INTEGER") ? "0" : dataType.equalsIgnoreCase("DOUBLE") ? "0.0" : dataType.equalsIgnoreCase("BOOLEAN") ? "false" : "\"\"";
        for (int i = startIndex; i <= endIndex; i++)
            variables.put(name + "(" + i + ")", (values == null) ? initial : values.get(i - startIndex));
    }
}
