/*
 * Requests the navigation graph by posting a Request built from the stored country code to
 * GetNavigationGraph. The deserialized GetNavigationGraphResult, or the failure, is handed
 * straight to the callback.
 */
package au.com.bralenor.offers.service;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Request;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class NavigationGraph {
	public static final String TAG = "NavigationGraph";
	private String url;

	public NavigationGraph(String url) {
		this.url = url;
	}

	public void getNavigationGraph(Context context, FutureCallback<GetNavigationGraphResult> callback) {
        String countryCode = Cookies.Country.get(context);

		// The 10,000 ms limit is shared with the other lookups, and a timeout surfaces as the
		// callback's exception.
		Ion.with(context)
                .load(url + "/json/GetNavigationGraph")
                .setTimeout(1000 * 10)
				.setJsonObjectBody(new Request(countryCode).asJsonObject())
				.as(new TypeToken<GetNavigationGraphResult>() {
				})
				.setCallback(callback);

	}
}
