package au.com.bralenor.offers;

import android.os.Bundle;
import android.webkit.WebView;

import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.fixing.Localisation;

/**
 * Shows one web page. Subclasses name it by getUrlKey: the URL is the caption of the Static view
 * under that key, except for in-app ordering, whose URL is handed in under
 * Constants.IN_APP_BROWSING_EXTRA.
 */
public abstract class WebViewActivity extends BaseActivity {

    protected abstract String getUrlKey();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_webview);

        final WebView webView = (WebView) findViewById(R.id.fragment_webview);
        // The pages, the ordering site above all, need scripts, and their links stay in this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient(this));
        webView.setWebChromeClient(new MyWebChromeClient());

        if (Constants.IN_APP_BROWSING.equals(getUrlKey())) {
            webView.loadUrl(getIntent().getStringExtra(Constants.IN_APP_BROWSING_EXTRA));
        } else {
            localisation.getString("Static", getUrlKey(), new Localisation.GetStringResult() {
                @Override
                public void getResult(String url) {
                    webView.loadUrl(url);
                }
            });
        }
    }
}
