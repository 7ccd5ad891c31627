/*
 * Decodes a binary AMF message from a byte array in one pass inside the constructor: the version
 * is skipped, then each header and each body is read as a name plus one AMF0 value, which may hand
 * over to AMF3 decoding. Each decoded value becomes an element numbered in reading order. The
 * object, string and traits reference tables are reset before each header or body value, so
 * references resolve only within that value. Objects and arrays enter their table before their
 * contents are read, which lets nested values refer back to an enclosing container.
 */
package syteto.amf;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * An AMF message (the content of an APPLICATION/X-AMF request or response) decoded: version,
 * headers and bodies, whose values are AMF0 data that may switch to AMF3 (marker 0x11).
 */
public class AmfData {

	private AmfBodies headers = new AmfBodies();
	private AmfBodies bodies = new AmfBodies();
	private DataInputStream in;
	/**
	 * Next element id; a reference returns the element already read and takes no new id.
	 */
	private int nextId = 0;
	// reference tables, new for each header and body
	private Vector<AmfElement> amf0Objects, amf3Objects;
	private Vector<String> amf3Strings;
	/**
	 * Entry order matches the field comment: class name, dynamic flag, externalizable flag, sealed
	 * member names.
	 */
	private Vector<Object[]> amf3Traits;    // {class name, Boolean dynamic, Boolean externalizable, String[] members}

	public AmfData(byte[] data) throws IOException {
		in = new DataInputStream(new ByteArrayInputStream(data));
		in.readUnsignedShort();                                 // version
		for (int i = in.readUnsignedShort(); i > 0; i--) {
			String name = in.readUTF();
			in.readBoolean();                                   // must understand
			// Declared lengths are ignored; the value's own markers decide how far to read.
			in.readInt();                                       // length
			headers.add(name, readMessageValue());
		}
		for (int i = in.readUnsignedShort(); i > 0; i--) {
			String target = in.readUTF();
			in.readUTF();                                       // response URI
			in.readInt();                                       // length
			bodies.add(target, readMessageValue());
		}
	}

	public AmfBodies getHeaders() {
		return headers;
	}

	public AmfBodies getBodies() {
		return bodies;
	}

	private AmfElement readMessageValue() throws IOException {
		// New tables for each header or body value, since a reference index counts only entries
		// inside the current value.
		amf0Objects = new Vector<AmfElement>();
		amf3Objects = new Vector<AmfElement>();
		amf3Strings = new Vector<String>();
		amf3Traits = new Vector<Object[]>();
		return readAmf0();
	}

	private AmfElement element(Object value) {
		return new AmfElement(nextId++, value);
	}

	// --- AMF0

	private AmfElement readAmf0() throws IOException {
		int marker = in.readUnsignedByte();
		switch (marker) {
			case 0x00: return element(Double.valueOf(in.readDouble()));
			case 0x01: return element(Boolean.valueOf(in.readBoolean()));
			case 0x02: return element(in.readUTF());
			// Object, ECMA array (0x08, its count skipped) and typed object (0x10, its class name
			// skipped) all decode to a name-to-element map.
			case 0x03: return readAmf0Members(element(new LinkedHashMap<String, AmfElement>()));
			case 0x05:
			case 0x06: return element(null);
			// A reference is a position in amf0Objects; an index out of range throws.
			case 0x07: return amf0Objects.elementAt(in.readUnsignedShort());
			case 0x08: in.readInt(); return readAmf0Members(element(new LinkedHashMap<String, AmfElement>()));
			case 0x0A: {
				Vector<AmfElement> array = new Vector<AmfElement>();
				AmfElement element = element(array);
				// Registered before its elements are read, so an element that refers to the array
				// gets this element.
				amf0Objects.addElement(element);
				for (int i = in.readInt(); i > 0; i--)
					array.addElement(readAmf0());
				return element;
			}
			case 0x0B: {
				// Date: milliseconds stored as a double and kept as a long; the time zone field is
				// read and dropped.
				AmfElement element = element(Long.valueOf((long) in.readDouble()));
				in.readShort();                                 // time zone
				return element;
			}
			case 0x0C:
			// Long string and XML document carry a 32-bit length instead of the 16-bit length that
			// readUTF uses.
			case 0x0F: return element(readString(in.readInt()));
			case 0x10: in.readUTF(); return readAmf0Members(element(new LinkedHashMap<String, AmfElement>()));
			case 0x11: return readAmf3();
			default: throw new AmfUnsupportedTypeException("AMF0 type 0x" + Integer.toHexString(marker));
		}
	}

	@SuppressWarnings("unchecked")
	private AmfElement readAmf0Members(AmfElement object) throws IOException {
		amf0Objects.addElement(object);
		while (true) {
			String name = in.readUTF();
			if (name.length() == 0) {
				// An empty name marks the end; the following end byte is consumed without being
				// checked.
				in.readUnsignedByte();                          // object end marker 0x09
				return object;
			}
			((LinkedHashMap<String, AmfElement>) object.getValue()).put(name, readAmf0());
		}
	}

