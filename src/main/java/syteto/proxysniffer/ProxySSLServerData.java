package syteto.proxysniffer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.util.IPAddress;

import syteto.utils.SSLInit;

/**
 * The data of one decrypted SSL connection of the recorder: the target web server (host and port
 * named by the browser's CONNECT, or the forward web server) and the TLS server context that
 * presents a certificate for that host.
 * <p>
 * The certificates are signed by the recorder's root certificate root.cer with its private key
 * privkey.der (DER, PKCS#8) in the runtime data directory; where these do not exist yet, a new
 * root certificate is made and written there, so that it can be given to the browser. The
 * certificate of each host is kept in the same directory as &lt;host&gt;.crt (DER certificate),
 * &lt;host&gt;.privkey (DER, PKCS#8) and &lt;host&gt;.keystore (PKCS#12 with key and chain) and is
 * used again until it expires, no longer matches the root certificate, or the files are deleted.
 */
public class ProxySSLServerData {

	static final String ROOT_CERTIFICATE_FILE = "root.cer";
	static final String ROOT_PRIVATE_KEY_FILE = "privkey.der";
	static final String ROOT_SUBJECT = "CN=Proxy Recorder Root CA, O=Proxy Recorder";

	private static final char[] KEYSTORE_PASSWORD = "prxsniff".toCharArray();
	private static final long DAY = 24L * 60L * 60L * 1000L;

	// root certificate and key, and the file date they were read with
	private static X509Certificate rootCertificate = null;
	private static PrivateKey rootPrivateKey = null;
	private static String rootFilePath = null;
	private static long rootFileDate = 0;

	// keystore file path -> TLS server context (valid while the keystore file has the same date)
	private static Hashtable<String, SSLContext> sslContextCache = new Hashtable<String, SSLContext>();
	private static Hashtable<String, Long> sslContextFileDate = new Hashtable<String, Long>();
	private static Hashtable<String, X509Certificate> sslContextRoot = new Hashtable<String, X509Certificate>();

	private String targetServerName = null;
	private int targetServerPort = -1;
	private SSLContext sslContext = null;


	/**
	 * Gets (or makes) the server certificate for targetServerName.
	 */
	public ProxySSLServerData(String targetServerName, int targetServerPort) throws Exception {
		this.targetServerName = targetServerName;
		this.targetServerPort = targetServerPort;
		this.sslContext = getServerSSLContext(targetServerName);
	}


	public String getTargetServerName() {
		return targetServerName;
	}


	public int getTargetServerPort() {
		return targetServerPort;
	}


	/**
	 * The TLS context that presents the certificate of the target host to the browser.
	 */
	public SSLContext getSSLContext() {
		return sslContext;
	}


	// ---
	// root certificate
	// ---

