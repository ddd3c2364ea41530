package au.com.bralenor.offers.sharing;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import au.com.bralenor.offers.BaseActivity;
import au.com.bralenor.offers.R;
import au.com.bralenor.offers.analytics.AnalyticsHelper;
import au.com.bralenor.offers.error.dialog.callbacks.ShowErrorDialogAndDoNothing;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.model.View;
import au.com.bralenor.offers.model.results.GetNavigationGraphResult;

/**
 * Adds a share action to the action bar. It sends, through the share chooser, the caption of the
 * Share view tagged with shareFrom() or, when the provider says so, the Share/ShareVoucher caption
 * with its "[vouchercode]" and "[voucherdescription]" placeholders filled in. Each share also
 * sends the shareFrom() event.
 */
public abstract class SharingActivity extends BaseActivity {

    private static final String TAG = "SharingActivity";

    private OnShareProvider onShareProvider;

    /**
     * Names this screen's share: the analytics event and the tag of its Share caption.
     */
    public abstract String shareFrom();

    public void setOnShareProvider(OnShareProvider onShareProvider) {
        this.onShareProvider = onShareProvider;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            share();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share() {
        new ServiceProxy().getNavigationGraph(new ServiceProxy.OnServiceSuccess<GetNavigationGraphResult>() {
            @Override
            public void onCompleted(GetNavigationGraphResult result) {
                try {
                    View shareView = result.getView("Share");
                    String text;
                    String voucherCode = "";

                    if (onShareProvider != null && onShareProvider.shouldShareVoucher()) {
                        voucherCode = onShareProvider.getVoucherCode();
                        text = shareView.getCaption("ShareVoucher")
                                .replace("[vouchercode]", voucherCode)
                                .replace("[voucherdescription]", onShareProvider.getVoucherDescription());
                    } else {
                        text = shareView.getCaption(shareFrom());
                    }

                    AnalyticsHelper.send(getApplicationContext(), shareFrom(), voucherCode);

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
                } catch (Exception e) {
                    Log.e(TAG, "##### SharingActivity - Exception:" + e.getMessage());
                    new ShowErrorDialogAndDoNothing(SharingActivity.this).onFailure(e);
                }
            }
        }, new ShowErrorDialogAndDoNothing(this));
    }
}
