// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: an androidx Fragment with an empty view;
// getMapAsync calls back onMapReady on the main looper once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMapOptions options;
    private GoogleMap map;

    public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment f = new SupportMapFragment();
        // The options are kept in a field, not in the fragment arguments as the real fragment
        // keeps them, so recreating the fragment drops them.
        f.options = options;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    /**
     * There is no main-thread check here, unlike the real method.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        new Handler(Looper.getMainLooper()).post(this::deliver);
    }

    private void deliver() {
        if (getView() == null) return;
        if (map == null) map = new GoogleMap(options);
        while (!pending.isEmpty()) pending.remove(0).onMapReady(map);
    }
}
