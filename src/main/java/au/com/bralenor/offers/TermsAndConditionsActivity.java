/*
 * Web view screen that supplies the TermsConditionsUrl key to WebViewActivity and sends a Terms
 * and Conditions analytics event on every resume.
 */
package au.com.bralenor.offers;

public class TermsAndConditionsActivity extends WebViewActivity {
    @Override
    protected String getUrlKey() {
        return "TermsConditionsUrl";
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppAnalytics.sendAnalytics("Terms and Conditions");
    }
}
