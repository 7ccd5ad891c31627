package syteto.proxysniffer;

/**
 * Implemented by HttpRequest. No caller uses a request through this type, so it declares no
 * members.
 */
public interface HttpRequestInterface {
}
