package syteto.proxysniffer;

import syteto.utils.ZoneTime;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.asn1.DERNull;

/**
 * One client certificate file in DER or PEM encoding that holds the certificate chain (leaf
 * first) and the unencrypted private key (PKCS#8, or PKCS#1 / SEC1 in PEM). A file in which
 * no certificate or no key is found gives null from getCertificateChain() or getPrivateKey().
 */
public class DPClientCertContainerItem {

    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private long id = nextId.incrementAndGet();
    private byte[] data = null;
    private String filename = null;
    private String description = null;
    private boolean active = false;

    private PrivateKey privateKey = null;
    private X509Certificate[] certificateChain = null;

    public DPClientCertContainerItem() {
    }

    public DPClientCertContainerItem(byte[] data, String filename, String description) {
        this.data = data;
        this.filename = filename;
        this.description = description;
        load();
    }

    private void load() {
        Vector<X509Certificate> certificates = new Vector<X509Certificate>();
        privateKey = null;
        try {
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (text.indexOf("-----BEGIN ") != -1) {
                loadPem(certificates);
            } else {
                loadDer(certificates);
            }
        } catch (Exception e) {
            // unreadable parts leave chain or key null
        }
        certificateChain = (certificates.size() == 0) ? null : certificates.toArray(new X509Certificate[0]);
    }

    private void loadPem(Vector<X509Certificate> certificates) throws Exception {
        PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.ISO_8859_1));
        JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
        Object object;
        while ((object = parser.readObject()) != null) {
            if (object instanceof X509CertificateHolder) {
                certificates.addElement(new JcaX509CertificateConverter().getCertificate((X509CertificateHolder) object));
            } else if (object instanceof PEMKeyPair && privateKey == null) {
                privateKey = keyConverter.getKeyPair((PEMKeyPair) object).getPrivate();
            } else if (object instanceof PrivateKeyInfo && privateKey == null) {
                privateKey = keyConverter.getPrivateKey((PrivateKeyInfo) object);
            }
        }
        parser.close();
    }

    // --- a sequence of DER objects: certificates and a PKCS#8 or PKCS#1 RSA key
    private void loadDer(Vector<X509Certificate> certificates) throws Exception {
        ASN1InputStream in = new ASN1InputStream(data);
        JcaPEMKeyConverter keyConverter = new JcaPEMKeyConverter();
        ASN1Primitive object;
        while ((object = in.readObject()) != null) {
            try {
                X509CertificateHolder holder = new X509CertificateHolder(Certificate.getInstance(object));
                certificates.addElement(new JcaX509CertificateConverter().getCertificate(holder));
                continue;
            } catch (Exception e) {
                // not a certificate
            }
            try {
                privateKey = keyConverter.getPrivateKey(PrivateKeyInfo.getInstance(object));
                continue;
            } catch (Exception e) {
                // not PKCS#8
            }
            try {
                PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), RSAPrivateKey.getInstance(object));
                privateKey = keyConverter.getPrivateKey(info);
            } catch (Exception e) {
                // unknown object
            }
        }
        in.close();
    }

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

    public String dump() {
        StringBuffer text = new StringBuffer();
        text.append("client certificate file " + filename + ((privateKey == null) ? " [no private key]" : ""));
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
        ObjectTransfer.writeObjectString(dos, description);
        dos.writeBoolean(active);
    }

    public void readObject(DataInputStream dis) throws IOException {
        ObjectTransfer.readObjectString(dis);
        id = dis.readLong();
        data = ObjectTransfer.readObjectByteArray(dis);
        filename = ObjectTransfer.readObjectString(dis);
        description = ObjectTransfer.readObjectString(dis);
        active = dis.readBoolean();
        if (data != null) {
            load();
        }
    }

}
