/*
 * Looks up fragments by tag. getBackFragment finds the fragment tagged FragmentContainer in the
 * given manager, then searches that fragment's child manager for the one tagged BackFragment and
 * casts it to WebViewFragment. The container must already be added, or the call throws, while a
 * missing back fragment gives null.
 */
package au.com.bralenor.offers.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import au.com.bralenor.offers.webview.WebViewFragment;

public class FragmentHelper {
    public static Fragment fragmentByTag( FragmentManager fragmentManager, String tag ) {
        return fragmentManager.findFragmentByTag(tag);
    }

    public static WebViewFragment getBackFragment( FragmentManager fm ) {
        FragmentManager nestedFragmentManager = fm.findFragmentByTag(Constants.FRAGMENT_CONTAINER).getChildFragmentManager();
        return (WebViewFragment) fragmentByTag(nestedFragmentManager, Constants.BACK_FRAGMENT);
    }
}
