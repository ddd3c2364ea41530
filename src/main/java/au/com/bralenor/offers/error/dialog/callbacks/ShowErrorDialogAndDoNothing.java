/*
 * Failure callback that shows an error alert with an OK button through an activity held only by a
 * weak reference. If that activity has been collected, onFailure shows nothing. The message is
 * generic when the device has connectivity and about the network when it does not. Subclasses
 * change what OK does by overriding getOnOkButtonClicked.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.application.ConnectivityHelper;
import au.com.bralenor.offers.fixing.ServiceProxy;

import java.lang.ref.WeakReference;

public class ShowErrorDialogAndDoNothing implements ServiceProxy.OnServiceFailure {
    /**
     * The weak reference keeps a pending service callback from holding on to the activity;
     * subclasses read it in their button handlers.
     */
    protected final WeakReference<Activity> activityWeakReference;

    public ShowErrorDialogAndDoNothing(Activity activity) {
        activityWeakReference = new WeakReference<Activity>(activity);
    }

    @Override
    public void onFailure(Exception e) {
        Activity activity = activityWeakReference.get();
        if (activity != null){
            String message;

            if (ConnectivityHelper.checkConnectivity(activity)) {
                message = activity.getString(R.string.error_message_generic);
            }
            else {
                message = activity.getString(R.string.error_message_network);
            }

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(activity.getString(R.string.error_title));
            alert.setMessage(message);
            alert.setPositiveButton(activity.getString(R.string.ok), getOnOkButtonClicked());
            alert.show();
        }
    }

    /**
     * Hook that is called once per failure to get the OK listener; the default only closes the
     * dialog.
     */
    protected DialogInterface.OnClickListener getOnOkButtonClicked() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }

}
