/*
 * Requests the vouchers for one store and device, tagged with the current country. The parsed
 * GetStoreVouchersResult, or the error, is passed directly to the callback.
 */
package au.com.bralenor.offers.service;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.model.requests.GetStoreVouchersRequest;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class VoucherView {

    public static final String TAG = "VoucherView";

    private String url;

    public VoucherView(String url) {
        this.url = url;
    }

    public void getStoreVouchers(Context context, int storeNo, String deviceNo, FutureCallback<GetStoreVouchersResult> callback) {
        // The constructor takes only the country, so the store number and device id are set on the
        // request after it is built.
        GetStoreVouchersRequest req = new GetStoreVouchersRequest(Cookies.Country.get(context));
        req.StoreNumber = storeNo;
        req.DeviceId = deviceNo;

        // The endpoint name is appended to url with no separator, so url must already end where
        // vouchersdetails can follow.
        Ion.with(context)
                .load(url + "vouchersdetails")
                .setJsonObjectBody(req.asJsonObject())
                .as(new TypeToken<GetStoreVouchersResult>() {
                })
                .setCallback(callback);

    }
}
