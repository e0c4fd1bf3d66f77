package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import http2.FailureException;
import http2.RetryException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import transport.Codec;
import transport.Connection;
import transport.Finder;
import transport.RealCall;

// The exchange half of Call (execute, getResponse, noteFailure); CallTest covers its script opcodes.
public class CallExchangeTest {

	// One exchange over an in-memory connection: the body, then a failure after failAfter bytes.
	private static final class MemoryCodec implements Codec {
		final Connection connection = new Connection("route");
		final byte[] body;
		final int failAfter;
		final IOException failure;
		net.Reply reply;

		MemoryCodec(String body, int failAfter, IOException failure) {
			this.body = body.getBytes(StandardCharsets.UTF_8);
			this.failAfter = failAfter;
			this.failure = failure;
		}

		public Connection connection() {
			return connection;
		}

		public long contentLength(net.Request request) {
			return body.length;
		}

		public io.Source openSource(net.Request request) {
			ByteArrayInputStream in = new ByteArrayInputStream(body);
			return (sink, offset, length) -> {
				if (body.length - in.available() >= failAfter) {
					throw failure;
				}
				return in.read(sink, offset, Math.min(length, failAfter - (body.length - in.available())));
			};
		}

		public net.Reply readResponseHeaders(boolean expectContinue) throws IOException {
			if (reply == null) {
				throw failure;
			}
			return reply;
		}
	}

	@Test
	public void responseBodyIsReadThroughTheExchange() throws IOException {
		MemoryCodec codec = new MemoryCodec("{\"ok\":true}", Integer.MAX_VALUE, null);
		codec.reply = new net.Reply();
		codec.reply.code = 200;
		Call call = new Call(new RealCall("client"), new Finder(), codec);
		net.Request request = new net.Request("http://localhost/x", "GET");
		net.Reply reply = call.getResponse(false);
		assertSame(call, reply.call);
		http.Response response = call.execute(request);
		assertEquals(11, response.contentLength);
		assertEquals("{\"ok\":true}", new String(response.source.readAllBytes(), StandardCharsets.UTF_8));
		assertFalse(call.complete);
	}

	@Test
	public void aFailedBodyReadMarksTheConnection() throws IOException {
		MemoryCodec codec = new MemoryCodec("0123456789", 4, new FailureException("shutdown"));
		Finder finder = new Finder();
		Call call = new Call(new RealCall("client"), finder, codec);
		http.Response response = call.execute(new net.Request("http://localhost/x", "GET"));
		try {
			response.source.readAllBytes();
			fail();
		} catch (FailureException expected) {
		}
		assertTrue(call.complete);
		assertEquals(1, finder.failureCount);
		assertTrue(codec.connection.noNewExchanges);
		assertEquals(1, codec.connection.errorCount);

		MemoryCodec headers = new MemoryCodec("", 0, new IOException("reset"));
		Call second = new Call(new RealCall("client"), new Finder(), headers);
		try {
			second.getResponse(false);
			fail();
		} catch (Exception e) {
			assertSame(headers.failure, e);
		}
		assertTrue(headers.connection.noNewExchanges);
	}

	@Test
	public void streamResetsStopTheConnectionByCode() {
		MemoryCodec codec = new MemoryCodec("", 0, null);
		Connection conn = codec.connection;
		conn.owner = "http2";
		RealCall realCall = new RealCall("client");
		Call call = new Call(realCall, new Finder(), codec);
		call.noteFailure(new IOException("plain"));
		call.noteFailure(new RetryException(8));
		assertFalse(conn.noNewExchanges);
		call.noteFailure(new RetryException(8));
		assertTrue(conn.noNewExchanges);
		assertEquals(1, conn.errorCount);

		MemoryCodec canceled = new MemoryCodec("", 0, null);
		RealCall gone = new RealCall("client");
		gone.canceled = true;
		Call cancel = new Call(gone, new Finder(), canceled);
		cancel.noteFailure(new RetryException(9));
		assertFalse(canceled.connection.noNewExchanges);
		cancel.noteFailure(new RetryException(7));
		assertTrue(canceled.connection.noNewExchanges);
	}
}
