/*
 * Sends c2dm RECEIVE broadcasts to the app and checks the notifications and the screens their
 * content intents open. It also checks when boot or package-replaced broadcasts register the
 * device again with the stub service. notified waits for exactly one notification that shows the
 * message text; opened and tapped build on it. A second message sent before a tap still leaves a
 * single notification, now carrying the newer text and extras.
 */
package au.com.bralenor.offers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.vouchers.VoucherActivity;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import stubservice.OffersStubService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and registering for them again. */
public class PushMessageTest extends AppTestBase {
    /**
     * Set in deviceWithId before each test.
     */
    private NotificationManager notifications;

    @Before
    public void deviceWithId() {
        notifications = app.getSystemService(NotificationManager.class);
        // Fixing the Android ID lets registrations tell this test's calls apart from late calls
        // left by other tests.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
    }

    /** Delivers a push message (extras as name, value pairs) and gives the notification that shows its text. */
    private Notification notified(String... extras) throws Exception {
        // Extras come as name, value pairs, so the count must be even. The first pair must be the
        // message, because extras[1] is used as the expected text.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("au.com.bralenor.offers");
        for (int i = 0; i < extras.length; i += 2) {
            message.putExtra(extras[i], extras[i + 1]);
        }
        app.sendOrderedBroadcast(message, null);
        // Waiting on both count and text keeps an earlier message's notification from ending the
        // wait too soon.
        idleUntil(() -> shadowOf(notifications).size() == 1
                && extras[1].equals(shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText()));
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    /** Delivers a push message and gives the activity its notification opens. */
    private Intent opened(String... extras) throws Exception {
        Notification notification = notified(extras);
        // Cancelling leaves no notification, so the next call again waits for a count of one.
        notifications.cancelAll();
        assertEquals("Pizza Offers", shadowOf(notification).getContentTitle());
        assertEquals(extras[1], shadowOf(notification).getContentText());
        // The PendingIntent may hold several intents; the last one is the screen shown on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void messageOfAStoreOpensItsVoucherList() throws Exception {
        Intent list = opened("message", "Half price today", "StoreNumber", "102");
        assertEquals(VoucherListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(102, ((Store) list.getSerializableExtra("Store")).StoreNo);
        // The opened list is flagged as coming from a notification.
        assertTrue(list.getBooleanExtra("FromNotification", false));
    }

    @Test
    public void messageNamingAVoucherOrAnUnknownStoreOrOfAnotherType() throws Exception {
        // A VoucherCode opens the voucher screen with the code, the service method and the store.
        Intent voucher = opened("message", "New offer", "StoreNumber", "101", "VoucherCode", "20001", "ServiceMethod", "Delivery");
        assertEquals(VoucherActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("20001", voucher.getStringExtra("Voucher"));
        assertEquals("Delivery", voucher.getStringExtra("ServiceMethod"));
        assertEquals(101, ((Store) voucher.getSerializableExtra("Store")).StoreNo);

        // An unknown store such as 999, or no store number at all, opens MainActivity.
        assertEquals(MainActivity.class.getName(), opened("message", "Hi", "StoreNumber", "999").getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), opened("message", "Hi").getComponent().getClassName());

        // These message types carry a message and a store. The final opened call needs exactly one
        // notification reading "Last", so a notification from either type would keep that wait
        // from ending.
        for (String type : new String[] {"send_error", "deleted_messages"}) {
            app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("au.com.bralenor.offers")
                    .putExtra("message_type", type).putExtra("message", "x").putExtra("StoreNumber", "101"), null);
            idleUntil(() -> true);
        }
        opened("message", "Last", "StoreNumber", "101");
    }

    /** Taps the notification: its PendingIntent is sent, and the screen on top of the stack opens. */
    private Intent tapped(Notification notification) throws Exception {
        // Sending the PendingIntent records the activity it starts, which nextStartedActivity then
        // returns.
        notification.contentIntent.send();
        return nextStartedActivity();
    }

    @Test
    public void aSecondMessageBeforeTheTapOpensItsOwnStoreOrVoucher() throws Exception {
        notified("message", "First", "StoreNumber", "101");
        // The tap opens store 102 from the second message, not 101 from the first.
        Intent list = tapped(notified("message", "Second", "StoreNumber", "102"));
        assertEquals(VoucherListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(102, ((Store) list.getSerializableExtra("Store")).StoreNo);

        notified("message", "Third", "StoreNumber", "101", "VoucherCode", "20001", "ServiceMethod", "Delivery");
        Intent voucher = tapped(notified("message", "Fourth", "StoreNumber", "102", "VoucherCode", "10001", "ServiceMethod", "Pickup"));
        assertEquals(VoucherActivity.class.getName(), voucher.getComponent().getClassName());
        assertEquals("10001", voucher.getStringExtra("Voucher"));
        assertEquals("Pickup", voucher.getStringExtra("ServiceMethod"));
        assertEquals(102, ((Store) voucher.getSerializableExtra("Store")).StoreNo);
    }

    private static Store store(int number) {
        Store store = new Store();
        store.StoreNo = number;
        store.StoreName = "STORE";
        return store;
    }

    /** Waits for this device's registration to end and gives its UpdateUserDeviceInfo calls (other tests' late calls name another device or none). */
    private List<String> registrations() throws Exception {
        // The wait ends once the AndroidId cookie holds this device's ID. The filter then keeps
        // only UpdateUserDeviceInfo calls that name this device.
        idleUntil(() -> "device-2".equals(Cookies.AndroidId.get(app)));
        return OffersStubService.CALLS.stream().filter(call -> call.startsWith("UpdateUserDeviceInfo ")
                && call.contains("\"DeviceId\":\"device-2\"")).collect(Collectors.toList());
    }

    @Test
    public void bootWithAnotherDeviceIdRegistersAgain() throws Exception {
        // A stored ID that differs from the device's, together with a saved store, makes boot
        // register again. The call carries the new ID, a token built from the sender ID and the
        // device ID, and store 102.
        Cookies.AndroidId.set("device-1", app);
        Cookies.DefaultStore.set(store(102), app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        String call = registrations().get(0);
        assertTrue(call, call.startsWith("UpdateUserDeviceInfo ") && call.contains("\"DeviceId\":\"device-2\"")
                && call.contains("\"DeviceNotificationToken\":\"YOUR_GCM_SENDER_ID:device-2\"") && call.contains("\"StoreNo\":102"));
    }

    /** Sends a broadcast and lets the main looper deliver it before the test changes anything else. */
    private void deliver(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        idleUntil(() -> true);
    }

    @Test
    public void reRegistrationNeedsAStoreAndAChangedId() throws Exception {
        // The first broadcast comes before any store is saved, and the boot comes with an ID that
        // already matches. Only the last broadcast has both a store and a changed ID. Exactly one
        // call, for store 103, shows that only that one registered.
        deliver(Intent.ACTION_MY_PACKAGE_REPLACED);
        Cookies.AndroidId.set("device-2", app);
        Cookies.DefaultStore.set(store(103), app);
        deliver(Intent.ACTION_BOOT_COMPLETED);
        Cookies.AndroidId.set("device-1", app);
        deliver(Intent.ACTION_MY_PACKAGE_REPLACED);
        List<String> calls = registrations();
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).contains("\"StoreNo\":103"));
    }
}
