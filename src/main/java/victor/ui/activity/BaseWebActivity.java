/*
 * Runs the portal in a web view: onResume loads the index page when the network is up and the
 * bundled offline page otherwise, and a WebViewClient keeps portal links in the view while handing
 * others to the system. JsInterface lets page scripts show toasts, reload the index, clear caches
 * and save or drop a login token in the preferences cache. After the first page load following
 * each resume, the cached token is passed back to the page by script. Subclasses must assign
 * webView before onResume runs.
 */
package victor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import victor.sys.Constants;
import victor.sys.Sys;

public class BaseWebActivity extends BaseActivity {
	protected WebView webView;

	protected String className = "BaseWebActivity";

	/**
	 * Set true on each resume and cleared by onPageFinished, so the token handoff runs once per
	 * resume; it must be set before onPageFinished reads it, as it is a Boolean object.
	 */
	protected Boolean isFistDisplayView;
	
	private void loadWebUrl1(final String url) {
		webView.postDelayed(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		}, 100);
	}

	private void loadWebUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = this.getLocalClassName();
		Sys.log(className, "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Sys.log(className, "onResume");
		// Each resume, including a return from another app, reloads the page and re-arms the token
		// handoff.
		isFistDisplayView = true;
		
		if (net.isConnect(this.getApplication())) {
			loadWebUrl(Constants.HTTP_WEB_INDEX);
		} else {
			loadWebUrl(Constants.HTTP_WEB_NO_NET);
		}
	}

	protected void initWebview() {
		Sys.log(className, "super web activity initWebview ");
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				Sys.log(className, "onPageFinished " + url);
				
				if (webView.getVisibility() == View.INVISIBLE) {
					webView.setVisibility(View.VISIBLE);
					Sys.log(className, " set web view visibile");
				}

				// on the first page load, pass the cached token to the page
				if (isFistDisplayView) {
					callJsCheckTocken();
					isFistDisplayView = false;
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Sys.log(className, "shouldOverrideUrlLoading " + url);
				// links outside the portal, tel: and sms: among them, leave the web view for the system
				if (!url.startsWith(Constants.HTTP_APP_PRE)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				// False lets the web view load portal URLs itself.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Sys.log(className, "----onReceivedError " + errorCode);
				Sys.log(className, "----errorCode " + errorCode + "description " + description);
				if (!net.isConnect(getApplication())) {
					BaseWebActivity.this.webView.loadUrl(Constants.HTTP_WEB_NO_NET);// offline html
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				Sys.log(className, "----onReceivedError " + error.toString());
				if (!net.isConnect(getApplication())) {
					BaseWebActivity.this.webView.loadUrl(Constants.HTTP_WEB_NO_NET);// offline html
				}
			}
		});
	}

	/**
	 * jsInterface for web use
	 *
	 */
	protected class JsInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		public JsInterface(Context c) {
			mContext = c;
		}

		/** Load the main page, or show a toast when offline */
		@JavascriptInterface
		public void showMainPage() {
			// Bridge methods are called on a WebView background thread, so each posts its work to
			// the main-thread handler before touching views.
			handler.post(new Runnable() {
				public void run() {
					if (net.isConnect(getApplication())) {
						BaseWebActivity.this.webView.loadUrl(Constants.HTTP_WEB_INDEX);
					} else {
						Toast.makeText(mContext, "没有网络，请联网后，点击页面刷新", Toast.LENGTH_SHORT).show();
					}	
				}
			});
		}

		@JavascriptInterface
		public void showToast(final String toast) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void userLogout() {
			handler.post(new Runnable() {
				public void run() {
					Sys.log(className, "userLogout");
					try {
						// Drops only the stored token; the page stays loaded, and the next handoff
						// calls vic.net.yd.frm(1) instead.
						delCache(CACHE_NAME_TOCKEN);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@JavascriptInterface
		public void clearCache() {
			handler.post(new Runnable() {
				public void run() {
					Sys.log(className, " clearCache ");
					webView.clearCache(true);
					webView.clearHistory();
					webView.clearFormData();
					deleteFile(BaseWebActivity.this.getCacheDir());
					Sys.log(className, " first load page, callJsCheckTocken ");
					
					String tocken = getCache(CACHE_NAME_TOCKEN);
					Sys.log(className, "tocken present: " + (tocken != null));
					// Same handoff as callJsCheckTocken, repeated so the page gets the token again
					// after its caches are cleared.
					if (tocken != null && tocken.length() > 10) {
						js("vic.net.yd.ct(" + Constants.CALL_FROM_APP + "," + 1 + ",'" + jsText(tocken) + "',200," + Constants.CALL_FROM_APP + ")");
					} else {
						js("vic.net.yd.frm(1)");
					}
					
					Toast.makeText(mContext, "清除缓存成功！", Toast.LENGTH_SHORT).show();
				}
			});
		}

		@JavascriptInterface
		public void userCache(final String message) {
			handler.post(new Runnable() {
				public void run() {
					Sys.log(className, "from js userCache");
					try {
						JSONObject jsons = new JSONObject(message);
						// getString throws when tocken is missing or the message is not a JSON
						// object, leaving the cached token unchanged; for {"tocken":"abc"} it
						// saves abc.
						jsons.getString("tocken");
						Sys.log(className, " tocken received");
						saveCache(CACHE_NAME_TOCKEN, jsons.getString("tocken"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * @param js
	 *            js script
	 */
	private void js(String js) {
		try {
			// A javascript: URL runs the script in the current page without navigating away.
			String uri = "javascript:" + js;
			Sys.log(className, uri);
			webView.loadUrl(uri);
		} catch (Exception e) {
			Sys.log(className, "exec js exception" + webView.getUrl());
			e.printStackTrace();
		}
	}

	// text for a quoted script string; loadUrl decodes % escapes first
	private static String jsText(String s) {
		// Backslashes are doubled first so the escapes added after stay single; the token a'b%c
		// becomes a\'b%25c, which loadUrl decodes to a\'b%c inside the quotes.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
	}

	private static void deleteFile(File file) {
		// listFiles returns null for a plain file, ending the recursion; each directory is emptied
		// before its own delete, as File.delete does not remove a non-empty directory.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	private void callJsCheckTocken() {
		Sys.log(className, " first load page, callJsCheckTocken ");
		String tocken = getCache(CACHE_NAME_TOCKEN);
		Sys.log(className, "tocken present: " + (tocken != null));
		// Tokens of 10 characters or fewer count as absent; a longer one yields
		// vic.net.yd.ct(1,1,'token',200,1), with CALL_FROM_APP as the first and last arguments.
		if (tocken != null && tocken.length() > 10) {
			js("vic.net.yd.ct(" + Constants.CALL_FROM_APP + "," + 1 + ",'" + jsText(tocken) + "',200," + Constants.CALL_FROM_APP + ")");
		} else {
			js("vic.net.yd.frm(1)");
		}
	}

	private void test2js(String msg) {
		String uri = "javascript:console.log('from android: " + msg + "')";
		webView.loadUrl(uri);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Sys.log(className, " onDestroy ");
		webView.destroy();
	}

	// 监控返回键，给返回事件添加相应操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web view's history first; only with none left does default
		// handling close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
