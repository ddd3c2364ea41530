/*
 * WebChromeClient whose progress callback only calls the base method, so it behaves like the base
 * class.
 */
package au.com.bralenor.offers;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MyWebChromeClient extends WebChromeClient {

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }
}
