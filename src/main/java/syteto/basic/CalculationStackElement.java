package syteto.basic;

/**
 * One entry of the CalculationStack: element type 1 = operator (its text, e.g. "*" or "AND"),
 * 2 = constant (a value in the internal form that BasicVar.getDataType knows).
 */
public class CalculationStackElement {

    private int elementType;
    private String value;

    public CalculationStackElement( int elementType, String value ) {
        this.elementType = elementType;
        this.value = value;
    }

    public int getElementType() {
        return elementType;
    }

    public String getValue() {
        return value;
    }

}
