/*
 * Runs HttpClient against a JDK HttpServer that listens on a loopback port, with Robolectric
 * supplying the Android side. Before each test, startServer registers two handlers. The
 * /Config.xml handler answers 304 with no body when If-None-Match is "v1", and 200 with an XML
 * body otherwise. The /bin/ handler echoes the request body with its second byte raised. Each
 * test's callback writes into a one-slot array, and waitFor runs the main looper until that slot
 * fills. EchoHead and EchoPackage build the 4-byte head and 3-byte body that the binary post sends
 * and reads back.
 */
package com.gallenia.libs.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gallenia.libs.db.GalDBHelper;
import com.gallenia.libs.http.GALURL;
import com.gallenia.libs.network.model.AbstractModel;
import com.gallenia.libs.network.model.HttpModel;
import com.gallenia.libs.network.pkg.DataHeadImpl;
import com.gallenia.libs.network.pkg.DataPackageImpl;
import com.gallenia.libs.network.pkg.ExDataOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	private HttpServer mServer;
	private String mBase;
	private String mIfNoneMatch;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, so mBase can only be built after start, from
		// the port actually bound.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/Config.xml", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// The server thread records this header so the test can check which etag
				// HttpClient sent.
				mIfNoneMatch = ex.getRequestHeaders().getFirst("If-None-Match");
				if ("\"v1\"".equals(mIfNoneMatch)) {
					// A length of -1 tells HttpExchange that the reply has no body.
					ex.sendResponseHeaders(304, -1);
				} else {
					reply(ex, "text/xml", "<config>2</config>".getBytes("UTF-8"));
				}
				ex.close();
			}
		});
		// echoes the request body as a reply package (type + 1); the content type comes from the path
		mServer.createContext("/bin/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] req = readAll(ex);
				// EchoHead writes the type as a big-endian short, so byte 1 is its low byte and
				// type 100 comes back as 101.
				req[1]++;
				String type = ex.getRequestURI().getPath().endsWith("octet") ? "application/octet-stream" : "text/html";
				reply(ex, type, req);
				ex.close();
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mServer.stop(0);
	}

	@Test
	public void notModifiedReplyTakesTheCachedBody() {
		// the row HttpClient saved from an earlier 200 reply (the JDK server would send "Etag", which
		// HttpClient's case-sensitive match does not take, so the row is written here)
		String url = mBase + "/Config.xml";
		GALURL row = new GALURL();
		row.setUrl(url);
		row.setEtag("\"v1\"");
		row.setLastModified("");
		row.setLocalData("<config>1</config>");
		GalDBHelper.getInstance(RuntimeEnvironment.getApplication()).insertURL(row);

		// CACHE_TYPE_HTTPCACHE makes the request carry the stored etag and take the stored body on
		// a 304.
		HttpModel model = new HttpModel(url);
		model.setCacheType(AbstractModel.CACHE_TYPE_HTTPCACHE);
		final String[] got = new String[1];
		new HttpClient(RuntimeEnvironment.getApplication()).requestTextData(model, new HttpTextResponseHandler() {
			@Override
			public void onRequestSuccess(String content) {
				got[0] = "fresh " + content;
			}

			@Override
			public void onRequestSuccessFromHttpCache(String content) {
				got[0] = content;
			}
		});
		waitFor(got, 0);
		// The stored etag reached the server, so the 304 branch ran and the reply came through
		// onRequestSuccessFromHttpCache, not the "fresh" path.
		assertEquals("\"v1\"", mIfNoneMatch);
		assertEquals("<config>1</config>", got[0]);
	}

	@Test
	public void binaryPostDeliversBytesOnlyForOctetStream() {
		HttpClient client = new HttpClient(RuntimeEnvironment.getApplication());

		EchoPackage ok = new EchoPackage();
		final Object[] okResult = new Object[1];
		client.requestBinaryData(mBase + "/bin/octet", ok, new HttpDataResponseHandler() {
			@Override
			public void onRequestSuccess(DataPackageImpl response) {
				okResult[0] = response;
			}
		});
		waitFor(okResult, 0);
		// The package object passed in is the one delivered to onRequestSuccess.
		assertEquals(ok, okResult[0]);
		// The echoed reply is the 4-byte head plus the body 7, 8, 9, and readData kept only those
		// three body bytes.
		assertArrayEquals(new byte[] { 7, 8, 9 }, ok.mBody);

		EchoPackage html = new EchoPackage();
		final Object[] htmlResult = new Object[1];
		client.requestBinaryData(mBase + "/bin/html", html, new HttpDataResponseHandler() {
			@Override
			public void onRequestSuccess(DataPackageImpl response) {
				htmlResult[0] = response;
			}

			@Override
			public void onRequestFailure(String content) {
				htmlResult[0] = content;
			}
		});
		waitFor(htmlResult, 0);
		// A text/html reply makes the client report its network-failure message instead of parsing
		// a package, so readData never runs and mBody stays null.
		assertEquals("您的网络好像不畅通，请检查网络是否正常连接或尝试其它连接方式", htmlResult[0]);
		assertNull(html.mBody);
	}

	private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] readAll(HttpExchange ex) throws IOException {
		// At most 64 bytes are kept. When the buffer is full, the read asks for zero bytes,
		// returns 0 and ends the loop.
		byte[] buf = new byte[64];
		int n = 0, r;
		while ((r = ex.getRequestBody().read(buf, n, buf.length - n)) > 0) {
			n += r;
		}
		return Arrays.copyOf(buf, n);
	}

	private static void waitFor(Object[] results, int index) {
		// Polls for up to 10 seconds, idling the main looper so that callbacks posted there run.
		// On timeout or interrupt it returns with the slot still null, and the caller's assertion
		// then fails.
		long end = System.currentTimeMillis() + 10000;
		while (results[index] == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** head: short type + short body length */
	static class EchoHead extends DataHeadImpl {
		EchoHead() {
			super((short) 100);
		}

		@Override
		public short getHeadLength() {
			// Two shorts: type, then body length.
			return 4;
		}

		@Override
		public void write(DataOutputStream os) {
			try {
				os.writeShort(mDataType);
				os.writeShort(mBodyLength);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public void read(byte[] buf, int position, int length) {
			// Only the type is decoded, big-endian from the first two bytes; for example, bytes
			// 0x00 0x65 give 101.
			mDataType = (short) (((buf[position] & 0xff) << 8) | (buf[position + 1] & 0xff));
		}
	}

	static class EchoPackage extends DataPackageImpl {
		byte[] mBody;

		EchoPackage() {
			super(new EchoHead());
		}

		@Override
		public void writeData(ExDataOutputStream data) {
			try {
				data.write(new byte[] { 7, 8, 9 });
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		@Override
		public boolean readData(byte[] data, int offset, int len) {
			// Copies exactly len bytes starting at offset, which excludes the head.
			mBody = Arrays.copyOfRange(data, offset, offset + len);
			return true;
		}
	}
}
