/*
 * Shows a help page inside a WebView, loading the URL from the help_doc_url string resource with
 * HelpWebViewClient as its client; title bar index 1 closes the screen.
 */
package com.qq.wifi_transfer.wt;

import android.os.Bundle;
import android.webkit.WebView;

import com.qq.wifi_transfer.BaseActivity;
import com.qq.wifi_transfer.R;
import com.qq.wifi_transfer.widget.CustomTitleView;
import com.qq.wifi_transfer.widget.IndexCallback;

/**
 * HelpActivity - Show help documents via WebView
 *
 */
public class HelpActivity extends BaseActivity implements IndexCallback {

    /** Title bar */
    private CustomTitleView titleBar;

    /** Help document display component */
    private WebView helpWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        titleBar = (CustomTitleView) findViewById(R.id.custom_title_bar);
        titleBar.setTitle(R.string.help);
        titleBar.setRightButtonVisible(false);
        titleBar.setOnTitleClickListener(HelpActivity.this);

        helpWebView = (WebView) findViewById(R.id.webView);
        helpWebView.loadUrl(getString(R.string.help_doc_url));
        helpWebView.setWebViewClient(new HelpWebViewClient(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after super.onDestroy so its resources are released when the
        // screen goes away.
        helpWebView.destroy();
    }

    @Override
    public final void onIndexSelected(int index) {
        // Only index 1 is handled, and it finishes the activity; every other index is ignored.
        switch (index) {
        case 1:
            finish();
            break;
        default:
            break;
        }
    }
}
