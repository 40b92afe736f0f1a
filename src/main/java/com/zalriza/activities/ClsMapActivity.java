/*
 * Shows a map and, in one mode, lets the user pick a place to return to the caller. The "json"
 * intent extra chooses the mode. Without it, the search button is shown and the map starts at the
 * position held in UtillibCommons. With it, the button is hidden and the map marks the lat/lon
 * parsed from that JSON. A pick comes from the place-autocomplete screen opened by tapping the
 * text field, or from an "on_map_long_press" local broadcast; both fill the lat, lon, Address and
 * Location fields that the search button packs into the result before finishing.
 */
package com.zalriza.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

import com.zalriza.commons.UtillibCommons;
import com.gbc.com.R;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONObject;

public class ClsMapActivity extends AppCompatActivity implements  OnMapReadyCallback ,View.OnClickListener{

    /**
     * Assigned only in onMapReady; onActivityResult draws on it, so a place result arriving before
     * the map is ready throws inside that method's try and is only printed.
     */
    private GoogleMap mMap;
    AppCompatEditText locationSearch;
    private Button search_button;
    /**
     * lat, lon, Address and Location hold the last selected place, written by onActivityResult or
     * the broadcast receiver and read by the search button; until one of those runs, lat and lon
     * stay 0.0 and the strings stay empty.
     */
    double lat;
    double lon;
    String Address="";
    String Location="";
    double Userlat;
    double Userlon;
    /**
     * Raw "json" extra; null means selection mode and non-null means display mode, tested both in
     * onCreate and in onMapReady.
     */
    String param;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        locationSearch = (AppCompatEditText)findViewById(R.id.editText);
        search_button = (Button)findViewById(R.id.search_button);
        search_button.setOnClickListener(this);
        mapFragment.getMapAsync(this);
        locationSearch.setOnClickListener(this);

        param = getIntent().getStringExtra("json");
        if(param==null)
        {
            search_button.setVisibility(View.VISIBLE);
        }
        else{
            search_button.setVisibility(View.GONE);
            // Expects an object whose "lat" and "lon" values read as numeric text, e.g.
            // {"lat":"12.5","lon":"77.1"} gives Userlat 12.5 and Userlon 77.1; a missing key or
            // unparsable text falls back to 0.0, 0.0.
            try {
                JSONObject jsonObject = new JSONObject(param);

                String lat1 = jsonObject.getString("lat");
               String lon1 = jsonObject.getString("lon");

                Userlat =Double.parseDouble(lat1);
                Userlon =Double.parseDouble(lon1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Userlat=0.0;
                Userlon = 0.0;
            }
        }


        UtillibCommons.showCustomToast(ClsMapActivity.this,"Long Press on Map to select Loaction!");
        // Registered here and removed in onDestroy, so long-press selections reach only a live
        // instance of this screen.
        LocalBroadcastManager.getInstance(ClsMapActivity.this).registerReceiver(mMessageReceiver, new IntentFilter("on_map_long_press"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }



    /**
     * Runs once the map fragment finishes loading asynchronously; it places one marker and centres
     * the camera on it, picking the position and title by whether param is null.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        String name = null;
        LatLng markerLatLng ;
        if (param==null)
        {
           markerLatLng = new LatLng(UtillibCommons.lati, UtillibCommons.longi);
           name = "You are here!";}
        else
        {
          markerLatLng = new LatLng(Userlat, Userlon);
          name = "Employee was here!";
        }
        mMap.addMarker(new MarkerOptions().position(markerLatLng).title(name));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng));

        // The my-location layer is turned on only when either location permission is already
        // granted; no permission request is made here.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);}
    }

    /**
     * Used both as the autocomplete request code and, in onClick, as the result code handed back
     * to the caller, so the caller sees 105 rather than RESULT_OK.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE=105;

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            case R.id.editText:
                // Any failure building the autocomplete intent is printed and no screen opens.
                try
                {
                    Intent intent = new PlaceAutocomplete

                            .IntentBuilder(1)
                            .build(ClsMapActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case R.id.search_button:
                // Sends the current fields whether or not a place was picked, so without a pick
                // the caller receives 0.0, 0.0 and empty strings.
                Intent intent = new Intent();
                intent.putExtra("lat",lat);
                intent.putExtra("lon",lon);
                intent.putExtra("Address",Address);
                intent.putExtra("Location",Location);

                setResult(PLACE_AUTOCOMPLETE_REQUEST_CODE,intent);
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode ==PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode ==RESULT_OK) {
                Place place;
                try {
                    place = PlaceAutocomplete.getPlace(this, data);
                    LatLng latLng = place.getLatLng();
                    lat = latLng.latitude;
                    lon = latLng.longitude;
                    // Name and address overwrite the fields the search button returns; each pick
                    // adds a new marker on top of earlier ones rather than replacing them.
                    Address = (String) place.getAddress();
                    Location = (String) place.getName();

                    LatLng markerLatLng = new LatLng(lat, lon);
                    mMap.addMarker(new MarkerOptions().position(markerLatLng).title("Selected area"));
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(markerLatLng));

                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mMap.setMyLocationEnabled(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            } else if (resultCode ==PlaceAutocomplete.RESULT_ERROR) {

                // On an autocomplete error the previous selection is left unchanged.
                PlaceAutocomplete.getStatus(this, data);

            }
        }
    }

    /**
     * Handles "on_map_long_press" broadcasts by updating only the selection fields, without moving
     * the camera or adding a marker; absent "lat"/"lon" extras give 0, and absent string extras
     * give null.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            try {

                lat = intent.getDoubleExtra("lat",0);
                lon = intent.getDoubleExtra("lon",0);

                Address= intent.getStringExtra("Address");
                Location=intent.getStringExtra("Location");


            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };


}
