/*
 * Base for most screens. It attaches the navigation drawer and its localised menu titles, routes
 * drawer choices to other screens, and opens the online ordering site in the best way it finds.
 * That can be the installed ordering app, a Chrome custom tab, an in-app web view or the default
 * browser. A single static main-thread handler, shared by all instances, delivers a delayed
 * message 1. That message returns the user to MainActivity: at once if a screen is showing, or on
 * the next onRestart if not. onResume and onPause track the resumed screen and the last-use time,
 * which drives a return to the main screen after inactivity.
 */
package au.com.bralenor.offers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsService;
import android.support.design.widget.NavigationView;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.DateHelper;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.fixing.Localisation;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.notifications.NotificationHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static String TAG = "BaseActivity";

    protected ProgressDialog progress;
    /**
     * Static, so a delayed reset queued by one screen survives that screen's destruction and can
     * act through whichever screen is resumed later.
     */
    private static Handler mHandler;

    /**
     * Remembers the slide used to leave this screen, so onRestart can play the reverse slide when
     * the user comes back.
     */
    private int lastAnimationType = Constants.SLIDE_DEFAULT;
    private AnimationDrawable progressAnimation;

    /**
     * Created during field initialisation with this activity as its context, before onCreate runs.
     */
    protected Localisation localisation = new Localisation(this);

    /**
     * Time of the last onPause of any BaseActivity, shared by all screens and compared in
     * onResume.
     */
    private static Date sLastUse;
    /**
     * The activity between its onResume and onPause, if any. The shared handler launches through
     * it, not through the activity that created the handler.
     */
    private static BaseActivity sResumedActivity;
    private Activity mSelf = this;

    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupHandler();
    }

    /**
     * Creates the handler only once per process. Later calls keep the existing handler, and its
     * messages keep being handled.
     */
    private static void setupHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    // Message 1 is the automatic reset queued by timeToReset. Any other value goes
                    // to the default handling.
                    switch (inputMessage.what) {
                        case 1:
                            Log.d(TAG, "handleMessage() - IN-------------------" + OffersApp.isVisible);
                            // OffersApp.isVisible is true between some screen's onResume and
                            // onPause, which is also when sResumedActivity is set.
                            if (OffersApp.isVisible) {
                                final Intent intent = new Intent(sResumedActivity, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                sResumedActivity.launchActivity(intent, Constants.SLIDE_RIGHT_TO_LEFT);
                            } else {
                                // With no screen showing, the reset is deferred. The next
                                // onRestart of a BaseActivity performs it and clears the flag.
                                OffersApp.timeToReset = true;
                            }
                            break;

                        default:
                            super.handleMessage(inputMessage);
                    }
                }
            };
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from a Chrome custom tab cancels the pending reset, so the user is not sent
        // home on return.
        if(OffersApp.isChromeCustomTabLaunched) {
            // Stop this activity automatic reset
            cancelReset(1);

            OffersApp.isChromeCustomTabLaunched = false;
        }
        if(OffersApp.timeToReset) {
            final Intent intent = new Intent(mSelf, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchActivity(intent, Constants.SLIDE_RIGHT_TO_LEFT);
            OffersApp.timeToReset = false;
        } else if(lastAnimationType == Constants.SLIDE_LEFT_TO_RIGHT || lastAnimationType == Constants.SLIDE_RIGHT_TO_LEFT) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            lastAnimationType = Constants.SLIDE_DEFAULT;
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupToolBar();
    }

    /**
     * Runs only for layouts that contain R.id.toolbar. Those layouts must also contain the drawer
     * layout and the navigation view, which are used without null checks.
     */
    private void setupToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null) {
            Log.d(TAG,"#### Setting up toolbar with Navigation drawer : " + this);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            final Menu m = navigationView.getMenu();

            // Menu titles start with the layout's text and are replaced by localised captions once
            // the navigation graph arrives. The first argument of each call is the view name and
            // the second is the caption key.
            new ServiceProxy().getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
                @Override
                public void onCompleted(GetNavigationGraphResult result) {
                    localisation.setTitle(m.findItem(R.id.action_onlineordering), "Menu", "OnlineOrdering", result);
                    localisation.setTitle(m.findItem(R.id.action_mystoreoffers), "Menu", "MyStoreOffers", result);
                    localisation.setTitle(m.findItem(R.id.action_offersaroundme), "Menu", "OffersAroundMe", result);
                    localisation.setTitle(m.findItem(R.id.action_eclub), "Static", "EclubTitle", result);
                    localisation.setTitle(m.findItem(R.id.action_privacypolicy), "Static", "PrivacyPolicyTitle", result);
                    localisation.setTitle(m.findItem(R.id.action_termsandconditions), "Static", "TermsConditionsTitle", result);
                    localisation.setTitle(m.findItem(R.id.action_country), "Static", "CountryTitle", result);
                    localisation.setTitle(m.findItem(R.id.action_landing_screen), "Menu", "Home", result);
                    localisation.setTitle(m.findItem(R.id.action_about), "Menu", "About", result);
                }
            });
        } else {
            Log.d(TAG,"#### This screen doesn't need toolbar with Navigation drawer : " + this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        processSelectedNavigationItem(item);

        // Dismiss the navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        OffersApp.isVisible = true;
        sResumedActivity = this;

        final Date currentTime = new Date();

        // The decision on elapsed time is left to DateHelper, given the previous pause time and
        // now. MainActivity is exempt so it does not relaunch itself.
        if(DateHelper.shouldShowMainScreen(sLastUse, currentTime) && !(this instanceof MainActivity)) {
            boolean fromNotification = getIntent().getBooleanExtra("FromNotification", false);
            // A screen opened from a notification keeps its content even after the idle time, so
            // the user sees what the notification pointed to.
            if(!fromNotification) {
                Intent intent = IntentHelper.getMainScreenActivityIntent(this);
                startActivity(intent);
                hideProgressDialog();
                finish();
            }
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Cleared here and set again by the next screen's onResume, so during a switch between
        // screens the flag is briefly false.
        OffersApp.isVisible = false;
        sResumedActivity = null;

        // Recorded on every pause, so the idle time is measured from when the user last left any
        // screen.
        sLastUse = new Date();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every drawer or toolbar choice first cancels a pending automatic reset, including choices
     * that match no case.
     */
    public void processSelectedNavigationItem(MenuItem item) {
        // Stop app automatic reset
        cancelReset(1);

        Intent intent;
        Store store;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                intent = NavUtils.getParentActivityIntent(this);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(this, intent);
                break;

            case R.id.action_onlineordering:
                // The ordering URL arrives asynchronously from localisation. launchApp is called
                // with 0, so this path never starts the reset timer.
                localisation.getString("Ordering", "EStoreUrl", new Localisation.GetStringResult() {
                    @Override
                    public void getResult(String result) {
                        launchApp(result, 0, Constants.OLO_DEEP_LINK_SOURCE);
                    }
                });

                // Sent at once, before the asynchronous URL lookup finishes.
                AppAnalytics.sendAnalytics(AppAnalytics.ANALYTIC_SIDEBAR_ONLINE_ORDERING);
                break;

            case R.id.action_mystoreoffers:
                // With no default store saved, the map screen opens so one can be picked.
                // Otherwise the voucher list for that store opens.
                store = Cookies.DefaultStore.get(this);
                if (store == null) {
                    intent = new Intent(this, MapActivity.class);
                }
                else {
                    intent = IntentHelper.getVoucherListActivityIntent(this, store, false);
                }

                // SINGLE_TOP reuses the target screen when it is already on top instead of
                // stacking a copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
                break;

            case R.id.action_offersaroundme:
                intent = new Intent(this, MapActivity.class);

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
                break;

            case R.id.action_eclub:
                intent = new Intent(this, EclubActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);

                break;

            case R.id.action_privacypolicy:
                intent = new Intent(this, PrivacyPolicyActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);

                break;

            case R.id.action_termsandconditions:
                intent = new Intent(this, TermsAndConditionsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);

                break;

            case R.id.action_country:
                // Carries "fromMenu" into the country screen's intent.
                final Intent nextIntent = IntentHelper.getChooseCountryActivityIntent(this, "fromMenu");

                launchActivity(nextIntent, Constants.SLIDE_LEFT_TO_RIGHT);
                break;

            case R.id.action_about:
                launchActivity(new Intent(this, AboutActivity.class), Constants.SLIDE_LEFT_TO_RIGHT);
                break;

            case R.id.action_landing_screen:
                intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchActivity(intent, Constants.SLIDE_RIGHT_TO_LEFT);
                break;

            default:
                // Do nothing and returns
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The hardware menu key opens the drawer on screens that have one. Other keys, and screens
        // without a drawer, use the default behaviour.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.openDrawer(Gravity.LEFT);

                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows the localised "ServiceTimeout" text as a long toast once the localisation lookup
     * returns it.
     */
    public void displayConnectionError()
    {
        Activity activity = this;

        localisation.getString("Status", "ServiceTimeout", new Localisation.GetStringResult() {
            @Override
            public void getResult(String result) {
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void showProgressDialog() {
        showProgressDialog(true);
    }

    /**
     * Dismisses any earlier dialog first, so this activity holds at most one progress dialog.
     */
    protected void showProgressDialog(boolean cancelable) {
        if (progress != null) {
            progress.dismiss();
        }

        progress = ProgressDialog.show(this, "", getString(R.string.loading), true);

        // From API 22 the drawable is loaded with a theme argument, and on earlier versions
        // without one. Both load the same animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_animation, null));
        } else {
            progress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_animation));
        }

        progress.setCancelable(cancelable);
    }

    protected void hideProgressDialog() {
        if (progress != null) {
            progress.dismiss();
        }
    }

    public String getAndroidId() {
        return NotificationHelper.getDeviceId(this);
    }

    protected Activity getSelf() {
        return mSelf;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    /**
     * Back closes an open drawer without leaving the screen. Any other back press cancels a
     * pending reset and then leaves.
     */
    @Override
    public void onBackPressed()
    {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if(drawer != null) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                // Stop app automatic reset
                cancelReset(1);

                super.onBackPressed();
            }
        } else {
            // Stop app automatic reset
            cancelReset(1);

            super.onBackPressed();
        }
    }

    /**
     * A pending reset is cancelled when any BaseActivity is destroyed, because the handler is
     * shared.
     */
    @Override
    public void onDestroy() {
        // Stop app automatic reset
        cancelReset(1);
        hideProgressDialog();

        super.onDestroy();
    }

    protected void launchApp(String launchUrl) {
        launchApp(launchUrl, 0, "");
    }

    /**
     * Prefers the installed ordering app for the stored country. Failing that it uses a Chrome
     * custom tab, then the in-app web view, then the default browser. A non-zero extraNumData
     * starts the reset timer on every path except the default browser.
     */
    protected void launchApp(String launchUrl, int extraNumData, String extraStringData) {
        boolean needFallback = false;
        String kewkutNativeAppName = "";

        // Reset on each call, so only a launch through a custom tab below leaves it true for
        // onRestart to see.
        OffersApp.isChromeCustomTabLaunched = false;

        try
        {
            // Only "AU" and "NZ" choose a package name. For any other country the name stays
            // empty, the package lookup throws, and the code falls back.
            if(Cookies.Country.get(getApplicationContext()).equals("AU")) {
                kewkutNativeAppName = "au.com.bralenor.olo.android.app";
            } else if(Cookies.Country.get(getApplicationContext()).equals("NZ")) {
                kewkutNativeAppName = "au.com.bralenor.olo.android.app.nz";
            }

            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(kewkutNativeAppName, 0);
            // Only version code 1, or a version code above 499, is launched directly. Any other
            // installed version takes the fallback.
            if(pi.versionCode == 1 || pi.versionCode > 499) {
                // Intent for the installed online ordering app
                Intent intent = new Intent();
                intent.setClassName(kewkutNativeAppName, "com.kewkut.wrapper.activity.HomeScreen");
                intent.putExtra(Constants.OFFERS_ORDERS_URL, launchUrl.replaceAll("/estore", "/Android"));
                intent.putExtra(Constants.OFFERS_EXTRA_NUM_DATA, extraNumData);
                intent.putExtra(Constants.OFFERS_EXTRA_STRING_DATA, extraStringData);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);

                if(extraNumData != 0) {
                    // Start app automatic reset
                    timeToReset(1, Constants.RESET_TIME_OUT);
                }
            } else {
                needFallback = true;
            }
        }
        catch(Exception exc)
        {
            // Any failure here, including a missing package, only logs and switches to the
            // fallback.
            Log.d(TAG, "Exception:" + exc.getMessage());

            needFallback = true;
        }

        if(needFallback) {
            Intent intent = null;

            // Custom tabs are used only when the app flag says they are supported, and then only
            // if Chrome is among the packages that support them.
            if(OffersApp.isChromeCustomTabSupported) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setShowTitle(true);

                builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
                builder.setExitAnimations(this, R.anim.slide_in_left, R.anim.slide_out_right);

                // Create a custom tab intent
                CustomTabsIntent customTabsIntent = builder.build();

                final List<ResolveInfo> CustomTabsInfo =
                        BaseActivity.getCustomTabsSupportedPackages(getApplicationContext());

                // Use Chrome if it is among the packages supporting custom tabs
                if ((CustomTabsInfo != null) && (CustomTabsInfo.size() > 0)) {
                    for(ResolveInfo info : CustomTabsInfo) {
                        // The first package whose name contains the Chrome package name is used.
                        if(info.activityInfo.packageName.contains("com.android.chrome")) {
                            customTabsIntent.intent.setPackage(info.activityInfo.packageName);

                            // launch the next activity with the custom tab.
                            customTabsIntent.launchUrl(this, Uri.parse(launchUrl));

                            OffersApp.isChromeCustomTabLaunched = true;

                            if(extraNumData != 0) {
                                // Start app automatic reset
                                timeToReset(1, Constants.RESET_TIME_OUT);
                            }

                            // Returns here so the web view and browser steps below do not run
                            // after a custom tab opened.
                            return;
                        }
                    }
                }

                // A static flag that nothing in this method clears. After it is set once, later
                // fallbacks take the web view path even where the default browser intent was
                // built.
                OffersApp.needFallbackToWebview = true;
            } else {
                // fallback - open the link in a default browser
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(launchUrl));
            }

            // When set, this replaces the browser intent with the in-app web view screen, which
            // gets the URL as an extra.
            if(OffersApp.needFallbackToWebview) {
                // fallback - open the link in Webview
                intent = new Intent(OffersApp.getAppContext(), InAppOLOActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(Constants.IN_APP_BROWSING_EXTRA, launchUrl);

                if(extraNumData != 0) {
                    // Start app automatic reset
                    timeToReset(1, Constants.RESET_TIME_OUT);
                }
            }

            launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
        }
    }

    /**
     * Records the slide type, then starts the intent and applies the transition on the UI thread.
     * A null intent only applies the transition.
     */
    protected void launchActivity(final Intent intent, final int animationType) {
        lastAnimationType = animationType;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(intent != null) {
                    startActivity(intent);
                }

                // Only the two slide types set a transition. Any other value keeps the system
                // default.
                switch (animationType) {
                    case Constants.SLIDE_LEFT_TO_RIGHT:
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        break;
                    case Constants.SLIDE_RIGHT_TO_LEFT:
                        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
    }

    /**
     * Lists every activity that can view a web URL, then keeps those whose package also answers a
     * custom tabs connection service intent. Elements are ResolveInfo, and an empty list means no
     * custom tab support.
     */
    public static ArrayList getCustomTabsSupportedPackages(Context context)
    {
        PackageManager pm = context.getPackageManager();

        //Get all apps that can handle VIEW intents.
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
        ArrayList packagesSupportingCustomTabs = new ArrayList<>();

        //Get indent that will check if the APP has
        //support for CHrome Custom Tabs
        for (ResolveInfo info : resolvedActivityList) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);

            //Add the APP package name to the array list if
            //it support this feature.
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info);
            }
        }

        return packagesSupportingCustomTabs;
    }

    /**
     * Removes any pending message of the same value first, so only one delayed reset is queued and
     * the timeout restarts from now.
     */
    protected void timeToReset(int message, int timeout) {
        cancelReset(message);

        if(mHandler != null) {
            mHandler.sendEmptyMessageDelayed(message, timeout);
        }
    }

    /**
     * Removes every pending message with this value. It does nothing if no handler was ever
     * created.
     */
    protected void cancelReset(int message) {
        if(mHandler != null) {
            mHandler.removeMessages(message);
        }
    }
}
