package syteto.webadmininterface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * Reads a class file without loading it: its superclass and the constant values of its static
 * final String fields. A load test program is a class that extends syteto.utils.HttpLoadTest; its
 * generated field testDescription holds the description that the project navigator shows.
 */
public class PopupDirectoryNavigatorMimeLoadTestClass {

	private String superClassName = null;
	private Hashtable<String, String> stringConstants = new Hashtable<String, String>();

	public PopupDirectoryNavigatorMimeLoadTestClass(String filePath) {
		try {
			parse(Files.readAllBytes(Paths.get(filePath)));
		}
		catch (IOException | RuntimeException e) {
			// no readable class file
		}
	}

	public PopupDirectoryNavigatorMimeLoadTestClass(byte[] classFile) {
		try {
			parse(classFile);
		}
		catch (IOException | RuntimeException e) {
			// no class file
		}
	}

	public boolean isLoadTestProgram() {
		return "syteto/utils/HttpLoadTest".equals(superClassName);
	}

	public String getTestDescription() {
		String description = stringConstants.get("testDescription");
		return (description == null) ? "" : description;
	}

	// --- class file: magic, versions, constant pool, flags, this, super, interfaces, fields
	private void parse(byte[] code) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(code));
		if (in.readInt() != 0xCAFEBABE) {
			return;
		}
		in.readInt();
		int count = in.readUnsignedShort();
		Object[] pool = new Object[count];	// Utf8 -> String, Class and String -> Integer index of their Utf8
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
				case 1: pool[i] = in.readUTF(); break;
				case 7: case 8: pool[i] = Integer.valueOf(in.readUnsignedShort()); break;
				case 16: case 19: case 20: in.readUnsignedShort(); break;
				case 15: in.skipBytes(3); break;
				case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: in.readInt(); break;
				case 5: case 6: in.readLong(); i++; break;
				default: throw new IOException("invalid constant pool tag " + tag);
			}
		}
		in.skipBytes(4);	// access flags, this class
		int superIndex = in.readUnsignedShort();
		superClassName = (superIndex == 0) ? null : (String) pool[(Integer) pool[superIndex]];
		in.skipBytes(2 * in.readUnsignedShort());
		int fields = in.readUnsignedShort();
		for (int f = 0; f < fields; f++) {
			in.readUnsignedShort();
			String name = (String) pool[in.readUnsignedShort()];
			String descriptor = (String) pool[in.readUnsignedShort()];
			int attributes = in.readUnsignedShort();
			for (int a = 0; a < attributes; a++) {
				String attribute = (String) pool[in.readUnsignedShort()];
				int length = in.readInt();
				if (attribute.equals("ConstantValue") && descriptor.equals("Ljava/lang/String;")) {
					stringConstants.put(name, (String) pool[(Integer) pool[in.readUnsignedShort()]]);
				}
				else {
					in.skipBytes(length);
				}
			}
		}
	}

}
