// Stand-in for Google Maps' CameraUpdate: the point the camera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * Holds only a target point.
     */
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
