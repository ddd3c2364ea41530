/*
 * Shows one store's vouchers in tabs, one tab per service method summary, and handles commands
 * sent from the voucher web pages. On creation it reads the Store from the intent extras and
 * starts two requests: a navigation graph fetch, which sets the default store and registers for
 * notifications, and a voucher fetch. When the vouchers arrive, a second navigation graph fetch
 * adds missing Delivery and Pickup summaries and sorts them, and only then are the pager and tabs
 * built. executeCommand stores the chosen voucher code, and optionally an encrypted code, in
 * fields that orderNow and getVoucherCodeToClaim read later. The text of the selected tab decides
 * between the pickup and delivery flows.
 */
package au.com.bralenor.offers.voucherlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bralenor.offers.AppAnalytics;
import au.com.bralenor.offers.OrderUrlBuilder;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.StringUtil;
import au.com.bralenor.offers.analytics.AnalyticsHelper;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.error.dialog.callbacks.DoNothingOnError;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCancel;
import au.com.bralenor.offers.fixing.Localisation;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.Summary;
import au.com.bralenor.offers.model.View;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.notifications.NotificationHelper;
import au.com.bralenor.offers.service.tracking.TrackEvent;
import au.com.bralenor.offers.sharing.SharingActivity;
import au.com.bralenor.offers.vouchers.AddMissingSummaries;
import au.com.bralenor.offers.webinterface.JavaScriptInterface;

import com.google.android.gms.analytics.Tracker;
import com.googlecode.totallylazy.Sequences;

import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This activity hosts one tab per service method of the store's voucher summaries.
 * Each tab shows the vouchers for a service method that can be ordered.
 */
public class VoucherListActivity extends SharingActivity implements JavaScriptInterface.JavaScriptAction {

    private static final String TAG = "VoucherListActivity";

    /**
     * Set in receivedVouchers before the second navigation graph fetch, then changed in place
     * (summaries added and sorted) and shared with the adapter and the tab setup.
     */
    private GetStoreVouchersResult results;
    /**
     * Created on the first pickup order and reused after that.
     */
    private OrderUrlBuilder orderUrlBuilder;
    private Store store;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Plain voucher code from the last claim or show command; orderNow and the delivery intent
     * read it.
     */
    private String selectedVoucherCode;

    private VoucherListsAdapter voucherListAdapter;

