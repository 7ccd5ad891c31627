package syteto.proxysniffer;

import syteto.utils.ZoneTime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Common part of PKCS12ContainerItem and DPClientCertContainerItem: one uploaded client
 * certificate file with the certificate chain and private key read from it.
 */
public abstract class ClientCertContainerItem {

    protected long id = Stdlib.getSaveTimeStamp();
    protected byte[] data = null;
    protected String filename = null;
    protected String description = null;
    protected boolean active = false;

    // --- read from data
    protected PrivateKey privateKey = null;
    protected X509Certificate[] certificateChain = null;

    public Long getId() {
        return Long.valueOf(id);
    }

    public String getFilename() {
        return filename;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public X509Certificate[] getCertificateChain() {
        return certificateChain;
    }

    // --- the title line, then subject, issuer and end of validity of each certificate
    protected String dump(String title) {
        StringBuffer text = new StringBuffer(title);
        for (int i = 0; certificateChain != null && i < certificateChain.length; i++) {
            text.append("\r\n  [" + i + "] subject = " + certificateChain[i].getSubjectX500Principal().getName());
            text.append("\r\n      issuer = " + certificateChain[i].getIssuerX500Principal().getName());
            text.append("\r\n      valid until " + ZoneTime.dateToShortString(certificateChain[i].getNotAfter(), true));
        }
        return text.toString();
    }

    /**
     * Reads the certificate chain and private key from data; what can't be read stays null.
     */
    protected abstract void load();

    // --- the fields of the item type that stand between file name and description in the stream form
    protected void writeObjectTypeFields(DataOutputStream dos) throws IOException {
    }

    protected void readObjectTypeFields(DataInputStream dis) throws IOException {
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        dos.writeLong(id);
        ObjectTransfer.writeObjectByteArray(dos, data);
        ObjectTransfer.writeObjectString(dos, filename);
        writeObjectTypeFields(dos);
        ObjectTransfer.writeObjectString(dos, description);
        dos.writeBoolean(active);
    }

    public void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        id = dis.readLong();
        data = ObjectTransfer.readObjectByteArray(dis);
        filename = ObjectTransfer.readObjectString(dis);
        readObjectTypeFields(dis);
        description = ObjectTransfer.readObjectString(dis);
        active = dis.readBoolean();
        if (data != null) {
            load();
        }
    }

}
