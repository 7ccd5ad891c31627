package syteto.proxysniffer;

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

/**
 * One PKCS#12 file (client certificate chain with its private key) and its password, as uploaded
 * by the user. The key is taken from the first key entry of the file. Only the active item of a
 * PKCS12Container is used for client authentication.
 */
public class PKCS12ContainerItem extends ClientCertContainerItem {

    private String password = null;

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
    @Override
    protected void load() {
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

    public String dump() {
        return dump("PKCS#12 file " + filename + (passwordOk() ? "" : " [invalid file or wrong password]"));
    }

    @Override
    protected void writeObjectTypeFields(DataOutputStream dos) throws IOException {
        ObjectTransfer.writeObjectString(dos, password);
    }

    @Override
    protected void readObjectTypeFields(DataInputStream dis) throws IOException {
        password = ObjectTransfer.readObjectString(dis);
    }

}
