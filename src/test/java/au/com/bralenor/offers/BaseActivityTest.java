/*
 * Tests behaviour that the screens share through BaseActivity: the drawer's titles and targets,
 * the menu and back keys with the drawer, the chain of fallbacks launchApp goes through to open
 * the ordering URL, and the idle and twelve-hour returns to MainActivity. Several tests change
 * static flags in OffersApp and BaseActivity. Statics outlive any single activity, so resetStatics
 * puts them back after every test. The package manager and main looper are driven through
 * Robolectric shadows.
 */
package au.com.bralenor.offers;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.customtabs.CustomTabsService;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;

import au.com.bralenor.offers.application.OffersApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer menu, launchApp's fallbacks and the idle reset. */
public class BaseActivityTest extends AppTestBase {
    /**
     * Package of the ordering app. installOrderingApp registers it with a chosen version code.
     */
    private static final String ORDERING_APP = "au.com.bralenor.olo.android.app";

    @After
    public void resetStatics() throws Exception {
        // Sets sLastUse to null and the flags to true, false and false. launchApp's first case
        // relies on these values, and the reset keeps an old idle date or a fallback choice from
        // carrying into the next test.
        setStatic("sLastUse", null);
        OffersApp.isChromeCustomTabSupported = true;
        OffersApp.needFallbackToWebview = false;
        OffersApp.timeToReset = false;
    }

    /**
     * Writes a private static field of BaseActivity by reflection. A renamed field makes
     * getDeclaredField throw NoSuchFieldException, which fails the test.
     */
    private static void setStatic(String name, Object value) throws Exception {
        Field field = BaseActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Class name of the next started activity. It throws NullPointerException if no activity was
     * started.
     */
    private String started() {
        return nextStartedActivity().getComponent().getClassName();
    }

    /**
     * Registers the ordering package with the given version code in the shadow package manager.
     * The launchApp test installs it at 2 first and then at 500.
     */
    private void installOrderingApp(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = ORDERING_APP;
        info.versionCode = versionCode;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void drawerMenuHasCaptionTitlesAndOpensEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        // The menu titles are captions fetched from the service, so the test idles until the
        // ordering item shows its caption before it reads any title.
        idleUntil(() -> "Order online".equals(menu.findItem(R.id.action_onlineordering).getTitle()));
        String[] titles = {"Home", "Order online", "My store offers", "Offers around me", "eClub", "Privacy policy",
                "Terms and conditions", "Country", "About"};
        Class<?>[] targets = {MainActivity.class, InAppOLOActivity.class, MapActivity.class, MapActivity.class,
                EclubActivity.class, PrivacyPolicyActivity.class, TermsAndConditionsActivity.class,
                ChooseCountryActivity.class, AboutActivity.class};
        // Selecting each item in order must start the class at the same index of targets. Both
        // store offers and offers around me open MapActivity. Items 1 and 7 also carry extras,
        // which are checked below.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle());
            activity.onNavigationItemSelected(menu.getItem(i));
            Intent intent = nextStartedActivity();
            assertEquals(titles[i], targets[i].getName(), intent.getComponent().getClassName());
            if (i == 1) {
                // OffersStubService.start() returns the address of the service the base class
                // already started. The ordering URL is that address followed by estore/au/order.
                assertEquals(OffersStubService.start() + "estore/au/order", intent.getStringExtra("InAppOLOUrl"));
            } else if (i == 7) {
                assertEquals("fromMenu", intent.getStringExtra("view"));
            }
        }
    }

