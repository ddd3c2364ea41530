/*
 * Builds an alert dialog whose message and positive button text come from a navigation graph
 * fetched through ServiceProxy. Each setter starts its own fetch, applies the looked-up caption to
 * the underlying builder inside the success callback, and returns the builder for chaining.
 * getResult turns the graph, a view code and a media item tag into the text, falling back to an
 * empty string.
 */
package au.com.bralenor.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

public class BaseAlertDialog extends AlertDialog.Builder {

    private Context context;

    public BaseAlertDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The null listener means the button only dismisses the dialog, and its label is set only when
     * the callback runs.
     */
    public BaseAlertDialog setPositiveButton(final String viewCode,final String mediaItemTag) {
        ServiceProxy serviceProxy = new ServiceProxy();
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                BaseAlertDialog.super.setPositiveButton(getResult(result,viewCode,mediaItemTag),null);
            }
        });
        return this;
    }

    public BaseAlertDialog setMessage(final String viewCode,final String mediaItemTag) {
        ServiceProxy serviceProxy = new ServiceProxy();
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                BaseAlertDialog.super.setMessage(getResult(result,viewCode,mediaItemTag));
            }
        });
        return this;
    }

    /**
     * Any failure in the lookup, such as a null result, is logged and yields an empty string.
     */
    private String getResult(GetNavigationGraphResult result,String viewCode,String mediaItemTag) {
        String res= "";
        try {
            res = result.getView(viewCode).getCaption(mediaItemTag);
        } catch (Exception e) {
            Log.e("BaseAlertDialog", "##### BaseAlertDialog - Exception:" + e.getMessage());
        }
        return res;
    }
}
