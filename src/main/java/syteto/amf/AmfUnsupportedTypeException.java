package syteto.amf;

import java.io.IOException;

/**
 * AMF data that holds a type which is not decoded (AMF0 movie clip or record set, AMF3
 * externalizable objects other than the Flex collections and proxies).
 */
public class AmfUnsupportedTypeException extends IOException {

	public AmfUnsupportedTypeException(String message) {
		super(message);
	}
}
