package syteto.utils;

/**
 * Thrown by a generated load test when one of its inline scripts failed.
 */
public class InlineScriptExecutionException extends RuntimeException {

    public InlineScriptExecutionException(String message) {
        super(message);
    }
}
