package syteto.utils;

public interface HttpTestURLSetExecutionStepInterface {
}
