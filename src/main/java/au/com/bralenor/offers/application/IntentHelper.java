/*
 * Builds the explicit Intents that start the app's screens, packing each screen's inputs into
 * extras under fixed string keys. Each method pairs with the activity that reads those keys back.
 * A key renamed here must also be renamed where it is read, and its case must match: the fallback
 * screen reads its customer under "customer", while the results screen reads "Customer". Stores,
 * customers and addresses travel as Serializable objects, and the address search results travel as
 * one JSON string. The class holds no state.
 */
package au.com.bralenor.offers.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import au.com.bralenor.offers.AllergenInfoWebActivity;
import au.com.bralenor.offers.ChooseCountryActivity;
import au.com.bralenor.offers.MainActivity;
import au.com.bralenor.offers.delivery.DeliveryAddressFallbackActivity;
import au.com.bralenor.offers.delivery.DeliveryAddressResultsActivity;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchActivity;
import au.com.bralenor.offers.delivery.DeliveryAddressSearchResult;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.voucherlist.VoucherListActivity;
import au.com.bralenor.offers.vouchers.Link;
import au.com.bralenor.offers.vouchers.VoucherActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class IntentHelper {
    /**
     * Opens a single voucher screen. The couponId goes under the "Voucher" key, and
     * FromNotification lets the target tell a launch from a notification apart from an in-app
     * launch.
     */
    public static Intent getVoucherActivityIntent(Context ctx, String couponId, Store store, String serviceMethod, boolean fromNotification) {
        Intent mIntent = new Intent(ctx, VoucherActivity.class);
        Bundle mExtras = new Bundle();
        mExtras.putString("Voucher", couponId);
        mExtras.putSerializable("Store", store);
        mExtras.putString("ServiceMethod", serviceMethod);
        mExtras.putBoolean("FromNotification", fromNotification);
        mIntent.putExtras(mExtras);
        return mIntent;
    }

    public static Intent getVoucherListActivityIntent(Context ctx, Store aStore, boolean fromNotification) {
        // Fails here, before the voucher list is started without the store it needs.
        if (aStore == null) {
            throw new IllegalArgumentException("store can't be null");
        }
        Intent mIntent = new Intent(ctx, VoucherListActivity.class);
        Bundle mExtras = new Bundle();
        mExtras.putSerializable("Store", aStore);
        mExtras.putBoolean("FromNotification", fromNotification);
        mIntent.putExtras(mExtras);
        return mIntent;
    }


    public static Intent getAllergenInfoWebActivityIntent(Link aLink,Context ctx){
        Intent allergenInfoIntent =new Intent(ctx,AllergenInfoWebActivity.class);
        // Only the link's href string is passed, so aLink must be non-null, and no other Link
        // field reaches the web screen.
        allergenInfoIntent.putExtra("Link", aLink.href);
        return allergenInfoIntent;
    }


    /**
     * Starts the address search without an encrypted code. The reader then gets null for
     * "EncryptedVoucherCode", which BaseDeliveryOrder.getVoucherCodeToClaim treats like an empty
     * string by falling back to the plain code.
     */
    public static Intent getDeliveryAddressSearchActivityIntent(Context aContext, Store aStore, String aVoucherCode) {
        Intent intent = new Intent(aContext, DeliveryAddressSearchActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("Store", aStore);
        extras.putString("VoucherCode", aVoucherCode);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getDeliveryAddressSearchActivityIntent(Context aContext, Store aStore, String aVoucherCode, String encryptedVoucherCode) {
        Intent intent = new Intent(aContext, DeliveryAddressSearchActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("Store", aStore);
        extras.putString("VoucherCode", aVoucherCode);
        extras.putString("EncryptedVoucherCode", encryptedVoucherCode);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getDeliveryAddressResultsActivityIntent(Context aContext, Customer aCustomer, List<DeliveryAddressSearchResult> aResults, Store aStore, String aVoucherCode, String encryptedVoucherCode, String aDeliveryInstructions, String aUnitNumber) {
        Intent intent = new Intent(aContext, DeliveryAddressResultsActivity.class);

        // The anonymous TypeToken subclass captures the full List<DeliveryAddressSearchResult>
        // type, so Gson serialises the elements by their real class.
        // DeliveryAddressResultsActivity parses the string back with the same type token.
        Type collectionType = new TypeToken<List<DeliveryAddressSearchResult>>() {
        }.getType();
        Bundle extras = new Bundle();
        extras.putSerializable("Customer", aCustomer);
        extras.putString("DeliveryAddressResults", new Gson().toJson(aResults, collectionType));
        extras.putSerializable("Store", aStore);
        extras.putString("VoucherCode", aVoucherCode);
        extras.putString("EncryptedVoucherCode", encryptedVoucherCode);
        extras.putString("DeliveryInstructions", aDeliveryInstructions);
        extras.putString("UnitNumber", aUnitNumber);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getDeliveryAddressFallbackActivityIntent(Context aContext, Customer aCustomer, Address aDeliveryAddress, Store aSelectedStore, Store aDeliveryStore, String aVoucherCode,String encryptedVoucherCode, String aDeliveryInstructions, boolean aAcceptsVoucher) {
        Intent intent = new Intent(aContext, DeliveryAddressFallbackActivity.class);
        Bundle extras = new Bundle();
        // The lowercase "customer" key is the one DeliveryAddressFallbackActivity reads, unlike
        // the "Customer" key used by the results screen.
        extras.putSerializable("customer", aCustomer);
        extras.putSerializable("Address", aDeliveryAddress);
        extras.putSerializable("SelectedStore", aSelectedStore);
        extras.putSerializable("DeliveryStore", aDeliveryStore);
        extras.putString("VoucherCode", aVoucherCode);
        extras.putString("EncryptedVoucherCode", encryptedVoucherCode);
        extras.putString("DeliveryInstructions", aDeliveryInstructions);
        // Records whether the delivery store's voucher lookup succeeded; the fallback screen wires
        // its order button only when this is true.
        extras.putBoolean("AcceptsVoucher", aAcceptsVoucher);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getChooseCountryActivityIntent(Context mContext) {
        return new Intent(mContext,ChooseCountryActivity.class);
    }


    /**
     * The view string is stored under "view" for ChooseCountryActivity to read, whereas the
     * one-argument overload sends no extras at all.
     */
    public static Intent getChooseCountryActivityIntent(Context mContext,String view) {
        Intent intent = new Intent(mContext,ChooseCountryActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("view", view);
        intent.putExtras(extras);
        return intent;
    }

    public static Intent getMainScreenActivityIntent(Context aContext){
        return new Intent(aContext,MainActivity.class);
    }
}
