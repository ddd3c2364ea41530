/*
 * Shown when the chosen store does not deliver to the address but another store does. It reads the
 * order details from the extras and fills localised templates with the two store names. It offers
 * up to two actions: ordering from the delivery store, which is wired only when AcceptsVoucher is
 * true, and opening that store's voucher list. All text arrives through asynchronous localisation
 * callbacks, so each view is filled in whenever its string returns.
 */
package au.com.bralenor.offers.delivery;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import au.com.bralenor.offers.BaseActivity;
import au.com.bralenor.offers.OrderUrlBuilder;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.StringUtil;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.fixing.Localisation;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.service.tracking.TrackEvent;

import java.util.Map;

/* Handles user choice of claiming an out of store delivery voucher specified by voucherCode */
public class DeliveryAddressFallbackActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DeliveryAddressFallbackActivity.class.getSimpleName();
    /**
     * Kept as a field so the anonymous callbacks can register this activity as the click listener.
     */
    private DeliveryAddressFallbackActivity self = this;

    // Data
    private Customer customer;
    private Address address;
    private Store deliveryStore;
    private String voucherCode;
    private String encryptedVoucherCode;  // encrypted voucher code, may be empty
    private String deliveryInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_fallback);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            // Every extra below is needed to render the screen, so it fails at once without the
            // Bundle.
            throw new IllegalArgumentException("Bundle cannot be null.");
        }

        // This lowercase key matches what IntentHelper.getDeliveryAddressFallbackActivityIntent
        // writes.
        customer = (Customer) extras.getSerializable("customer");
        address = (Address) extras.getSerializable("Address");
        // Used only for the message text, so it is a final local captured by the callback rather
        // than a field.
        final Store selectedStore = (Store) extras.getSerializable("SelectedStore");
        deliveryStore = (Store) extras.getSerializable("DeliveryStore");
        voucherCode = extras.getString("VoucherCode");
        encryptedVoucherCode = extras.getString("EncryptedVoucherCode");
        deliveryInstructions = extras.getString("DeliveryInstructions");

        // A missing key reads as false, which leaves the order button unwired and picks the
        // not-applicable message.
        boolean acceptsVoucher = extras.getBoolean("AcceptsVoucher");

        // Delivery store accepts the voucher, put up an order button with instructions
        if (acceptsVoucher) {
            localisation.getString("DeliveryAddress", "OrderAtStoreTemplate", new Localisation.GetStringResult() {

                @Override
                public void getResult(String value) {
                    Button bOrder = (Button) findViewById(R.id.b_fallback_order);
                    // Replaces each "[delivery-store]" placeholder with the capitalised store name
                    // and then renders the result as HTML, so the template may contain markup.
                    bOrder.setText(Html.fromHtml(value.replace("[delivery-store]", StringUtil.capitalize(deliveryStore.StoreName))));
                    bOrder.setVisibility(View.VISIBLE);
                    // The listener is set only here, so the order branch of onClick is reachable
                    // only when the voucher is accepted.
                    bOrder.setOnClickListener(self);
                }

            });
        }

        localisation.getString("DeliveryAddress", "SeeStoreOffersTemplate", new Localisation.GetStringResult() {

            @Override
            public void getResult(String value) {
                Button bViewVouchers = (Button) findViewById(R.id.b_fallback_view_vouchers);
                bViewVouchers.setText(Html.fromHtml(value.replace("[delivery-store]", StringUtil.capitalize(deliveryStore.StoreName))));
                bViewVouchers.setOnClickListener(self);
            }

        });

        // Set the message depending on whether the delivery store accepts the voucher
        String key = "NotApplicableToStoreTemplate";
        if (acceptsVoucher) {
            key = "ApplicableToStoreTemplate";
        }
        localisation.getString("DeliveryAddress", key, new Localisation.GetStringResult() {
            @Override
            public void getResult(String value) {
                TextView tvMessage = (TextView) findViewById(R.id.tv_fallback_message);
                String s = value.replace("[selected-store]", StringUtil.capitalize(selectedStore.StoreName)).replace("[delivery-store]", StringUtil.capitalize(deliveryStore.StoreName));
                tvMessage.setText(Html.fromHtml(s));
            }
        });

        localisation.setTitle(this, "DeliveryAddress", "ConfirmStoreTitle");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing on this screen.
        return false;
    }

    @Override
    public void onClick(View aView) {
        switch (aView.getId()) {
            case R.id.b_fallback_order:
                localisation.getString("Ordering", "EStoreDeliveryUrl", new Localisation.GetStringResult() {

                    @Override
                    public void getResult(String value) {
                        Map<String, String> properties = TrackEvent.propertiesForOrderEvent(deliveryStore.StoreNo, "Delivery", voucherCode);
                        new ServiceProxy().trackEvent(TrackEvent.EventType.ORDER_NOW, getAndroidId(), properties);

                        // From here on the field holds the encrypted code whenever one is
                        // non-empty, while the tracking just above used the value from before this
                        // swap.
                        if (encryptedVoucherCode != null && !("".equalsIgnoreCase(encryptedVoucherCode))) {
                            voucherCode = encryptedVoucherCode;
                        }
                        String utmTerm = (deliveryStore.StoreName + "-Delivery").replaceAll(" ", "");

                        // The same code is passed both as the voucher and as the later parameter,
                        // and utmTerm takes the form of the store name without spaces plus
                        // "-Delivery".
                        String url = new OrderUrlBuilder().getUrl(value, voucherCode, "Delivery", deliveryStore.StoreNo, customer,
                                address, deliveryInstructions, Constants.UTM_SOURCE, Constants.UTM_CAMPAIGN, Constants.UTM_MEDIUM, voucherCode, utmTerm);

                        launchApp(url, deliveryStore.StoreNo, voucherCode);
                    }

                });
                break;
            case R.id.b_fallback_view_vouchers:
                Intent vouchersIntent = IntentHelper.getVoucherListActivityIntent(this, deliveryStore, false);
                // CLEAR_TOP closes the screens above a voucher list already in the task instead of
                // stacking a second list, and finish removes this screen.
                vouchersIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchActivity(vouchersIntent, Constants.SLIDE_LEFT_TO_RIGHT);
                finish();
                break;
            default:
                break;
        }
    }
}
