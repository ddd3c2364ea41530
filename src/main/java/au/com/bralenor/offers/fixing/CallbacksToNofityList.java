/*
 * Collects the success and failure listeners waiting on one fetch of a T, so that many callers
 * share a single request. The caller whose add leaves exactly one success listener queued is the
 * one that starts the download. The FutureCallback built by notifyAllCallbacksOnCompleted sends
 * the outcome to every queued listener and then empties both lists, so the next add begins a new
 * round. On success the result is written to ServiceProxy's static cache before any listener runs.
 */
package au.com.bralenor.offers.fixing;

import android.util.Log;

import au.com.bralenor.offers.fixing.ServiceProxy.OnServiceFailure;
import au.com.bralenor.offers.fixing.ServiceProxy.OnServiceSuccess;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

public class CallbacksToNofityList<T> {
    private List<OnServiceSuccess<T>> successCallbacks = new ArrayList<>();
    private List<OnServiceFailure> failureCallbacks = new ArrayList<>();

    /**
     * A null listener is skipped, so a caller may register only a success side or only a failure
     * side.
     */
    public void add(OnServiceSuccess<T> success, OnServiceFailure fail) {
        if (success != null)
            successCallbacks.add(success);
        if (fail != null)
            failureCallbacks.add(fail);
    }

    /**
     * Meant to be checked right after add: the first add of a round gives size 1 (true), and a
     * second add in the same round gives size 2 (false).
     */
    public boolean isDownloadStarted() {
        return successCallbacks.size() == 1;
    }

    public void notifySuccessCallbacks(T result) {
        Log.e("CallbacksToNofityList","success "+successCallbacks.size());

        for (OnServiceSuccess<T> observer : successCallbacks)
            observer.onCompleted(result);

        // Both lists are emptied once the round has ended, so listeners are never called twice.
        successCallbacks.clear();
        failureCallbacks.clear();
    }

    public void notifyFailureCallbacks(Exception e) {
        Log.e("ServiceProxy", "Failed to get result", e);

        for (OnServiceFailure observer : failureCallbacks) {
            observer.onFailure(e);
        }

        successCallbacks.clear();
        failureCallbacks.clear();
    }

    public FutureCallback<T> notifyAllCallbacksOnCompleted(final ServiceProxy serviceProxy) {
        return new FutureCallback<T>() {
            @Override
            public void onCompleted(Exception e, T result) {

                // A null result with no exception is treated as a failure and gets a generic
                // exception.
                if (e != null) {
                    notifyFailureCallbacks(e);
                } else if (result != null) {
                    ServiceProxy.setCachedElement(result);
                    notifySuccessCallbacks(result);
                } else {
                    Exception exp = new Exception("Failed to get result");
                    notifyFailureCallbacks(exp);
                }
            }
        };
    }
}
