/*
 * Shows the organisation's FAQ or terms page in a WebView, chosen by an int extra in the launching
 * intent. The page URL is built from the organisation short code kept in shared preferences. A
 * modal progress dialog tinted with the stored organisation colour appears whenever a page starts
 * loading and closes when it finishes. The back key walks the WebView history before leaving the
 * activity.
 */
package com.alnorel.mobileconcierge.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.leo.simplearcloader.ArcConfiguration;
import com.leo.simplearcloader.SimpleArcDialog;
import com.alnorel.mobileconcierge.GlobalVar;
import com.alnorel.mobileconcierge.Helper;
import com.alnorel.mobileconcierge.R;
import com.alnorel.mobileconcierge.UrlBuilder;
import com.alnorel.mobileconcierge.app.ConciergeMobile;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressWarnings("deprecation")
public class WebViewActivity extends AppCompatActivity {

    /**
     * Values expected in the GlobalVar.SOURCE extra; any other value loads no page.
     */
    public static final int WEBVIEW_FAQ = 1, WEBVIEW_TNC = 2;
    private WebView webView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
            // The extra is read only when an action bar exists; otherwise the FAQ page is loaded.
            int source = WEBVIEW_FAQ;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setElevation(2);
                source = getIntent().getIntExtra(GlobalVar.SOURCE, WEBVIEW_FAQ);
                // The FAQ title is used only for WEBVIEW_FAQ; any other source shows the terms
                // title.
                getSupportActionBar().setTitle(Helper.getCustomSpannableString(this, (source == WEBVIEW_FAQ ? getString(R.string.faqs) : getString(R.string.terms_and_condition))));
            }
            webView = findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            final SimpleArcDialog progressDialog = new SimpleArcDialog(this);
            ArcConfiguration configuration = new ArcConfiguration(this);
            // The colour string comes from preferences and defaults to black.
            configuration.setColors(new int[]{Color.parseColor(ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_COLOR, "#000000"))});
            configuration.setText(getString(R.string.please_wait));
            progressDialog.setConfiguration(configuration);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
        // Overview mode with a wide viewport scales the page to fit the screen width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressDialog.dismiss();
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Shown again for every navigation inside the page, including redirects and
                    // followed links.
                    progressDialog.show();
                    super.onPageStarted(view, url, favicon);
                }
            });
            String orgShortCode = ConciergeMobile.getInstance().getSharedPreference().getString(GlobalVar.ORG_SHORT_CODE, "");
            switch (source) {
                case WEBVIEW_FAQ:
                    webView.loadUrl(UrlBuilder.getFAQsUrl(orgShortCode));
                    break;
                case WEBVIEW_TNC:
                    webView.loadUrl(UrlBuilder.getTermsNConditionUrl(orgShortCode));
                    break;
                // An unknown source leaves the WebView blank and the dialog is never shown.
                default:
                    break;
            }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history and leaves the activity only when there is
        // no earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, acts as back and closes this screen without
        // going through the page history.
        onBackPressed();
        return true;
    }
}
