package syteto.prxbasic;

/**
 * An open FOR loop: its variable (kept with the main program's variables), the start, end and
 * step values, and the text of its FOR line, to which NEXT jumps back.
 */
public class ForStatement extends Statement {

    String variableName;
    String startValue;
    String endValue;
    String stepValue;
    String code;

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    public void setStepValue(String stepValue) {
        this.stepValue = stepValue;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /** NEXT: adds the step to the variable; true while it has not passed the end value */
    public boolean verifyExpression(Interpreter interpreter) {
        PrxUtilities utils = interpreter.utils;
        double value = Double.parseDouble(utils.variables.get(variableName)) + Double.parseDouble(stepValue);
        boolean integer = utils.getDataType(utils.variables.get(variableName)).equals("Integer") && utils.getDataType(stepValue).equals("Integer");
        utils.variables.put(variableName, integer ? "" + (long) value : "" + value);
        return (Double.parseDouble(stepValue) < 0) ? value >= Double.parseDouble(endValue) : value <= Double.parseDouble(endValue);
    }
}
