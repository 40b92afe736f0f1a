// Stand-in for Google Places' PlaceAutocomplete (no places service here): the intent it builds asks
// for a place by the action below, and the picked place comes back in the result intent's extras
// "name", "address", "lat" and "lon".
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final int RESULT_ERROR = 2;

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("lat", 0), data.getDoubleExtra("lon", 0)));
    }

    /**
     * Returns the "status" extra as a String, or null without data, where the Places API returns a
     * Status object.
     */
    public static String getStatus(Context context, Intent data) {
        return data == null ? null : data.getStringExtra("status");
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        /**
         * Ignores the activity, sets only an action and the mode extra, and declares none of the
         * Play Services exceptions the Places API's build throws.
         */
        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE).putExtra("mode", mode);
        }
    }
}
