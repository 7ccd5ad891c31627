package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The response of a recorded URL (data record) as var source of extractors. There is one source
 * per data record: its unique key is derived from the data record id.
 */
public class ProxySnifferVarSourceRecordedUrl extends ProxySnifferVarSourceDataInstance {

	private long dataRecordId = -1;

	/* for readObject */
	public ProxySnifferVarSourceRecordedUrl() {
		super(1);
	}

	public ProxySnifferVarSourceRecordedUrl(long dataRecordId) {
		super(1, "recordedUrl" + dataRecordId);
		this.dataRecordId = dataRecordId;
	}

	public long getDataRecordId() {
		return dataRecordId;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		super.writeObject(dos);
		dos.writeLong(dataRecordId);
	}

	public void readObject(DataInputStream dis) throws IOException {
		super.readObject(dis);
		dataRecordId = dis.readLong();
	}
}
