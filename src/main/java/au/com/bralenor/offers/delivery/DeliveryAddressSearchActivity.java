/*
 * Collects a delivery address through five text fields, validates it, and either reuses the saved
 * address or runs a remote address search. onCreate reads the store and voucher codes from the
 * launching intent, pre-fills the fields from the saved delivery-address cookie and wires the
 * submit button and the keyboard "Done" action. The submit button and the menu submit action both
 * call submitDeliveryAddressSearch, which validates the fields, then compares them with the cookie
 * address. A non-empty search result opens the results screen with the store, voucher codes and
 * field values. Errors from the service show dialogs built by the error-callback classes.
 */
package au.com.bralenor.offers.delivery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.bralenor.offers.BaseAlertDialog;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndDoNothing;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogTryAgainOrCancel;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.Address;
import au.com.bralenor.offers.model.Customer;
import au.com.bralenor.offers.model.Store;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;
import au.com.bralenor.offers.validation.ValidationErrorDialog;
import au.com.bralenor.offers.widget.TextField;
import au.com.bralenor.offers.widget.TextFieldBuilder;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;

import java.util.ArrayList;
import java.util.List;

public class DeliveryAddressSearchActivity extends BaseDeliveryOrder {

    private final String TAG = DeliveryAddressSearchActivity.class.getSimpleName();
    /**
     * Lets the anonymous search callback build its alert dialog with this activity as the context.
     */
    private DeliveryAddressSearchActivity self = this;
    private List<TextField> textFields;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_search);

        // Retrieve the data that was passed to this activity
        Bundle data = getIntent().getExtras();
        // Fails fast when the activity is started without extras, so the reads below never run
        // against a null bundle.
        if (data == null) {
            throw new IllegalArgumentException("Bundle cannot be null.");
        }

        // Get necessary data.
        store = (Store) data.getSerializable("Store");
        voucherCode = data.getString("VoucherCode");
        encryptedVoucherCode = data.getString("EncryptedVoucherCode");

        // Localisation.
        localisation.setTitle(this, "DeliveryAddress", "EnterAddressTitle");
        TextView instructions = (TextView) findViewById(R.id.delivery_address_search_instructions);
        localisation.setText(instructions, "DeliveryAddress", "Instructions");

        // Instantiate TextFields. Pre-fill with cookie data, if applicable.
        TextFieldBuilder b = new TextFieldBuilder(this);
        textFields = new ArrayList<TextField>();
        // A saved address pre-fills the form; without one, a blank Address gives each field its
        // empty starting value.
        Address address = Cookies.DeliveryAddress.get(this);
        if (address == null) {
            address = new Address(); // Make address non-null to initialise text field values to empty strings.
        }
        // The order of these five adds matters: the change check in submitDeliveryAddressSearch
        // reads indices 0 to 4 as unit, street number, street name, suburb and postcode, and
        // showResults reads index 0.
        textFields.add(b.withTag("AddressUnitNumber").withInputType(InputType.TYPE_CLASS_TEXT).withHint("Address", "UnitNumber").withField("DeliverySearch", "UnitNumber").withValue(address.UnitNo).build());
        textFields.add(b.withTag("AddressStreetNumber").withInputType(InputType.TYPE_CLASS_TEXT).withHint("Address", "StreetNumber").withField("DeliverySearch", "StreetNumber").withValue(address.StreetNo).build());
        textFields.add(b.withTag("AddressStreetName").withInputType(InputType.TYPE_CLASS_TEXT).withHint("Address", "StreetName").withField("DeliverySearch", "StreetName").withValue(address.StreetName).build());
        textFields.add(b.withTag("AddressSuburb").withInputType(InputType.TYPE_CLASS_TEXT).withHint("Address", "Suburb").withField("DeliverySearch", "Suburb").withValue(address.Suburb).build());
        textFields.add(b.withTag("AddressPostCode").withInputType(InputType.TYPE_CLASS_NUMBER).withHint("Address", "PostCode").withField("DeliverySearch", "Postcode").withValue(address.PostalCode).build());

        // Add text fields to the form container.
        LinearLayout formContainer = (LinearLayout)findViewById(R.id.form_container);
        for (TextField field : textFields) {
            formContainer.addView(field);
        }

        // Submit button.
        final Button submit = (Button)findViewById(R.id.submit_delivery_address_search);
        localisation.setText(submit, "Buttons", "Submit");
        // The button and the menu's action_submit item both call submitDeliveryAddressSearch, so
        // the two paths behave the same.
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DeliveryAddressSearchActivity.this.submitDeliveryAddressSearch();
            }
        });

        // Make the "Done" button validate the last field and hide the keyboard.
        textFields.get(textFields.size() - 1).setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The listener is only on the last field, the postcode. Returning true consumes every
        // editor action there, so pressing Done validates that field and hides the keyboard.
        textFields.get(textFields.size() - 1).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Validate the field.
                ((TextField)textView).validate();

                // Hide the IME.
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                return true;
            }
        });

        // Set the focus on the first field.
        textFields.get(0).requestFocusFromTouch();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delivery_search, menu);

        final MenuItem submitItem = menu.findItem(R.id.action_submit);

        // The submit item's title is localised only after the navigation graph call succeeds;
        // until then it keeps the title from the inflated menu. A failure shows an error dialog
        // and changes nothing else.
        ServiceProxy proxy = new ServiceProxy();

        proxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                localisation.setTitle(submitItem, "Buttons", "Submit", result);
            }
        }, new ShowErrorDialogAndDoNothing(this));

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.action_submit) {
            submitDeliveryAddressSearch();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Reads each field's current valid state and checks all of them rather than stopping at the
     * first failure. submitDeliveryAddressSearch calls validateTextFields first, so the state is
     * fresh.
     */
    private boolean allTextFieldsValid() {
        boolean valid = true;
        for (TextField field : textFields) {
            if (!field.valid()) {
                valid = false;
            }
        }
        return valid;
    }

    private void validateTextFields() {
        for (TextField field : textFields) {
            field.validate();
        }
    }

    /**
     * Joins the values of the fields whose tag starts with "Address" with single spaces, in list
     * order. For example, "3", "12", "Smith St", "Carlton" and "3053" become "3 12 Smith St
     * Carlton 3053".
     */
    private String deliveryAddressSearchString() {
        return Sequences.sequence(textFields)
                .filter(new Predicate<TextField>() {
                    @Override
                    public boolean matches(TextField textField) {
                        return textField.getTag().startsWith("Address");
                    }
                })
                .map(new Function1<TextField, String>() {
                    @Override
                    public String call(TextField textField) throws Exception {
                        return textField.getValue();
                    }
                })
                .toString(" ");
    }

    /**
     * Validation failure shows a dialog listing the fields and stops. On success the customer
     * cookie is written and the progress dialog shown. After that the form is compared with the
     * saved address to decide between reusing it and a new search.
     */
    private void submitDeliveryAddressSearch() {
        validateTextFields();
        if (!allTextFieldsValid()) {
            // Validation failed - show error message.
            new ValidationErrorDialog(this).setItems(textFields).setPositiveButton("Buttons", "OK").create().show();
        }
        else {
            // Validation passed.
            // Store the customer data in a cookie.
            Cookies.Customer.set(getCustomer(), this);

            // Perform the delivery search.
            showProgressDialog();
            // The saved address is read again here so the comparison uses the latest cookie value.
            Address address = Cookies.DeliveryAddress.get(this);

            // Check if the delivery address has changed.
            boolean isAddressSame = false;
            // Every part must be non-null in the cookie and equal to its field. For example, a
            // saved unit number of null, or a postcode of "3053" against a typed "3054", sends the
            // search to the service.
            if (address != null && address.UnitNo != null && address.UnitNo.equals(textFields.get(0).getValue())
                && address.StreetNo != null && address.StreetNo.equals(textFields.get(1).getValue())
                && address.StreetName != null && address.StreetName.equals(textFields.get(2).getValue())
                && address.Suburb != null && address.Suburb.equals(textFields.get(3).getValue())
                && address.PostalCode != null && address.PostalCode.equals(textFields.get(4).getValue())
                )
            {
                isAddressSame = true;
            }

            if (address != null && isAddressSame) {
                // An unchanged address skips the network call and hands the saved cookie address
                // to processDeliveryAddress.
                processDeliveryAddress(this, Cookies.DeliveryAddress.get(this));
            }
            else {
                ServiceProxy proxy = new ServiceProxy();
                proxy.deliverySearch(deliveryAddressSearchString(), new ServiceProxy.OnServiceSuccess<DeliveryAddressSearchResult>() {
                    @Override
                    public void onCompleted(DeliveryAddressSearchResult result) {
                        hideProgressDialog();
                        // An empty result list leaves the user on the form with a "not found"
                        // alert. Any other size goes to the results screen.
                        if(result.SearchResults.size() == 0){
                            BaseAlertDialog alertDialog  = new BaseAlertDialog(self);
                            alertDialog.setMessage("DeliveryAddress", "NoDeliveryAddressFound");
                            alertDialog.setPositiveButton("Buttons", "OK");
                            alertDialog.create().show();
                        }else{
                            showResults(result.SearchResults);
                        }
                    }
                }, new ShowErrorDialogTryAgainOrCancel(this, progress, new DialogInterface.OnClickListener() {
                    // "Try again" reruns the whole submit, including validation, the cookie write
                    // and showing the progress dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitDeliveryAddressSearch();
                    }
                }));
            }
        }
    }

    private Customer getCustomer() {
        return new Customer();
    }

    /**
     * Looks for a field tagged "DeliveryInstructions" and returns its value. Any exception during
     * the lookup, including when no such field is found, produces an empty string.
     */
    private String getDeliveryInstructions() {
        String result = "";
        try {
            result = Sequences.sequence(textFields)
                    .find(new Predicate<TextField>() {
                        @Override
                        public boolean matches(TextField textField) {
                            return textField.getTag().equals("DeliveryInstructions");
                        }
                    })
                    .get()
                    .getValue();
        }
        catch (Exception e) {
            // Error retrieving delivery instructions - return empty string.
            result = "";
        }
        return result;
    }

    /**
     * Passes the value of the first field (unit number) as the final argument, together with the
     * store, voucher codes and search results.
     */
    private void showResults(List<DeliveryAddressSearchResult> results) {
        // Transition to the Delivery Address Results activity.
        Intent intent = IntentHelper.getDeliveryAddressResultsActivityIntent(this, getCustomer(), results, this.store, this.voucherCode, this.encryptedVoucherCode, getDeliveryInstructions(), textFields.get(0).getValue());
        launchActivity(intent, Constants.SLIDE_LEFT_TO_RIGHT);
    }
}
