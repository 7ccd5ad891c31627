/*
 * Checks the certificates that the recorder makes for TLS interception. Each test has its own
 * temporary runtime directory, set in the static ProxySnifferSettings and reset after the test.
 * getServerSSLContext creates or loads a host's certificate as files in that directory, and the
 * helper then parses it from the .crt file. The tests check subject, alternative names, issuer and
 * signature against the root, and when the files are reused or made again.
 */
package syteto.proxysniffer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProxySSLServerDataTest {

	@TempDir
	Path dir;

	@AfterEach
	void resetDirectory() {
		// Resets the static directory so no later test writes into this test's temporary
		// directory.
		ProxySnifferSettings.setRuntimeDataDirectory("");
	}

	// the certificate that the TLS server context of the host presents, as kept in its .crt file
	private static X509Certificate serverCertificate(String host) throws Exception {
		// Called for its side effect: it creates or loads the host's certificate files, which are
		// then read.
		ProxySSLServerData.getServerSSLContext(host);
		byte[] data = Files.readAllBytes(ProxySSLServerData.getCertificateFile(host, ".crt").toPath());
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
	}

	@Test
	void hostCertificateNamesTheHostAndIsSignedByTheNewRoot() throws Exception {
		ProxySnifferSettings.setRuntimeDataDirectory(dir.toString());
		X509Certificate root = ProxySSLServerData.getRootCertificate();
		// The root certificate and its private key are written into the runtime directory on first
		// use.
		assertTrue(new File(dir.toFile(), "root.cer").exists() && new File(dir.toFile(), "privkey.der").exists());
		// getBasicConstraints is -1 for a non-CA certificate, so a value of 0 or more marks the
		// root as a CA.
		assertTrue(root.getBasicConstraints() >= 0);

		X509Certificate cert = serverCertificate("Shop.Example.test");
		// The host name keeps its case in the subject.
		assertEquals("CN=Shop.Example.test", cert.getSubjectX500Principal().getName());
		// There is one subject alternative name of type 2, a DNS name, as X.509 GeneralName
		// numbers them.
		assertEquals(List.of(List.of(2, "Shop.Example.test")), List.copyOf(cert.getSubjectAlternativeNames()));
		assertEquals(root.getSubjectX500Principal(), cert.getIssuerX500Principal());
		// verify throws if the signature was not made with the root's key.
		cert.verify(root.getPublicKey());
		assertEquals(-1, cert.getBasicConstraints());
		// The extended key usage includes TLS server authentication.
		assertTrue(cert.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.1"));

		X509Certificate ipCert = serverCertificate("127.0.0.1");
		// An IP address becomes a name of type 7, an IP address entry, not a DNS name.
		assertEquals(List.of(List.of(7, "127.0.0.1")), List.copyOf(ipCert.getSubjectAlternativeNames()));
	}

	@Test
	void hostCertificateIsReusedFromItsFilesUntilDeletedOrTheRootChanges() throws Exception {
		Path first = Files.createDirectory(dir.resolve("first"));
		ProxySnifferSettings.setRuntimeDataDirectory(first.toString());
		BigInteger serial = serverCertificate("a.test").getSerialNumber();
		// A second call gives the same serial number, so the certificate is not made anew per
		// call.
		assertEquals(serial, serverCertificate("a.test").getSerialNumber());
		for (String suffix : new String[] { ".crt", ".privkey", ".keystore" }) {
			assertTrue(new File(first.toFile(), "a.test" + suffix).exists(), suffix);
		}

		// the same files elsewhere (as after a restart): read, not made again
		Path copy = Files.createDirectory(dir.resolve("copy"));
		// The root files are copied along with the host files, so only reading from files is
		// exercised.
		for (File f : first.toFile().listFiles()) {
			Files.copy(f.toPath(), copy.resolve(f.getName()));
		}
		ProxySnifferSettings.setRuntimeDataDirectory(copy.toString());
		assertEquals(serial, serverCertificate("a.test").getSerialNumber());

		// files deleted: a new certificate
		Files.delete(copy.resolve("a.test.keystore"));
		// With one of the three files missing, a new certificate with a new serial is made.
		assertNotEquals(serial, serverCertificate("a.test").getSerialNumber());

		// host files without their root: a new root, and the host certificate is made again for it
		Path other = Files.createDirectory(dir.resolve("other"));
		for (String suffix : new String[] { ".crt", ".privkey", ".keystore" }) {
			Files.copy(first.resolve("a.test" + suffix), other.resolve("a.test" + suffix));
		}
		ProxySnifferSettings.setRuntimeDataDirectory(other.toString());
		// There are no root files here, so a new root is made, and the copied host certificate,
		// signed by the old root, is not reused.
		X509Certificate cert = serverCertificate("a.test");
		assertNotEquals(serial, cert.getSerialNumber());
		cert.verify(ProxySSLServerData.getRootCertificate().getPublicKey());
	}
}
