// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Play services, not
// available here): shows an empty FrameLayout and hands out one GoogleMap per fragment.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Hands the map to callback later on the main thread, through a Handler post. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null)
            map = new GoogleMap(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
