package syteto.utils;

import java.io.IOException;

/**
 * The server sent a chunked response body that breaks the rules of HTTP chunked transfer
 * encoding (invalid chunk size digit, missing CR/LF after chunk data or size line).
 */
public class ChunkedTransferEncodingProtocolViolationException extends IOException {

    public ChunkedTransferEncodingProtocolViolationException(String message) {
        super(message);
    }

}
