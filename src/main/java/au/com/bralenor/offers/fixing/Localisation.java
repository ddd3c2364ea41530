/*
 * Fills text views, activity titles, hints and plain strings with captions looked up in the
 * navigation graph. Each public method except the MenuItem setTitle asks ServiceProxy for the
 * graph and applies the caption inside the success callback. The target therefore changes later,
 * or not at all if the graph cannot be fetched, because failures go to the do-nothing handler of
 * the one-argument getNavigationGraph. Every lookup goes through getResult, which returns an empty
 * string on any exception and, when the context is an Activity, also shows a dialog that closes
 * the app.
 */
package au.com.bralenor.offers.fixing;

import android.app.Activity;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndCloseApp;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

public class Localisation {
    /**
     * ServiceProxy keeps its cache and pending callbacks in static fields, so every Localisation
     * instance shares one graph download.
     */
    ServiceProxy serviceProxy = new ServiceProxy();
    private ContextWrapper context;

    public Localisation(ContextWrapper context){
        this.context = context;
    }

    public void setText(final TextView target, final String view, final String caption){
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(final GetNavigationGraphResult result) {
                target.setText(getResult(result, view, caption));
            }
        });
    }

    /**
     * Runs synchronously: the caller passes a graph it already holds, and no fetch is made.
     */
    public void setTitle(MenuItem target, String view, String caption, GetNavigationGraphResult result){
        target.setTitle(getResult(result, view, caption));
    }

    public void setTitle(final Activity target, final String view, final String caption){
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(final GetNavigationGraphResult result) {
                target.setTitle(getResult(result, view, caption));
            }
        });
    }

    public void setHint(final TextView target, final String view, final String caption){
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(final GetNavigationGraphResult result) {
                target.setHint(getResult(result, view, caption));
            }
        });

    }

    /**
     * The caption is handed to the callback rather than returned, because the graph may only
     * arrive after this method has returned.
     */
    public void getString(final String view,final String caption,final  GetStringResult callback ){
        serviceProxy.getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(final GetNavigationGraphResult result) {
                callback.getResult(getResult(result, view, caption));
            }
        });
    }

    private String getResult(GetNavigationGraphResult result, String viewCode, String mediaItemTag){
        // Cater to a failure
        String res="";
        try{
            // Any exception thrown by the lookup is caught below, so res stays empty in that case.
            res = result.getView(viewCode).getCaption(mediaItemTag);

        } catch (Exception e){
            Log.e("Localisation", "##### Localisation - Exception:" + e.getMessage());

            // Other ContextWrapper kinds, such as a Service, get only the log entry and no dialog.
            if ( context instanceof Activity){
                ShowErrorDialogAndCloseApp showError = new ShowErrorDialogAndCloseApp(context);
                showError.getAlert().show();
            }
        }
        return res;
    }
    public interface GetStringResult{
        void getResult(String text);
    }
}
