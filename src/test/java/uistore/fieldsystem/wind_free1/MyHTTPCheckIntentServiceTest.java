/*
 * Checks against a local HTTP server that only a 200 answer produces the banner WebView, that the
 * WebView loads its page and exposes JsObject, that a load error drops it again, and that an
 * unreachable server leaves no WebView. check runs the service on the test thread and then idles
 * the main looper for 100 ms, so that the broadcast and Wind's reaction to it take place.
 */
package uistore.fieldsystem.wind_free1;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEngine.class)
public class MyHTTPCheckIntentServiceTest
{
	int status;

	void check()
	{
		// Calling onHandleIntent directly runs the request on the test thread instead of the
		// service's worker.
		Robolectric.buildService(MyHTTPCheckIntentService.class).create().get().onHandleIntent(new Intent());
		WindStart.run(100);
	}

	@Test
	public void onlyAnHttp200MakesTheBannerWebView() throws Exception
	{
		MyFreeVerWebView app = (MyFreeVerWebView) RuntimeEnvironment.getApplication();
		WindStart.start(new WindStart.BitmapHolder(64, 64));
		// Port 0 lets the system choose a free port, which is read back on the following lines.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the status line with no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// The service reads this property in place of its default address.
		System.setProperty("banner.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try
		{
			status = 404;
			check();
			assertNull(app.wv);
			status = 200;
			check();
		}
		finally
		{
			server.stop(0);
		}
		ShadowWebView web = shadowOf(app.wv);
		// The loaded page is the fixed default address with the package and language query,
		// whatever banner.url points at.
		assertEquals("https://banner.example/index.php?packagename=uistore.fieldsystem.wind_free1&lang=en", web.getLastLoadedUrl());
		assertNotNull(web.getJavascriptInterface("JsObject"));
		// Error code -2 reports a failed load, and Wind's client then clears the held WebView.
		web.getWebViewClient().onReceivedError(app.wv, -2, "", web.getLastLoadedUrl());
		assertNull(app.wv);
		// The server has been stopped here, so the connection fails and the service swallows the
		// IOException.
		check(); // no server
		assertNull(app.wv);
		System.clearProperty("banner.url");
	}
}
