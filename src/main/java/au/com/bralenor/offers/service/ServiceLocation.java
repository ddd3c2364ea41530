/*
 * Posts the current country code to GetServiceLocations and hands the parsed
 * ServiceLocationsResult, or the failure, to the caller. start only queues the request and returns
 * at once.
 */
package au.com.bralenor.offers.service;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.Request;
import au.com.bralenor.offers.model.results.ServiceLocationsResult;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class ServiceLocation {
	public static final String TAG = "ServiceLocation";
	private String url;

	public ServiceLocation(String url) {
		this.url = url;
	}

	public void start(
		Context context, 
		FutureCallback<ServiceLocationsResult> callback) 
	{
		// The callback runs with either a result or an exception, including a timeout after ten
		// seconds.
		Ion.with(context)
			.load(url + "/json/GetServiceLocations")
			.setTimeout(1000 * 10)
			.setJsonObjectBody(
				new Request(Cookies.Country.get(context)).asJsonObject()
			)
			.as(new TypeToken<ServiceLocationsResult>(){})
			.setCallback(callback);
	}
}
