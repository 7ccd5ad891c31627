package syteto.utils;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import syteto.proxysniffer.ProxyAdminNetCmd;
import syteto.webadmininterface.WebAdmin;

/**
 * Google protocol buffer helpers: the message types of a descriptor file (a serialized
 * FileDescriptorSet, as written by "protoc --descriptor_set_out") and messages parsed by them.
 */
public class ProtobufLib {

	public static DescriptorProtos.FileDescriptorSet protobufGetFileDescriptorSet(byte[] descriptorFileData) throws IOException {
		if (descriptorFileData == null)
			throw new IOException("no G-PROTOBUF descriptor data");
		return DescriptorProtos.FileDescriptorSet.parseFrom(descriptorFileData);
	}

	/** the message type by its full or simple name */
	public static Descriptors.Descriptor getMessageType(DescriptorProtos.FileDescriptorSet set, String messageTypeName) throws IOException {
		HashMap<String, Descriptors.FileDescriptor> built = new HashMap<String, Descriptors.FileDescriptor>();
		try {
			for (DescriptorProtos.FileDescriptorProto file : set.getFileList()) {
				Descriptors.FileDescriptor[] dependencies = new Descriptors.FileDescriptor[file.getDependencyCount()];
				for (int i = 0; i < dependencies.length; i++)
					dependencies[i] = built.get(file.getDependency(i));
				Descriptors.FileDescriptor fd = Descriptors.FileDescriptor.buildFrom(file, dependencies);
				built.put(file.getName(), fd);
				for (Descriptors.Descriptor type : fd.getMessageTypes())
					if (type.getFullName().equals(messageTypeName) || type.getName().equals(messageTypeName))
						return type;
			}
		} catch (Descriptors.DescriptorValidationException e) {
			throw new IOException("invalid G-PROTOBUF descriptor: " + e.getMessage(), e);
		}
		throw new IOException("G-PROTOBUF message type " + messageTypeName + " not found");
	}

	public static DynamicMessage getMessage(DescriptorProtos.FileDescriptorSet set, String messageTypeName, byte[] data) throws IOException {
		return DynamicMessage.parseFrom(getMessageType(set, messageTypeName), data);
	}

	/** reads a descriptor file from disk and adds it to the result, which keeps it for the analysis */
	public static void addProtobufDesciptionFileToPerformanceData(String descriptorFileName, PerformanceData performanceData) throws IOException {
		byte[] data = HttpLoadTest.contentFromDiskFile(descriptorFileName);
		protobufGetFileDescriptorSet(data);
		performanceData.addProtobufDescriptionFileData(descriptorFileName, data);
	}

	/** the value of a field of a parsed message as text, null if not found */
	public static String getProtobufValue(DynamicProtobufContentParser parser, int messageIndex, String key) {
		ProtobufFieldAndValueElement element = parser.getFieldAndValueElement(messageIndex, key);
		return (element == null) ? null : String.valueOf(element.getValue());
	}

	/** token tokenNumber (from 1) of the field value, split at any of the delimiter chars */
	public static String getProtobufValue(DynamicProtobufContentParser parser, int messageIndex, String key, int tokenNumber, String delimiterChars, boolean trim) {
		String token = Lib.extractTextToken(getProtobufValue(parser, messageIndex, key), tokenNumber, delimiterChars);
		return (trim && (token != null)) ? token.trim() : token;
	}

	/** the value of a field of the message indexOffset messages after the first one that contains searchText; null if none */
	public static String getProtobufValueBySearchText(DynamicProtobufContentParser parser, String searchText, int indexOffset, String key) {
		int index = parser.getDelimitedMessageIndexBySearchText(searchText);
		return (index == -1) ? null : getProtobufValue(parser, index + indexOffset, key);
	}

	public static String getProtobufValueBySearchText(DynamicProtobufContentParser parser, String searchText, int indexOffset, String key, int tokenNumber, String delimiterChars, boolean trim) {
		int index = parser.getDelimitedMessageIndexBySearchText(searchText);
		return (index == -1) ? null : getProtobufValue(parser, index + indexOffset, key, tokenNumber, delimiterChars, trim);
	}

	/** the value of a var as object of the field's Java type (name of a FieldDescriptor.JavaType) */
	public static Object convertToProtobufObject(String javaType, String value) {
		switch (Descriptors.FieldDescriptor.JavaType.valueOf(javaType)) {
			case INT: return Integer.valueOf(value.trim());
			case LONG: return Long.valueOf(value.trim());
			case FLOAT: return Float.valueOf(value.trim());
			case DOUBLE: return Double.valueOf(value.trim());
			case BOOLEAN: return Boolean.valueOf(value.trim());
			case BYTE_STRING: return com.google.protobuf.ByteString.copyFromUtf8(value);
			default: return value;
		}
	}

	/** replaces the replaceOccurrence-th (from 1, 0 = every) replaceText in a string field by value */
	public static void setStringFieldValueReplacePattern(DynamicProtobufContentParser parser, int messageIndex, String key, String replaceText, String value, int replaceOccurrence) {
		String fieldValue = getProtobufValue(parser, messageIndex, key);
		if (fieldValue != null)
			parser.setFieldValue(messageIndex, key, Lib.replaceTextPattern(fieldValue, replaceText, value, replaceOccurrence));
	}

	/** the local files among the external resources of the recorded session that are G-PROTOBUF descriptor files */
	public static LoadtestExternalLocalResourcesDataRecord[] getAllProtobufDescFiles() {
		Vector<LoadtestExternalLocalResourcesDataRecord> files = new Vector<LoadtestExternalLocalResourcesDataRecord>();
		try {
			LoadtestExternalLocalResourcesDataRecord[] resources = new ProxyAdminNetCmd(WebAdmin.adminHost, WebAdmin.adminPort).getExternalResources().getLocalResources();
			for (int i = 0; i < resources.length; i++) {
				try {
					if ((resources[i].getLocalResourceType() == 2) && (protobufGetFileDescriptorSet(HttpLoadTest.contentFromDiskFile(resources[i].getLocalFilePath())).getFileCount() > 0))
						files.addElement(resources[i]);
				} catch (IOException e) {
					// not a descriptor file
				}
			}
		} catch (IOException e) {
			// recorder not reachable: none
		}
		return files.toArray(new LoadtestExternalLocalResourcesDataRecord[0]);
	}

	public static LoadtestExternalLocalResourcesDataRecord getProtobufDescFileById(LoadtestExternalLocalResourcesDataRecord[] files, long localResourceId) {
		for (int i = 0; i < files.length; i++)
			if (files[i].getLocalResourceId() == localResourceId)
				return files[i];
		return null;
	}

	public static LoadtestExternalLocalResourcesDataRecord getProtobufDescFileByLocalPlainFileName(LoadtestExternalLocalResourcesDataRecord[] files, String plainFileName) {
		for (int i = 0; i < files.length; i++)
			if (files[i].getLocalPlainFileName().equals(plainFileName))
				return files[i];
		return null;
	}
}
