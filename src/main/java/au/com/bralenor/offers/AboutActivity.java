/*
 * Shows a list of application details on the About screen, with captions from the "About" view of
 * the navigation graph that ServiceProxy fetches asynchronously. Each detail is a caption and
 * value pair, rendered as one text row in a ListView. Non-Prod builds add extra rows. A failure
 * while building the list shows an error dialog that closes the app. A failed service call shows a
 * dialog whose retry runs the whole fetch again.
 */
package au.com.bralenor.offers;

import android.content.DialogInterface;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCancel;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.View;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Pair;
import com.googlecode.totallylazy.Sequence;

import static com.googlecode.totallylazy.Pair.pair;
import static com.googlecode.totallylazy.Sequences.sequence;

/**
 * Extends AppCompatActivity, not BaseActivity, so this screen gets none of the toolbar, drawer or
 * idle-reset handling that BaseActivity adds.
 */
public class AboutActivity extends AppCompatActivity {
    /**
     * Outer-instance reference for use inside the anonymous callbacks below, where this means the
     * callback.
     */
    private AboutActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getNavgraphAndSetupView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sent on every resume, not only on creation, so returning to this screen counts as
        // another view.
        AppAnalytics.sendAnalytics(AppAnalytics.ANALYTIC_SIDEBAR_ABOUT);
    }

    private void getNavgraphAndSetupView(){
        // The first argument handles success. The second handles failure, and its click listener
        // calls this method again, so each retry starts a fresh request.
        new ServiceProxy().getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                try {
                    View view = result.getView("About");
                    // Every caption is looked up by key in the "About" view. Most values come from
                    // Configuration and the stored country cookie, but the version is the literal
                    // "2.4".
                    Sequence<Pair<String, String>> info = sequence(pair(view.getCaption("Application"), view.getCaption("AndroidOffers")))
                        .append(pair(view.getCaption("Version"), "2.4"))
                        .append(pair(view.getCaption("Country"), Cookies.Country.get(AboutActivity.this)))
                        .append(pair(view.getCaption("Culture"), Configuration.LANGUAGE))
                        .append(pair(view.getCaption("BuildNumber"), Configuration.BUILD_NUMBER))
                        .append(pair(view.getCaption("BuildDate"), Configuration.DATE));

                    // Service host and the secure Android ID are shown only when the environment
                    // is not "Prod".
                    if(!Configuration.ENV.equals("Prod")) {
                        info = info.append(pair(view.getCaption("ServiceHost"), Configuration.SERVICE_HOST));
                        info = info.append(pair("device id", Settings.Secure.getString(self.getContentResolver(), Settings.Secure.ANDROID_ID)));
                    }

                    String[] aboutApp = info
                            .map(new Function1<Pair<String, String>, String>() {
                                @Override
                                public String call(Pair<String, String> stringStringPair) throws Exception {
                                    // Joins the caption and the value with ": " as the separator
                                    // to make one list row.
                                    return stringStringPair.toString(": ");
                                }
                            }).toArray(String.class);

                    ListView listview = getItemListView();

                    ArrayAdapter adapter = new ArrayAdapter<>(self,
                            android.R.layout.simple_list_item_1, aboutApp);

                    listview.setAdapter(adapter);

                    // The list is shown only once its adapter holds all rows.
                    listview.setVisibility(android.view.View.VISIBLE);
                } catch(Exception e) {
                    Log.e("AboutActivity", "##### AboutActivity - Exception:" + e.getMessage());
                    ShowErrorDialogAndCloseApp errorDialogAndCloseApp = new ShowErrorDialogAndCloseApp(self);
                    errorDialogAndCloseApp.getAlert().show();
                }
            }
        }, new ShowErrorDialogTryAgainOrCancel(this, null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getNavgraphAndSetupView();
            }
        }));
    }

    private ListView getItemListView() {
        return (ListView) findViewById(R.id.about_items);
    }
}
