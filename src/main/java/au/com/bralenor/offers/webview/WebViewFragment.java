/*
 * Shows HTML in a transparent WebView whose page scripts can reach the hosting activity. The
 * factories store either raw HTML or a voucher summary index, plus a visibility flag, in the
 * arguments. onCreateView reads them, wires the script bridge and clients, picks the content and
 * passes it to loadHtml. loadHtml first fetches the service location and then loads the HTML
 * against its voucher view base URL. replaceContent reloads the page later and records the HTML
 * for getContent.
 */
package au.com.bralenor.offers.webview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import au.com.bralenor.offers.MyWebViewClient;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.model.results.ServiceLocationsResult;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.webinterface.JavaScriptInterface;

public class WebViewFragment extends  Fragment{
    private WebView webView;
    private static final String HTML = "html";
    private static final String INDEX = "index";
    private static final String VISIBLE = "visible";
    private static final String TAG = "WebViewFragment";
    private String content;

    public static WebViewFragment getInstance(String html, boolean visible){
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(HTML,html);
        args.putBoolean(VISIBLE, visible);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment getInstance(String html){
        return WebViewFragment.getInstance(html, true);
    }

    /**
     * The index refers to a summary in the hosting VoucherListActivity's store vouchers result,
     * and its HTML is looked up when the view is created rather than stored here.
     */
    public static WebViewFragment getInstance(int index, boolean visible){
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt(INDEX,index);
        args.putBoolean(VISIBLE, visible);
        fragment.setArguments(args);
        return fragment;
    }


    public WebViewFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        webView = (WebView) inflater.inflate(R.layout.fragment_webview, container, false);

        webView.setBackgroundColor(Color.TRANSPARENT);

        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts call AndroidJavascriptBridge.send, and each call is passed to the hosting
        // activity, which must implement JavaScriptAction; otherwise the cast fails and the
        // command is only logged.
        webView.addJavascriptInterface(new JavaScriptInterface(new JavaScriptInterface.JavaScriptAction() {
            @Override
            public void executeCommand(String command, String modelJSON) {
                try{
                    JavaScriptInterface.JavaScriptAction jsEnabledActivity = (JavaScriptInterface.JavaScriptAction) getActivity();
                    jsEnabledActivity.executeCommand(command, modelJSON);
                }catch (ClassCastException e){
                    Log.e(TAG, e.getMessage());
                }
            }
        }), "AndroidJavascriptBridge");
        // A missing VISIBLE entry reads as false, so the view would start invisible; every factory
        // sets it.
        Boolean visible = getArguments().getBoolean(VISIBLE);
        webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

        webView.setWebChromeClient(new WebChromeClient());

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WebSettings webSettings = webView.getSettings();
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        MyWebViewClient webViewClient = new MyWebViewClient(getActivity());

        webView.setWebViewClient(webViewClient);

        String html = "";
        try {
            // An index of -1, the default when only HTML was stored, selects the HTML argument,
            // and a summary is used only when the host is a VoucherListActivity; any failure here,
            // such as an index out of range, leaves html empty.
            int index = getArguments().getInt(INDEX, -1);
			if (index > -1 && getActivity() instanceof VoucherListActivity) {
				GetStoreVouchersResult vouchersResult = ((VoucherListActivity) getActivity()).getStoreVouchersResult();
				html = vouchersResult.Summaries.get(index).Content;
			} else {
            	html = getArguments().getString(HTML);
			}
        } catch (Exception e) {
            Log.e(TAG, "The page's content could not be read.", e);
        }
        // getString gives null when no HTML argument was stored, for example an index fragment
        // hosted by another activity, so an empty page is loaded instead.
        if (html == null) html = "";

        loadHtml(html);
        return webView;
    }

    public void setVisible(){
        if(webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    public void setInvisible(){
        if(webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only this path records content; HTML given at creation is not stored, so getContent returns
     * null until replaceContent is called.
     */
    public void replaceContent(String html) {
        content = html;
        loadHtml(html);
    }

    public String getContent() {
        return content;
    }

    /**
     * The HTML is loaded with the voucher view URL as its base, so relative links and resources
     * resolve against it; if the lookup fails, only a log entry is written and the view keeps its
     * previous page.
     */
    private void loadHtml(final String html) {
		ServiceProxy serviceProxy = new ServiceProxy();
		serviceProxy.getServiceLocation(new ServiceProxy.OnServiceSuccess<ServiceLocationsResult>() {
			@Override
			public void onCompleted(ServiceLocationsResult result) {
				String baseUrl = result.getVoucherViewUrl();
    	        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
			}
		}, new ServiceProxy.OnServiceFailure() {
			@Override
			public void onFailure(Exception exception) {
				Log.e(TAG, "An exception occurred during getServiceLocation.", exception);
			}
		});
    }
}
