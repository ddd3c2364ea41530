/*
 * Re-registers for notifications when a broadcast arrives and the stored Android id no longer
 * matches the current device id.
 */
package au.com.bralenor.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.notifications.NotificationHelper;

public class BootReceiver extends BroadcastReceiver
{
    public static final String TAG = "BootReceiver";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String deviceId = NotificationHelper.getDeviceId(context);
        String androidId = Cookies.AndroidId.get(context);

        // Nothing happens when no id is stored or when the ids match, and registration also needs
        // a saved default store.
        if (androidId != null && !androidId.equals(deviceId)) {

            // Register for notifications
            Store store = Cookies.DefaultStore.get(context);
            if (store != null)
                NotificationHelper.registerWithGCMandAzure(context, store);
        }
    }
}
