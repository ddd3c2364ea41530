/*
 * Lets the user pick Australia or New Zealand and then returns to the main screen. The activity
 * hosts a single ChooseCountryFragment and passes on its "view" extra, which selects the layout.
 * Clicks on either the country buttons or the radio buttons go to setCountry. On a real change,
 * setCountry wipes the store, the delivery address and the cached home-screen media state, then
 * saves the new country code and clears the service cache. It then shows a toast, starts the main
 * screen and finishes the host activity.
 */
package au.com.bralenor.offers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import au.com.bralenor.offers.application.Constants;
import au.com.bralenor.offers.application.Cookies;
import au.com.bralenor.offers.application.IntentHelper;
import au.com.bralenor.offers.application.OffersApp;
import au.com.bralenor.offers.fixing.ServiceProxy;
import au.com.bralenor.offers.notifications.NotificationHelper;
import au.com.bralenor.offers.service.Response;

import com.squareup.picasso.MediaUtil;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ChooseCountryActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_country);

        String fromView = getIntent().getStringExtra("view");
        // Only add the fragment on a fresh start; after recreation the fragment manager restores
        // the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, ChooseCountryFragment.getInstance(fromView)).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppAnalytics.sendAnalytics("Country and Language");
    }

    public static class ChooseCountryFragment extends Fragment implements View.OnClickListener {
        private RadioButton australia;
        private RadioButton newzealand;

        public static ChooseCountryFragment getInstance(String fromView) {
            ChooseCountryFragment fragment = new ChooseCountryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("view", fromView);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A value of "fromMenu" picks the menu variant of the layout, and any other value,
            // including null, picks the standard one.
            String view = getArguments().getString("view");
            View rootView = inflater.inflate(
                    "fromMenu".equals(view) ? R.layout.fragment_choose_country_from_menu : R.layout.fragment_choose_country, container, false);

            australia = (RadioButton) rootView.findViewById(R.id.rbAus);
            newzealand = (RadioButton) rootView.findViewById(R.id.rbNZ);

            // The radio buttons may be missing from the chosen layout, so they are wired up only
            // when both are found; with no saved country neither is checked.
            if (australia != null && newzealand != null) {
                String selectedCountry = Cookies.Country.get(getActivity());
                australia.setChecked("AU".equals(selectedCountry));
                newzealand.setChecked("NZ".equals(selectedCountry));

                australia.setOnClickListener(this);
                newzealand.setOnClickListener(this);

            }
            rootView.findViewById(R.id.bAustralia).setOnClickListener(this);
            rootView.findViewById(R.id.bNewZealand).setOnClickListener(this);
            return rootView;
        }

        @Override
        public void onClick(View v) {
            FragmentActivity activity = getActivity();

            // Each country can be chosen by its button or its radio button, and the two radios are
            // kept mutually exclusive by hand because either may be null.
            if (v.getId() == R.id.bAustralia || v.getId() == R.id.rbAus) {
                // Australia is selected
                if (newzealand != null)
                    newzealand.setChecked(false);
                if (australia != null)
                    australia.setChecked(true);

                setCountry(activity, "AU");

            } else if (v.getId() == R.id.bNewZealand || v.getId() == R.id.rbNZ) {

                // New Zealand is selected
                if (australia != null)
                    australia.setChecked(false);
                if (newzealand != null)
                    newzealand.setChecked(true);

                setCountry(activity, "NZ");
            }
        }

        void setCountry(FragmentActivity activity, String countryCode) {

            Intent intent = IntentHelper.getMainScreenActivityIntent(activity);

            // setFlags replaces all flags, so a country change below swaps NO_HISTORY out for
            // CLEAR_TOP rather than adding to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Reselecting the current country skips all clearing and just returns to the main
            // screen.
            if (!countryCode.equals(Cookies.Country.get(activity))) {

                Cookies.DefaultStore.clear(activity);
                Cookies.DeliveryAddress.clear(activity);
                // The cached media type decides what to delete: the downloaded video file, or the
                // Picasso cache plus the home-screen image folder. The media cookies are read here
                // before they are cleared below.
                String hsType = Cookies.CachedMediaType.get(OffersApp.getAppContext());
                if (Constants.HOMESCREEN_VIDEO.equalsIgnoreCase(hsType)) {
                    File homescreenVideo = new File(Cookies.CachedMediaUrl.get(OffersApp
                            .getAppContext()));
                    if (homescreenVideo != null && homescreenVideo.exists()) {
                        homescreenVideo.delete();
                    }
                } else if (Constants.HOMESCREEN_IMAGE.equalsIgnoreCase(hsType)) {
                    MediaUtil.clearCache(Picasso.with(OffersApp.getAppContext()));
                    MediaUtil.deleteCacheDirectory(new File(OffersApp.HomescreenImagePath));
                }
                Cookies.LastMediaUpdate.clear(OffersApp.getAppContext());
                Cookies.CachedMediaType.clear(OffersApp.getAppContext());
                Cookies.CachedMediaUrl.clear(OffersApp.getAppContext());

                // Update the device info on the server with the current device id
                new ServiceProxy().updateUserDeviceInfo(NotificationHelper.getDeviceId(activity),
                        null, null, false, new ServiceProxy.OnServiceSuccess<Response>() {
                            @Override
                            public void onCompleted(Response result) {
                            }
                        });

                // Now set the country
                Cookies.Country.set(countryCode, activity);

                // Clear the cache
                ServiceProxy.clearCache();
                // With CLEAR_TOP, any activities above an existing main screen are removed and the
                // intent is delivered to that instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            Toast.makeText(getActivity(), "Your country selection has been saved", Toast.LENGTH_SHORT).show();
            // The activity passed in is the fragment's host, so finishing it removes the country
            // screen from the back stack.
            startActivity(intent);

            // Show the little animation for switching to Main Activity
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            // Dont keep this activity around.
            activity.finish();
        }
    }
}
