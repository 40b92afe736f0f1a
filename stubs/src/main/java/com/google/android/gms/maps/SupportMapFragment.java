// Stand-in for Google Maps' SupportMapFragment (no map renderer here): a support Fragment whose view
// is a plain panel, and which hands its GoogleMap to onMapReady once the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView canvas = new TextView(getActivity());
        canvas.setBackgroundColor(Color.rgb(200, 230, 201));
        canvas.setTextColor(Color.BLACK);
        map = new GoogleMap(canvas);
        return canvas;
    }

    /**
     * Passes null if the view isn't created when the post runs, unlike Maps, which waits until the
     * map is ready.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    public GoogleMap getMap() {
        return map;
    }
}
