/*
 * Shows one store's vouchers as a swipeable front pager, with a flippable back face that holds the
 * voucher's disclaimer. It also handles web commands to claim, flip or open a link. onCreate reads
 * the voucher code, store, service method and notification flag from the intent extras. Vouchers
 * come from the stored cookie or are fetched through ServiceProxy. displayVouchers adds the pager
 * at the requested voucher's position, and addBackFragment adds the disclaimer face once vouchers
 * exist. currentIndex and voucherCode follow the page on screen and feed sharing, claiming and
 * analytics.
 */
package au.com.bralenor.offers.vouchers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import au.com.bralenor.offers.OrderUrlBuilder;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.StringUtil;
import au.com.bralenor.offers.analytics.AnalyticsHelper;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.FragmentHelper;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.fixing.Localisation;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.View;
import au.com.bralenor.offers.model.Voucher;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.service.tracking.TrackEvent;
import au.com.bralenor.offers.sharing.OnShareProvider;
import au.com.bralenor.offers.sharing.SharingActivity;
import au.com.bralenor.offers.webinterface.JavaScriptInterface;
import au.com.bralenor.offers.webview.WebViewFragment;

import com.google.gson.Gson;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;

import java.util.List;
import java.util.Map;

public class VoucherActivity extends SharingActivity implements OnShareProvider, JavaScriptInterface.JavaScriptAction {

    private final static String TAG = VoucherActivity.class.getSimpleName();
    private String voucherCode;
    private List<Voucher> vouchers;
    private Store store;
    /**
     * Position in vouchers of the page on screen. displayVouchers sets it from the requested code,
     * and each page change sets it through setCurrentIndex.
     */
    private int currentIndex;
    private ProgressDialog progress;
    private OrderUrlBuilder orderUrlBuilder;
    private String serviceMethod;
    private boolean fromNotification;

    // No argument constructor for the SDK to find the empty constructor
    public VoucherActivity() {
        this(new OrderUrlBuilder());
    }

    /**
     * claim uses the supplied OrderUrlBuilder to build the pickup ordering URL.
     */
    public VoucherActivity(OrderUrlBuilder orderUrlBuilder) {
        super();
        this.orderUrlBuilder = orderUrlBuilder;
    }

    @Override
    public void onBackPressed() {
        Fragment voucherPagerFragment = getSupportFragmentManager().findFragmentByTag(VoucherPagerFragment.class.getSimpleName());
        // The pager is hidden only while the back face is up, so Back first flips to the front
        // instead of leaving.
        if (voucherPagerFragment != null && voucherPagerFragment.isHidden()) {
            flip();
        } else {
            // To finish the activity, we need to call super
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOnShareProvider(this);
        setContentView(R.layout.activity_voucher);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This container's child fragment manager hosts the back fragment.
        // getFragmentContainerManager finds it by the "FragmentContainer" tag, so both tags must
        // match. A recreated activity gets it back from the saved state.
        FragmentContainer fragmentContainer = new FragmentContainer();

        if (savedInstanceState == null)
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.voucher_container, fragmentContainer, "FragmentContainer")
                .commit();

        // Must run before the title lines because it assigns store. It throws if the intent
        // carries no extras.
        initActivity();

        setTitle(StringUtil.capitalize(store.StoreName));
        getSupportActionBar().setTitle(StringUtil.capitalize(store.StoreName));

        AnalyticsHelper.send(
                getApplicationContext(),
                "VoucherDetails",
                voucherCode);
    }

    @Override
    public String shareFrom() {
        return "ShareVoucherDetails";
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // The back fragment is added once the fragments have been resumed
    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        addBackFragment();
    }


    private void initActivity() {

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            throw new IllegalArgumentException("Bundle cannot be null.");
        }

        voucherCode = bundle.getString("Voucher");
        store = (Store) bundle.getSerializable("Store");
        serviceMethod = bundle.getString("ServiceMethod");
        fromNotification = bundle.getBoolean("FromNotification");

        // A notification launch records NOTIFICATION_OPENED and skips the cookie, so vouchers
        // stays unset and the list is fetched below.
        if (fromNotification) {
            Map<String, String> properties = TrackEvent.propertiesForOrderEvent(store.StoreNo, serviceMethod, voucherCode);
            new ServiceProxy().trackEvent(TrackEvent.EventType.NOTIFICATION_OPENED, getAndroidId(), properties);
        }
        else {
            vouchers = Cookies.Vouchers.get(this).vouchers;
        }

