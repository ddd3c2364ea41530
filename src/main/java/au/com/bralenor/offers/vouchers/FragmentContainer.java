package au.com.bralenor.offers.vouchers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import au.com.bralenor.offers.R;

/**
 * Holds fragment_framelayout, where VoucherActivity puts the disclaimer's back fragment through
 * this fragment's child fragment manager.
 */
public class FragmentContainer extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_container, container, false);
    }
}