    /**
     * Empty except after an encrypted claim; when it is non-empty, getVoucherCodeToClaim returns
     * it instead of the plain code.
     */
    private String encryptedVoucherCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_voucherlist);

        // The extras must hold a Serializable "Store"; almost every later method reads the store
        // field set here.
        Bundle data = getIntent().getExtras();
        store = (Store) data.getSerializable("Store");

        boolean fromNotification = data.getBoolean("FromNotification", false);
        // When opened from a notification, the open is reported with an empty delivery method and
        // voucher code, because none has been chosen yet.
        if (fromNotification) {
            Map<String, String> eventProperties = TrackEvent.propertiesForOrderEvent(store.StoreNo, "", "");
            ServiceProxy serviceProxy = new ServiceProxy();
            serviceProxy.trackEvent(TrackEvent.EventType.NOTIFICATION_OPENED, getAndroidId(), eventProperties);
        }

        setTitle(StringUtil.capitalize(store.StoreName));
        getSupportActionBar().setTitle(StringUtil.capitalize(store.StoreName));

        AnalyticsHelper.send(getApplicationContext(), "VoucherList", store.StoreNo + "");

        AppAnalytics.setApplication(getApplication());

        // No tabs exist until the voucher data and the second navigation graph response have both
        // arrived.
        getVouchersListAndUpdateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, tagged with the store name as its location.
        Tracker tracker = AppAnalytics.getDefaultTracker();
        tracker.setScreenName("Voucher List");
        tracker.setLocation(store.StoreName);
        AppAnalytics.sendAnalytics(tracker);
    }

    /**
     * Both requests go out without waiting for each other. The progress dialog is hidden only when
     * the vouchers succeed. On voucher failure, "try again" calls this method again and re-sends
     * both requests; cancel finishes the activity.
     */
    private void getVouchersListAndUpdateView() {
        ServiceProxy serviceProxy = new ServiceProxy();
        showProgressDialog();

        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult getNavigationGraphResult) {
                try {
                    // Any exception while reading the Status view or its caption shows the error
                    // dialog that closes the app. A failed navigation graph request is ignored by
                    // DoNothingOnError.
                    View view = getNavigationGraphResult.getView("Status");
                    setSelectedStoreAsDefault(view.getCaption("DefaultStoreSet"));
                } catch (Exception ex) {
                    Log.e(TAG, "##### VoucherListActivity - Exception:" + ex.getMessage());
                    new ShowErrorDialogAndCloseApp(getSelf()).getAlert().show();
                }
            }
        }, new DoNothingOnError());

        serviceProxy.voucherView(
            store.StoreNo,
            getAndroidId(),
            new ServiceProxy.OnServiceSuccess<GetStoreVouchersResult>() {
                @Override
                public void onCompleted(GetStoreVouchersResult getStoreVouchersResult) {
                    hideProgressDialog();
                    receivedVouchers(getStoreVouchersResult);
                }
            },
            new ShowErrorDialogTryAgainOrCancel(this, progress, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getVouchersListAndUpdateView();
                }
            },
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })

        );
    }

    @Override
    public String shareFrom() {
        return "ShareVoucherList";
    }

    /**
     * Only when no default store is saved yet: the caption's "[storename]" is replaced by the
     * capitalised store name and shown as a toast. This store is then saved, and the registered
     * flag is cleared so that registration runs again. Registration itself is called on every
     * visit.
     */
    private void setSelectedStoreAsDefault(String message) {
        if (!Cookies.DefaultStore.isSet(this)) {
            Toast.makeText(this, message.replace("[storename]", StringUtil.capitalize(store.StoreName)), Toast.LENGTH_SHORT).show();
            Cookies.DefaultStore.set(store, this);
            Cookies.RegisteredWithGCM.set(false, this);
        }
        registerWithGCMandAzure();
    }

    private void registerWithGCMandAzure() {
        NotificationHelper.registerWithGCMandAzure(this, store);
    }

    /*
        Attempts to get NavigationGraph and:
         - adds missing summaries for the "Delivery" and "Pickup" service methods
         - sorts summaries list by service method
         - sets up the tabs
    */
    public void receivedVouchers(GetStoreVouchersResult getStoreVouchersResult) {
        // before call the getNavigationGraph API
        // we want to set the data of getStoreVouchersResult
        results = getStoreVouchersResult;

        // The success handler logs and swallows any exception from adding or sorting summaries. It
        // still builds the pager, so tabs can appear unsorted or without the added summaries if
        // that step failed.
        new ServiceProxy().getNavigationGraph(
            new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
                @Override
                public void onCompleted(GetNavigationGraphResult getNavigationGraphResult) {
                    try {
                        addMissingServiceMethodsSummaries(getNavigationGraphResult);
                        sortSummariesList();
                    } catch(NullPointerException e){
                        Log.d(TAG, "#### Null Pointer EXCEPTION : " + e.getMessage());
                    } catch (Exception e) {
                        Log.d(TAG, "#### EXCEPTION : " + e.getMessage());
                    }

                    setUpViewPager();

                }
            });
    }

    private void addMissingServiceMethodsSummaries(GetNavigationGraphResult getNavigationGraphResult) {
        // Runs AddMissingSummaries once for "Delivery" and once for "Pickup" against the shared
        // results.
        Sequences.sequence("Delivery","Pickup").forEach(new AddMissingSummaries(getNavigationGraphResult, results));
    }

    private void setUpViewPager() {
        // The adapter and the tabs both index results.Summaries, so pages and tab titles match by
        // position only if the list is not changed after this point.
        voucherListAdapter = new VoucherListsAdapter(results, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(voucherListAdapter);
        // Keep neighbouring tabs' pages alive instead of recreating them on every swipe
        viewPager.setOffscreenPageLimit(2);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        for (int i = 0; i < results.Summaries.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(results.Summaries.get(i).ServiceMethod));
        }
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, which are the same
        // ServiceMethod values added in the loop above.
        tabLayout.setupWithViewPager(viewPager);
     }

    private void sortSummariesList() {
        // Sorts the shared list in place. It must run before setUpViewPager, because the pages and
        // tabs take their order from this list.
        Collections.sort(results.Summaries, Summary.BY_SERVICE_METHOD);
    }

/**
 * Handles claim, encrypted claim, show and call messages; any other message does nothing. The
 * first three send an analytics event with the selected tab's method and the raw voucherCode
 * argument, which for encrypted claims still holds the combined string.
 */
