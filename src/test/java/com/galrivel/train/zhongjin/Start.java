package com.galrivel.train.zhongjin;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MainActivity in Robolectric, its Android host here, and prints its log and the URL its web view was given.
 * Not a test: run it with mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() {
		// Route Robolectric's log to standard output so the activity's log appears in the run's
		// output.
		ShadowLog.stream = System.out;
		// Drive the activity through create, start and resume, so the web view has been given its
		// first URL.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		WebView webView = activity.findViewById(R.id.webview);
		System.out.println(shadowOf(webView).getLastLoadedUrl());
	}
}
