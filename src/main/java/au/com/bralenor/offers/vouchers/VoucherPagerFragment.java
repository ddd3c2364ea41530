/*
 * Hosts the voucher ViewPager and its circle indicator. newInstance stores the start index and the
 * vouchers serialized as JSON in the fragment arguments. onCreateView deserializes them each time
 * the view is built, so a recreated fragment rebuilds the same list. One VoucherFragmentAdapter
 * serves as both the pager's adapter and the indicator's page listener.
 */
package au.com.bralenor.offers.vouchers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.model.Voucher;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

public class VoucherPagerFragment extends Fragment {

    public static final String INDEX = "index";
    private List<Voucher> vouchers;
    private int initialIndex;

    public static VoucherPagerFragment newInstance(int index, List<Voucher> vouchers) {
        VoucherPagerFragment f = new VoucherPagerFragment();

        Bundle args = new Bundle();
        args.putInt(INDEX, index);

        String json = new Gson().toJson(vouchers);
        args.putString("Vouchers", json);
        f.setArguments(args);

        return f;
    }

    public VoucherPagerFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        initialIndex = getArguments().getInt(INDEX);
        TypeToken<List<Voucher>> collectionType = new TypeToken<List<Voucher>>() {
        };
        vouchers = new Gson().fromJson(getArguments().getString("Vouchers"), collectionType.getType());

        View view = layoutInflater.inflate(R.layout.fragment_voucher_pager, container, false);
        VoucherFragmentAdapter adapter = new VoucherFragmentAdapter((VoucherActivity) getActivity(), vouchers);

        ViewPager pager = (ViewPager) view.findViewById(R.id.voucherPager);
        pager.setAdapter(adapter);
        // A limit equal to the voucher count keeps every page's web fragment alive, so swiping
        // back doesn't rebuild it; with 5 vouchers, all 5 stay loaded.
        pager.setOffscreenPageLimit(vouchers.size());
        // false jumps straight to the requested voucher without a scroll animation.
        pager.setCurrentItem(initialIndex, false);

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator receives the pager's page changes and passes them on to the adapter, which
        // reaches onPageSelected that way.
        indicator.setOnPageChangeListener(adapter);

        return view;
    }
}
