/*
 * Front end for the app's remote services that caches some results and merges requests made at the
 * same time. Every call first needs the service-locations result, which supplies the URLs of all
 * other endpoints. That result, the navigation graph, the online-stores string and the home-screen
 * media are kept in static time-stamped pairs and reused until Configuration.CACHE_TIMEOUT has
 * passed. On a miss, callers for these four are queued in a shared CallbacksToNofityList, and only
 * the first starts the request; the list's completion callback fills the cache through
 * setCachedElement and notifies every waiter. The other calls hit their service each time and
 * adapt its FutureCallback with getDefaultCallback or a custom wrapper, and clearCache resets all
 * static state.
 */
package au.com.bralenor.offers.fixing;

import android.util.Log;
import android.util.Pair;

import au.com.bralenor.offers.Configuration;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchResult;
import au.com.bralenor.offers.error.dialog.callbacks.DoNothingOnError;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.Voucher;
import au.com.bralenor.offers.model.results.GetHomescreenMediaResult;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.model.results.ServiceLocationsResult;
import au.com.bralenor.offers.service.CustomerService;
import au.com.bralenor.offers.service.HomeScreenMedia;
import au.com.bralenor.offers.service.NavigationGraph;
import au.com.bralenor.offers.service.Response;
import au.com.bralenor.offers.service.ServiceLocation;
import au.com.bralenor.offers.service.StoreLocator;
import au.com.bralenor.offers.service.VoucherView;
import au.com.bralenor.offers.service.pricing.GetVoucher;
import au.com.bralenor.offers.service.storeinfo.GetStoreByDeliveryAddress;
import au.com.bralenor.offers.service.storeinfo.GetStoreById;
import au.com.bralenor.offers.service.tracking.TrackEvent;

import com.koushikdutta.async.future.FutureCallback;

import java.util.List;
import java.util.Map;

public class ServiceProxy {
    private static final String TAG = "ServiceProxy";
    
    /**
     * Each pair holds a cached result and the System.currentTimeMillis() value at which it was
     * stored; a null result with time 0 means nothing is cached yet.
     */
    private static Pair<ServiceLocationsResult, Long> serviceLocationsResultPair = new Pair<>(null, (long) 0);
    private static Pair<GetNavigationGraphResult, Long> navigationGraphResultLongPair = new Pair<>(null, (long) 0);
    private static Pair<GetHomescreenMediaResult, Long> homePageMediaResultLongPair = new Pair<>(null, (long) 0);

    private static Pair<String, Long> onlineStoresResultLongPair = new Pair<>(null, (long) 0);

    /**
     * One waiting list per cached type, static like the pairs, so requests from different
     * ServiceProxy instances join the same download.
     */
    private static CallbacksToNofityList<ServiceLocationsResult> serviceLocationCallBacks = new CallbacksToNofityList<>();
    private static CallbacksToNofityList<GetNavigationGraphResult> navGraphCallBacks = new CallbacksToNofityList<>();
    private static CallbacksToNofityList<String> storeCallback = new CallbacksToNofityList<>();
    private static CallbacksToNofityList<GetHomescreenMediaResult> homescreenMediaCallBacks = new CallbacksToNofityList<>();

    /**
     * A hit needs a non-null result younger than CACHE_TIMEOUT. For example, with a 60000 ms
     * timeout, a result stored 59999 ms ago is delivered at once on the caller's thread, while one
     * stored 60000 ms ago is a miss. On a hit the callback must be non-null, because it is called
     * directly.
     */
    public <T> boolean tryCache(T result, long time, ServiceProxy.OnServiceSuccess<T> callback) {
        boolean cacheHit = false;
        if (result != null && System.currentTimeMillis() - time < Configuration.CACHE_TIMEOUT) {

            cacheHit = true;
            callback.onCompleted(result);
        }
        return cacheHit;
    }

    public interface OnServiceSuccess<T> {
        void onCompleted(T result);
    }

    public interface OnServiceFailure {
        void onFailure(Exception e);
    }