    /** Robolectric draws no frames, so the drawer's slide is stepped here, 20 ms a frame. */
    private static void settle(DrawerLayout drawer) {
        // Fifty 20 ms frames give one second in all. computeScroll moves the drawer's scroller on
        // by one frame each time.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    @Test
    public void menuKeyOpensTheDrawerAndBackClosesItFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The menu key opens the drawer. The first back press only closes it, and the second one
        // finishes the activity.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchAppFallsBackFromOrderingAppToCustomTabToWebPageToBrowser() {
        String url = "https://example.com/estore/au/order";
        // Only create() is called, so the activity is never resumed, but launchApp can still start
        // activities.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.launchApp(url);
        Intent intent = nextStartedActivity();
        assertEquals(InAppOLOActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("InAppOLOUrl"));

        // With custom tabs unsupported and no WebView fallback, the URL goes out as a plain
        // ACTION_VIEW intent with no component, leaving the system to pick the handler.
        OffersApp.isChromeCustomTabSupported = false;
        OffersApp.needFallbackToWebview = false;
        activity.launchApp(url);
        intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertNull(intent.getComponent());

        // A browser and a custom tabs service are registered in the same package. With the
        // ordering app at version 2, the one-argument launch opens the URL in that package's
        // custom tab.
        OffersApp.isChromeCustomTabSupported = true;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.android.chrome";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com")), browser);
        ResolveInfo tabs = new ResolveInfo();
        tabs.serviceInfo = new ServiceInfo();
        tabs.serviceInfo.packageName = "com.android.chrome";
        packages.addResolveInfoForIntent(new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage("com.android.chrome"), tabs);
        installOrderingApp(2);
        activity.launchApp(url);
        intent = nextStartedActivity();
        assertEquals("com.android.chrome", intent.getPackage());
        assertEquals(Uri.parse(url), intent.getData());

        // At version 500, a launch with a store number and voucher code opens the ordering app's
        // HomeScreen directly. Its URL has estore swapped for Android, so .../estore/au/order
        // becomes .../Android/au/order, and 101 and "10001" are passed as extras.
        installOrderingApp(500);
        activity.launchApp(url, 101, "10001");
        intent = nextStartedActivity();
        assertEquals(ORDERING_APP, intent.getComponent().getPackageName());
        assertEquals("com.kewkut.wrapper.activity.HomeScreen", intent.getComponent().getClassName());
        assertEquals("https://example.com/Android/au/order", intent.getStringExtra("offers-orders-url"));
        assertEquals(101, intent.getIntExtra("offers-extra-num-data", 0));
        assertEquals("10001", intent.getStringExtra("offers-extra-string-data"));
    }

    @Test
    public void idleScreensOtherThanMainReturnToMainUnlessFromANotification() throws Exception {
        // The last use is set to 2 × 24 × 3600 × 1000 = 172,800,000 ms ago. A screen other than
        // MainActivity then starts MainActivity and finishes itself.
        setStatic("sLastUse", new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L));
        EclubActivity eclub = Robolectric.buildActivity(EclubActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(eclub.isFinishing());

        // A screen opened with FromNotification set to true is not finished. MainActivity is not
        // finished either, and it starts no other screen.
        eclub = Robolectric.buildActivity(EclubActivity.class, new Intent(app, EclubActivity.class)
                .putExtra("FromNotification", true)).setup().get();
        assertFalse(eclub.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        assertFalse(main.isFinishing());
        assertNull(nextStartedActivity());
    }

    @Test
    public void orderingForAStoreArmsTheTwelveHourReset() throws Exception {
        setStatic("mHandler", null);
        // The screen that makes the shared handler is gone when the reset fires.
        Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().pause().stop().destroy();
        installOrderingApp(500);
        ActivityController<EclubActivity> controller = Robolectric.buildActivity(EclubActivity.class).setup();
        EclubActivity activity = controller.get();
        // The one-argument launch leaves no message 1 on the handler; only the store-and-voucher
        // launch queues one. The two nextStartedActivity calls clear both launches from the queue.
        activity.launchApp("https://example.com/estore/au/order");
        assertFalse(activity.getHandler().hasMessages(1));
        activity.launchApp("https://example.com/estore/au/order", 101, "10001");
        nextStartedActivity();
        nextStartedActivity();
        controller.pause().stop();
        // After 11 h 59 min the reset flag is still false. One more minute, twelve hours in all,
        // sets it, and restarting the stopped screen then opens MainActivity with CLEAR_TOP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(11).plusMinutes(59));
        assertFalse(OffersApp.timeToReset);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        controller.restart();
        Intent intent = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // A reset that fires while a screen shows opens MainActivity from that screen, sliding back.
        controller.resume();
        activity.launchApp("https://example.com/estore/au/order", 101, "10001");
        nextStartedActivity();
        // Idling twelve hours in one step fires the reset without any restart, because the screen
        // is already resumed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(12));
        assertEquals(MainActivity.class.getName(), started());
        assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
    }
}
