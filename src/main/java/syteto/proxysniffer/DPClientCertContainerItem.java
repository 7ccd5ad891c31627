/*
 * Fills the inherited key and chain fields by parsing the file bytes. load calls loadPem when the
 * bytes hold a "-----BEGIN " marker and loadDer otherwise, then turns the collected certificates
 * into the chain. Both parsers use Bouncy Castle and append certificates in file order. dump feeds
 * the inherited listing with a title that flags a missing key.
 */
package syteto.proxysniffer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Vector;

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
public class DPClientCertContainerItem extends ClientCertContainerItem {

    /**
     * Empty item for the container's newItem; readObject then fills data and calls load.
     */
    public DPClientCertContainerItem() {
    }

    public DPClientCertContainerItem(byte[] data, String filename, String description) {
        this.data = data;
        this.filename = filename;
        this.description = description;
        // Parses at once, so chain and key are ready after construction; null data fails inside
        // load's try and leaves both null.
        load();
    }

    @Override
    protected void load() {
        Vector<X509Certificate> certificates = new Vector<X509Certificate>();
        // Reset so a reload can't keep a key from earlier data; the chain is replaced below in
        // every case.
        privateKey = null;
        try {
            // ISO-8859-1 maps every byte to one char, so the marker search also works on binary
            // DER data.
            String text = new String(data, StandardCharsets.ISO_8859_1);
            if (text.indexOf("-----BEGIN ") != -1) {
                loadPem(certificates);
            } else {
                loadDer(certificates);
            }
        } catch (Exception e) {
            // unreadable parts leave chain or key null
        }
        // Certificates read before a parse error are still kept; an empty list gives a null chain.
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
        // Each object is tried as a certificate, then as PKCS#8, then as a PKCS#1 RSA key; unlike
        // the PEM path, a later key replaces an earlier one.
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
                // Wraps the PKCS#1 key in a PKCS#8 structure with the rsaEncryption algorithm and
                // NULL parameters, so the converter can read it.
                PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), RSAPrivateKey.getInstance(object));
                privateKey = keyConverter.getPrivateKey(info);
            } catch (Exception e) {
                // unknown object
            }
        }
        in.close();
    }

    public String dump() {
        // With no key the title reads, for example, "client certificate file a.pem [no private
        // key]".
        return dump("client certificate file " + filename + ((privateKey == null) ? " [no private key]" : ""));
    }

}
