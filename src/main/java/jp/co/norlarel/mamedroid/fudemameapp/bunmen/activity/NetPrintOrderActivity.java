/*
 * Shows a web page filling the whole screen in a WebView built in code with scripts on, loading
 * the URL passed in the intent; the back key walks back through the pages visited before it closes
 * the screen.
 */
package jp.co.norlarel.mamedroid.fudemameapp.bunmen.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ネットプリントの注文ページを表示する Activity。
 * ページの URL は extra "NetprintOrderURL" で受け取る。
 */
public class NetPrintOrderActivity extends AppCompatActivity {

    private WebView webView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // 注文ページ内のリンクもこの画面で開く
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("NetprintOrderURL");
        // A missing or empty extra loads nothing and leaves a blank page.
        if (url != null && !url.isEmpty()) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
