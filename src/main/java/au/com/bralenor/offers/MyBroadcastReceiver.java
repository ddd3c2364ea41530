/*
 * Turns incoming GCM push messages into a single app notification. onReceive reads the message,
 * store number, voucher code and service method extras. When the store number parses to a non-zero
 * value, it fetches the store through ServiceProxy and builds the notification in the callback, on
 * success or failure. Otherwise it builds the notification at once with no store, and send-error
 * or deleted messages produce nothing. sendNotification chooses what a tap opens: the main screen
 * without a store, the store's voucher list without a voucher code, or the voucher screen, the
 * last two placed under VoucherListActivity's parent stack.
 */
package au.com.bralenor.offers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class MyBroadcastReceiver extends BroadcastReceiver {
	public static final String MESSAGE = "message";
	public static final String STORE_NUMBER = "StoreNumber";
	public static final String SERVICE_METHOD = "ServiceMethod";
	public static final String VOUCHER_CODE = "VoucherCode";
	private NotificationManager mNotificationManager;
	/**
	 * A fixed ID, so each new notification replaces the previous one instead of stacking.
	 */
	public static final int NOTIFICATION_ID = 123123123;
	/**
	 * Kept for the store lookup callbacks, which build the notification after onReceive has
	 * returned.
	 */
	Context ctx;
	public static final String TAG = "MyBroadcastReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

		ctx = context;
		
		String messageType = gcm.getMessageType(intent);
		
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType) || 
				GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
			
		}
		else {
    		
            // Each value is null when the push lacks that key.
            final String message = intent.getExtras().getString(MESSAGE);
            final String storeNoStr = intent.getExtras().getString(STORE_NUMBER);
            final String voucherCode = intent.getExtras().getString(VOUCHER_CODE);
            final String serviceMethod = intent.getExtras().getString(SERVICE_METHOD);
            
            int storeNo = 0;
            try {
            	// A missing or non-numeric value is logged and stays 0, which skips the store
            	// lookup.
            	storeNo = Integer.parseInt(storeNoStr);
            } catch (Exception ex) {
            	Log.e(TAG, "ex in onReceive", ex);
            }
            
            final int storeNumber = storeNo;

            if (storeNumber != 0) {
            	ServiceProxy proxy = new ServiceProxy();
            	proxy.getStoreById(storeNumber, new ServiceProxy.OnServiceSuccess<Store>() {
					@Override
					public void onCompleted(Store result) {
						sendNotification(result, voucherCode, serviceMethod, message);
					}
				}, new ServiceProxy.OnServiceFailure() {
					@Override
					public void onFailure(Exception e) {
						sendNotification(null, voucherCode, serviceMethod, message);
					}
				});
            } else {
            	sendNotification(null, voucherCode, serviceMethod, message);
            }
		}

		// Set at once, while a store lookup may still be pending.
		setResultCode(Activity.RESULT_OK);
	}
	
	private void sendNotification(Store store, String voucherCode, String serviceMethod, String msg) {
		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

		String title = ctx.getString(R.string.app_name);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentText(msg)
				.setContentTitle(title)
				.setAutoCancel(true)
				.setSound(RingtoneManager.getActualDefaultRingtoneUri(ctx, RingtoneManager.TYPE_NOTIFICATION))
				.setDefaults(0)
				.setLights(Color.WHITE, 500, 500);

		PendingIntent contentIntent;
		
		if (store == null) {
			// Used when no store is known, including a failed lookup.
			contentIntent = PendingIntent.getActivity(ctx, 0, new Intent(ctx, MainActivity.class), 0);
		} else if (voucherCode == null) {
			Intent voucherListActivity = IntentHelper.getVoucherListActivityIntent(ctx, store, true);
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
	        stackBuilder.addParentStack(VoucherListActivity.class);
	        stackBuilder.addNextIntent(voucherListActivity);
	        // Both store branches share request code 0; FLAG_UPDATE_CURRENT puts this intent's
	        // extras into any matching pending intent, and FLAG_ONE_SHOT lets it fire once.
	        contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent voucherActivity = IntentHelper.getVoucherActivityIntent(ctx, voucherCode, store, serviceMethod, true);
	        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
	        stackBuilder.addParentStack(VoucherListActivity.class);
	        stackBuilder.addNextIntent(voucherActivity);
	        contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		}
		       
        builder.setContentIntent(contentIntent);
        // Expanded, the notification shows the whole message, not one truncated line.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
        bigStyle.bigText(msg);
        
        Notification notification = bigStyle.build();
        mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
}
