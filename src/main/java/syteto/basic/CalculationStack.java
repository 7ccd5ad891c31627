package syteto.basic;

import java.util.Vector;

// Elementarten auf dem Stack: 1 = Operator, 2 = Konstante
// Datentypen (BasicVar.getDataType): 1 = Ganzzahlig, 2 = Gebrochenzahlig, 3 = Zeichenkette, 4 = andere (z.B. boolesch)
public class CalculationStack {

    /**
     * Elements are kept in expression order; calculateResult shrinks this list in place.
     */
    private Vector<CalculationStackElement> stackVector;

    public CalculationStack() {
        stackVector = new Vector<CalculationStackElement>();
    }

    /**
     * Appends at the end. Elements must be added in expression order, with operands and operators
     * alternating, because reductions only combine an operator with its direct neighbours. Neither
     * the type nor the value is checked here.
     */
    public void addElement( int elementType, String elementValue ) {
        CalculationStackElement element = new CalculationStackElement( elementType, elementValue );
        stackVector.addElement( element );
    }

    /**
     * The stack is reduced in place, one precedence group at a time: * and /, then numeric + and
     * -, then string +, then comparisons, AND and OR. Each group repeats until a pass leaves the
     * size unchanged. No group is revisited once a later group has run, so a value produced by a
     * later group is never fed back into an earlier one. The stack is consumed: after a successful
     * call it holds only the result, and getStackSize returns 1.
     */
    public String calculateResult() throws NumericValueOutOfRangeException, MalformedExpressionException {
        // Wenn der Stack leer ist
        if( stackVector.size() == 0 ) {
            // An empty stack yields null rather than an exception, so callers must check for null.
            return null;
        }
        // Wenn der Stack nur ein Element enthaelt, welches eine Konstante ist, ist dies das Ergebnis
        if( stackVector.size() == 1 ) {
            // A lone operator falls through all phases unchanged and ends in
            // MalformedExpressionException naming that operator.
            if( stackVector.elementAt( 0 ).getElementType() == 2 ) {
                return stackVector.elementAt( 0 ).getValue();
            }
        }
        int vectorSize; // Zum Vergleich, ob sich die Groesse veraendert hat
        // Alle Multiplikationen und Divisionen ausfuehren
        boolean repeat = true;
        // Each reduction removes two elements, so the size strictly drops while work is done, and
        // the loop ends as soon as a pass finds nothing to reduce. Only the leftmost numeric * or /
        // is reduced at each step, so both bind from left to right when they share an operand.
        while( repeat ) {
            vectorSize = stackVector.size();
            // Wenn nur noch ein Element auf dem Stack steht, sind wir fertig
            if( vectorSize <= 1 ) {
                // A single remaining element cannot be changed by any further pass; it is either
                // the result or an operator left without operands.
                break;
            }
            // Multiplikationen
            doNumericMultiplication();
            // Divisionen
            doNumericDivision();
            // Wenn sich die Stack-Groesse nicht geaendert hat -> Ende
            if( stackVector.size() < vectorSize ) {
                repeat = true;
            }
            else {
                repeat = false;
            }
        }
        // Alle Additionen und Subtraktionen ausfuehren
        repeat = true;
        // Only the leftmost numeric + or - is reduced at each step, so both bind from left to
        // right, as with * and /. Only integer and fractional operands match here; a + next to a
        // string or other value is left for the concatenation phase below.
        while( repeat ) {
            vectorSize = stackVector.size();
            if( vectorSize <= 1 ) {
                break;
            }
            doNumericAddition();
            doNumericSubtraction();
            // Wenn sich die Stack-Groesse nicht geaendert hat -> Ende
            if( stackVector.size() < vectorSize ) {
                repeat = true;
            }
            else {
                repeat = false;
            }
        }
        // Alle Zeichenketten-Verknuepfungen ausfuehren
        repeat = true;
        // This phase runs after numeric addition, so numbers to the right of a string are summed
        // first: "a" + 1 + 2 becomes "a" + 3 and then "a3". Concatenation only matches with a
        // string on the left; a number followed by + and a string stays on the stack.
        while( repeat ) {
            vectorSize = stackVector.size();
            if( vectorSize <= 1 ) {
                break;
            }
            doStringConcatenation();
            // Wenn sich die Stack-Groesse nicht geaendert hat -> Ende
            if( stackVector.size() < vectorSize ) {
                repeat = true;
            }
            else {
                repeat = false;
            }
        }
        // Alle boole'schen Verknuepfungen und Vergleiche ausfuehren
        // Reihenfolge:
        // Vergleiche < = > <= <> >=
        // Verknuepfungen AND OR
        repeat = true;
        // Within a pass all comparisons are reduced before AND, and AND before OR, so a OR b AND c
        // combines b AND c first. A comparison or logical operator whose operand types have no
        // case leaves the stack unchanged, and the call then ends in MalformedExpressionException.
        while( repeat ) {
            vectorSize = stackVector.size();
            if( vectorSize <= 1 ) {
                break;
            }
            doBooleanLessThan();
            doBooleanEqualTo();
            doBooleanGreaterThan();
            doBooleanLessOrEqualThan();
            doBooleanUnequalTo();
            doBooleanGreaterOrEqualThan();
            doBooleanAND();
            doBooleanOR();
            // Wenn sich die Stack-Groesse nicht geaendert hat -> Ende
            if( stackVector.size() < vectorSize ) {
                repeat = true;
            }
            else {
                repeat = false;
            }
        }
        // After all phases, anything other than a single constant means some operator could not be
        // applied.
        if( stackVector.size() == 1 ) {
            if( stackVector.elementAt( 0 ).getElementType() == 2 ) {
                return stackVector.elementAt( 0 ).getValue();
            }
        }
        // Wenn am Ende keine Konstante uebrig geblieben ist, dann kann der
        // Ausdruck nicht ausgewertet werden
        StringBuffer expressionText = new StringBuffer();
        // The message lists the remaining element values separated by single spaces, showing the
        // part of the expression that could not be reduced.
        for( int counter = 0; counter < stackVector.size(); counter++ ) {
            if( counter > 0 ) {
                expressionText.append( " " );
            }
            expressionText.append( stackVector.elementAt( counter ).getValue() );
        }
        throw new MalformedExpressionException( expressionText.toString() );
    }

