package syteto.utils;

import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The G-PROTOBUF messages of a request or response content, parsed by the message type of a
 * descriptor file: one message, or several length-delimited ones. Fields are addressed by the path
 * of their names separated by '.'; message index -1 = the first (or only) message.
 */
public class DynamicProtobufContentParser {

	private Descriptors.Descriptor messageType;
	private boolean delimited;
	private ArrayList<Message> messages = new ArrayList<Message>();

	public DynamicProtobufContentParser(String descriptorFileName, String messageTypeName, boolean delimited, byte[] content) throws IOException {
		this.messageType = ProtobufLib.getMessageType(ProtobufLib.protobufGetFileDescriptorSet(HttpLoadTest.contentFromDiskFile(descriptorFileName)), messageTypeName);
		this.delimited = delimited;
		if (!delimited) {
			messages.add(DynamicMessage.parseFrom(messageType, content));
			return;
		}
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		DynamicMessage.Builder builder = DynamicMessage.newBuilder(messageType);
		while (builder.mergeDelimitedFrom(in)) {
			messages.add(builder.build());
			builder = DynamicMessage.newBuilder(messageType);
		}
	}

	private Message getMessage(int messageIndex) {
		int index = Math.max(0, messageIndex);
		return (index < messages.size()) ? messages.get(index) : null;
	}

	/** the field by its path, null if not found */
	public ProtobufFieldAndValueElement getFieldAndValueElement(int messageIndex, String key) {
		Message message = getMessage(messageIndex);
		String[] path = key.split("\\.");
		for (int i = 0; message != null; i++) {
			Descriptors.FieldDescriptor field = message.getDescriptorForType().findFieldByName(path[i]);
			if ((field == null) || field.isRepeated())
				return null;
			Object value = message.getField(field);
			if (i == path.length - 1)
				return new ProtobufFieldAndValueElement(key, (value instanceof Descriptors.EnumValueDescriptor) ? ((Descriptors.EnumValueDescriptor) value).getName() : value);
			message = (value instanceof Message) ? (Message) value : null;
		}
		return null;
	}

	/** the index of the first message whose text contains searchText, -1 if none */
	public int getDelimitedMessageIndexBySearchText(String searchText) {
		for (int i = 0; i < messages.size(); i++)
			if (messages.get(i).toString().indexOf(searchText) != -1)
				return i;
		return -1;
	}

	public void setFieldValue(String key, Object value) {
		setFieldValue(-1, key, value);
	}

	/** sets a (scalar) field given by its path; its parent messages must exist */
	public void setFieldValue(int messageIndex, String key, Object value) {
		int index = Math.max(0, messageIndex);
		messages.set(index, setField(messages.get(index), key.split("\\."), 0, value));
	}

	private static Message setField(Message message, String[] path, int level, Object value) {
		Descriptors.FieldDescriptor field = message.getDescriptorForType().findFieldByName(path[level]);
		if (field == null)
			throw new IllegalArgumentException("no G-PROTOBUF field " + path[level]);
		Object newValue = (level == path.length - 1) ? value : setField((Message) message.getField(field), path, level + 1, value);
		return message.toBuilder().setField(field, newValue).build();
	}

	public byte[] toByteArray() throws IOException {
		if (!delimited)
			return messages.get(0).toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Message message : messages)
			message.writeDelimitedTo(out);
		return out.toByteArray();
	}

	public String toString() {
		StringBuilder text = new StringBuilder();
		for (Message message : messages)
			text.append(message.toString());
		return text.toString();
	}
}
