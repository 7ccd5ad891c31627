package syteto.utils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * A certificate chain found on a PKCS#11 device together with the handle of its private key.
 * Only the certificates travel (writeObject): the key stays on the device.
 */
public class PKCS11ConfigCertificateItem {

    private static final String[] KEY_USAGE_NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

    private X509Certificate[] x509CertificateChain = null;
    private PrivateKey privateKey = null;

    PKCS11ConfigCertificateItem() {
    }

    PKCS11ConfigCertificateItem(X509Certificate[] x509CertificateChain, PrivateKey privateKey) {
        this.x509CertificateChain = x509CertificateChain;
        this.privateKey = privateKey;
    }

    public X509Certificate[] getX509CertificateChain() {
        return x509CertificateChain;
    }

    /**
     * The key on the device; null for an item received through readObject.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * The key usages of the end certificate, e.g. "digitalSignature, keyEncipherment"; "" if the
     * certificate does not restrict them.
     */
    public String getKeyUsageAsString() {
        boolean[] keyUsage = x509CertificateChain[0].getKeyUsage();
        StringBuffer text = new StringBuffer();
        for (int i = 0; keyUsage != null && i < keyUsage.length && i < KEY_USAGE_NAMES.length; i++) {
            if (keyUsage[i]) {
                if (text.length() > 0) text.append(", ");
                text.append(KEY_USAGE_NAMES[i]);
            }
        }
        return text.toString();
    }

    void writeObject(DataOutputStream dos) throws IOException {
        try {
            dos.writeInt(x509CertificateChain.length);
            for (int i = 0; i < x509CertificateChain.length; i++) {
                syteto.proxysniffer.ObjectTransfer.writeObjectByteArray(dos, x509CertificateChain[i].getEncoded());
            }
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new IOException(e.toString(), e);
        }
    }

    void readObject(DataInputStream dis) throws IOException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            x509CertificateChain = new X509Certificate[dis.readInt()];
            for (int i = 0; i < x509CertificateChain.length; i++) {
                byte[] encoded = syteto.proxysniffer.ObjectTransfer.readObjectByteArray(dis);
                x509CertificateChain[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(encoded));
            }
        } catch (java.security.cert.CertificateException e) {
            throw new IOException(e.toString(), e);
        }
    }

}
