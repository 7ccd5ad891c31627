package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

/**
 * Stream encoding of strings, arrays, vectors and dates, shared by every network protocol and
 * file format of the programs. A value is read with the method of its kind; an int array and a
 * vector of Integer have the same form, so the one is read back as the other.
 *
 * Every value starts with an int: -1 stands for null, otherwise it is the length (number of
 * bytes of a string, number of elements of an array or vector). A string is written as its
 * UTF-8 bytes (no 64 KB limit as with writeUTF). A date is a boolean "present" flag followed by
 * its time in milliseconds.
 */
public class ObjectTransfer
{
	private static final int NULL_LENGTH = -1;

	// --- strings ---

	public static void writeObjectString(DataOutputStream out, String value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		byte[] data = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(data.length);
		out.write(data);
	}

	public static String readObjectString(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		byte[] data = new byte[length];
		in.readFully(data);
		return new String(data, StandardCharsets.UTF_8);
	}

	public static void writeObjectStringArray(DataOutputStream out, String[] value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			writeObjectString(out, value[i]);
	}

	public static String[] readObjectStringArray(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		String[] value = new String[length];
		for (int i = 0; i < length; i++)
			value[i] = readObjectString(in);
		return value;
	}

	public static void writeObjectStringVector(DataOutputStream out, Vector<String> value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(value.size());
		for (int i = 0; i < value.size(); i++)
			writeObjectString(out, value.elementAt(i));
	}

	public static Vector<String> readObjectStringVector(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		Vector<String> value = new Vector<String>(length);
		for (int i = 0; i < length; i++)
			value.addElement(readObjectString(in));
		return value;
	}

	// --- bytes and numbers ---

	public static void writeObjectByteArray(DataOutputStream out, byte[] value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(value.length);
		out.write(value);
	}

	public static byte[] readObjectByteArray(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		byte[] value = new byte[length];
		in.readFully(value);
		return value;
	}

	public static void writeObjectIntArray(DataOutputStream out, int[] value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeInt(value[i]);
	}

	public static void writeObjectLongArray(DataOutputStream out, long[] value) throws IOException
	{
		if (value == null) {
			out.writeInt(NULL_LENGTH);
			return;
		}
		out.writeInt(value.length);
		for (int i = 0; i < value.length; i++)
			out.writeLong(value[i]);
	}

	public static long[] readObjectLongArray(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		long[] value = new long[length];
		for (int i = 0; i < length; i++)
			value[i] = in.readLong();
		return value;
	}

	public static Vector<Integer> readObjectIntegerVector(DataInputStream in) throws IOException
	{
		int length = readLength(in);
		if (length == NULL_LENGTH)
			return null;
		Vector<Integer> value = new Vector<Integer>(length);
		for (int i = 0; i < length; i++)
			value.addElement(Integer.valueOf(in.readInt()));
		return value;
	}

	// --- dates ---

	public static void writeDate(DataOutputStream out, Date value) throws IOException
	{
		out.writeBoolean(value != null);
		if (value != null)
			out.writeLong(value.getTime());
	}

	public static Date readDate(DataInputStream in) throws IOException
	{
		if (!in.readBoolean())
			return null;
		return new Date(in.readLong());
	}

	// --- helpers ---

	/**
	 * Reads a length prefix: -1 (null) or a count of zero or more. Any other value means the
	 * stream is out of step with the writer.
	 */
	private static int readLength(DataInputStream in) throws IOException
	{
		int length = in.readInt();
		if (length < NULL_LENGTH)
			throw new IOException("ObjectTransfer: invalid length " + length);
		return length;
	}
}