    public void getServiceLocation(final OnServiceSuccess<ServiceLocationsResult> successCallback, final OnServiceFailure failureCallback) {

        // On a miss the caller is queued, and only the caller whose add made the list size 1
        // starts the fetch; later callers just wait for that fetch.
        if (!tryCache(serviceLocationsResultPair.first, serviceLocationsResultPair.second, successCallback)) {

            serviceLocationCallBacks.add(successCallback, failureCallback);
            if (serviceLocationCallBacks.isDownloadStarted()) {
                // The address comes from Configuration. Every other service URL is read from its result.
                ServiceLocation serviceLocation = new ServiceLocation(Configuration.SERVICE_HOST + Configuration.SERVICE_PATH);

                // The shared list's completion callback caches the result, then notifies and
                // clears every queued caller.
                serviceLocation.start(OffersApp.getAppContext(), serviceLocationCallBacks.notifyAllCallbacksOnCompleted(this));
            }
        }
    }

    /**
     * Chooses the cache slot by comparing the element's canonical class name with each cached
     * type's name. elem must be non-null, since getClass is called on it; the completion callback
     * only passes non-null results. A type matching none of the four is only logged.
     */
    public static <T> void setCachedElement(T elem) {
        long currentTime = System.currentTimeMillis();
        if (elem.getClass().getCanonicalName() == (ServiceLocationsResult.class.getCanonicalName())) {
            serviceLocationsResultPair = new Pair<>((ServiceLocationsResult) elem, currentTime);
        } else if (elem.getClass().getCanonicalName() == (GetNavigationGraphResult.class.getCanonicalName())) {
            navigationGraphResultLongPair = new Pair<>((GetNavigationGraphResult) elem, currentTime);
        } else if (elem.getClass().getCanonicalName() == (String.class.getCanonicalName())) {
            onlineStoresResultLongPair = new Pair<>((String) elem, currentTime);
        } else if (elem.getClass().getCanonicalName() == (GetHomescreenMediaResult.class.getCanonicalName())) {
            homePageMediaResultLongPair = new Pair<>((GetHomescreenMediaResult) elem, currentTime);
        } else {
            Log.e("ServiceProxy", "should never happen");
        }
    }