	private String readString(int length) throws IOException {
		byte[] b = new byte[length];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	// --- AMF3

	private int readU29() throws IOException {
		int value = 0;
		for (int i = 0; i < 3; i++) {
			int b = in.readUnsignedByte();
			// Up to three bytes give 7 bits each while the high bit says more follow; a fourth
			// byte adds all 8 bits, for 29 bits at most. E.g. 0x81 0x00 gives (1 << 7) | 0 = 128.
			value = (value << 7) | (b & 0x7F);
			if ((b & 0x80) == 0)
				return value;
		}
		return (value << 8) | in.readUnsignedByte();
	}

	private String readAmf3String() throws IOException {
		int ref = readU29();
		// Low bit 0 means a reference, so 0x04 gives table entry 2; low bit 1 means inline text,
		// so 0x07 gives a 3-byte string.
		if ((ref & 1) == 0)
			return amf3Strings.elementAt(ref >> 1);
		String s = readString(ref >> 1);
		// The empty string is never added, so it takes no slot in the table.
		if (s.length() > 0)
			amf3Strings.addElement(s);
		return s;
	}

	@SuppressWarnings("unchecked")
	private AmfElement readAmf3() throws IOException {
		int marker = in.readUnsignedByte();
		int ref;
		switch (marker) {
			case 0x00:
			case 0x01: return element(null);
			case 0x02: return element(Boolean.FALSE);
			case 0x03: return element(Boolean.TRUE);
			// Shifting left and then arithmetically right sign-extends the 29-bit value:
			// 0x1FFFFFFF becomes -1.
			case 0x04: return element(Integer.valueOf((readU29() << 3) >> 3));
			case 0x05: return element(Double.valueOf(in.readDouble()));
			case 0x06: return element(readAmf3String());
			case 0x07:
			case 0x0B:
				ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				// The XML types keep their text as a string element, which also enters the object
				// table.
				return amf3Object(element(readString(ref >> 1)));
			case 0x08:
				ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				return amf3Object(element(Long.valueOf((long) in.readDouble())));
			case 0x09: {
				ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				Vector<AmfElement> array = new Vector<AmfElement>();
				// Entered in the object table before its contents, so nested references can reach
				// it.
				AmfElement element = amf3Object(element(array));
				LinkedHashMap<String, AmfElement> members = new LinkedHashMap<String, AmfElement>();
				// The associative part comes first and ends with an empty key; then come ref >> 1
				// dense elements.
				for (String key = readAmf3String(); key.length() > 0; key = readAmf3String())
					members.put(key, readAmf3());
				for (int i = ref >> 1; i > 0; i--)
					array.addElement(readAmf3());
				if (!members.isEmpty()) {                       // associative array: an object, its dense part as members "0", "1", ...
					// Dense entries are stored after the named ones, so a named key such as "0" is
					// overwritten by the dense element.
					for (int i = 0; i < array.size(); i++)
						members.put("" + i, array.elementAt(i));
					element.setValue(members);
				}
				return element;
			}
			case 0x0A: {
				ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				Object[] traits;
				// Bit 1 clear means the traits are a reference, at index ref >> 2. Otherwise bit 2
				// marks externalizable, bit 3 marks dynamic, and ref >> 4 is the sealed member
				// count; e.g. 0x0B is an inline dynamic object with no sealed members.
				if ((ref & 2) == 0)
					traits = amf3Traits.elementAt(ref >> 2);
				else {
					String className = readAmf3String();
					String[] names = new String[ref >> 4];
					for (int i = 0; i < names.length; i++)
						names[i] = readAmf3String();
					traits = new Object[] {className, Boolean.valueOf((ref & 8) != 0), Boolean.valueOf((ref & 4) != 0), names};
					amf3Traits.addElement(traits);
				}
				if (((Boolean) traits[2]).booleanValue()) {
					String className = (String) traits[0];
					// Only these three Flex wrappers are decoded; each carries a single AMF3
					// value.
					if (!className.equals("flex.messaging.io.ArrayCollection") && !className.equals("flex.messaging.io.ObjectProxy") && !className.equals("flex.messaging.io.ArrayList"))
						throw new AmfUnsupportedTypeException("AMF3 externalizable " + className);
					// The wrapper is registered before the wrapped value is read and then takes
					// that value over, so references to the wrapper see the collection itself.
					AmfElement element = amf3Object(element(null));
					element.setValue(readAmf3().getValue());        // the wrapped array or object
					return element;
				}
				LinkedHashMap<String, AmfElement> members = new LinkedHashMap<String, AmfElement>();
				AmfElement element = amf3Object(element(members));
				String[] names = (String[]) traits[3];
				for (int i = 0; i < names.length; i++)
					members.put(names[i], readAmf3());
				// Dynamic members follow the sealed ones and end with an empty name; a dynamic
				// name equal to a sealed one replaces it.
				if (((Boolean) traits[1]).booleanValue())
					for (String key = readAmf3String(); key.length() > 0; key = readAmf3String())
						members.put(key, readAmf3());
				return element;
			}
			case 0x0C: {
				ref = readU29();
				if ((ref & 1) == 0)
					return amf3Objects.elementAt(ref >> 1);
				byte[] b = new byte[ref >> 1];
				in.readFully(b);
				// Byte arrays are kept as Base64 text.
				return amf3Object(element(syteto.utils.Base64Encoder.encode(b)));
			}
			default: throw new AmfUnsupportedTypeException("AMF3 type 0x" + Integer.toHexString(marker));
		}
	}

	private AmfElement amf3Object(AmfElement element) {
		amf3Objects.addElement(element);
		return element;
	}
}
