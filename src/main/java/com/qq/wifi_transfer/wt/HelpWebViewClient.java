/*
 * WebViewClient for the help activity that leaves every URL-loading decision to the default
 * WebViewClient behaviour.
 */
package com.qq.wifi_transfer.wt;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class HelpWebViewClient extends WebViewClient {

	// Core references
	final HelpActivity activity;

	HelpWebViewClient(HelpActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}
}
