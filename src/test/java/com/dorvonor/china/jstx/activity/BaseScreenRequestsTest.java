/*
 * Before each test, two HTTP servers are bound on SysConstants.SERVER_IP, one on port 2736 and one
 * on port 2733, and after each test both are stopped, so every test starts with fresh listeners.
 * Each server hands every exchange to answer, which echoes the path, the method and the decoded
 * parameters back as JSON. The tests fire a request, then poll with waitFor, which also runs the
 * main looper so replies posted to a screen's handler are delivered. The cases covered are a JSON
 * round trip for each request class, a reply that is not JSON, a refused connection, and two
 * multipart upload helpers.
 */
package com.dorvonor.china.jstx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.os.Handler;

import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Requests sent through the base screens' m_handler to this test's own loopback servers on the
 * app's hosts and ports: .ctl paths to SERVER, .htk paths to SERVER1 whichever request class
 * carries them, the reply handed to parseResponse, a refused connection to netErrorOperation.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenRequestsTest {

	/**
	 * Keeps the last request given to parseResponse, so a test can poll until reply is no longer
	 * null.
	 */
	public static class CtlScreen extends NBActivity {
		NBRequest reply;

		@Override
		public void parseResponse(NBRequest request) {
			reply = request;
		}
	}

	/**
	 * Keeps the reply, the URL passed to the one-argument error callback, and a count of calls to
	 * the no-argument error callback.
	 */
	public static class HtkScreen extends NBActivity1 {
		NBRequest1 reply;
		/**
		 * Set only by netErrorOperation(String); the refused-connection test compares it by
		 * identity with the URL it sent.
		 */
		String errorUrl;
		/**
		 * Counts only the no-argument callback; the refused-connection test expects exactly 1 and
		 * the happy-path test expects 0.
		 */
		int errors;

		@Override
		public void parseResponse(NBRequest1 request) {
			reply = request;
		}

		@Override
		protected void netErrorOperation() {
			errors++;
		}

		@Override
		protected void netErrorOperation(String url) {
			errorUrl = url;
		}
	}

	private HttpServer ctlServer;
	private HttpServer htkServer;

	@Before
	public void startServers() throws Exception {
		ctlServer = echoServer(2736);
		// Port 2733 receives the .htk requests, which is why the refused-connection test stops
		// this server to make them fail.
		htkServer = echoServer(2733);
	}

	@After
	public void stopServers() {
		// A delay of 0 closes the listener at once, without waiting for open exchanges to finish.
		ctlServer.stop(0);
		htkServer.stop(0);
	}

	/** Answers with the path and the decoded form or query it got, in both envelopes. */
	private static HttpServer echoServer(int port) throws Exception {
		HttpServer server = null;
		// Each failed bind sleeps 100 ms; attempts 0 to 49 retry, so after about 5 s the 51st
		// failure rethrows the BindException.
		for (int attempt = 0; server == null; attempt++) {
			try {
				server = HttpServer.create(new InetSocketAddress(SysConstants.SERVER_IP, port), 0);
			} catch (java.net.BindException e) {
				// An earlier test's stand-in server holds the port: ask it to give it up.
				if (attempt == 50) {
					throw e;
				}
				// The stop request is sent only once, on the first failure; later attempts just
				// wait for the port to be released.
				if (attempt == 0) {
					stopStandIn(port);
				}
				Thread.sleep(100);
			}
		}
		// HttpHandler.handle may throw only IOException, so any checked exception from answer is
		// wrapped in one.
		server.createContext("/", ex -> {
			try {
				answer(ex);
			} catch (Exception e) {
				throw new java.io.IOException(e);
			}
		});
		server.start();
		return server;
	}

	/**
	 * Sends a GET to /_stub/stop on the port and discards the reply; an IOException (nothing
	 * listening, or no such path) is ignored, so a free port costs nothing.
	 */
	public static void stopStandIn(int port) {
		try {
			new java.net.URL("http://" + SysConstants.SERVER_IP + ":" + port + "/_stub/stop").openStream().close();
		} catch (java.io.IOException e) {
			// nothing there, or not a stand-in
		}
	}

	private static void answer(HttpExchange ex) throws Exception {
		{
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The whole body is read first, because a multipart body is needed as one piece and a
			// form body has to be split.
			in.transferTo(body);
			// For GET the raw query is still percent-encoded and is decoded per pair below; it is
			// null when there is no query, which gives empty params.
			String form = "GET".equals(ex.getRequestMethod()) ? ex.getRequestURI().getRawQuery() : body.toString("UTF-8");
			String reply;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			// Any path containing "broken" gets an HTML page with status 200, which is what the
			// non-JSON test sends.
			if (ex.getRequestURI().getPath().contains("broken")) {
				reply = "<html>error</html>";
			} else {
				if (type != null && type.startsWith("multipart/")) {
					// A multipart body is not key=value pairs, so the whole body is encoded as one
					// "raw" field; decoding it below restores the exact text, part headers
					// included.
					form = "raw=" + java.net.URLEncoder.encode(body.toString("UTF-8"), "UTF-8");
				}
				JSONObject params = new JSONObject();
				// Splitting on & and then on the first = comes before decoding, so an encoded & or
				// = inside a value survives: the content value "你好 & a=b" comes back whole.
				for (String pair : form == null ? new String[0] : form.split("&")) {
					String[] kv = pair.split("=", 2);
					params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
				// The same echo object goes under "body" (read by the .ctl test through
				// getBodyJSONObject) and under "data" (read by the .htk tests), beside both
				// code/message and success.
				JSONObject echo = new JSONObject().put("path", ex.getRequestURI().getPath())
						.put("method", ex.getRequestMethod()).put("params", params);
				reply = new JSONObject().put("code", "0").put("message", "success").put("body", echo)
						.put("success", true).put("data", echo).toString();
			}
			byte[] bytes = reply.getBytes("UTF-8");
			// The length is the UTF-8 byte count, not the character count, because each Chinese
			// character takes three bytes.
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		}
	}

	/**
	 * Polls up to 500 times with 20 ms sleeps, idling the main looper each round so handler
	 * messages from network threads are delivered; after about 10 s it returns quietly and the
	 * assertions that follow report the failure.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void repliesReachParseResponseFromBothServers() throws Exception {
		CtlScreen ctl = Robolectric.buildActivity(CtlScreen.class).setup().get();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("userid", "u1");
		data.put("content", "你好 & a=b");
		// A distinct String instance makes the assertSame below prove the request keeps the
		// caller's exact object, not merely an equal one.
		String url = new String("friend/addFriend.ctl");
		new NBRequest().sendRequest(ctl.m_handler, url, data, "POST", "JSON");
		waitFor(() -> ctl.reply != null);

		assertSame(url, ctl.reply.getUrl());
		assertNull(ctl.reply.getError());
		assertEquals("0", ctl.reply.getCode());
		assertEquals("success", ctl.reply.getMessage());
		JSONObject body = ctl.reply.getBodyJSONObject();
		// The server saw "/jstx/" in front of the relative URL, so the request builds the full
		// path itself.
		assertEquals("/jstx/friend/addFriend.ctl", body.getString("path"));
		assertEquals("你好 & a=b", body.getJSONObject("params").getString("content"));
		// The request keeps the caller's own map, not a copy.
		assertSame(data, ctl.reply.getM_data());

		HtkScreen htk = Robolectric.buildActivity(HtkScreen.class).setup().get();
		HashMap<String, Object> query = new HashMap<String, Object>();
		query.put("pid", 7);
		new NBRequest1().sendRequest1(htk.m_handler, "/app/customer/getArea.htk", query, "GET", "JSON", 10000);
		waitFor(() -> htk.reply != null);
		JSONObject reply = htk.reply.getJSONObject();
		assertTrue(reply.getBoolean("success"));
		assertEquals("/htkfood/app/customer/getArea.htk", reply.getJSONObject("data").getString("path"));
		assertEquals("GET", reply.getJSONObject("data").getString("method"));
		// The integer 7 comes back as the string "7", because the server echoes the form text.
		assertEquals("7", reply.getJSONObject("data").getJSONObject("params").getString("pid"));

		// An NBRequest with an .htk path, sent through an NBActivity1 screen, goes to SERVER1 and
		// reaches parseResponse(NBRequest1).
		htk.reply = null;
		new NBRequest().sendRequest(htk.m_handler, "/app/baseVisit/saveShop.htk", data, "POST", "JSON");
		waitFor(() -> htk.reply != null);
		// The object handed to parseResponse(NBRequest1) is the NBRequest that was sent, routed to
		// the .htk server by its path.
		assertTrue(htk.reply instanceof NBRequest);
		assertEquals("/htkfood/app/baseVisit/saveShop.htk",
				htk.reply.getJSONObject().getJSONObject("data").getString("path"));
		assertEquals(0, htk.errors);
	}

	@Test
	public void replyThatIsNotJsonStopsAtProcessError() throws Exception {
		CtlScreen ctl = Robolectric.buildActivity(CtlScreen.class).setup().get();
		NBRequest request = new NBRequest();
		// The path contains "broken", so the server answers with HTML.
		request.sendRequest(ctl.m_handler, "broken/page.ctl", new HashMap<String, String>(), "POST", "JSON");
		// parseResponse is never reached on this path, so the test waits for the toast instead;
		// the extra idle flushes any later messages before reply is checked for null.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ctl.reply);
		assertNull(request.getJSONObject());
		// After the parse fails, the request keeps an empty code, not null.
		assertEquals("", request.getCode());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedConnectionReachesNetErrorOperation() throws Exception {
		// With this server stopped, the .htk request below is refused.
		htkServer.stop(0);
		HtkScreen htk = Robolectric.buildActivity(HtkScreen.class).setup().get();
		String url = "/app/planTask/getAll.htk";
		new NBRequest1().sendRequest(htk.m_handler, url, new HashMap<String, String>(), "POST", "JSON");
		waitFor(() -> htk.errors > 0);
		assertEquals(1, htk.errors);
		// The error callback received the same URL object that was passed to sendRequest.
		assertSame(url, htk.errorUrl);
		assertNull(htk.reply);
		assertEquals("网络异常，请检查网络是否开启", ShadowToast.getTextOfLatestToast());
		// Rebinds the port so the @After method has a running server to stop.
		htkServer = echoServer(2733);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void multipartUploadsCarryTheirFieldsAndFiles() throws Exception {
		File voice = File.createTempFile("voice", ".amr");
		Files.write(voice.toPath(), "AMR-DATA".getBytes(StandardCharsets.UTF_8));

		// UTF-8 is used so the Chinese field value reaches the server unchanged; the multipart
		// content type sends answer down its "raw" branch.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, StandardCharsets.UTF_8);
		entity.addPart("userid", new StringBody("用户1", StandardCharsets.UTF_8));
		entity.addPart("picture", new FileBody(voice));
		assertTrue(HttpTools.post("user/uploadUserHeadImg.ctl", entity));
		// getJsonResponse is read after post returns and gives the reply of that call.
		JSONObject echo = HttpTools.getJsonResponse().getJSONObject("body");
		assertEquals("/jstx/user/uploadUserHeadImg.ctl", echo.getString("path"));
		String raw = echo.getJSONObject("params").getString("raw");
		// The filename in the part header is the temp file's own name.
		assertTrue(raw.contains("name=\"picture\"; filename=\"" + voice.getName() + "\""));
		assertTrue(raw.contains("AMR-DATA") && raw.contains("用户1"));

		// A form with files: each file under its field type and upload name, with its parameters;
		// progress reaches the screen's handler.
		final List<Integer> progress = new ArrayList<Integer>();
		// Messages posted to this handler are recorded only when the main looper is idled, which
		// happens after the upload returns.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				progress.add(msg.what);
			}
		};
		UploadParameterBean bean = new UploadParameterBean();
		bean.setFilePath(voice.getPath());
		bean.setFileType("filePic");
		bean.setFileName("IMG_1");
		bean.setParameterJson(new JSONObject().put("fieidsNo", "f9"));
		ArrayList<UploadParameterBean> beans = new ArrayList<UploadParameterBean>();
		beans.add(bean);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("formNo", "F1");
		// The upload returns the reply text directly; progress reaches the handler as messages.
		String result = FileUploadUtil.uploadFileGetInfo(NetConstants.UPDATA_SHEET, map, beans, handler);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject data = new JSONObject(result).getJSONObject("data");
		assertTrue(data.getString("path").startsWith("/htkfood/app/"));
		raw = data.getJSONObject("params").getString("raw");
		// The uploaded filename is the bean's file name plus the extension of its path: "IMG_1" +
		// ".amr".
		assertTrue(raw.contains("name=\"filePic\"; filename=\"IMG_1.amr\""));
		assertTrue(raw.contains("\"fieidsNo\":\"f9\"") && raw.contains("name=\"formNo\""));
		assertEquals(Integer.valueOf(1000), progress.get(0));
		assertEquals(Integer.valueOf(1001), progress.get(progress.size() - 1));
	}
}
