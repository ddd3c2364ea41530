/*
 * Sends a device's notification token, store number and notification setting to the
 * UpdateUserDeviceInfo endpoint. The current country from Cookies is added to the request. The
 * call returns at once, and the callback later receives either the transport exception or the
 * parsed Response with its message list.
 */
package au.com.bralenor.offers.service;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.requests.UpdateUserDeviceInfoRequest;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class CustomerService {

    private static final String TAG = "CustomerService";
    private String url;

    public CustomerService(String url) {
        this.url = url;
    }

    public void updateUserDeviceInfo(Context context,
                                     String deviceId, String deviceNotificationToken,
                                     Integer storeNo, Boolean isNotificationActive,
                                     FutureCallback<Response> callback) {


        // The country is read from Cookies on every call rather than held in the service, so the
        // request always carries the value stored at send time.
        final UpdateUserDeviceInfoRequest req = new UpdateUserDeviceInfoRequest(deviceId, deviceNotificationToken, storeNo, isNotificationActive, Cookies.Country.get(context));

        Ion.with(context)
                .load(url + "/json/UpdateUserDeviceInfo")
                .setJsonObjectBody(req.asJsonObject())
                .as(new TypeToken<Response>(){})
                .setCallback(callback);
    }
}
