/*
 * Lists the candidate addresses from the previous search. When one is tapped, it stamps the unit
 * number entered earlier onto that address and hands it to processDeliveryAddress from
 * BaseDeliveryOrder. The order details that base class needs are filled from the extras here;
 * without extras, the screen only logs and shows no list.
 */
package au.com.bralenor.offers.delivery;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/* Handles the user choice of an address from the previous address search results.
 */
public class DeliveryAddressResultsActivity extends BaseDeliveryOrder implements AdapterView.OnItemClickListener {
    private static final String TAG = DeliveryAddressResultsActivity.class.getSimpleName();

    private String unitNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_results);

        final Bundle extras = getIntent().getExtras();
        if (null == extras) {
            Log.e(TAG, "Missing bundle in onCreate");
        } else {
            // Must match the type token IntentHelper used to write the JSON, so that Gson rebuilds
            // DeliveryAddressSearchResult elements rather than generic maps.
            Type collectionType = new TypeToken<List<DeliveryAddressSearchResult>>(){}.getType();
            customer = (Customer) extras.getSerializable("Customer");
            List<DeliveryAddressSearchResult> deliveryAddressSearchResults = new Gson().fromJson(extras.getString("DeliveryAddressResults"), collectionType);
            store = (Store) extras.getSerializable("Store");
            voucherCode = extras.getString("VoucherCode");
            encryptedVoucherCode = extras.getString("EncryptedVoucherCode");
            deliveryInstructions = extras.getString("DeliveryInstructions");
            // Kept separately because it is applied to whichever address the user chooses.
            unitNumber = extras.getString("UnitNumber");

            localisation.setTitle(this, "DeliveryAddress", "ConfirmAddressTitle");

            ListView LV = (ListView)findViewById(R.id.delivery_address_results);
            LV.setAdapter(new DeliveryAddressResultsListAdapter(this, deliveryAddressSearchResults));
            LV.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // The options menu is disabled in this activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> aListView, View aView, int aPosition, long anId) {
        DeliveryAddressResultsListAdapter aAdapter = (DeliveryAddressResultsListAdapter) aListView.getAdapter();
        final DeliveryAddressSearchResult clickedResult = aAdapter.getItem(aPosition);
        if (null != clickedResult) {
            // Writes the unit number onto the list element itself, so the object shown in the list
            // now carries it too.
            clickedResult.Address.UnitNo = unitNumber;
        }
        // Passing this as self lets the base class use it for toasts and intents inside its
        // callbacks.
        processDeliveryAddress(this, clickedResult.Address);
    }

}
