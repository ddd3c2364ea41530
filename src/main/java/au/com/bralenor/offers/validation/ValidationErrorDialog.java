/*
 * Builds an alert whose message lists the validation errors of a set of text fields, one per line.
 * Callers pass the fields, then show the dialog that setItems returns.
 */
package au.com.bralenor.offers.validation;

import android.content.Context;

import au.com.bralenor.offers.BaseAlertDialog;
import au.com.bralenor.offers.widget.TextField;

import com.googlecode.totallylazy.Function1;
import com.googlecode.totallylazy.Predicate;
import com.googlecode.totallylazy.Sequences;

import java.util.List;

public class ValidationErrorDialog extends BaseAlertDialog {

    public ValidationErrorDialog(Context context) {
        super(context);
    }

    /**
     * Asks each field for its validationError and drops the nulls, which come from fields that
     * passed. The remaining messages are joined with newlines in list order, so three fields where
     * only the second passes give two lines. The message is set even when no field failed. The
     * method returns this for chaining.
     */
    public ValidationErrorDialog setItems(List<TextField> textFields) {

        String validationErrors = Sequences.sequence(textFields)
                .map(new Function1<TextField, String>() {
                    @Override
                    public String call(TextField field) throws Exception {
                        return field.validationError();
                    }
                })
                .filter(new Predicate<String>() {
                    @Override
                    public boolean matches(String item) {
                        return item != null;
                    }
                })
                .toString("\n");

        setMessage(validationErrors);
        return this;
    }
}
