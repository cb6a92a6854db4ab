/*
 * Hosts the portal as the app's main screen, inflating the layout and wiring the web view in
 * onCreate so the base class's onResume has a view to load pages into.
 */
package com.galrivel.train.zhongjin;

import android.os.Bundle;
import android.webkit.WebSettings;

import victor.sys.Constants;
import victor.sys.Sys;
import victor.ui.activity.BaseWebActivity;

public class MainActivity extends BaseWebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Sys.log(className, "onCreate");
		setContentView(R.layout.activity_main);
		isFistDisplayView = true;

		initWebview();
	}

	@Override
	protected void initWebview() {
		Sys.log(className, "main activity initWebview ");
		// Must come after setContentView, since the web view only exists once the layout is
		// inflated.
		webView = findViewById(R.id.webview);

		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setDomStorageEnabled(true);

		// Page scripts reach JsInterface through the global object named by
		// Constants.JS_CALL_NAME.
		webView.addJavascriptInterface(new JsInterface(this), Constants.JS_CALL_NAME);
		super.initWebview();
	}
}