	/**
	 * Reads the root certificate and its private key from the runtime data directory, or makes
	 * and writes a new one if neither file exists. Called at the start of the SSL servers so that
	 * the root certificate can be fetched before the first HTTPS connection.
	 */
	static synchronized X509Certificate getRootCertificate() throws Exception {
		File certFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + ROOT_CERTIFICATE_FILE);
		File keyFile = new File(ProxySnifferSettings.getRuntimeDataDirectory() + ROOT_PRIVATE_KEY_FILE);
		if ((rootCertificate != null) && certFile.getAbsolutePath().equals(rootFilePath) && (certFile.lastModified() == rootFileDate)) {
			return rootCertificate;
		}
		if (!certFile.exists() && !keyFile.exists()) {
			createRootCertificate(certFile, keyFile);
		}
		if (!certFile.exists() || !keyFile.exists()) {
			throw new IOException("root certificate incomplete: " + certFile.getPath() + " and " + keyFile.getPath() + " are both needed");
		}
		X509Certificate cert = readCertificate(readFile(certFile));
		PrivateKey key = readPrivateKey(readFile(keyFile));
		rootCertificate = cert;
		rootPrivateKey = key;
		rootFilePath = certFile.getAbsolutePath();
		rootFileDate = certFile.lastModified();
		return rootCertificate;
	}


	private static void createRootCertificate(File certFile, File keyFile) throws Exception {
		SSLInit.execute();
		KeyPair keyPair = newKeyPair();
		Date now = new Date();
		X500Name subject = new X500Name(ROOT_SUBJECT);
		JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, newSerialNumber(), new Date(now.getTime() - DAY), new Date(now.getTime() + 10L * 365L * DAY), subject, keyPair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
		builder.addExtension(Extension.subjectKeyIdentifier, false, extensionUtils.createSubjectKeyIdentifier(keyPair.getPublic()));
		X509Certificate cert = sign(builder, keyPair.getPrivate());
		writeFile(certFile, cert.getEncoded());
		writeFile(keyFile, keyPair.getPrivate().getEncoded());
		Stdout.log("new root certificate written to " + certFile.getPath() + " (private key " + keyFile.getPath() + ")");
	}


	// ---
	// server certificates
	// ---

	/**
	 * The TLS server context with the certificate for host, from memory, from the host's files,
	 * or newly made and written to the host's files.
	 */
	static synchronized SSLContext getServerSSLContext(String host) throws Exception {
		X509Certificate root = getRootCertificate();
		File keystoreFile = getCertificateFile(host, ".keystore");
		String cacheKey = keystoreFile.getAbsolutePath();
		SSLContext context = sslContextCache.get(cacheKey);
		if ((context != null) && (sslContextFileDate.get(cacheKey).longValue() == keystoreFile.lastModified()) && (sslContextRoot.get(cacheKey) == root)) {
			return context;
		}

		KeyStore keyStore = null;
		if (keystoreFile.exists()) {
			keyStore = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keystoreFile);
			try {
				keyStore.load(in, KEYSTORE_PASSWORD);
			} finally {
				in.close();
			}
			if (!isUsable((X509Certificate) keyStore.getCertificate(host), root)) {
				keyStore = null;
			}
		}
		if (keyStore == null) {
			keyStore = createServerCertificate(host, root);
		} else if (ProxySnifferSettings.debugSSLTunnel) {
			Stdout.log("server certificate for " + host + " read from " + keystoreFile.getPath());
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, KEYSTORE_PASSWORD);
		context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, SSLInit.getSecureRandom());
		sslContextCache.put(cacheKey, context);
		sslContextFileDate.put(cacheKey, Long.valueOf(keystoreFile.lastModified()));
		sslContextRoot.put(cacheKey, root);
		return context;
	}


	// a kept certificate is used while it is in its time and signed by the current root
	private static boolean isUsable(X509Certificate cert, X509Certificate root) {
		if (cert == null) {
			return false;
		}
		try {
			cert.checkValidity(new Date(System.currentTimeMillis() + DAY));
			cert.verify(root.getPublicKey());
			return cert.getIssuerX500Principal().equals(root.getSubjectX500Principal());
		} catch (Exception e) {
			return false;
		}
	}


	private static KeyStore createServerCertificate(String host, X509Certificate root) throws Exception {
		SSLInit.execute();
		long start = System.currentTimeMillis();
		KeyPair keyPair = newKeyPair();
		Date now = new Date();
		Date notAfter = new Date(now.getTime() + 365L * DAY);
		if (notAfter.after(root.getNotAfter())) {
			notAfter = root.getNotAfter();
		}
		boolean isIpAddress = IPAddress.isValid(host);
		X500Name subject = new X500Name("CN=" + (isIpAddress ? host : host.replace("\\", "\\\\").replace(",", "\\,").replace("+", "\\+").replace("=", "\\=")));
		JcaX509ExtensionUtils extensionUtils = new JcaX509ExtensionUtils();
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(X500Name.getInstance(root.getSubjectX500Principal().getEncoded()), newSerialNumber(), new Date(now.getTime() - DAY), notAfter, subject, keyPair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
		builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName(isIpAddress ? GeneralName.iPAddress : GeneralName.dNSName, host)));
		builder.addExtension(Extension.subjectKeyIdentifier, false, extensionUtils.createSubjectKeyIdentifier(keyPair.getPublic()));
		builder.addExtension(Extension.authorityKeyIdentifier, false, extensionUtils.createAuthorityKeyIdentifier(root.getPublicKey()));
		X509Certificate cert = sign(builder, rootPrivateKey);

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(null, null);
		keyStore.setKeyEntry(host, keyPair.getPrivate(), KEYSTORE_PASSWORD, new Certificate[] { cert, root });
		writeFile(getCertificateFile(host, ".crt"), cert.getEncoded());
		writeFile(getCertificateFile(host, ".privkey"), keyPair.getPrivate().getEncoded());
		File keystoreFile = getCertificateFile(host, ".keystore");
		OutputStream out = new FileOutputStream(keystoreFile);
		try {
			keyStore.store(out, KEYSTORE_PASSWORD);
		} finally {
			out.close();
		}
		if (ProxySnifferSettings.debugSSLTunnel) {
			Stdout.log("new server certificate for " + host + " written to " + keystoreFile.getPath() + " (" + (System.currentTimeMillis() - start) + " ms)");
		}
		return keyStore;
	}


	// ---
	// helpers
	// ---

	// <runtime data dir><host><suffix>; characters that do not belong in a file name become '_'
	static File getCertificateFile(String host, String suffix) {
		StringBuffer name = new StringBuffer(host.length());
		String lower = host.toLowerCase();
		for (int i = 0; i < lower.length(); i++) {
			char c = lower.charAt(i);
			name.append(((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '.' || c == '-') ? c : '_');
		}
		return new File(ProxySnifferSettings.getRuntimeDataDirectory() + name + suffix);
	}


	private static KeyPair newKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, SSLInit.getSecureRandom());
		return generator.generateKeyPair();
	}


	private static BigInteger newSerialNumber() {
		return new BigInteger(63, SSLInit.getSecureRandom()).add(BigInteger.ONE);
	}


	private static X509Certificate sign(X509v3CertificateBuilder builder, PrivateKey signKey) throws Exception {
		String algorithm = signKey.getAlgorithm().equals("EC") ? "SHA256withECDSA" : "SHA256withRSA";
		return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder(algorithm).build(signKey)));
	}


	private static X509Certificate readCertificate(byte[] data) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
	}


	// PKCS#8 (RSA or EC), or a plain PKCS#1 RSA key
	private static PrivateKey readPrivateKey(byte[] data) throws Exception {
		String[] algorithms = { "RSA", "EC" };
		for (int i = 0; i < algorithms.length; i++) {
			try {
				return KeyFactory.getInstance(algorithms[i]).generatePrivate(new PKCS8EncodedKeySpec(data));
			} catch (Exception e) {
				// try the next form
			}
		}
		PrivateKeyInfo info = new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE), RSAPrivateKey.getInstance(data));
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(info.getEncoded()));
	}


	private static byte[] readFile(File file) throws IOException {
		return java.nio.file.Files.readAllBytes(file.toPath());
	}


	private static void writeFile(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

}
