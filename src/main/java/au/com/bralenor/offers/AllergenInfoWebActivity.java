/*
 * Shows a web page inside the app by loading the URL passed in the "Link" intent extra into the
 * layout's WebView, with BaseActivity's toolbar, drawer and idle handling around it.
 */
package au.com.bralenor.offers;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

public class AllergenInfoWebActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_webview);

        Intent intent = getIntent();
        String link = intent.getStringExtra("Link");

        WebView webView = (WebView) findViewById(R.id.fragment_webview);
        webView.loadUrl(link);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
