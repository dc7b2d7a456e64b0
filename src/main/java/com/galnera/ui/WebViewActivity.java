/*
 * Web page screen: loads the page from the url extra with JavaScript enabled, and replaces the
 * empty starting title with the page's own title once it arrives.
 */
package com.galnera.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvinex.widget.TitleBar;
import com.lorrefen.life.consumer.R;

/** Shows the page of the "url" extra, titled with the page's own title. */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		final TitleBar titleBar = (TitleBar) findViewById(R.id.tb_webview_top);
		titleBar.buildTitle("", true, false, null);
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleBar.buildTitle(title, true, false, null);
			}
		});
		// Needs the url extra; if it is missing, null is passed to loadUrl.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
