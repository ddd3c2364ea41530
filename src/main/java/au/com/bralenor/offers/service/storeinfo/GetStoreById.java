/*
 * Fetches one store by number, posting it with the country to GetStoreById, and converts the reply
 * with the Store mapping in GetStoreByDeliveryAddress.Response. A transport error goes only to
 * failureCallback. Otherwise callback receives a null exception and the mapped store, which is
 * null when the reply has no store.
 */
package au.com.bralenor.offers.service.storeinfo;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.requests.GetStoreByIdRequest;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GetStoreById {

    private String url;

    public GetStoreById(String storeInfo) {
        this.url = storeInfo;
    }

    public void execute(
            Context context,
            int storeNumber,
            final FutureCallback<Store> callback,
            final ServiceProxy.OnServiceFailure failureCallback)
    {
        Ion
            .with(context)
            .load(url + "/json/GetStoreById")
            .setJsonObjectBody(
                    new GetStoreByIdRequest(
                        Cookies.Country.get(context),
                        storeNumber
                    ).asJsonObject()
            )
            .as(new TypeToken<GetStoreByDeliveryAddress.Response>(){})
            .setCallback(new FutureCallback<GetStoreByDeliveryAddress.Response>() {
                @Override
                public void onCompleted(Exception e, GetStoreByDeliveryAddress.Response response) {
                    if (e != null) {
                        failureCallback.onFailure(e);
                    } else {
                        callback.onCompleted(e, response.toStore());
                    }
                }
            });
    }
}
