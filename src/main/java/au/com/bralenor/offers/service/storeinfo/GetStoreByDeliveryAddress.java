/*
 * Finds the store that serves a delivery address by posting the address and country to
 * GetStoreByDeliveryAddress. The service's nested store shape is then converted into the app's
 * Store model. A failure reaches only failureCallback and a success only callback. GetStoreById
 * reuses the Response type defined here.
 */
package au.com.bralenor.offers.service.storeinfo;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;

import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

public class GetStoreByDeliveryAddress {

    private String url;

    public GetStoreByDeliveryAddress(String storeInfo) {
        this.url = storeInfo;
    }

    public void execute(
            Context context,
            Address deliveryAddress,
            final FutureCallback<au.com.bralenor.offers.model.Store> callback,
            final ServiceProxy.OnServiceFailure failureCallback)
    {
        Ion
            .with(context)
            .load(url + "/json/GetStoreByDeliveryAddress")
            .setJsonObjectBody(
                    new Request(
                        Cookies.Country.get(context),
                        deliveryAddress
                    ).asJsonObject()
            )
            .as(new TypeToken<Response>(){})
            .setCallback(new FutureCallback<Response>() {
                @Override
                public void onCompleted(Exception e, Response response) {
                    // On success the exception passed on is always null, and the Store may still
                    // be null when the reply holds no store.
                    if (e != null) {
                        failureCallback.onFailure(e);
                    } else {
                        callback.onCompleted(e, response.toStore());
                    }
                }
            });
    }

    /**
     * Matches the reply's layout: the store sits under Store, with its coordinates nested under
     * GeoCoordinates.
     */
    public class Response extends au.com.bralenor.offers.service.Response {
        public Store Store;

        public au.com.bralenor.offers.model.Store toStore() {

            au.com.bralenor.offers.model.Store store;

            // An absent store yields null instead of an empty model, so callers can tell no match
            // from a match.
            if (Store == null) {
                store = null;
            } else {
                store = new au.com.bralenor.offers.model.Store();
                store.StoreName = Store.StoreName;
                // The service's StoreNumber maps to the model's StoreNo, and the coordinates are
                // flattened onto the model; for example, GeoCoordinates 1.5, 2.5 becomes Latitude
                // 1.5 and Longitude 2.5.
                store.StoreNo = Store.StoreNumber;
                store.Address = Store.Address;
                store.Latitude = Store.GeoCoordinates.Latitude;
                store.Longitude = Store.GeoCoordinates.Longitude;
            }

            return store;
        }

        public class Store {
            public String StoreName;
            public int StoreNumber;
            public Address Address;
            public GeoCoordinates GeoCoordinates;

            public class GeoCoordinates {
                public double Latitude;
                public double Longitude;
            }
        }
    }

    public class Request extends au.com.bralenor.offers.model.Request {
        public Address DeliveryAddress;

        public Request(String countryCode, Address deliveryAddress) {
            super(countryCode);
            this.DeliveryAddress = deliveryAddress;
        }
    }

}
