/*
 * Looks up stores in three ways: a raw text fetch of the base url, a pickup search that turns each
 * hit into a Store, and a delivery address search. The two searches build a request tagged with
 * the country and post it asynchronously. Only pickupSearch wraps the caller's callback to reshape
 * the result; the other two report the library's result directly.
 */
package au.com.bralenor.offers.service;

import android.content.Context;

import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchRequest;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchResult;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.requests.PickupSearchRequest;
import au.com.bralenor.offers.model.results.PickupSearchResult;

import com.google.gson.reflect.TypeToken;
import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Sequences;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class StoreLocator {

    private static final String TAG = "StoreLocator";
    private String url;

    public StoreLocator(String url) {
        this.url = url;
    }

    /**
     * Reads the base url itself as text, with no endpoint appended and no body, so the caller
     * parses the string.
     */
    public void onlineStores(Context context, FutureCallback<String> callback) {
        Ion.with(context)
                .load(url)
                .asString()
                .setCallback(callback);
    }

    /**
     * Wraps the callback so that callers receive plain Store objects instead of the service's
     * result wrapper.
     */
    public void pickupSearch(Context context, String searchString, final FutureCallback<List<Store>> callback) {
        final PickupSearchRequest request = new PickupSearchRequest(Cookies.Country.get(context));
        request.SearchString = searchString;

        Ion.with(context)
                .load(url + "/json/PickupSearch")
                .setJsonObjectBody(request.asJsonObject())
                .as(new TypeToken<PickupSearchResult>() {
                })
                .setCallback(new FutureCallback<PickupSearchResult>() {
                    @Override
                    public void onCompleted(Exception e, PickupSearchResult pickupSearchResult) {
                        // A non-null result is mapped even if e is set. A null result always
                        // becomes a generic exception with a null list, so the caller never gets a
                        // null list without an exception.
                        if (pickupSearchResult != null) {
                            // Each entry of SearchResults is converted with toStore and keeps its
                            // place; for example, three hits give a three-element list in the same
                            // order.
                            callback.onCompleted(
                                    e,
                                    Sequences
                                            .sequence(pickupSearchResult.SearchResults)
                                            .map(new Function1<PickupSearchResult, Store>() {
                                                @Override
                                                public Store call(PickupSearchResult pickupSearchResult) throws Exception {
                                                    return pickupSearchResult.toStore();
                                                }
                                            })
                                            .toList()
                            );

                        } else {
                            callback.onCompleted(new Exception("Failed to get result"), null);
                        }
                    }
                });

    }

    /**
     * Unlike pickupSearch, this passes the DeliveryAddressSearchResult straight through, so any
     * null handling is left to the caller.
     */
    public void deliveryAddressSearch(Context context, String searchString, FutureCallback<DeliveryAddressSearchResult> callback) {
        final DeliveryAddressSearchRequest request = new DeliveryAddressSearchRequest(Cookies.Country.get(context));
        request.SearchString = searchString;

        Ion.with(context)
                .load(url + "/json/DeliverySearch")
                .setJsonObjectBody(request.asJsonObject())
                .as(new TypeToken<DeliveryAddressSearchResult>() {
                })
                .setCallback(callback);
    }
}
