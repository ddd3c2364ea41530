package au.com.bralenor.offers;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.bralenor.offers.application.Constants;

public class MyWebViewClient extends WebViewClient {
    /**
     * Host activity used for the telephony feature check and to start intents;
     * processUrlForPlayStore casts it to BaseActivity, so that path needs a BaseActivity host.
     */
    Activity activity;

    public MyWebViewClient(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean isTelephoneCall =  url.startsWith("tel:");

        // Stays false for any URL that matches none of the three cases, which tells the WebView to
        // load it normally.
        boolean handled = false;
        if (isTelephoneCall) {
            handled = processUrlForCall(webView, url);
        } else if (url.startsWith("market://")) {
            handled = processUrlForPlayStore(webView, url);
        } else if ( url.endsWith( ".pdf" ) ) {
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData(  Uri.parse(url) );
            if (activity instanceof  BaseActivity) {
                ((BaseActivity) activity).launchActivity( i, Constants.SLIDE_LEFT_TO_RIGHT );
            } else {
                activity.startActivity( i );
            }
            handled = true;
        }

        return handled;
    }



    /**
     * Used on API 24 and later in place of the String overload; it reads the URL from the request
     * and repeats the same routing, so a change to one overload must be mirrored in the other.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        String url = request.getUrl().toString();
        boolean isTelephoneCall = url.startsWith("tel:");

        boolean handled = false;
        if (isTelephoneCall) {
            handled = processUrlForCall(webView, url);
        } else if (url.startsWith("market://")) {
            handled = processUrlForPlayStore(webView, url);
        } else if ( url.endsWith( ".pdf" ) ) {
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData(  Uri.parse(url) );
            if (activity instanceof  BaseActivity) {
                ((BaseActivity) activity).launchActivity( i, Constants.SLIDE_LEFT_TO_RIGHT );
            } else {
                activity.startActivity( i );
            }
            handled = true;
        }

        return handled;
    }

    /**
     * Returns true when the dialer was opened or, on a device without telephony, when loading was
     * stopped; it returns false only if an exception is thrown, which lets the WebView handle the
     * tel: URL itself.
     */
    private boolean processUrlForCall(WebView webView, String url) {
        boolean handled;

        try {
            // If the phone has the ability to make calls then open the number dialer.
            if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);
            } else {
                // Otherwise stop the phones default behaviour for action telephone numbers.
                webView.stopLoading();
            }
            handled = true;
        } catch (Exception ex) {
            Log.e("MyWebViewClient", "An error occurred using the dialer:", ex);
            handled = false;
        }
        return handled;
    }

    private boolean processUrlForPlayStore(WebView webView, String url) {
        boolean handled = true;
        try{
            ((BaseActivity)activity).launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), Constants.SLIDE_LEFT_TO_RIGHT);
        } catch (Exception ex) {
            Log.e("MyWebViewClient", "An error occurred:", ex);
            // Store app could not be opened, fall back to the web page
            String webUrl = url.replaceAll("market://", "https://play.google.com/store/apps/");
            ((BaseActivity)activity).launchActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)), Constants.SLIDE_LEFT_TO_RIGHT);
        }
        return handled;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
