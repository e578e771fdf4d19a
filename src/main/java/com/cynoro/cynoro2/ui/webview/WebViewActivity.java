/*
 * Shows one page full-screen: createIntent puts the URL in the "url" extra, and onCreate loads
 * that URL into a WebView created in code. No layout resource is used.
 */
package com.cynoro.cynoro2.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class WebViewActivity extends AppCompatActivity {
  /**
   * The tests read this same "url" key from the started intents, so renaming it breaks them.
   */
  private static final String EXTRA_URL = "url";

  public static Intent createIntent(Context context, String url) {
    return new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WebView webView = new WebView(this);
    setContentView(webView);
    webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
  }
}