@Override
public void executeCommand(String message, String voucherCode) {
    boolean isAnalyticEventNeedsToSend = false;
    final Tracker t = AppAnalytics.getDefaultTracker();
    String screenName = "";
    String action = "";

    t.setLocation(store.StoreName);

    // Read before branching because every analytics event needs it; the value is the text of the
    // tab selected at the moment of the command.
    final String deliveryMethod = deliveryMethodSelected();

    if(message.equals("ui.voucher.claim")) {
        screenName = "Order Now Screen";
        action = "Voucher Claimed";

        selectedVoucherCode = voucherCode;
        // Clearing the encrypted code stops a code from an earlier encrypted claim from overriding
        // this plain one in getVoucherCodeToClaim.
        encryptedVoucherCode = "";

        isAnalyticEventNeedsToSend = true;

        orderNow();
    }
    else if (message.equals("ui.voucher.claim.encrypted")) {

        screenName = "Order Now Screen";
        action = "Voucher Claimed";

        // Voucher code and encrypted voucher code are separated by ';'
        int index = voucherCode.indexOf(';');
        // For "ABC123;Q9z", the voucher code becomes "ABC123" and the encrypted code becomes
        // "Q9z".
        selectedVoucherCode = voucherCode.substring(0, index);
        encryptedVoucherCode = voucherCode.substring(index + 1);

        isAnalyticEventNeedsToSend = true;
        orderNow();
    }
    else if (message.equals("ui.voucher.show")) {

        screenName = "Voucher Detail";
        action = "Voucher Open";

        // Showing only records the code and sends analytics; no order flow starts.
        selectedVoucherCode = voucherCode;
        encryptedVoucherCode = "";
        isAnalyticEventNeedsToSend = true;
    }
    else if (message.equals("ui.voucher.call")) {
        try {
            // For call commands the argument is JSON with "telephone" and "message". If it cannot
            // be parsed or a key is missing, the error is logged and no dialog appears.
            JSONObject jsonObj = new JSONObject(voucherCode);
            final String telephone = jsonObj.getString("telephone");
            String messageStr = jsonObj.getString("message");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Title
            alertDialog.setTitle("");

            // Setting Dialog Message.
            alertDialog.setMessage(messageStr);

            final Context context = this;
            // Setting Positive "Call" Button
            alertDialog.setPositiveButton("Call", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    intent.setData(Uri.parse("tel:" + telephone));
                    context.startActivity(intent);
                }
            });

            // Setting Negative "Cancel" Button
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            // Showing Alert Message
            AlertDialog alertDialogBox = alertDialog.show();

            // The message view is looked up after show(), once the dialog's views exist, so that
            // its text can be centred.
            TextView messageText = (TextView)alertDialogBox.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        } catch (JSONException ex) {
            Log.e(TAG, "##### VoucherListActivity - Exception:" + ex.getMessage());
        }
    }

    if (isAnalyticEventNeedsToSend) {
        t.setScreenName(screenName);
        AppAnalytics.sendAnalyticsEvent(deliveryMethod, action, voucherCode, t);
    }
}
    /**
     * Returns the selected tab's text, that is, a summary's ServiceMethod such as "Delivery" or
     * "Pickup". It relies on tabLayout having been set by setUpViewPager.
     */
    private String deliveryMethodSelected() {
        return tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString();
    }

    /**
     * The selected tab is compared case-insensitively. Pickup fetches a localised base URL
     * asynchronously, reports ORDER_NOW and launches the built order URL. Delivery opens the
     * address search. Any other service method does nothing.
     */
    public void orderNow() {

        final String deliveryMethod = deliveryMethodSelected();
        // The plain code is captured for tracking. The URL and launch call getVoucherCodeToClaim
        // inside the callback, so they read the fields at the time the callback runs.
        final String voucherCode = selectedVoucherCode;

        if (deliveryMethod.equalsIgnoreCase("Pickup")) {
            System.out.println("Pickup");

            Localisation localisation = new Localisation(this);
            localisation.getString("Ordering", "EStoreDeliveryUrl", new Localisation.GetStringResult() {
                @Override
                public void getResult(String baseUrl) {

                    // ---- Analytics tracking ----

                    final Map<String, String> orderEventProperties = TrackEvent.propertiesForOrderEvent(store.StoreNo, deliveryMethod, voucherCode);

                    new ServiceProxy().trackEvent(TrackEvent.EventType.ORDER_NOW, getAndroidId(), orderEventProperties);

                    // ---- Launch app ----

                    if (orderUrlBuilder == null) {
                        orderUrlBuilder = new OrderUrlBuilder();
                    }

                    // For store "Eastside Mall" and method "Pickup" this gives "Eastside
                    // Mall-Pickup", and once the spaces are removed, "EastsideMall-Pickup".
                    String utmTerm = store.StoreName + "-" + deliveryMethod;
                    utmTerm = utmTerm.replaceAll(" ", "");
                    // The claim code, encrypted if present, fills two argument positions: one
                    // beside the store and one after the UTM constants.
                    String redirectUrl = orderUrlBuilder.getUrl(
                            baseUrl,
                            store.StoreNo,
                            getVoucherCodeToClaim(),
                            deliveryMethod,
                            //utm (Urchin Tracking Module) parameters
                            Constants.UTM_SOURCE,
                            Constants.UTM_CAMPAIGN,
                            Constants.UTM_MEDIUM,
                            getVoucherCodeToClaim(),
                            utmTerm
                    );

                    launchApp(redirectUrl, store.StoreNo, getVoucherCodeToClaim());
                }
            });
        }
        else if (deliveryMethod.equalsIgnoreCase("Delivery")){
            // Delivery passes the plain and encrypted codes separately instead of choosing one of
            // them.
            Intent intent = IntentHelper.getDeliveryAddressSearchActivityIntent(this, store, selectedVoucherCode, encryptedVoucherCode);
            launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
        }

    }

    public GetStoreVouchersResult getStoreVouchersResult() {
        return this.results;
    }

    /**
     * For example, encrypted "Q9z" with plain "ABC123" returns "Q9z"; a null or empty encrypted
     * code returns "ABC123".
     */
    private String getVoucherCodeToClaim() {
        if (encryptedVoucherCode != null && !"".equals(encryptedVoucherCode)) {
            return encryptedVoucherCode;
        } else {
            return selectedVoucherCode;
        }
    }
}