        // A null list starts the asynchronous fetch. Otherwise the pager shows at once, and the
        // back fragment follows in onResumeFragments.
        if (vouchers == null) {
            getVouchersForStore();
        } else {
            displayVouchers(vouchers, voucherCode);
        }
    }

    /**
     * Does nothing until vouchers is known and not empty, or once the back fragment is there. The
     * back fragment shows the disclaimer of the voucher at currentIndex.
     */
    private void addBackFragment() {
        if (vouchers != null && !vouchers.isEmpty() && FragmentHelper.getBackFragment(getSupportFragmentManager()) == null) {
            FragmentManager fragmentManager = getFragmentContainerManager();
            // Goes into the container's child manager and shows the current voucher's disclaimer.
            // Later page changes replace this fragment's content instead of adding another.
            fragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_framelayout, WebViewFragment.getInstance(vouchers.get(currentIndex).Disclaimer, false), "BackFragment")
                    .commit();
        }
    }

    /**
     * Chains two service calls. The navigation graph supplies the Status view's WaitMsg caption
     * for a progress dialog, then voucherView fetches this store's vouchers. An exception while
     * reading the graph or starting the call shows the error dialog that closes the app.
     */
    private void getVouchersForStore() {
        final ServiceProxy serviceProxy = new ServiceProxy();
        final VoucherActivity activity = this;
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {

                try {
                    View status = result.getView("Status");

                    final String message = status.getCaption("WaitMsg");

                    progress = ProgressDialog.show(activity, "", message, true);

                    serviceProxy.voucherView(store.StoreNo, getAndroidId(), new ServiceProxy.OnServiceSuccess<GetStoreVouchersResult>() {
                        @Override
                        public void onCompleted(GetStoreVouchersResult result) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            // Keeps only vouchers whose service method matches the launch's
                            // serviceMethod, ignoring case. A null serviceMethod makes the filter
                            // throw.
                            vouchers = Sequences.sequence(result.Vouchers).filter(new ServiceMethodFilter(serviceMethod)).toList();
                            displayVouchers(vouchers, voucherCode);
                            // onResumeFragments may have run while vouchers was still null, so the
                            // back fragment is added here as well. addBackFragment skips the add
                            // if a back fragment already exists.
                            addBackFragment();
                        }
                    }, new ServiceProxy.OnServiceFailure() {
                        @Override
                        public void onFailure(Exception exception) {

                            if (progress != null) {
                                progress.dismiss();
                            }

                            displayConnectionError();
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "##### VoucherActivity - Exception:" + e.getMessage());
                    new ShowErrorDialogAndCloseApp(getSelf()).getAlert().show();
                }
            }
        });
    }

    public void displayVouchers(List<Voucher> vouchers, final String voucherCode) {
        // An empty list only raises a toast, and addBackFragment then adds nothing either.
        if (vouchers.isEmpty()) {
            showMessage("No vouchers received.");
        } else {
            // Case-sensitive match on VoucherCode; the first matching voucher is used.
            Voucher found = Sequences.sequence(vouchers).find(new Predicate<Voucher>() {
                @Override
                public boolean matches(Voucher voucher) {
                    return voucher.VoucherCode.equals(voucherCode);
                }
            }).getOrNull();

            if (found == null) {
                Log.e(TAG, "voucherCode not found" + voucherCode);
                showVoucherNotFoundDialog();
            } else {
                // If the requested code belongs to the third voucher, currentIndex becomes 2. The
                // pager opens on that page, and addBackFragment reads that voucher's disclaimer.
                currentIndex = vouchers.indexOf(found);
                VoucherPagerFragment voucherPagerFragment = VoucherPagerFragment.newInstance(currentIndex, vouchers);

                // Tagged with the class simple name. onBackPressed, getViewPager and
                // VoucherFlipAnimation look the pager up by that tag. A recreated activity already
                // has its pager back.
                if (getSupportFragmentManager().findFragmentByTag(VoucherPagerFragment.class.getSimpleName()) == null)
                    getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.voucher_container, voucherPagerFragment, VoucherPagerFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    @Override
    public void executeCommand(String command, String msg) {
        // Commands from the web content; any other command is ignored. A claim first sends an
        // OrderNow analytics event with the current voucherCode.
        if (command.equals("ui.voucher.claim")) {
            AnalyticsHelper.send(
                    getApplicationContext(),
                    "OrderNow",
                    voucherCode);
            claim();
        } else if (command.equals("ui.voucher.flip")) {
            flip();
        } else if (command.equals("ui.link.open")) {
            // msg must be JSON whose href field Gson maps onto Link.
            Link link = new Gson().fromJson(msg, Link.class);
            startActivity(IntentHelper.getAllergenInfoWebActivityIntent(link, this));
        }
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void flip() {
        // runOnUiThread runs the animation at once on the UI thread and posts it from any other
        // thread. That lets both onBackPressed and web commands call flip.
        runOnUiThread(new VoucherFlipAnimation(this));
    }

    public void claim() {
        ViewPager viewPager = getViewPager();
        // Reads the pager's visible page, not currentIndex. "Delivery" opens the address search
        // with the voucher code. "Pickup" looks up EStoreUrl and opens the built URL with an
        // ACTION_VIEW intent. Any other method does nothing.
        final Voucher result = vouchers.get(viewPager.getCurrentItem());
        if (result.ServiceMethod.equals("Delivery")) {
            Intent intent = IntentHelper.getDeliveryAddressSearchActivityIntent(this, store, result.VoucherCode);
            startActivity(intent);
        }
        if (result.ServiceMethod.equals("Pickup")) {
            Localisation localisation = new Localisation(this);

            localisation.getString("Ordering", "EStoreUrl", new Localisation.GetStringResult() {
                @Override
                public void getResult(String value) {
                    // Tracking uses the activity's serviceMethod and voucherCode fields, while the
                    // URL uses the claimed voucher's own code and method.
                    Map<String, String> properties = TrackEvent.propertiesForOrderEvent(store.StoreNo, serviceMethod, voucherCode);
                    new ServiceProxy().trackEvent(TrackEvent.EventType.ORDER_NOW, getAndroidId(), properties);

                    String url = orderUrlBuilder.getUrl(value, store.StoreNo, result.VoucherCode, result.ServiceMethod);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
            });
        }
    }

    ViewPager getViewPager() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(VoucherPagerFragment.class.getSimpleName());
        // Needs the tagged pager fragment to be added and its view created.
        return (ViewPager) fragment.getView().findViewById(R.id.voucherPager);
    }

    FragmentManager getFragmentContainerManager() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("FragmentContainer");
        // Needs the container added in onCreate, or restored with the activity; its child manager
        // hosts the back fragment.
        return fragment.getChildFragmentManager();
    }

    /**
     * Captions for the prompt come from the VoucherDetails view. The dialog can't be cancelled,
     * and OK opens the voucher list for the same store and finishes this activity.
     */
    protected void showVoucherNotFoundDialog() {
        ServiceProxy serviceProxy = new ServiceProxy();
        final Activity activity = this;

        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                try {
                    String title = result.getView("VoucherDetails").getCaption("ConfirmNoVoucherPromptTitle");
                    String msg = result.getView("VoucherDetails").getCaption("ConfirmNoVoucher");

                    new AlertDialog.Builder(activity)
                            .setTitle(title)
                            .setMessage(msg)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    startActivity(IntentHelper.getVoucherListActivityIntent(VoucherActivity.this, store, false));
                                    finish();
                                }
                            })
                            .create()
                            .show();
                } catch (Exception e) {
                    Log.e(TAG, "##### VoucherActivity - Exception:" + e.getMessage());
                    new ShowErrorDialogAndCloseApp(getSelf()).getAlert().show();
                }
            }
        });
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // Keeps voucherCode in step with the page, so sharing and OrderNow analytics refer to the
        // voucher on screen. currentIndex must be a valid index into vouchers.
        voucherCode = getVoucher().VoucherCode;
    }

    @Override
    public boolean shouldShareVoucher() {
        // A restricted voucher is not offered for sharing.
        return !(getVoucher().IsRestricted);
    }

    private Voucher getVoucher() {
        return vouchers.get(currentIndex);
    }

    @Override
    public String getVoucherCode() {
        return voucherCode;
    }

    @Override
    public String getVoucherDescription() {
        return getVoucher().Description;
    }

}
