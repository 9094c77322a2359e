/*
 * Shows the URL passed in EXTRA_URL in a JavaScript-enabled WebView, with a toolbar whose back
 * arrow closes the screen. The activity finishes at once when no URL is given. Navigations
 * matching a fixed scheme and the oauth_sign_in host are cancelled in the WebView and handed to
 * the system as an ACTION_VIEW intent.
 */
package com.renvevex.lime.controllers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renvevex.lime.R;

public class BasicWebViewActivity extends AppCompatActivity {
  public static final String EXTRA_URL = "extra.url";

  WebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_basic_web_view);
    mWebView = (WebView) findViewById(R.id.web_view);

    // With no URL there is nothing to show, so the activity finishes without setting up the
    // WebView.
    if (getIntent().getStringExtra(EXTRA_URL) != null) {
      String url = getIntent().getStringExtra(EXTRA_URL);

      mWebView.setWebViewClient(
          new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
                // Returning true stops the WebView from loading the request itself; all other URLs
                // fall back to the default handling.
                if (BasicWebViewActivity.this.shouldHandleUrl(request)) {
                    handleUrl(request.getUrl());
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
          });

      mWebView.getSettings().setJavaScriptEnabled(true);

      // The raw URL is used as the window title.
      this.setTitle(url);

      setupBasicActionBar();

      mWebView.loadUrl(url);
    } else {
      finish();
    }
  }

  /**
   * Both the scheme and the host must match; a URI with no host never matches, so it stays in the
   * WebView.
   */
  private boolean shouldHandleUrl(WebResourceRequest request) {
      Uri uri = request.getUrl();
        return TextUtils.equals(uri.getScheme(), "com.example.oauthclient")
                &&
                TextUtils.equals(uri.getHost(), getString(R.string.oauth_sign_in));
  }

  private void handleUrl(Uri uri) {
      // Loading is stopped before the intent is launched, so the WebView does not go on loading
      // the page that was handed off.
      mWebView.stopLoading();
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      startActivity(intent);
  }

  private void setupBasicActionBar() {
    final Toolbar appbarToolbar = findViewById(R.id.toolbar_actionbar);
    setSupportActionBar(appbarToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayShowHomeEnabled(true);
    }
    appbarToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
