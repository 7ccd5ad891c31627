package syteto.proxysniffer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A user transaction of a recorded session: the response times from the URL startDataRecordId up
 * to endDataRecordId (a URL or a page break) are measured together under transactionName.
 */
public class ProxySnifferTransaction {

	private long transactionId;
	private String transactionName;
	private long startDataRecordId;
	private long endDataRecordId;

	/* for readObject */
	ProxySnifferTransaction() {
	}

	public ProxySnifferTransaction(long transactionId, String transactionName, long startDataRecordId, long endDataRecordId) {
		this.transactionId = transactionId;
		this.transactionName = transactionName;
		this.startDataRecordId = startDataRecordId;
		this.endDataRecordId = endDataRecordId;
	}

	/* sorts in place by start data record id (the recording time of the start URL) */
	public static void sortByStartDataRecordId(ProxySnifferTransaction[] transactions) {
		Arrays.sort(transactions, new Comparator<ProxySnifferTransaction>() {
			public int compare(ProxySnifferTransaction t1, ProxySnifferTransaction t2) {
				return Long.compare(t1.getStartDataRecordId(), t2.getStartDataRecordId());
			}
		});
	}

	public long getTransactionId() {
		return transactionId;
	}

	public String getTransactionName() {
		return transactionName;
	}

	public long getStartDataRecordId() {
		return startDataRecordId;
	}

	public long getEndDataRecordId() {
		return endDataRecordId;
	}

	public void writeObject(DataOutputStream dos) throws IOException {
		dos.writeLong(transactionId);
		ObjectTransfer.writeObjectString(dos, transactionName);
		dos.writeLong(startDataRecordId);
		dos.writeLong(endDataRecordId);
	}

	public void readObject(DataInputStream dis) throws IOException {
		transactionId = dis.readLong();
		transactionName = ObjectTransfer.readObjectString(dis);
		startDataRecordId = dis.readLong();
		endDataRecordId = dis.readLong();
	}
}