    /**
     * Before calculateResult this is the number of added elements; afterwards it is whatever
     * remains of the reduction.
     */
    public int getStackSize() {
        return stackVector.size();
    }

    /**
     * Returns the index of the first operator named operatorName (case ignored, so "and" also
     * matches AND) whose left and right neighbours are both constants of the given data types, or
     * -1 if there is none. Operators at either end of the stack, or next to another operator, are
     * skipped. Occurrences with other operand types are passed over, so a later matching one is
     * still found.
     */
    private int getNextOperatorIndex( String operatorName, int firstDataType, int secondDataType )
            throws NumericValueOutOfRangeException {
        String firstValue = null;
        String secondValue = null;
        for( int counter = 0; counter < stackVector.size(); counter++ ) {
            // Wenn der gesuchte Operator gefunden wurde
            if( stackVector.elementAt( counter ).getElementType() == 1 ) {
                if( stackVector.elementAt( counter ).getValue().equalsIgnoreCase( operatorName ) ) {
                    if( counter > 0 ) {
                        if( counter < stackVector.size() - 1 ) {
                            if( stackVector.elementAt( counter - 1 ).getElementType() == 2 ) {
                                if( stackVector.elementAt( counter + 1 ).getElementType() == 2 ) {
                                    firstValue = stackVector.elementAt( counter - 1 ).getValue();
                                    secondValue = stackVector.elementAt( counter + 1 ).getValue();
                                    if( BasicVar.getDataType( firstValue ) == firstDataType ) {
                                        if( BasicVar.getDataType( secondValue ) == secondDataType ) {
                                            return counter;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the index of the leftmost operator named firstOperator or secondOperator whose
     * neighbours are both integer or fractional constants, or -1 if there is none.
     */
    private int getFirstNumericOperatorIndex( String firstOperator, String secondOperator )
            throws NumericValueOutOfRangeException {
        for( int counter = 1; counter < stackVector.size() - 1; counter++ ) {
            String operatorValue = stackVector.elementAt( counter ).getValue();
            if( stackVector.elementAt( counter ).getElementType() == 1
                    && ( operatorValue.equalsIgnoreCase( firstOperator ) || operatorValue.equalsIgnoreCase( secondOperator ) )
                    && stackVector.elementAt( counter - 1 ).getElementType() == 2
                    && stackVector.elementAt( counter + 1 ).getElementType() == 2 ) {
                int firstType = BasicVar.getDataType( stackVector.elementAt( counter - 1 ).getValue() );
                int secondType = BasicVar.getDataType( stackVector.elementAt( counter + 1 ).getValue() );
                if( ( firstType == 1 || firstType == 2 ) && ( secondType == 1 || secondType == 2 ) ) {
                    return counter;
                }
            }
        }
        return -1;
    }

    /**
     * This is the same search without a type check; the caller decides whether the operand types
     * can be combined. It always returns the first qualifying occurrence, so a caller that cannot
     * evaluate it has to stop instead of searching again.
     */
    private int getNextOperatorIndex( String operatorName ) {
        for( int counter = 0; counter < stackVector.size(); counter++ ) {
            // Wenn der gesuchte Operator gefunden wurde
            if( stackVector.elementAt( counter ).getElementType() == 1 ) {
                if( stackVector.elementAt( counter ).getValue().equalsIgnoreCase( operatorName ) ) {
                    if( counter > 0 ) {
                        if( counter < stackVector.size() - 1 ) {
                            if( stackVector.elementAt( counter - 1 ).getElementType() == 2 ) {
                                if( stackVector.elementAt( counter + 1 ).getElementType() == 2 ) {
                                    return counter;
                                }
                            }
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * ".0" is appended when the text has no decimal point, so a fractional operation whose result
     * prints as a whole number still carries one: "6" becomes "6.0", while "2.5" stays as it is.
     */
    private String convertToDoubleString( String doubleValue ) {
        if( doubleValue.indexOf( "." ) == -1 ) {
            doubleValue = doubleValue + ".0";
        }
        return doubleValue;
    }

    /**
     * Three elements become one here: the operator and the second operand are removed, then the
     * first operand is overwritten with the result, so the stack shrinks by two. Both removals use
     * the same index because the first removal shifts the second operand down into that slot. For
     * example, [3, *, 4, +, 1] with index 1 becomes [3, 4, +, 1], then [3, +, 1], then [12, +, 1].
     * The index must be an operator with a neighbour on each side, and getNextOperatorIndex only
     * returns such indices.
     */
    private void setCalculatedValue( int firstValueIndex, String calculatedValue ) {
        stackVector.removeElementAt( firstValueIndex ); // Operator
        stackVector.removeElementAt( firstValueIndex ); // 2.Wert
        // Berechneten Wert einfuegen
        CalculationStackElement newElement = new CalculationStackElement( 2, calculatedValue );
        stackVector.set( firstValueIndex - 1, newElement ); // 1.Wert durch berechneten Wert ersetzen
    }

    /**
     * A * between numeric constants is reduced while it is the leftmost numeric * or /, trying the
     * type pairs in a fixed order: integer*integer, integer*fractional, fractional*integer,
     * fractional*fractional. A fractional result can still meet a later pair in the same call. One
     * that would need an earlier pair is picked up by the next pass in calculateResult.
     */
    private void doNumericMultiplication() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, calculatedValue;
        // Wenn der Stack nicht mehr als ein Element enthaelt
        if( stackVector.size() <= 1 ) {
            return;
        }
        // Multiplikationen: Ganzzahlig * Ganzzahlig
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "*", 1, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                // Integer products use long arithmetic and wrap silently on overflow rather than
                // becoming fractional.
                long resultValue = new Long( stackVector.elementAt( operatorIndex - 1 ).getValue() ).longValue() *
                        new Long( stackVector.elementAt( operatorIndex + 1 ).getValue() ).longValue();
                // The long result is stored as plain decimal text, so it stays an integer operand
                // for later loops.
                calculatedValue = "" + resultValue;
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Multiplikationen: Ganzzahlig * Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "*", 1, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                // Any operation with a fractional operand is done in double, and the integer side
                // is parsed as a double as well.
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() *
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                // The padded text keeps a decimal point even when the product is a whole number.
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Multiplikationen: Gebrochenzahlig * Ganzzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "*", 2, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() *
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Multiplikationen: Gebrochenzahlig * Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "*", 2, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() *
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
    }

    /**
     * Same structure as doNumericMultiplication, for /, with the type pairs tried in the same
     * order.
     */
    private void doNumericDivision() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, calculatedValue;
        // Wenn der Stack nicht mehr als ein Element enthaelt
        if( stackVector.size() <= 1 ) {
            return;
        }
        // Divisionen: Ganzzahlig / Ganzzahlig
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "/", 1, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                // Integer division truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A
                // zero divisor throws ArithmeticException from long division.
                long resultValue = new Long( stackVector.elementAt( operatorIndex - 1 ).getValue() ).longValue() /
                        new Long( stackVector.elementAt( operatorIndex + 1 ).getValue() ).longValue();
                calculatedValue = "" + resultValue;
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Divisionen: Ganzzahlig / Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "/", 1, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                // In double arithmetic a zero divisor does not throw; it yields infinity or NaN,
                // which is then passed to BasicVar.convertDoubleToString.
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() /
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Divisionen: Gebrochenzahlig / Ganzzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "/", 2, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() /
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Divisionen: Gebrochenzahlig / Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "/", 2, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "*", "/" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() /
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
    }

    /**
     * Same structure for +; only integer and fractional operands match, and strings are handled in
     * doStringConcatenation.
     */
    private void doNumericAddition() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, calculatedValue;
        // Wenn der Stack nicht mehr als ein Element enthaelt
        if( stackVector.size() <= 1 ) {
            return;
        }
        // Additionen: Ganzzahlig + Ganzzahlig
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 1, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                // An integer sum wraps silently on long overflow.
                long resultValue = new Long( stackVector.elementAt( operatorIndex - 1 ).getValue() ).longValue() +
                        new Long( stackVector.elementAt( operatorIndex + 1 ).getValue() ).longValue();
                calculatedValue = "" + resultValue;
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Ganzzahlig + Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 1, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() +
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Gebrochenzahlig + Ganzzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 2, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() +
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Gebrochenzahlig + Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 2, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() +
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
    }

    /**
     * Same structure for -, with the same type pair order.
     */
    private void doNumericSubtraction() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, calculatedValue;
        // Wenn der Stack nicht mehr als ein Element enthaelt
        if( stackVector.size() <= 1 ) {
            return;
        }
        // Subtraktionen: Ganzzahlig - Ganzzahlig
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "-", 1, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                long resultValue = new Long( stackVector.elementAt( operatorIndex - 1 ).getValue() ).longValue() -
                        new Long( stackVector.elementAt( operatorIndex + 1 ).getValue() ).longValue();
                calculatedValue = "" + resultValue;
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Subtraktionen: Ganzzahlig - Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "-", 1, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() -
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Subtraktionen: Gebrochenzahlig - Ganzzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "-", 2, 1 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() -
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Subtraktionen: Gebrochenzahlig - Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "-", 2, 2 );
            if( operatorIndex != -1 && operatorIndex == getFirstNumericOperatorIndex( "+", "-" ) ) {
                double resultValue = new Double( stackVector.elementAt( operatorIndex - 1 ).getValue() ).doubleValue() -
                        new Double( stackVector.elementAt( operatorIndex + 1 ).getValue() ).doubleValue();
                firstValue = BasicVar.convertDoubleToString( resultValue );
                calculatedValue = convertToDoubleString( firstValue );
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
    }

    /**
     * A string on the left is joined with a string, integer, fractional or other value on the
     * right. The string + string loop runs first. So in "a" + 1 + "b" this call produces "a1" +
     * "b", and the two are joined only in the next pass of calculateResult.
     */
    private void doStringConcatenation() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue, calculatedValue;
        // Wenn der Stack nicht mehr als ein Element enthaelt
        if( stackVector.size() <= 1 ) {
            return;
        }
        // Additionen: Zeichenkette + Zeichenkette
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 3, 3 );
            if( operatorIndex != -1 ) {
                // Both sides are converted from their stored form before joining, and the joined
                // text is stored again inside double quotes.
                firstValue = BasicVar.convertInternalStringToString( stackVector.elementAt( operatorIndex - 1 ).getValue() );
                secondValue = BasicVar.convertInternalStringToString( stackVector.elementAt( operatorIndex + 1 ).getValue() );
                firstValue = firstValue + secondValue;
                calculatedValue = "\"" + firstValue + "\"";
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Zeichenkette + Ganzzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 3, 1 );
            if( operatorIndex != -1 ) {
                firstValue = BasicVar.convertInternalStringToString( stackVector.elementAt( operatorIndex - 1 ).getValue() );
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                // The integer is re-rendered through long before it is appended, so the appended
                // digits are its plain decimal form.
                firstValue = firstValue + new Long( secondValue ).longValue();
                calculatedValue = "\"" + firstValue + "\"";
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Zeichenkette + Gebrochenzahlig
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 3, 2 );
            if( operatorIndex != -1 ) {
                firstValue = BasicVar.convertInternalStringToString( stackVector.elementAt( operatorIndex - 1 ).getValue() );
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                // Fractional values are appended through BasicVar.convertDoubleToString, without
                // the ".0" padding that arithmetic results get.
                firstValue = firstValue + BasicVar.convertDoubleToString( new Double( secondValue ).doubleValue() );
                calculatedValue = "\"" + firstValue + "\"";
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
        // Additionen: Zeichenkette + "andere Datenarten"
        repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "+", 3, 4 );
            if( operatorIndex != -1 ) {
                firstValue = BasicVar.convertInternalStringToString( stackVector.elementAt( operatorIndex - 1 ).getValue() );
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                // Other values, such as booleans, are appended exactly as stored.
                firstValue = firstValue + secondValue;
                calculatedValue = "\"" + firstValue + "\"";
                setCalculatedValue( operatorIndex, calculatedValue );
                repeat = true;
            }
        }
    }

    /**
     * Every < whose operands can be compared is reduced; type 4 values are never ordered here.
     */
    private void doBooleanLessThan() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "<" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                // Numeric operands are compared as numbers; for Long against
                                // Double the long is widened to double.
                                resultValue = new Boolean( new Long( firstValue ) < new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ) < new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                // A number compared with a string compares the number's text with
                                // the string, character by character and case-sensitively. So 10
                                // against the string 9 counts as less, because "1" sorts before
                                // "9".
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) < 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ) < new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ) < new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) < 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                // The integer text is compared as stored, without conversion.
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) < 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) < 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) < 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                }
                // Only a successful reduction repeats the search. The untyped search always
                // returns the first occurrence, so retrying after an unevaluable match would find
                // the same index again and never end. Later occurrences of this operator are
                // therefore not tried while the first one cannot be evaluated.
                if( resultValue != null ) {
                    // The result is stored as the text "true" or "false", which is the form AND,
                    // OR and type 4 equality read back.
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * Type 4 values compare with each other case-insensitively, so TRUE = true gives true; a type
     * 4 value against a number or string is not evaluated.
     */
    private void doBooleanEqualTo() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "=" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                // The explicit longValue() and doubleValue() calls are needed
                                // here. == on two boxed Long objects compares identity, not value.
                                // The <, >, <= and >= methods get unboxing automatically.
                                resultValue = new Boolean( new Long( firstValue ).longValue() == new Long( secondValue ).longValue() );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ).longValue() == new Double( secondValue ).doubleValue() );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) == 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ).doubleValue() == new Long( secondValue ).longValue() );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ).doubleValue() == new Double( secondValue ).doubleValue() );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) == 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) == 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) == 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) == 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                resultValue = new Boolean( firstValue.equalsIgnoreCase( secondValue ) );
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * Same rules as doBooleanLessThan, with >.
     */
    private void doBooleanGreaterThan() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( ">" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Long( firstValue ) > new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ) > new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) > 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ) > new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ) > new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) > 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) > 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) > 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) > 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * Same rules as doBooleanLessThan, with <=.
     */
    private void doBooleanLessOrEqualThan() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "<=" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Long( firstValue ) <= new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ) <= new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) <= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ) <= new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ) <= new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) <= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) <= 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) <= 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) <= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * This is the inverse of doBooleanEqualTo for every type pair, including case-insensitive
     * inequality for two type 4 values.
     */
    private void doBooleanUnequalTo() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "<>" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                // As in doBooleanEqualTo, the values are unboxed explicitly,
                                // because != on two boxed objects compares identity.
                                resultValue = new Boolean( new Long( firstValue ).longValue() != new Long( secondValue ).longValue() );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ).longValue() != new Double( secondValue ).doubleValue() );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) != 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ).doubleValue() != new Long( secondValue ).longValue() );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ).doubleValue() != new Double( secondValue ).doubleValue() );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) != 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) != 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) != 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) != 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                resultValue = new Boolean( !firstValue.equalsIgnoreCase( secondValue ) );
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * Same rules as doBooleanLessThan, with >=.
     */
    private void doBooleanGreaterOrEqualThan() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( ">=" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Long( firstValue ) >= new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Long( firstValue ) >= new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) >= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                resultValue = new Boolean( new Double( firstValue ) >= new Long( secondValue ) );
                                break;
                            case 2:
                                resultValue = new Boolean( new Double( firstValue ) >= new Double( secondValue ) );
                                break;
                            case 3:
                                firstValue = firstValue;
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) >= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) >= 0 );
                                break;
                            case 2:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) >= 0 );
                                break;
                            case 3:
                                firstValue = BasicVar.convertInternalStringToString( firstValue );
                                secondValue = BasicVar.convertInternalStringToString( secondValue );
                                resultValue = new Boolean( firstValue.compareTo( secondValue ) >= 0 );
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * AND applies only when both operands are type 4. Any other pairing leaves the operator in
     * place and stops this call.
     */
    private void doBooleanAND() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "AND" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                // new Boolean(String) is true only for "true" in any letter case;
                                // any other type 4 text counts as false.
                                boolean b1 = ( new Boolean( firstValue ) ).booleanValue();
                                boolean b2 = ( new Boolean( secondValue ) ).booleanValue();
                                boolean b3 = b1 && b2;
                                resultValue = new Boolean( b3 );
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

    /**
     * OR follows the same rules and runs after doBooleanAND in each pass, which gives AND the
     * higher precedence.
     */
    private void doBooleanOR() throws NumericValueOutOfRangeException {
        int operatorIndex;
        String firstValue, secondValue;
        boolean repeat = true;
        while( repeat ) {
            repeat = false;
            operatorIndex = getNextOperatorIndex( "OR" );
            if( operatorIndex != -1 ) {
                firstValue = stackVector.elementAt( operatorIndex - 1 ).getValue();
                secondValue = stackVector.elementAt( operatorIndex + 1 ).getValue();
                Boolean resultValue = null;
                switch( BasicVar.getDataType( firstValue ) ) {
                    case 1:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 2:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 3:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                break;
                        }
                        break;
                    case 4:
                        switch( BasicVar.getDataType( secondValue ) ) {
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3:
                                break;
                            case 4:
                                boolean b1 = ( new Boolean( firstValue ) ).booleanValue();
                                boolean b2 = ( new Boolean( secondValue ) ).booleanValue();
                                boolean b3 = b1 || b2;
                                resultValue = new Boolean( b3 );
                                break;
                        }
                        break;
                }
                if( resultValue != null ) {
                    setCalculatedValue( operatorIndex, resultValue.booleanValue() + "" );
                    repeat = true;
                }
            }
        }
    }

}
