package app.paypal.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class PayPalActivity extends Activity {

    public WebView webView;

    @JavascriptInterface
    public final void backToPayPage() {
        finish();
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webView = new WebView(getApplication());
        WebView webView = this.webView;
        if (webView != null) {
            webView.setOverScrollMode(2);
            webView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            WebSettings settings = webView.getSettings();
            settings.setAllowContentAccess(true);
            WebSettings settings2 = webView.getSettings();
            settings2.setDomStorageEnabled(false);
            WebSettings settings3 = webView.getSettings();
            settings3.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 21) {
                WebSettings settings4 = webView.getSettings();
                settings4.setMixedContentMode(2);
            }
            webView.setWebViewClient(new WebViewClient() {
                @Override // android.webkit.WebViewClient
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override // android.webkit.WebChromeClient
                public void onProgressChanged(WebView view, int newProgress) {
                    Log.i("PayPalActivity", "WebView page load: progress=" + newProgress);
                    super.onProgressChanged(view, newProgress);
                }
            });
            webView.addJavascriptInterface(this, "app");
        }
        FrameLayout layout = new FrameLayout(this);
        layout.addView(this.webView);
        setContentView(layout);
        Intent intent = getIntent();
        Log.i("PayPalActivity", "xxxxxx: " + intent.getData());
        Intent intent2 = getIntent();
        Uri uri = intent2.getData();
        if (uri != null) {
            WebView webView2 = this.webView;
            if (webView2 != null) {
                webView2.loadUrl(uri.toString());
            }
        }
    }

    @Override // android.app.Activity
    public void onPause() {
        super.onPause();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onPause();
        }
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.pauseTimers();
        }
    }

    @Override // android.app.Activity
    public void onResume() {
        super.onResume();
        WebView webView = this.webView;
        if (webView != null) {
            webView.onResume();
        }
        WebView webView2 = this.webView;
        if (webView2 != null) {
            webView2.resumeTimers();
        }
    }

    @Override // android.app.Activity
    public void onDestroy() {
        WebView webView = this.webView;
        if (webView != null) {
            webView.destroy();
        }
        this.webView = null;
        super.onDestroy();
    }
}
