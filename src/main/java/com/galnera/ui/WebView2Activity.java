package com.galnera.ui;

/** The goods detail page: the "url" extra shown as WebViewActivity shows it. */
public class WebView2Activity extends WebViewActivity {
}
