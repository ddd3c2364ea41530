/*
 * Broadcast receiver that re-runs push registration for the saved default store. It does nothing
 * when no default store is saved or when the stored JSON cannot be parsed, because Cookie.get
 * returns null in both cases.
 */
package au.com.bralenor.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.notifications.NotificationHelper;

public class UpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "UpdateReceiver";

    @Override
    public void onReceive( Context context, Intent intent ) {
        Store store = Cookies.DefaultStore.get(context);

        if (store != null) {
            NotificationHelper.registerWithGCMandAzure(context, store);
        }
    }
}
