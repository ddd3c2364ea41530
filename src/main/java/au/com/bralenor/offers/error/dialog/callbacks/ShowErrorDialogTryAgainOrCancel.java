/*
 * Failure callback that dismisses any progress dialog at once and shows an alert with "Try again"
 * and "Cancel" buttons. The caller supplies the "Try again" listener. "Cancel" uses the caller's
 * listener when one is given, and otherwise a default that closes the progress and alert dialogs.
 * The message depends on connectivity as in the other error callbacks. getAlert returns the
 * builder so it can be adjusted before showing.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.ConnectivityHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;

public class ShowErrorDialogTryAgainOrCancel implements ServiceProxy.OnServiceFailure {
    private final Context context;
    private ProgressDialog progress = null;
    private DialogInterface.OnClickListener positiveButton;
    private DialogInterface.OnClickListener negativeButton;

    public ShowErrorDialogTryAgainOrCancel(Context context, ProgressDialog progress,
            DialogInterface.OnClickListener positiveButton) {
        // Passing null here selects the default Cancel behaviour in the four-argument constructor.
        this(context, progress, positiveButton, null);
    }

    public ShowErrorDialogTryAgainOrCancel(Context context, ProgressDialog progress,
            final DialogInterface.OnClickListener positiveButton, final DialogInterface.OnClickListener negativeButton) {
        this.context = context;
        this.progress = progress;
        this.positiveButton = positiveButton;

        if (negativeButton != null) {
            this.negativeButton = negativeButton;
        }
        else {
            // The default listener uses the constructor's progress parameter, which refers to the
            // same dialog as the field.
            this.negativeButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int i) {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    dialog.dismiss();
                }
            };
        }
    }

    @Override
    public void onFailure(Exception e) {
        // Progress is closed before the alert appears, so the user never sees both at once.
        if (progress != null) {
            progress.dismiss();
        }

        getAlert().show();
    }

    public AlertDialog.Builder getAlert() {
        String message;

        if (ConnectivityHelper.checkConnectivity(context)) {
            message = context.getString(R.string.error_message_generic);
        }
        else {
            message = context.getString(R.string.error_message_network);
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getString(R.string.error_title));
        alert.setMessage(message);
        alert.setPositiveButton("Try again", positiveButton);
        alert.setNegativeButton("Cancel", negativeButton);

        return alert;
    }

}
