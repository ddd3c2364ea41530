/*
 * Checks that each web screen loads its page from the stub service's AU pages path, that the
 * online-ordering menu item starts the in-app ordering screen with its order URL, and that the
 * About list shows caption and value rows in a fixed order. The loadedUrl helper builds a screen,
 * waits until its web view has loaded something and returns that URL. Every expected URL is built
 * from the stub's base address.
 */
package au.com.bralenor.offers;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.vouchers.Link;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The web pages and the About rows. */
public class InfoScreensTest extends AppTestBase {

    /**
     * Builds and sets up the screen with the given intent, which is null for screens that need no
     * extras. It then waits until the fragment's web view reports a loaded URL, because reading it
     * any earlier would give null.
     */
    private String loadedUrl(Class<? extends Activity> screen, Intent intent) throws Exception {
        WebView page = (WebView) Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.fragment_webview);
        idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void webPagesLoadTheirUrls() throws Exception {
        // Every expected page is the stub base plus this country path, so "privacy.html" becomes
        // base + "pages/au/privacy.html".
        String pages = OffersStubService.start() + "pages/au/";
        assertEquals(pages + "eclub.html", loadedUrl(EclubActivity.class, null));
        assertEquals(pages + "privacy.html", loadedUrl(PrivacyPolicyActivity.class, null));
        assertEquals(pages + "terms.html", loadedUrl(TermsAndConditionsActivity.class, null));
        // The allergen screen takes its address from the Link passed in its intent, so the
        // expected URL is simply the link's href.
        Link link = new Link();
        link.href = pages + "allergens.html";
        assertEquals(link.href, loadedUrl(AllergenInfoWebActivity.class, IntentHelper.getAllergenInfoWebActivityIntent(link, app)));

        Robolectric.buildActivity(EclubActivity.class).setup().get()
                .processSelectedNavigationItem(new RoboMenuItem(R.id.action_onlineordering));
        // The menu item's activity start is waited for rather than assumed. It is then taken off
        // the application's queue, so the next read sees only later starts.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent ordering = nextStartedActivity();
        assertEquals(InAppOLOActivity.class.getName(), ordering.getComponent().getClassName());
        assertEquals(OffersStubService.start() + "estore/au/order", loadedUrl(InAppOLOActivity.class, ordering));
    }

    @Test
    public void aboutListsCaptionsWithValues() throws Exception {
        ListView rows = (ListView) Robolectric.buildActivity(AboutActivity.class).setup().get().findViewById(R.id.about_items);
        idleUntil(() -> rows.getAdapter() != null);
        ListAdapter adapter = rows.getAdapter();
        StringBuilder shown = new StringBuilder();
        // Each row's string form is followed by a newline. The expected text therefore lists every
        // row in adapter order, with a newline after the last one too.
        for (int i = 0; i < adapter.getCount(); i++) {
            shown.append(adapter.getItem(i)).append('\n');
        }
        assertEquals("Application: Pizza Offers for Android\nVersion: 2.4\nCountry: AU\nCulture: en\nBuild number: LOCAL\n"
                + "Build date: Thu Apr 12 18:43:02 AEST 2018\n", shown.toString());
    }
}
