/*
 * Supplies the key "InAppOLO" to WebViewActivity to show that page. It sends one analytics event
 * through AnalyticsHelper when created and another through AppAnalytics on each resume.
 */
package au.com.bralenor.offers;

import android.os.Bundle;

import au.com.bralenor.offers.analytics.AnalyticsHelper;

public class InAppOLOActivity extends WebViewActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.send(getApplicationContext(), "InAppOLO", "");
    }

    @Override
    protected String getUrlKey()
    {
        return "InAppOLO";
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppAnalytics.sendAnalytics("InAppOLO");
    }
}
