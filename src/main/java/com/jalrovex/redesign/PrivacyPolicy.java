/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, loading the URL that
 * MyApplication set when the app started. A progress bar is hidden once the page finishes loading,
 * and each resume checks the internet connection through AppUtils.ensureInternet. onCreate finds
 * the web view and the progress bar before loadPrivacyPolicy uses them.
 */
package com.jalrovex.redesign;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cool.dp.status.whatsapp.R;
import com.jalrovex.redesign.utility.AppUtils;

public class PrivacyPolicy extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;

    /**
     * Needs webView and progressBar assigned first; onCreate calls it only after finding both.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPrivacyPolicy() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The spinner stays visible until the WebView reports that the page has finished
                // loading.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
        // The URL is the static field filled in MyApplication.onCreate.
        webView.loadUrl(MyApplication.privacyUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        setupStatusBar();

        setupToolbar("Privacy Policy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (WebView)findViewById(R.id.webViewPrivacy);
        progressBar = (ProgressBar) findViewById(R.id.progressBarPrivacy);

        loadPrivacyPolicy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back through onBackPressed, and the item is still passed on to super
        // afterwards.
        if (item.getItemId() == android.R.id.home)
            this.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen, not only on first display.
        AppUtils.ensureInternet(this);
    }
}
