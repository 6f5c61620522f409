/*
 * Checks that ImageLoader fetches a picture from an HTTP server only once and then serves it from
 * cache. A JDK HttpServer returns the same 40-by-40 red PNG for every path and counts the requests
 * it gets. The first DisplayImage call waits until the picture is shown. A second loader instance
 * shows the same URL at once. A call with the last argument true, for a URL never fetched, shows
 * nothing. The request count must end at 1.
 */
package com.dorvonor.china.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/** Head icons and photos come from the picture server once, then from the caches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	@Test
	public void iconIsDownloadedOnceAndCacheOnlyFetchesNothing() throws Exception {
		Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		icon.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger requests = new AtomicInteger();
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("jstx.server.ip", "127.0.0.1"), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				requests.incrementAndGet();
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		try {
			String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
			ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
			ImageView head = new ImageView(RuntimeEnvironment.getApplication());
			loader.DisplayImage(base + "/images/u1.png", head, false);
			waitFor(head);
			Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
			assertEquals(40, shown.getWidth());
			// Pixel (5, 5) must be pure red, which proves the decoded bitmap is the served PNG
			// unchanged.
			assertEquals(Color.RED, shown.getPixel(5, 5));

			ImageView again = new ImageView(RuntimeEnvironment.getApplication());
			// No wait comes before the assertion, so the drawable must be set during the call
			// itself, by a brand-new loader. That can only come from a cache that outlives the
			// first loader instance.
			new ImageLoader(RuntimeEnvironment.getApplication()).DisplayImage(base + "/images/u1.png", again, false);
			assertNotNull(again.getDrawable());

			ImageView other = new ImageView(RuntimeEnvironment.getApplication());
			loader.DisplayImage(base + "/images/u2.png", other, true);
			// Gives a background fetch 300 ms to happen, if one were started, before the checks.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(other.getDrawable());
			// One request in total: the second loader and the u2 call both stayed off the network.
			assertEquals(1, requests.get());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * Returns once a drawable is set, or silently after 100 rounds of 50 ms, about 5 seconds. A
	 * timeout then shows up as a failure in the assertions that follow.
	 */
	private static void waitFor(ImageView view) throws InterruptedException {
		for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
