// Stand-in for Google Maps' GoogleMap (no map renderer here): it keeps the markers and the camera
// target and writes them as text into the map fragment's view, so what the map shows can be read.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final TextView canvas;
    private LatLng cameraTarget;
    private boolean myLocationEnabled;

    GoogleMap(TextView canvas) {
        this.canvas = canvas;
    }

    /**
     * Returns the options themselves, where Google Maps returns a Marker.
     */
    public MarkerOptions addMarker(MarkerOptions options) {
        markers.add(options);
        render();
        return options;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        render();
    }

    /**
     * Only stores the flag, where Google Maps throws SecurityException without location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    private void render() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append(marker.getTitle()).append(' ').append(marker.getPosition()).append('\n');
        }
        canvas.setText(text.toString().trim());
    }
}
