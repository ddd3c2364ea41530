/*
 * Error callback that hides the progress dialog, shows the OK alert and, on OK, sends a back press
 * to the activity if it still exists.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class ShowErrorDialogAndHideProgressAndGoBack extends ShowErrorDialogAndHideProgress {

    public ShowErrorDialogAndHideProgressAndGoBack(Activity activity, ProgressDialog progressBar){
        super(activity, progressBar);
    }

    @Override
    public void onFailure(Exception e) {
        super.onFailure(e);
    }

    @Override
    protected DialogInterface.OnClickListener getOnOkButtonClicked() {
        return new DialogInterface.OnClickListener() {
            // The dialog is dismissed before the back press. The null check covers an activity
            // collected while the alert was open.
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        };
    }
}
