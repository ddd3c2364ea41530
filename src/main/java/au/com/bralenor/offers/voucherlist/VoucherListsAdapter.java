/*
 * Feeds the voucher tabs: one page per summary in the shared results list, each page a
 * WebViewFragment chosen by position and titled with that summary's service method. The page count
 * and titles read the list on each call, so they follow any change made to it before the pager
 * uses them.
 */
package au.com.bralenor.offers.voucherlist;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import au.com.bralenor.offers.model.results.GetStoreVouchersResult;
import au.com.bralenor.offers.webview.WebViewFragment;

public class VoucherListsAdapter extends FragmentPagerAdapter {
    private final GetStoreVouchersResult results;

    public VoucherListsAdapter(GetStoreVouchersResult results, FragmentManager fm) {
        super(fm);
        this.results = results;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment receives only the position and a flag. Its link to a summary is therefore
        // the shared index into results.Summaries.
        return WebViewFragment.getInstance(position, true);
    }

    @Override
    public int getCount() {
        return results.Summaries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return results.Summaries.get(position).ServiceMethod;
    }
}
