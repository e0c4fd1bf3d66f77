package app.render;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.ExtendedSSLSession;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SNIHostName;
import javax.net.ssl.SNIServerName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TlsSocketTest {

	static final char[] PASSWORD = "changeit".toCharArray();

	// A key and a self-signed certificate for "localhost", made with Bouncy Castle's generator.
	@SuppressWarnings("deprecation")
	static KeyStore selfSigned() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair pair = generator.generateKeyPair();
		X509V3CertificateGenerator builder = new X509V3CertificateGenerator();
		X500Principal name = new X500Principal("CN=localhost");
		builder.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
		builder.setIssuerDN(name);
		builder.setSubjectDN(name);
		builder.setNotBefore(new Date(System.currentTimeMillis() - 3_600_000L));
		builder.setNotAfter(new Date(System.currentTimeMillis() + 86_400_000L));
		builder.setPublicKey(pair.getPublic());
		builder.setSignatureAlgorithm("SHA256withRSA");
		builder.addExtension(Extension.subjectAlternativeName, false,
				new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
		Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(
				new java.io.ByteArrayInputStream(builder.generate(pair.getPrivate()).getEncoded()));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(null, null);
		store.setKeyEntry("server", pair.getPrivate(), PASSWORD, new Certificate[] {cert});
		return store;
	}

	static SSLContext serverContext(KeyStore keys) throws Exception {
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static final String[] TRUST_PROPERTIES = {"javax.net.ssl.trustStore",
			"javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

	// The client checks the server against the default trust store; it is pointed at a file
	// holding only the test's certificate.
	static Properties trust(KeyStore keys, File dir) throws Exception {
		Properties saved = new Properties();
		for (String key : TRUST_PROPERTIES) {
			if (System.getProperty(key) != null) {
				saved.setProperty(key, System.getProperty(key));
			}
		}
		KeyStore trusted = KeyStore.getInstance("PKCS12");
		trusted.load(null, null);
		trusted.setCertificateEntry("server", keys.getCertificate("server"));
		File file = File.createTempFile("trust", ".p12", dir);
		file.deleteOnExit();
		try (OutputStream out = new FileOutputStream(file)) {
			trusted.store(out, PASSWORD);
		}
		System.setProperty(TRUST_PROPERTIES[0], file.getPath());
		System.setProperty(TRUST_PROPERTIES[1], new String(PASSWORD));
		System.setProperty(TRUST_PROPERTIES[2], "PKCS12");
		return saved;
	}

	static void restore(Properties saved) {
		for (String key : TRUST_PROPERTIES) {
			if (saved.getProperty(key) != null) {
				System.setProperty(key, saved.getProperty(key));
			} else {
				System.clearProperty(key);
			}
		}
	}

	private KeyStore keys;
	private SSLServerSocket server;
	private Properties saved;

	@Before
	public void start() throws Exception {
		keys = selfSigned();
		server = (SSLServerSocket) serverContext(keys).getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getLoopbackAddress());
		server.setSoTimeout(10000);
	}

	@After
	public void stop() throws IOException {
		if (saved != null) {
			restore(saved);
		}
		server.close();
	}

	// Accepts one connection, completes the handshake, echoes 5 bytes and reports the SNI names.
	private CompletableFuture<List<SNIServerName>> serveOnce() {
		return CompletableFuture.supplyAsync(() -> {
			try (SSLSocket accepted = (SSLSocket) server.accept()) {
				accepted.setSoTimeout(10000);
				accepted.startHandshake();
				List<SNIServerName> names = ((ExtendedSSLSession) accepted.getSession()).getRequestedServerNames();
				InputStream in = accepted.getInputStream();
				byte[] data = in.readNBytes(5);
				accepted.getOutputStream().write(data);
				accepted.getOutputStream().flush();
				return names;
			} catch (IOException e) {
				return null;
			}
		});
	}

	@Test
	public void handshakeSendsTheHostNameAndReportsThePeerCertificate() throws Exception {
		saved = trust(keys, null);
		CompletableFuture<List<SNIServerName>> names = serveOnce();
		SecureSocketFactory factory = new SecureSocketFactory();
		factory.random = new SecureRandom();
		Socket raw = new Socket(server.getInetAddress(), server.getLocalPort());
		SSLSocket tls = (SSLSocket) factory.createSocket(raw, "localhost", server.getLocalPort(), true);
		tls.startHandshake();
		tls.getOutputStream().write("hello".getBytes("US-ASCII"));
		byte[] echo = new byte[5];
		int got = 0;
		while (got < 5) {
			got += tls.getInputStream().read(echo, got, 5 - got);
		}
		assertArrayEquals("hello".getBytes("US-ASCII"), echo);
		assertEquals(List.of(new SNIHostName("localhost")), names.get(10, TimeUnit.SECONDS));
		Certificate[] peer = tls.getSession().getPeerCertificates();
		assertEquals(keys.getCertificate("server"), peer[0]);
		assertEquals("CN=localhost", ((X509Certificate) peer[0]).getSubjectX500Principal().getName());
		tls.close();
	}

	@Test
	public void anUntrustedServerFailsTheHandshake() throws Exception {
		serveOnce();
		SecureSocketFactory factory = new SecureSocketFactory();
		factory.random = new SecureRandom();
		TlsSocket tls = (TlsSocket) factory.createSocket(server.getInetAddress(), server.getLocalPort());
		try {
			tls.startHandshake();
			fail();
		} catch (IOException expected) {
		}
		assertNull(tls.getSession().getPeerCertificates());
		tls.close();
	}
}
