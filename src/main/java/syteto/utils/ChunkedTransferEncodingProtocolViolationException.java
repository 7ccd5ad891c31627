package syteto.utils;

import java.io.IOException;

public class ChunkedTransferEncodingProtocolViolationException extends IOException {
}
