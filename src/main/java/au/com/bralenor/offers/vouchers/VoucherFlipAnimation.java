/*
 * Flips the voucher card between the front pager and the back disclaimer; VoucherActivity.flip
 * runs it on the UI thread. It first makes the back fragment visible, then checks the pager
 * fragment found by its class-name tag. A visible pager means a flip to the back: the container
 * animates out, the pager is hidden when the animation ends, and the container animates in.
 * Otherwise the reverse animations play, the pager is shown again and the back fragment is made
 * invisible. The pager's hidden state is the only record of which face is up, and onBackPressed
 * reads it too.
 */
package au.com.bralenor.offers.vouchers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import au.com.bralenor.offers.R;
import au.com.bralenor.offers.animation.ActivitySwitcher;
import au.com.bralenor.offers.application.FragmentHelper;

public class VoucherFlipAnimation implements Runnable {
    private VoucherActivity activity;

    public VoucherFlipAnimation(FragmentActivity activity) {
        // The cast means only a VoucherActivity can be passed; any other activity throws
        // ClassCastException.
        this.activity = (VoucherActivity) activity;
    }

    @Override
    public void run() {
        FragmentHelper.getBackFragment(activity.getSupportFragmentManager()).setVisible();
        final Fragment voucherPagerFragment = activity.getSupportFragmentManager().findFragmentByTag(VoucherPagerFragment.class.getSimpleName());
        if (voucherPagerFragment != null) {
            if (voucherPagerFragment.isVisible()) {
                ActivitySwitcher.animationOut(activity.findViewById(R.id.voucher_container), activity.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                    @Override
                    public void onAnimationFinished() {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .hide(voucherPagerFragment)
                                .commit();
                        ActivitySwitcher.animationIn(activity.findViewById(R.id.voucher_container), activity.getWindowManager());
                    }
                });
            } else {
                ActivitySwitcher.animationReverseOut(activity.findViewById(R.id.voucher_container), activity.getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
                    @Override
                    public void onAnimationFinished() {
                        activity.getSupportFragmentManager()
                                .beginTransaction()
                                .show(voucherPagerFragment)
                                .commit();
                        ActivitySwitcher.animationReverseIn(activity.findViewById(R.id.voucher_container), activity.getWindowManager());
                        FragmentHelper.getBackFragment(activity.getSupportFragmentManager()).setInvisible();
                    }
                });
            }
        }
    }
}
