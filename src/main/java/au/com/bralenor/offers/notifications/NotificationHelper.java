/*
 * Registers for push messages on a background task and passes the registration id, device id and
 * store number to ServiceProxy.updateUserDeviceInfo. The store and application context sit in
 * static fields read by every task. A failed attempt sleeps, clears the registered flag and queues
 * the next retry number; success is recorded in Cookies from the service callback.
 */
package au.com.bralenor.offers.notifications;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.service.Response;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registers for push messages and reports the registration id to the server, retrying with
 * back-off on failure, at most MAX_RETRIES times. All state is static and shared by every task.
 */
public class NotificationHelper {
    public final static String TAG = "NotificationHelper";

    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Volatile so values written on the calling thread are visible to background tasks.
     */
    private static volatile Store sStore = null;
    private static volatile Context sContext = null;
    /**
     * Set when a task starts and cleared only in the success callback.
     */
    private static volatile boolean isExecuting = false;
    /**
     * Each retry sleeps on the shared serial AsyncTask executor, so the retries stop after this many.
     */
    private final static int MAX_RETRIES = 5;



    private static void registerWithGCMandAzure(int retryNumber) {
        Boolean registered = Cookies.RegisteredWithGCM.get(sContext);
        // Starts a task unless the stored flag is true while a task is marked as executing.
        if (registered == null || !registered || !isExecuting)  {
            new RegisterTask(retryNumber).execute();
        }
    }

    public static void registerWithGCMandAzure(Context context, Store store) {
        sStore = store;
        // The application context keeps the static field from holding an Activity.
        sContext = context.getApplicationContext();
        if (sContext != null && sStore != null)
            registerWithGCMandAzure(0);
        else
            Log.wtf(TAG, "this should never happened");
    }

    private static class RegisterTask extends AsyncTask<Void, Void, Void> {
        private final int retryNumber;

        public RegisterTask(int retryNumber) {
            this.retryNumber = retryNumber;
        }

        @Override
        protected  Void doInBackground(Void... params) {
            try {
                isExecuting = true;
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(sContext);
                final String registrationId = gcm.register(SENDER_ID);

                final String deviceId = getDeviceId(sContext);
                // When ANDROID_ID is missing, nothing is sent and no retry is queued.
                if (deviceId == null) {
                    Log.wtf(TAG, "somethings wired device id null");
                } else {
                    // The flag and device id are stored only after the service call completes.
                    new ServiceProxy().updateUserDeviceInfo(deviceId, registrationId, sStore.StoreNo, true, new ServiceProxy.OnServiceSuccess<Response>() {
                        @Override
                        public void onCompleted(Response result) {
                            Cookies.RegisteredWithGCM.set(true, sContext);
                            Cookies.AndroidId.set(deviceId, sContext);

                            isExecuting = false;
                        }
                    });
                }
            } catch (Exception e) {
                Log.e("ServiceProxy", "cgm registration FAILED", e);
                // Retry numbers start at zero; once the task numbered five fails, no further task
                // is queued.
                if (retryNumber >= MAX_RETRIES)
                    return null;
                // Exponential back-off before retrying
                try {
                    // The delay doubles per attempt: 1000 ms after attempt zero, 16000 ms after
                    // attempt four.
                    long timeout = (long) (Math.pow(2, retryNumber) * 1000);
                    Thread.sleep(timeout);
                } catch (InterruptedException e1) {}

                // Clearing the flag lets the check in the private overload start the next task.
                Cookies.RegisteredWithGCM.set(false, sContext);
                registerWithGCMandAzure(retryNumber+1);
            }
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }
}
