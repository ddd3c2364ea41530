/*
 * Extends the OK-only error dialog by first dismissing a given progress dialog, which must not be
 * null.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import android.app.Activity;
import android.app.ProgressDialog;

public class ShowErrorDialogAndHideProgress extends ShowErrorDialogAndDoNothing {

    private final ProgressDialog progressBar;

    public ShowErrorDialogAndHideProgress(Activity activity, ProgressDialog progressBar){
        super(activity);
        this.progressBar = progressBar;
    }

    @Override
    public void onFailure(Exception e) {
        // The dismissal comes before the superclass call, so the progress dialog closes even when
        // the activity is gone and no alert appears.
        progressBar.dismiss();

        super.onFailure(e);
    }

}
