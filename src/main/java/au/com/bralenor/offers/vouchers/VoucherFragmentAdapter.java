/*
 * Gives the pager one WebViewFragment per voucher's Content. As the page listener, it keeps the
 * activity and the back face in step with the selected page. All fragments are created in the
 * constructor, and getItem recreates one only if its slot is empty. On each selection it stores
 * the index in the activity, loads that voucher's disclaimer into the back fragment and hides the
 * back.
 */
package au.com.bralenor.offers.vouchers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import au.com.bralenor.offers.application.FragmentHelper;
import au.com.bralenor.offers.model.Voucher;
import au.com.bralenor.offers.webview.WebViewFragment;

import java.util.List;

public class VoucherFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private Fragment[] fragments;
	private List<Voucher> vouchers;
	private VoucherActivity activity;

	public VoucherFragmentAdapter(VoucherActivity activity, List<Voucher> vouchers) {
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.vouchers = vouchers;
		this.fragments = new Fragment[vouchers.size()];
		for (int i = 0; i < vouchers.size(); i++) {
			fragments[i] = WebViewFragment.getInstance(vouchers.get(i).Content);
		}
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public Fragment getItem(int index) {
		Voucher result = vouchers.get(index);
		if (fragments[index] == null) {
			fragments[index] = WebViewFragment.getInstance(result.Content);
		}
		return (fragments[index]);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
		// The back fragment must already exist, and addBackFragment adds it once vouchers are
		// known.
		WebViewFragment voucherFragmentBack = FragmentHelper.getBackFragment(activity.getSupportFragmentManager());
		String disclaimer = vouchers.get(index).Disclaimer;
		activity.setCurrentIndex(index);
		voucherFragmentBack.replaceContent(disclaimer);
		voucherFragmentBack.setInvisible();
	}

}
