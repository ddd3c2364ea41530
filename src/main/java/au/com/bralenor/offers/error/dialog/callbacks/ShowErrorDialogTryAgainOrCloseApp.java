package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.ConnectivityHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;

/**
 * Failure callback whose alert offers "Try again", handled by the caller's listener, or "Close",
 * which dismisses any progress dialog and ends the process. The alert cannot be cancelled, so one
 * of the two buttons must be pressed. The progress dialog is dismissed on failure before the alert
 * is shown. The message depends on connectivity as in the other error callbacks.
 */
public class ShowErrorDialogTryAgainOrCloseApp implements ServiceProxy.OnServiceFailure {
    private final Activity context;
    private ProgressDialog progress = null;
    private DialogInterface.OnClickListener positiveButton;

    public ShowErrorDialogTryAgainOrCloseApp(Activity context, ProgressDialog progressBar,
            DialogInterface.OnClickListener positiveButton) {
        this.context = context;
        this.progress = progressBar;
        this.positiveButton = positiveButton;
    }

    /**
     * Leaves progress null, so the dismiss steps in onFailure and Close are skipped.
     */
    public ShowErrorDialogTryAgainOrCloseApp(Activity context, DialogInterface.OnClickListener positiveButton) {
        this.context = context;
        this.positiveButton = positiveButton;
    }

    @Override
    public void onFailure(Exception e) {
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
        // Not cancellable: back or an outside tap cannot close the alert without choosing an
        // action.
        alert.setCancelable(false);
        alert.setTitle(context.getString(R.string.error_title));
        alert.setMessage(message);
        alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                if (progress != null) {
                    progress.dismiss();
                }
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        alert.setPositiveButton("Try again", positiveButton);
        return alert;
    }

}
