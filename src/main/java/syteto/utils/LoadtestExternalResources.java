/*
 * Holds two ordered lists of resource records, local and remote, and moves them between three
 * forms: the in-memory vectors, a binary stream and an XML document. The binary form writes a
 * version string, then the local count and records, then the remote count and records, and
 * readObject reads them back in that same order, so the two methods must change together. The XML
 * form puts one LocalResource or RemoteResource element per record under a single root, and the
 * static readers build a new instance from it. The query methods compare file names only, without
 * their directories.
 */
package syteto.utils;

import syteto.proxysniffer.ObjectTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The external resources of a recorded session and of the load test programs generated from it:
 * local files zipped together with the program and remote files expected on the exec agents.
 * They travel with the session (writeObject/readObject) and next to a generated program as
 * "<program>_ExternalResources.xml" (convertToXml/readFromXml).
 */
public class LoadtestExternalResources {

	/**
	 * Written first in the binary form; readObject reads this string and moves past it without
	 * using its value.
	 */
	private static final String VERSION = "V1";

	/**
	 * Both vectors start empty; only readFromXml fills them, on a new instance, and only
	 * readObject replaces them.
	 */
	private Vector<LoadtestExternalLocalResourcesDataRecord> localResources = new Vector<LoadtestExternalLocalResourcesDataRecord>();
	private Vector<LoadtestExternalRemoteResourcesDataRecord> remoteResources = new Vector<LoadtestExternalRemoteResourcesDataRecord>();

	public LoadtestExternalResources() {
	}

	/**
	 * toArray builds a new array on each call, so changing the array does not change the list, but
	 * the records in it are the same objects.
	 */
	public LoadtestExternalLocalResourcesDataRecord[] getLocalResources() {
		return localResources.toArray(new LoadtestExternalLocalResourcesDataRecord[0]);
	}

	public LoadtestExternalRemoteResourcesDataRecord[] getRemoteResources() {
		return remoteResources.toArray(new LoadtestExternalRemoteResourcesDataRecord[0]);
	}

	public boolean hasExternalResources() {
		return localResources.size() > 0 || remoteResources.size() > 0;
	}

	/* true if a local resource has this plain file name (compared without case) */
	public boolean containsLocalFileResource(String plainFileName) {
		for (int i = 0; i < localResources.size(); i++) {
			// Only the name part is compared: a record with path C:\data\In.txt gives In.txt after
			// backslashes become slashes, so "in.txt" matches.
			if (localResources.elementAt(i).getLocalPlainFileName().equalsIgnoreCase(plainFileName)) {
				return true;
			}
		}
		return false;
	}

	public String[] getLocalFileResourcesPlainFileNames() {
		// One name per record, in list order, with duplicates kept.
		String[] names = new String[localResources.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = localResources.elementAt(i).getLocalPlainFileName();
		}
		return names;
	}

	/* the UTF-8 XML form, read back by readFromXml */
	public byte[] convertToXml() throws IOException {
		try {
			// Builds a fresh DOM with every local record, then every remote record, each as
			// attributes; numbers and booleans become text such as "3" or "true".
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("LoadtestExternalResources");
			doc.appendChild(root);
			for (int i = 0; i < localResources.size(); i++) {
				LoadtestExternalLocalResourcesDataRecord r = localResources.elementAt(i);
				Element e = doc.createElement("LocalResource");
				e.setAttribute("id", "" + r.getLocalResourceId());
				e.setAttribute("type", "" + r.getLocalResourceType());
				e.setAttribute("filePath", r.getLocalFilePath());
				e.setAttribute("addToXbootclasspath", "" + r.getAddToXbootclasspath());
				root.appendChild(e);
			}
			for (int i = 0; i < remoteResources.size(); i++) {
				LoadtestExternalRemoteResourcesDataRecord r = remoteResources.elementAt(i);
				Element e = doc.createElement("RemoteResource");
				e.setAttribute("type", "" + r.getRemoteResourceType());
				e.setAttribute("filePath", r.getRemoteFilePath());
				e.setAttribute("addToClassPath", "" + r.getAddToClassPath());
				e.setAttribute("addToXbootclasspath", "" + r.getAddToXbootclasspath());
				root.appendChild(e);
			}
			// Serializes the DOM to indented UTF-8 bytes, the same form readFromXml parses back.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			transformer.transform(new DOMSource(doc), new StreamResult(baos));
			return baos.toByteArray();
		} catch (Exception e) {
			// Parser-configuration and transformer failures are wrapped, so callers handle only
			// IOException.
			throw new IOException("unable to convert external resources to XML: " + e, e);
		}
	}

