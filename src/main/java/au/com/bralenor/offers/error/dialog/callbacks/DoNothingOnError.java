/*
 * Failure callback that discards the exception without showing anything or changing state.
 */
package au.com.bralenor.offers.error.dialog.callbacks;

import au.com.bralenor.offers.fixing.ServiceProxy;

public class DoNothingOnError implements ServiceProxy.OnServiceFailure {
    @Override
    public void onFailure(Exception e) {
        // Errors are deliberately ignored.
    }
}
