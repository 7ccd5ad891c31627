package syteto.generator;

import java.io.PrintWriter;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import java.util.Vector;

import syteto.proxysniffer.ProxySnifferVar;
import syteto.proxysniffer.ProxySnifferVarAssignerDataInstance;
import syteto.utils.Base64Encoder;
import syteto.utils.Lib;

/**
 * Splits a multipart/form-data request content into fragments: each boundary line and each part
 * header line is a fragment, the blank line that ends a part's header is an empty fragment, and the
 * whole body of a part (binary or text) is one fragment. The CRLF between fragments belongs to
 * none of them. The boundary is taken from the first line of the content.
 */
public class RequestDispositionBuffer {

	private static final int MAX_LITERAL_BYTES = 16384;

	private byte[] content;
	private Vector fragmentVector = new Vector();
	private Vector fragmentStart = new Vector(); // Integer offset of each fragment in content

	public RequestDispositionBuffer(byte[] content) {
		this.content = content;
		byte[] delimiter = null;
		boolean inHeader = false;
		boolean closed = false;
		int pos = 0;
		while (pos < content.length) {
			int end;
			if (inHeader || delimiter == null || closed) {
				end = indexOf(content, new byte[] { '\r', '\n' }, pos);
				String line = new String(content, pos, (end == -1 ? content.length : end) - pos, ISO_8859_1);
				if (delimiter == null && line.startsWith("--")) {
					delimiter = ("\r\n" + line).getBytes(ISO_8859_1);
					inHeader = true;
				}
				else if (delimiter != null && line.equals(new String(delimiter, 2, delimiter.length - 2, ISO_8859_1) + "--")) {
					closed = true;
				}
				else if (inHeader && line.length() == 0 && !closed) {
					inHeader = false;
				}
			}
			else {
				end = indexOf(content, delimiter, pos);
				inHeader = true;
			}
			add(pos, end == -1 ? content.length : end);
			pos = (end == -1) ? content.length : end + 2;
		}
	}

	private void add(int start, int end) {
		byte[] fragment = new byte[end - start];
		System.arraycopy(content, start, fragment, 0, fragment.length);
		fragmentVector.addElement(fragment);
		fragmentStart.addElement(new Integer(start));
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		for (int i = from; i <= data.length - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && data[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/* Vector of byte[] */
	public Vector getFragmentVector() {
		return fragmentVector;
	}

	/**
	 * Writes the code that declares byte[] binaryRequestContent<uniqueNumber> with the recorded
	 * content: text fragments (with the CRLF behind them) as string literals, binary part bodies as
	 * Base64, in pieces small enough for the string constants of a class file. The generated method
	 * must throw Exception. The multipart parts carry no var assigners of their own (binary
	 * patterns are applied to the array afterwards), so vars and assigners are not used here.
	 */
	public void generate(PrintWriter w, String uniqueNumber, String mimeBoundary, ProxySnifferVar[] vars, ProxySnifferVarAssignerDataInstance[] assigners) {
		String buffer = "binaryRequestContentBuffer" + uniqueNumber;
		w.println("\t\tByteArrayOutputStream " + buffer + " = new ByteArrayOutputStream();" + "\t\t// multipart form data, boundary = " + StringToJava.convertFull(mimeBoundary));
		for (int i = 0; i < fragmentVector.size(); i++) {
			int start = ((Integer) fragmentStart.elementAt(i)).intValue();
			int end = (i + 1 < fragmentStart.size()) ? ((Integer) fragmentStart.elementAt(i + 1)).intValue() : content.length;
			byte[] fragment = (byte[]) fragmentVector.elementAt(i);
			boolean ascii = Lib.isAsciiContent(fragment);
			for (int p = start; p < end; p += MAX_LITERAL_BYTES) {
				int n = Math.min(MAX_LITERAL_BYTES, end - p);
				if (ascii) {
					w.println("\t\t" + buffer + ".write(\"" + StringToJava.convertFull(new String(content, p, n, ISO_8859_1)) + "\".getBytes(\"ISO-8859-1\"));");
				}
				else {
					byte[] piece = new byte[n];
					System.arraycopy(content, p, piece, 0, n);
					w.println("\t\t" + buffer + ".write(Lib.base64ToByteArray(\"" + Base64Encoder.encode(piece) + "\"));");
				}
			}
		}
		w.println("\t\tbyte[] binaryRequestContent" + uniqueNumber + " = " + buffer + ".toByteArray();");
	}
}
