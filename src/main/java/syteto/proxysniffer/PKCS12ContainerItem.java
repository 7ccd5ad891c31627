package syteto.proxysniffer;

import syteto.utils.ZoneTime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One PKCS#12 file (client certificate chain with its private key) and its password, as uploaded
 * by the user. The key is taken from the first key entry of the file. Only the active item of a
 * PKCS12Container is used for client authentication.
 */
public class PKCS12ContainerItem {

    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private long id = nextId.incrementAndGet();
    private byte[] data = null;
    private String filename = null;
    private String password = null;
    private String description = null;
    private boolean active = false;

    // --- from data and password
    private PrivateKey privateKey = null;
    private X509Certificate[] certificateChain = null;

    public PKCS12ContainerItem() {
    }

    public PKCS12ContainerItem(byte[] data, String filename, String password, String description) {
        this.data = data;
        this.filename = filename;
        this.password = (password == null) ? "" : password;
        this.description = description;
        load();
    }

    /**
     * Reads the PKCS#12 file of this name.
     */
    public PKCS12ContainerItem(String fileName, String password, String description) throws IOException {
        this(Files.readAllBytes(new File(fileName).toPath()), new File(fileName).getName(), password, description);
    }

    // --- open the key store; a wrong password or a broken file leaves the key null
    private void load() {
        privateKey = null;
        certificateChain = null;
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(new ByteArrayInputStream(data), password.toCharArray());
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isKeyEntry(alias)) {
                    Key key = keyStore.getKey(alias, password.toCharArray());
                    Certificate[] chain = keyStore.getCertificateChain(alias);
                    if (key instanceof PrivateKey && chain != null) {
                        privateKey = (PrivateKey) key;
                        certificateChain = new X509Certificate[chain.length];
                        for (int i = 0; i < chain.length; i++) {
                            certificateChain[i] = (X509Certificate) chain[i];
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            privateKey = null;
            certificateChain = null;
        }
    }

    /**
     * Whether the file could be opened with the password and holds a key with its chain.
     */
    public boolean passwordOk() {
        return privateKey != null;
    }

    public Long getId() {
        return Long.valueOf(id);
    }

    public String getFilename() {
        return filename;
    }

    public String getDescription() {
        return description;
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

    public String dump() {
        StringBuffer text = new StringBuffer();
        text.append("PKCS#12 file " + filename + (passwordOk() ? "" : " [invalid file or wrong password]"));
        for (int i = 0; certificateChain != null && i < certificateChain.length; i++) {
            text.append("\r\n  [" + i + "] subject = " + certificateChain[i].getSubjectX500Principal().getName());
            text.append("\r\n      issuer = " + certificateChain[i].getIssuerX500Principal().getName());
            text.append("\r\n      valid until " + ZoneTime.dateToShortString(certificateChain[i].getNotAfter(), true));
        }
        return text.toString();
    }

    public void writeObject(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, "V5.4-I");
        dos.writeLong(id);
        ObjectTransfer.writeObjectByteArray(dos, data);
        ObjectTransfer.writeObjectString(dos, filename);
        ObjectTransfer.writeObjectString(dos, password);
        ObjectTransfer.writeObjectString(dos, description);
        dos.writeBoolean(active);
    }

    public void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        id = dis.readLong();
        data = ObjectTransfer.readObjectByteArray(dis);
        filename = ObjectTransfer.readObjectString(dis);
        password = ObjectTransfer.readObjectString(dis);
        description = ObjectTransfer.readObjectString(dis);
        active = dis.readBoolean();
        if (data != null) {
            load();
        }
    }

}
