/*
 * Shows a payment page in a full-screen WebView that loads the launching intent's data URI. The
 * activity closes itself when the page's script calls backToPayPage on the object exposed to
 * JavaScript as app. The WebView's pause, resume and destroy follow the activity lifecycle, and
 * the field is nulled on destroy so later calls skip it.
 */
package app.paypal.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class PayPalActivity extends Activity {

    public WebView webView;

    /**
     * Callable from page script as app.backToPayPage(); finishing ends this activity and returns
     * to a caller that started it for a result.
     */
    @JavascriptInterface
    public final void backToPayPage() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the application context, not the activity.
        this.webView = new WebView(getApplication());
        WebView webView = this.webView;
        if (webView != null) {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.getSettings().setAllowContentAccess(true);
            // JavaScript is enabled so the page can reach the bridge; DOM storage stays off.
            webView.getSettings().setDomStorageEnabled(false);
            webView.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Mixed-content mode exists only from Lollipop on, hence the version check.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("PayPalActivity", "WebView page load: progress=" + newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            });
            // Only methods annotated with @JavascriptInterface are reachable from script under the
            // name app on API 17 and later.
            webView.addJavascriptInterface(this, "app");
        }
        FrameLayout layout = new FrameLayout(this);
        layout.addView(this.webView);
        setContentView(layout);
        Log.i("PayPalActivity", "xxxxxx: " + getIntent().getData());
        Uri uri = getIntent().getData();
        // Without a data URI the WebView stays blank.
        if (uri != null) {
            if (webView != null) {
                webView.loadUrl(uri.toString());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
        if (webView != null) {
            // pauseTimers affects every WebView in the process, not just this one.
            webView.pauseTimers();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            // Destroyed before super.onDestroy, and the field nulled, so the null checks in
            // onPause and onResume skip a released view.
            webView.destroy();
        }
        this.webView = null;
        super.onDestroy();
    }
}
