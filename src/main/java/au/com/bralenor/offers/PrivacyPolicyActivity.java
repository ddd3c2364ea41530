/*
 * Web view screen that supplies the PrivacyPolicyUrl key to WebViewActivity and sends a Privacy
 * Policy analytics event on every resume.
 */
package au.com.bralenor.offers;

public class PrivacyPolicyActivity extends WebViewActivity {

    @Override
    protected String getUrlKey() {
        return "PrivacyPolicyUrl";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalytics.sendAnalytics("Privacy Policy");
    }
}
