/*
 * Forwards a named event and its data to the AdX tracking SDK, passing empty strings for the two
 * remaining arguments.
 */
package au.com.bralenor.offers.analytics;

import android.content.Context;

import com.AdX.tag.AdXConnect;

public class AnalyticsHelper {

	public static void send( Context ctx, String event, String data ) {
        AdXConnect.getAdXConnectEventInstance(ctx, event, data, "", "");
	}
}
