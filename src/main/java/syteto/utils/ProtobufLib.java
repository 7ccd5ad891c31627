package syteto.utils;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.DynamicMessage;

import java.io.IOException;
import java.util.HashMap;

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
}
