/*
 * Failure callback that shows an error alert and ends the process once the user accepts it.
 * getAlert picks a generic message when the device has connectivity and a network message when it
 * does not. It returns the builder unshown, and onFailure shows it. The progress dialog, if one
 * was given, stays open until OK is pressed.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.ConnectivityHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;

public class ShowErrorDialogAndCloseApp implements ServiceProxy.OnServiceFailure {
    private final Context context;
    /**
     * Stays null with the single-argument constructor, so the OK handler checks it before
     * dismissing.
     */
    private ProgressDialog progress = null;

    public ShowErrorDialogAndCloseApp(Context context) {
        this.context = context;
    }

    public ShowErrorDialogAndCloseApp(Context context, ProgressDialog progress) {
        this.context = context;
        this.progress = progress;
    }

    @Override
    public void onFailure(Exception e) {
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
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(progress != null){
                    progress.dismiss();
                }
                dialog.dismiss();
                // Killing the process runs after both dismissals, so the app exits with no dialog
                // left pending.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        return alert;
    }

}
