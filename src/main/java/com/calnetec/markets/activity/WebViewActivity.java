/*
 * Opens a web page in a WebView with JavaScript on. handleIntent sets the title and loads the url
 * from the starting Intent. Links stay inside the view, and any file the page offers is handed by
 * url to DownLoadUtils.intoDownloadManager.
 */
package com.calnetec.markets.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calnetec.markets.R;
import com.calnetec.markets.base.BaseActivity;
import com.calnetec.markets.utils.DownLoadUtils;

/**
 * Shows the page of extra "url" under the title of extra "title" (help, about, terms, privacy,
 * external download). What the page downloads goes to the system's download manager.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        hideTitleRightBtn();
        setTitleLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links in this WebView instead of sending them to an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the url is passed on; the user agent, content disposition, mime type and
                // length are dropped.
                DownLoadUtils.intoDownloadManager(url);
            }
        });
    }

    @Override
    protected void handleIntent(Intent intent) {
        setTitle(intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        // Without a url the page stays blank and only the title is set.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before the activity's own teardown so the WebView releases its resources.
        mWebView.destroy();
        super.onDestroy();
    }
}
