/*
 * Checks for home screen media for the current country by requesting the base url with a query
 * string and no body. The parsed GetHomescreenMediaResult, or the error, goes to the callback
 * unchanged.
 */
package au.com.bralenor.offers.service;

import android.content.Context;
import android.util.Log;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.results.GetHomescreenMediaResult;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class HomeScreenMedia {
	public static final String TAG = "HomeScreenMedia";
	private String url;

	public HomeScreenMedia(String url) {
		this.url = url;
	}

	public void getHomeScreenMedia(Context context, FutureCallback<GetHomescreenMediaResult> callback) {

        // No endpoint path is added, only the query; for example country AU gives
        // url?countryCode=AU&platform=Android.
        String params = "?countryCode=" + Cookies.Country.get(context) + "&platform=Android";
        Log.d(TAG, "Check for HomeScreenMedia update..." + url + params);

		// Gives up after 1000 × 10 = 10,000 ms, and the timeout reaches the callback as its
		// exception.
		Ion.with(context)
				.load(url + params)
                .setTimeout(1000 * 10)
				.as(new TypeToken<GetHomescreenMediaResult>() {
				})
				.setCallback(callback);

	}
}
