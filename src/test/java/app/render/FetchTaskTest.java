package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.body.BodyContent;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import h2.JsonMap;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import rest.RestResponse;

public class FetchTaskTest {

	private HttpsServer server;
	private Properties saved;
	private HostnameVerifier verifier;

	@Before
	public void start() throws Exception {
		KeyStore keys = TlsSocketTest.selfSigned();
		saved = TlsSocketTest.trust(keys, null);
		// Any verifier but the JDK's own (Android's, Robolectric's) makes the JDK check the session's
		// cipher suite and certificate name after the handshake; this one only lets the name check pass.
		verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> false);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(TlsSocketTest.serverContext(keys)));
		server.createContext("/echo", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String reply = "{\"method\":\"" + exchange.getRequestMethod() + "\",\n\"token\":\""
					+ exchange.getRequestHeaders().getFirst("X-Token") + "\",\"sent\":" + body + "}";
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.createContext("/missing", exchange -> {
			byte[] bytes = "not here".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
		TlsSocketTest.restore(saved);
		HttpsURLConnection.setDefaultHostnameVerifier(verifier);
	}

	private SecureConnection request(String path, HttpMethod method, int port) throws IOException {
		Protocol headers = new Protocol(0);
		HashMap<String, String> map = new HashMap<>();
		map.put("X-Token", "t0k");
		headers.headerMap = map;
		return new SecureConnection(new URL("https://localhost:" + port + path), method, headers, false);
	}

	@Test
	public void postThroughTheRestPoolComesBackAsJson() throws Exception {
		SecureConnection post = request("/echo", HttpMethod.POST, server.getAddress().getPort());
		post.body = new Client2();
		post.body.payload = new BodyContent() {
			@Override
			public String toString() {
				return "{\"bounds\":[0.25,0.5]}";
			}
		};
		RestResponse pending = new SessionData(0).submit(post);
		HttpResponse response = (HttpResponse) pending.future.get(20, TimeUnit.SECONDS);
		assertEquals(200, response.statusCode);
		SessionData document = new SessionData(response.body);
		JSONObject json = ((JsonMap) document.data).map;
		assertEquals("POST", json.getString("method"));
		assertEquals("t0k", json.getString("token"));
		float[] bounds = HttpMethod.readTransform(new JsonMap(json.getJSONObject("sent").toString()), "bounds");
		assertEquals(0.25f, bounds[0], 0f);
		assertEquals(0.5f, bounds[1], 0f);
		assertEquals(1f, bounds[2], 0f);

		JsonMap wrapped = (JsonMap) new SessionData("[3,4.5]").data;
		assertEquals(4.5, wrapped.getList("arrayValues").getDouble(1), 0);
		try {
			new SessionData("<html>");
			fail();
		} catch (UnsupportedEncodingException expected) {
		}
		try {
			new SessionData("{\"a\":");
			fail();
		} catch (UnsupportedEncodingException expected) {
		}
	}

	@Test
	public void errorStatusesAndFailedConnectionsGiveResponsesNotExceptions() throws Exception {
		HttpResponse missing = (HttpResponse) new FetchTask(
				request("/missing", HttpMethod.GET, server.getAddress().getPort())).call();
		assertEquals(404, missing.statusCode);
		assertEquals("not here", missing.body);

		int closedPort;
		try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = gone.getLocalPort();
		}
		HttpResponse refused = (HttpResponse) new FetchTask(request("/echo", HttpMethod.GET, closedPort)).call();
		assertEquals(400, refused.statusCode);
		assertEquals("", refused.body);
		assertNull(refused.headers);
	}
}