	public static LoadtestExternalResources readFromXml(byte[] xmlData) throws IOException {
		return readFromXml(new ByteArrayInputStream(xmlData));
	}

	/* null if the file does not exist */
	public static LoadtestExternalResources readFromXmlFile(File file) throws IOException {
		// A missing file gives null rather than an empty instance, so callers can tell the two
		// apart.
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = new FileInputStream(file);
		try {
			return readFromXml(in);
		} finally {
			// Runs even when parsing throws, so the file is not left open.
			in.close();
		}
	}

	private static LoadtestExternalResources readFromXml(InputStream in) throws IOException {
		LoadtestExternalResources resources = new LoadtestExternalResources();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// getElementsByTagName searches all descendants in document order, so LocalResource
			// elements at any depth are read, in the order they appear in the file.
			NodeList nodes = doc.getDocumentElement().getElementsByTagName("LocalResource");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				// A missing attribute reads as an empty string: for addToXbootclasspath that
				// parses to false, but an empty id or type makes parseLong or parseInt throw,
				// which becomes the invalid-XML IOException below.
				resources.localResources.addElement(new LoadtestExternalLocalResourcesDataRecord(Long.parseLong(e.getAttribute("id")), Integer.parseInt(e.getAttribute("type")), e.getAttribute("filePath"), Boolean.parseBoolean(e.getAttribute("addToXbootclasspath"))));
			}
			nodes = doc.getDocumentElement().getElementsByTagName("RemoteResource");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				resources.remoteResources.addElement(new LoadtestExternalRemoteResourcesDataRecord(Integer.parseInt(e.getAttribute("type")), e.getAttribute("filePath"), Boolean.parseBoolean(e.getAttribute("addToClassPath")), Boolean.parseBoolean(e.getAttribute("addToXbootclasspath"))));
			}
		} catch (IOException e) {
			// Stream errors keep their own type and message instead of being reported as invalid
			// XML.
			throw e;
		} catch (Exception e) {
			throw new IOException("invalid external resources XML: " + e, e);
		}
		return resources;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		ObjectTransfer.writeObjectString(dos, VERSION);
		// Each count comes before its records so readObject knows how many to read; local records
		// always come before remote ones.
		dos.writeInt(localResources.size());
		for (int i = 0; i < localResources.size(); i++) {
			localResources.elementAt(i).writeObject(dos);
		}
		dos.writeInt(remoteResources.size());
		for (int i = 0; i < remoteResources.size(); i++) {
			remoteResources.elementAt(i).writeObject(dos);
		}
	}

	public void readObject(DataInputStream dis) throws IOException {
		// Read only to move the stream past the version string.
		ObjectTransfer.readObjectString(dis);
		// Fresh vectors replace the earlier contents, so calling readObject on a filled instance
		// does not append to it.
		localResources = new Vector<LoadtestExternalLocalResourcesDataRecord>();
		int count = dis.readInt();
		for (int i = 0; i < count; i++) {
			LoadtestExternalLocalResourcesDataRecord r = new LoadtestExternalLocalResourcesDataRecord();
			r.readObject(dis);
			localResources.addElement(r);
		}
		remoteResources = new Vector<LoadtestExternalRemoteResourcesDataRecord>();
		count = dis.readInt();
		for (int i = 0; i < count; i++) {
			LoadtestExternalRemoteResourcesDataRecord r = new LoadtestExternalRemoteResourcesDataRecord();
			r.readObject(dis);
			remoteResources.addElement(r);
		}
	}
}
