/*
 * Checks MainActivity through the shadow of its web view, the WebViewClient that view holds and
 * the JavaScript interface the activity registers: page loads, handing a saved token to the first
 * page, storing and clearing that token, and reactions to lost network, load errors, outside links
 * and the back key. Each test begins from a freshly set up activity. Helpers cut the network, save
 * a token as the page would, and run queued main-looper work before effects are checked.
 */
package victor.ui.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrivel.train.zhongjin.MainActivity;
import com.galrivel.train.zhongjin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import victor.sys.Constants;

/** The app's jobs, through MainActivity as Robolectric starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Eleven characters long; a ten-character token is shown below to lead to the frm(1) call
	 * instead.
	 */
	private static final String TOKEN = "0123456789A";
	/**
	 * Holds an apostrophe and a literal %27; the expected script writes the apostrophe as \' and
	 * the percent sign as %25, so URL decoding cannot turn it into a quote.
	 */
	private static final String QUOTED_TOKEN = "0123456789'%27";
	private static final String QUOTED_TOKEN_SCRIPT = "javascript:vic.net.yd.ct(1,1,'0123456789\\'%2527',200,1)";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView webView;
	private ShadowWebView web;
	private WebViewClient client;
	/**
	 * Registered under Constants.JS_CALL_NAME; tests call it directly as the page would.
	 */
	private BaseWebActivity.JsInterface mobile;
	private SharedPreferences prefs;

	@Before
	public void start() {
		// setup takes the activity through create, start and resume, so the first page has already
		// been requested.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		webView = activity.findViewById(R.id.webview);
		web = shadowOf(webView);
		client = web.getWebViewClient();
		mobile = (BaseWebActivity.JsInterface) web.getJavascriptInterface(Constants.JS_CALL_NAME);
		prefs = activity.getSharedPreferences("TRAIN_APP", Context.MODE_PRIVATE);
	}

	private void offline() {
		// Clearing the active network makes getActiveNetworkInfo return null, so a check like
		// NetOper.isConnect answers false.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private void idle() {
		// Runs queued main-looper tasks so the effects of interface calls are in place before
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void saveToken(String token) {
		// Sends the JSON shape the page passes, with the token under the key tocken.
		mobile.userCache("{\"tocken\":\"" + token + "\"}");
		idle();
	}

	@Test
	public void startOnline() {
		assertEquals(View.INVISIBLE, webView.getVisibility());
		assertEquals(Constants.HTTP_WEB_INDEX, web.getLastLoadedUrl());
		assertTrue(Constants.HTTP_WEB_INDEX.startsWith("https://"));
	}

	@Test
	public void startOfflineOnPageFromAssets() throws Exception {
		offline();
		// Setup already loaded the online index, so a pause and resume is needed for the offline
		// load to happen.
		controller.pause().resume();
		assertEquals(Constants.HTTP_WEB_NO_NET, web.getLastLoadedUrl());
		String page = new String(activity.getAssets().open(Constants.HTTP_WEB_NO_NET.substring("file:///android_asset/".length())).readAllBytes(), UTF_8);
		assertTrue(page.contains("没有网络"));
		assertTrue(page.contains(Constants.JS_CALL_NAME + ".showMainPage()"));
	}

	@Test
	public void tokenHandedToFirstPageAfterResume() {
		client.onPageFinished(webView, Constants.HTTP_WEB_INDEX);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertEquals("javascript:vic.net.yd.frm(1)", web.getLastLoadedUrl());

		saveToken(TOKEN);
		client.onPageFinished(webView, Constants.HTTP_WEB_INDEX);
		assertEquals("javascript:vic.net.yd.frm(1)", web.getLastLoadedUrl());
		// The saved token reaches the page only after a pause and resume; a page finish before
		// that still gets frm(1).
		controller.pause().resume();
		client.onPageFinished(webView, Constants.HTTP_WEB_INDEX);
		assertEquals("javascript:vic.net.yd.ct(1,1,'" + TOKEN + "',200,1)", web.getLastLoadedUrl());

		saveToken(QUOTED_TOKEN);
		controller.pause().resume();
		client.onPageFinished(webView, Constants.HTTP_WEB_INDEX);
		assertEquals(QUOTED_TOKEN_SCRIPT, web.getLastLoadedUrl());

		// Ten characters, one fewer than TOKEN, and the page gets frm(1) again instead of the
		// token call.
		saveToken("0123456789");
		controller.pause().resume();
		client.onPageFinished(webView, Constants.HTTP_WEB_INDEX);
		assertEquals("javascript:vic.net.yd.frm(1)", web.getLastLoadedUrl());
	}

	@Test
	public void tokenSaved() {
		saveToken(TOKEN);
		assertEquals(TOKEN, prefs.getString("tocken", null));
		// Input that is not JSON leaves the stored token as it was.
		mobile.userCache("not json");
		idle();
		assertEquals(TOKEN, prefs.getString("tocken", null));
	}

	@Test
	public void logout() {
		mobile.userLogout();
		idle();
		saveToken(TOKEN);
		mobile.userLogout();
		idle();
		assertNull(prefs.getString("tocken", null));
	}

	@Test
	public void clearCache() {
		saveToken(QUOTED_TOKEN);
		mobile.clearCache();
		idle();
		assertTrue(web.wasClearCacheCalled() && web.didClearCacheIncludeDiskFiles());
		assertTrue(web.wasClearHistoryCalled() && web.wasClearFormDataCalled());
		// Clearing the cache keeps the saved token, so the page is given the escaped token call
		// again.
		assertEquals(QUOTED_TOKEN_SCRIPT, web.getLastLoadedUrl());
		assertEquals("清除缓存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toast() {
		mobile.showToast("hello");
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backToMainPage() {
		webView.loadUrl(Constants.HTTP_WEB_NO_NET);
		mobile.showMainPage();
		idle();
		assertEquals(Constants.HTTP_WEB_INDEX, web.getLastLoadedUrl());

		// Offline, the no-network page stays loaded and a toast is shown instead.
		offline();
		webView.loadUrl(Constants.HTTP_WEB_NO_NET);
		mobile.showMainPage();
		idle();
		assertEquals(Constants.HTTP_WEB_NO_NET, web.getLastLoadedUrl());
		assertEquals("没有网络，请联网后，点击页面刷新", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneSmsAndForeignLinksLeave() {
		for (String url : new String[] { "tel:10086", "sms:10086", "http://www.other.example/" }) {
			// Each such URL is kept out of the web view and sent as an ACTION_VIEW intent carrying
			// that URL.
			assertTrue(client.shouldOverrideUrlLoading(webView, url));
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(url, intent.getDataString());
		}
		assertFalse(client.shouldOverrideUrlLoading(webView, Constants.HTTP_WEB_LOGIN));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loadError() {
		WebResourceError error = new WebResourceError() {
			public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
			public CharSequence getDescription() { return "host lookup"; }
		};
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", Constants.HTTP_WEB_INDEX);
		client.onReceivedError(webView, null, error);
		assertEquals(Constants.HTTP_WEB_INDEX, web.getLastLoadedUrl());

		offline();
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", Constants.HTTP_WEB_INDEX);
		assertEquals(Constants.HTTP_WEB_NO_NET, web.getLastLoadedUrl());
		// Reloads the index so the next check shows the newer overload also switches to the
		// no-network page.
		webView.loadUrl(Constants.HTTP_WEB_INDEX);
		client.onReceivedError(webView, null, error);
		assertEquals(Constants.HTTP_WEB_NO_NET, web.getLastLoadedUrl());
	}

	@Test
	public void backKey() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Without back history the key does not call goBack; with history it is consumed and
		// goBack runs once.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(0, web.getGoBackInvocations());
		web.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void logUnderClassName() {
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MainActivity")) {
			// The resume done by setup logs --onResume at INFO under the tag MainActivity.
			logged |= item.type == Log.INFO && item.msg.equals("--onResume");
		}
		assertTrue(logged);
	}
}
