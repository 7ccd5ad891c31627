package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class ObjectTransferTest
{
	private static DataInputStream reader(ByteArrayOutputStream bytes)
	{
		return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	@Test
	void stringsArraysAndVectorsRoundTripWithNulls() throws IOException
	{
		char[] big = new char[70000];
		Arrays.fill(big, '\u00e4');		// more than writeUTF could carry
		String longText = new String(big);
		Vector<String> header = new Vector<String>(Arrays.asList("GET / HTTP/1.1", "Host: localhost", ""));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ObjectTransfer.writeObjectString(out, "Zürich €");
		ObjectTransfer.writeObjectString(out, null);
		ObjectTransfer.writeObjectString(out, "");
		ObjectTransfer.writeObjectString(out, longText);
		ObjectTransfer.writeObjectStringArray(out, new String[] { "a", null, "c" });
		ObjectTransfer.writeObjectStringArray(out, null);
		ObjectTransfer.writeObjectStringVector(out, header);
		ObjectTransfer.writeObjectStringVector(out, null);
		out.writeInt(4711);		// a plain value after them must still be in step

		DataInputStream in = reader(bytes);
		assertEquals("Zürich €", ObjectTransfer.readObjectString(in));
		assertNull(ObjectTransfer.readObjectString(in));
		assertEquals("", ObjectTransfer.readObjectString(in));
		assertEquals(longText, ObjectTransfer.readObjectString(in));
		assertArrayEquals(new String[] { "a", null, "c" }, ObjectTransfer.readObjectStringArray(in));
		assertNull(ObjectTransfer.readObjectStringArray(in));
		assertEquals(header, ObjectTransfer.readObjectStringVector(in));
		assertNull(ObjectTransfer.readObjectStringVector(in));
		assertEquals(4711, in.readInt());
	}

	@Test
	void numberArraysVectorsAndDatesRoundTrip() throws IOException
	{
		Vector<Integer> pages = new Vector<Integer>(Arrays.asList(3, 0, -7));
		Date date = new Date(1234567890123L);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		ObjectTransfer.writeObjectByteArray(out, new byte[] { 0, -1, 127 });
		ObjectTransfer.writeObjectByteArray(out, null);
		ObjectTransfer.writeObjectByteArray(out, new byte[0]);
		ObjectTransfer.writeObjectIntArray(out, new int[] { 3, 0, -7 });
		ObjectTransfer.writeObjectIntArray(out, null);
		ObjectTransfer.writeObjectLongArray(out, new long[] { Long.MAX_VALUE, -1L });
		ObjectTransfer.writeObjectLongArray(out, null);
		ObjectTransfer.writeDate(out, date);
		ObjectTransfer.writeDate(out, null);
		out.writeInt(4711);

		DataInputStream in = reader(bytes);
		assertArrayEquals(new byte[] { 0, -1, 127 }, ObjectTransfer.readObjectByteArray(in));
		assertNull(ObjectTransfer.readObjectByteArray(in));
		assertArrayEquals(new byte[0], ObjectTransfer.readObjectByteArray(in));
		assertEquals(pages, ObjectTransfer.readObjectIntegerVector(in));
		assertNull(ObjectTransfer.readObjectIntegerVector(in));
		assertArrayEquals(new long[] { Long.MAX_VALUE, -1L }, ObjectTransfer.readObjectLongArray(in));
		assertNull(ObjectTransfer.readObjectLongArray(in));
		assertEquals(date, ObjectTransfer.readDate(in));
		assertNull(ObjectTransfer.readDate(in));
		assertEquals(4711, in.readInt());
	}

	@Test
	void badLengthOrShortStreamFails() throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(-5);
		assertThrows(IOException.class, () -> ObjectTransfer.readObjectString(reader(bytes)));

		ByteArrayOutputStream cut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(cut);
		out.writeInt(10);
		out.write(new byte[3]);
		assertThrows(IOException.class, () -> ObjectTransfer.readObjectByteArray(reader(cut)));
	}
}
