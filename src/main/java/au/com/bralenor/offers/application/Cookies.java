/*
 * Named, typed cookies for the app's saved settings, each stored under a Constants key in the same
 * preferences file. The fields are static and not final, so every caller shares the same
 * instances.
 */
package au.com.bralenor.offers.application;

import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.VoucherList;

public class Cookies {
    public static Cookie<Store> DefaultStore = new Cookie<>(Constants.DEFAULT_STORE, Store.class);

    public static Cookie<Customer> Customer = new Cookie<>(Constants.CUSTOMER, Customer.class);

    public static Cookie<Address> DeliveryAddress = new Cookie<>(Constants.DELIVERY_ADDRESS, Address.class);

    public static Cookie<Boolean> RegisteredWithGCM = new Cookie<>(Constants.REGISTERED, Boolean.class);

    public static Cookie<String> Country = new Cookie<>(Constants.COUNTRY, String.class);

    public static Cookie<String> AndroidId = new Cookie<>(Constants.ANDROID_ID, String.class);

    /**
     * Uses the same key as RegisteredWithGCM, so setting or clearing either one changes what the
     * other returns.
     */
    public static Cookie<Boolean> FirstRun = new Cookie<>(Constants.REGISTERED, Boolean.class);

    public static Cookie<VoucherList> Vouchers = new Cookie<>(Constants.VOUCHERS, VoucherList.class);

    public static Cookie<String> LocationPermission = new Cookie<>(Constants.Location, String.class);

    public static Cookie<String> LastMediaUpdate = new Cookie<>(Constants.LastMediaUpdate, String.class);

    public static Cookie<String> CachedMediaType = new Cookie<>(Constants.CachedMediaType, String.class);
    public static Cookie<String> CachedMediaUrl = new Cookie<>(Constants.CachedMediaUrl, String.class);
}
