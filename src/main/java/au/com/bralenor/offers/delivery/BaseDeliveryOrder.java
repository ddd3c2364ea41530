/*
 * Decides, once a delivery address is chosen, where a delivery voucher can be claimed.
 * processDeliveryAddress asks the service which store delivers to the address. If there is no
 * store, a message is shown; a different store leads to the fallback screen with a flag saying
 * whether that store offers the voucher; the same store goes straight to claimDeliveryVoucher,
 * which builds the order URL and passes it to launchApp. Subclasses must fill store, voucherCode,
 * encryptedVoucherCode and deliveryInstructions from their extras before calling in, while
 * customer is reloaded from the cookie on each call.
 */
package au.com.bralenor.offers.delivery;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import au.com.bralenor.offers.BaseActivity;
import au.com.bralenor.offers.OrderUrlBuilder;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCancel;
import au.com.bralenor.offers.fixing.Localisation;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.Voucher;
import au.com.bralenor.offers.service.tracking.TrackEvent;

import java.util.Map;

/* Common logic for classes that deal with voucher and delivery store information
 * at hand, used for common flow of processing a delivery order:
 *
 * DeliveryAddressSearchActivity --> DeliveryAddressResultsActivity -->(optional) DeliveryAddressFallbackActivity
 *
 */
public class BaseDeliveryOrder extends BaseActivity {
    private final String TAG = BaseDeliveryOrder.class.getSimpleName();

    // Data
    protected Store store; // store from which voucher was selected for delivery
    protected String voucherCode;
    protected String encryptedVoucherCode;    // the encrypted voucher code, can be empty.
    protected String deliveryInstructions;
    protected Customer customer;

    protected void claimDeliveryVoucher(final String voucherCodeToClaim, final Address anAddress) {
        // The address is saved before the asynchronous URL lookup, so it is kept even if the
        // callback never runs.
        Cookies.DeliveryAddress.set(anAddress, this);
        localisation.getString("Ordering", "EStoreDeliveryUrl", new Localisation.GetStringResult() {

            @Override
            public void getResult(String value) {
                // The event is tracked with the code passed in, while the URL below uses
                // getVoucherCodeToClaim, so the two differ when an encrypted code is present.
                Map<String, String> properties = TrackEvent.propertiesForOrderEvent(store.StoreNo, "Delivery", voucherCodeToClaim);
                new ServiceProxy().trackEvent(TrackEvent.EventType.ORDER_NOW, getAndroidId(), properties);

                // Spaces are stripped, so a store named "North Ryde" gives the term
                // "NorthRyde-Delivery".
                String utmTerm = (store.StoreName + "-Delivery").replaceAll(" ", "");
                String url = new OrderUrlBuilder().getUrl(value, getVoucherCodeToClaim(), "Delivery", store.StoreNo, customer,
                        anAddress, deliveryInstructions, Constants.UTM_SOURCE, Constants.UTM_CAMPAIGN, Constants.UTM_MEDIUM, getVoucherCodeToClaim(), utmTerm);

                launchApp(url, store.StoreNo, getVoucherCodeToClaim());
            }

        });
    }

    protected void processDeliveryAddress(final BaseDeliveryOrder self, final Address anAddress) {
        // The progress dialog opened here is closed in each success branch, and the failure path
        // hands it to ShowErrorDialogTryAgainOrCancel.
        showProgressDialog();
        // Reloaded on every call, so the URL and the fallback intent carry the customer currently
        // saved rather than one from the extras.
        customer = Cookies.Customer.get(this);

        new ServiceProxy().getStoreByDeliveryAddress(anAddress,
                new ServiceProxy.OnServiceSuccess<Store>() {
                    @Override
                    public void onCompleted(Store deliveryStore) {
                        if (null == deliveryStore) {

                            // Couldn't find a store
                            localisation.getString("DeliveryAddress", "NoDeliveryAddressFound", new Localisation.GetStringResult() {
                                @Override
                                public void getResult(String value) {
                                    hideProgressDialog();
                                    Toast.makeText(self, value, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (!store.equals(deliveryStore)) {
                            // The selected store does not deliver to the searched for address

                            Cookies.DeliveryAddress.set(anAddress, self);

                            // Asks whether the delivering store offers the same voucher code.
                            // Success and failure both open the fallback screen and differ only in
                            // the AcceptsVoucher flag.
                            new ServiceProxy().getVoucher(deliveryStore.StoreNo, "Delivery", voucherCode, new ServiceProxy.OnServiceSuccess<Voucher>() {
                                @Override
                                public void onCompleted(Voucher voucher) {
                                    hideProgressDialog();

                                    Intent intent = IntentHelper.getDeliveryAddressFallbackActivityIntent(self, customer, anAddress, store, deliveryStore, voucherCode, encryptedVoucherCode, deliveryInstructions, true);
                                    launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
                                }
                            }, new ServiceProxy.OnServiceFailure() {
                                @Override
                                public void onFailure(Exception exception) {
                                    hideProgressDialog();

                                    Intent intent = IntentHelper.getDeliveryAddressFallbackActivityIntent(self, customer, anAddress, store, deliveryStore, voucherCode, encryptedVoucherCode, deliveryInstructions, false);
                                    launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
                                }
                            });
                        } else {
                            // The selected store delivers to the address
                            hideProgressDialog();
                            claimDeliveryVoucher(voucherCode, anAddress);
                        }
                    }
                },
                new ShowErrorDialogTryAgainOrCancel(this, progress,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Try again reruns the whole lookup with the same address, which
                                // shows the progress dialog again.
                                processDeliveryAddress(self, anAddress);
                            }
                        })
        );
    }

    protected String getVoucherCodeToClaim() {
        // A null encrypted code is treated like an empty one. For example, encrypted "" with plain
        // "ABC" returns "ABC", while encrypted "E1" returns "E1".
        if (encryptedVoucherCode != null && !("".equals(encryptedVoucherCode))) {
            return encryptedVoucherCode;
        } else {
            return voucherCode;
        }
    }
}
