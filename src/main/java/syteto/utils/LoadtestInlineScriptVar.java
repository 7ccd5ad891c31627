package syteto.utils;

/**
 * A variable of a load test handed to an inline script (input) or taken from it (output).
 */
public class LoadtestInlineScriptVar {

    private String varName;
    private String varValue;

    /** scope: the scope of the load-test variable */
    public LoadtestInlineScriptVar(String varName, String varValue, int scope) {
        this.varName = varName;
        this.varValue = varValue;
    }

    public String getVarName() {
        return varName;
    }

    public String getVarValue() {
        return varValue;
    }

    public void setVarValue(String varValue) {
        this.varValue = varValue;
    }
}