    public void getNavigationGraph(final OnServiceSuccess<GetNavigationGraphResult> callback, final OnServiceFailure failureCallback) {
        // Only the first caller queued in this round fetches service locations and then the graph;
        // that nested call may itself be served from the service-locations cache.
        if (!tryCache(navigationGraphResultLongPair.first, navigationGraphResultLongPair.second, callback)) {
            navGraphCallBacks.add(callback, failureCallback);
            if (navGraphCallBacks.isDownloadStarted()) {
                getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
                    @Override
                    public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                        // The graph URL comes from the service-locations result, not from
                        // Configuration.
                        new NavigationGraph(serviceLocationsResult.getNavigationGraphUrl())
                                .getNavigationGraph(OffersApp.getAppContext(), navGraphCallBacks.notifyAllCallbacksOnCompleted(ServiceProxy.this));
                    }
                }, new OnServiceFailure() {
                    @Override
                    public void onFailure(Exception e) {
                        // A service-locations failure is fed into the graph list's completion
                        // path, so every queued graph caller's failure listener runs and the list
                        // is cleared, letting the next request start over.
                        navGraphCallBacks.notifyAllCallbacksOnCompleted(ServiceProxy.this).onCompleted(e,null);

                    }
                });
            }
        }
    }


    /**
     * Failures are passed to DoNothingOnError, so a caller using this overload hears only about
     * success.
     */
    public void getNavigationGraph(final OnServiceSuccess<GetNavigationGraphResult> callback) {
        getNavigationGraph(callback, new DoNothingOnError());
    }

    public void getOnlineStores(final OnServiceSuccess<String> callback, final OnServiceFailure failureCallback) {
        if (!tryCache(onlineStoresResultLongPair.first, onlineStoresResultLongPair.second, callback)) {
            getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
                @Override
                public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                    // Here the caller is queued only after service locations arrive, so the size-1
                    // check happens inside this callback rather than before the locations fetch.
                    storeCallback.add(callback, failureCallback);
                    if (storeCallback.isDownloadStarted()) {
                        new StoreLocator(serviceLocationsResult.getAllStoreLocatorUrl()).onlineStores(OffersApp.getAppContext(), storeCallback.notifyAllCallbacksOnCompleted(ServiceProxy.this));
                    }
                }
            }, new OnServiceFailure() {
                @Override
                public void onFailure(Exception e) {
                    // The error goes through the shared stores list, which notifies and clears
                    // whatever failure listeners are queued there at that moment.
                    storeCallback.notifyAllCallbacksOnCompleted(ServiceProxy.this).onCompleted(e,null);
                }
            });
        }
    }


    public void getHomeScreenMedia(final OnServiceSuccess<GetHomescreenMediaResult> callback, final OnServiceFailure failureCallback) {
        if (!tryCache(homePageMediaResultLongPair.first, homePageMediaResultLongPair.second, callback)) {
            getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
                @Override
                public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                    // Same pattern as getOnlineStores: queue once service locations are known, and
                    // only the first caller in the round downloads.
                    homescreenMediaCallBacks.add(callback, failureCallback);
                    if (homescreenMediaCallBacks.isDownloadStarted()) {
                        new HomeScreenMedia(serviceLocationsResult.getHomescreenMediaUrl())
                                .getHomeScreenMedia(OffersApp.getAppContext(), homescreenMediaCallBacks.notifyAllCallbacksOnCompleted(ServiceProxy.this));
                    }
                }
            }, new OnServiceFailure() {
                @Override
                public void onFailure(Exception e) {
                    // Notifies and clears the failure listeners queued in homescreenMediaCallBacks
                    // at that moment.
                    homescreenMediaCallBacks.notifyAllCallbacksOnCompleted(ServiceProxy.this).onCompleted(e,null);
                }
            });
        }
    }

    public void getHomeScreenMedia(final OnServiceSuccess<GetHomescreenMediaResult> callback) {
        getHomeScreenMedia(callback, new DoNothingOnError());
    }


    /**
     * Not cached and not merged: each call sends its own search once service locations are known,
     * and a service-locations failure goes straight to failureCallback.
     */
    public void deliverySearch(final String searchString, final OnServiceSuccess<DeliveryAddressSearchResult> callback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                // getDefaultCallback sends an exception or a null result to failureCallback and a
                // non-null result to successCallback.
                FutureCallback<DeliveryAddressSearchResult> deliveryAddressCallback = getDefaultCallback(callback, failureCallback);
                new StoreLocator(serviceLocationsResult.getStoreLocatorUrl()).deliveryAddressSearch(OffersApp.getAppContext(), searchString, deliveryAddressCallback);
            }
        }, failureCallback);
    }

    public void pickupSearch(final String searchString, final OnServiceSuccess<List<Store>> successCallback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                FutureCallback<List<Store>> storeLocatorCallback = getDefaultCallback(successCallback, failureCallback);
                new StoreLocator(serviceLocationsResult.getStoreLocatorUrl()).pickupSearch(OffersApp.getAppContext(), searchString, storeLocatorCallback);
            }
        }, failureCallback);
    }

    public void voucherView(final int storeNumber, final String deviceId, final OnServiceSuccess<GetStoreVouchersResult> successCallback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                FutureCallback<GetStoreVouchersResult> storeVouchersCallback = getDefaultCallback(successCallback, failureCallback);
                new VoucherView(serviceLocationsResult.getVoucherViewUrl()).getStoreVouchers(OffersApp.getAppContext(), storeNumber, deviceId, storeVouchersCallback);
            }
        }, failureCallback);
    }

    public void updateUserDeviceInfo(final String deviceId, final String deviceNotificationToken, final Integer storeNo, final Boolean isNotificationActive, final OnServiceSuccess<Response> callback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                // e is not checked, so callback receives whatever response value arrives even when
                // the request failed.
                FutureCallback<Response> updateUserDeviceCallback = new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response response) {
                        callback.onCompleted(response);
                    }
                };
                new CustomerService(serviceLocationsResult.getCustomerServiceUrl()).updateUserDeviceInfo(OffersApp.getAppContext(), deviceId, deviceNotificationToken, storeNo, isNotificationActive, updateUserDeviceCallback);
            }
        }, new OnServiceFailure() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "error sending user device update", e);
            }
        });
    }

    public void getStoreByDeliveryAddress(final Address deliveryAddress, final OnServiceSuccess<Store> successCallback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                // Not the default callback: a reply with no store must reach successCallback as null
                // (errors go to failureCallback inside GetStoreByDeliveryAddress).
                FutureCallback<Store> storeCallback = new FutureCallback<Store>() {
                    @Override
                    public void onCompleted(Exception e, Store store) {
                        successCallback.onCompleted(store);
                    }
                };
                new GetStoreByDeliveryAddress(serviceLocationsResult.getStoreInfoUrl()).execute(OffersApp.getAppContext(), deliveryAddress, storeCallback, failureCallback);
            }
        }, failureCallback);
    }

    public void getStoreById(final int storeNumber, final OnServiceSuccess<Store> successCallback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                // Unlike getStoreByDeliveryAddress, a null store here becomes a failure through
                // the default callback.
                FutureCallback<Store> storeCallback = getDefaultCallback(successCallback, failureCallback);
                new GetStoreById(serviceLocationsResult.getStoreInfoUrl()).execute(OffersApp.getAppContext(), storeNumber, storeCallback, failureCallback);
            }
        }, failureCallback);
    }

    public void getVoucher(final int storeNumber, final String serviceMethod, final String voucherCode, final OnServiceSuccess<Voucher> successCallback, final OnServiceFailure failureCallback) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {
                FutureCallback<Voucher> callback = getDefaultCallback(successCallback, failureCallback);
                new GetVoucher(serviceLocationsResult.getPricingServiceUrl()).execute(OffersApp.getAppContext(), storeNumber, serviceMethod, voucherCode, callback);
            }
        }, failureCallback);
    }

    <T> FutureCallback<T> getDefaultCallback(final OnServiceSuccess<T> successCallback, final OnServiceFailure failureCallback) {
        // Adapts the library's two-argument completion into the success and failure interfaces.
        // Each branch accepts a null listener, so a caller may pass only one. For example, a null
        // e with a null result calls failureCallback with a generic exception.
        return new FutureCallback<T>() {
            @Override
            public void onCompleted(Exception e, T result) {
                // An exception wins over any result passed with it.
                if (e != null) {
                    Log.e(TAG, "Failed to call service method", e);

                    if (failureCallback != null) {
                        failureCallback.onFailure(e);
                    }
                } else if (result != null) {
                    if (successCallback != null) {
                        successCallback.onCompleted(result);
                    }
                } else {
                    if (failureCallback != null) {
                        failureCallback.onFailure(new Exception("Failed to get result"));
                    }
                }
            }
        };
    }

    /**
     * Best effort: service-locations errors go to DoNothingOnError, and TrackEvent.execute is
     * given no callback.
     */
    public void trackEvent(final TrackEvent.EventType eventType, final String deviceId, final Map<String, String> properties) {
        getServiceLocation(new OnServiceSuccess<ServiceLocationsResult>() {
            @Override
            public void onCompleted(ServiceLocationsResult serviceLocationsResult) {

                new TrackEvent(serviceLocationsResult.getTrackingUrl())
                        .execute(OffersApp.getAppContext(), eventType, deviceId, properties);
            }
        }, new DoNothingOnError());

    }
    /**
     * Empties every cached pair and replaces the waiting lists with new empty ones. A download
     * already in flight keeps its completion callback bound to the old list, so its waiters are
     * still notified and its result is still written to the cache.
     */
    public static void clearCache(){
        navigationGraphResultLongPair = new Pair<>(null, (long) 0);
        onlineStoresResultLongPair = new Pair<>(null, (long) 0);
        serviceLocationsResultPair = new Pair<>(null, (long) 0);
        serviceLocationCallBacks = new CallbacksToNofityList<>();
        navGraphCallBacks = new CallbacksToNofityList<>();
        storeCallback = new CallbacksToNofityList<>();
        homePageMediaResultLongPair = new Pair<>(null, (long) 0);
        homescreenMediaCallBacks = new CallbacksToNofityList<>();
    }
}
