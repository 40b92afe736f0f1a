/*
 * Finds a street address for the coordinates in UtillibCommons.lati and longi and hands it, with
 * those coordinates, to an attendance screen. A local "on_map_connected" broadcast decides whether
 * the lookup and select buttons are visible. A connected report shows them and starts a lookup at
 * once. The floating button tries the device Geocoder in the background and falls back to a web
 * geocoding request whose answer fills txt_addr. The select button then opens ClsFieldAttendance
 * when pagefield is "field", or AttendanceFragment otherwise, through the host activity's
 * ChangeNav.
 */
package com.zalriza.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Attendance.AttendanceFragment;
import com.zalriza.fragments.FieldAttendance.ClsFieldAtendanceList;
import com.zalriza.fragments.FieldAttendance.ClsFieldAttendance;
import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lint is silenced because of the argument constructor. It also keeps its values in the arguments
 * bundle, and the field list as the target fragment, so a fragment recreated by the system keeps
 * them.
 */
@SuppressLint("ValidFragment")
public class ClsSelectLocationFrag extends Fragment {
    private AppCompatTextView txt_addr;
    private onCommonListener inf;
    private FloatingActionButton fab;
    private Animation fab_open;

    Button btn_select;
    /**
     * Last Geocoder result; when it is null or empty, the select button relies on text that the
     * web lookup put in txt_addr.
     */
    List<Address> addresses;
    String resp;
    /**
     * Counts web lookup retries and is never reset, so one fragment makes at most three retries in
     * all, not three per tap: with counts 0, 1 and 2 a retry runs, and at 3 none does.
     */
    private int CountForService = 0;
    /**
     * The last lookup's progress dialog, dismissed in onDestroy if it still shows. Each lookup's
     * answer dismisses the dialog that it showed.
     */
    private ProgressDialog dialog;
    /**
     * Any value other than "field", compared case-insensitively, makes select open
     * AttendanceFragment.
     */
    String pagefield="office";
    ArrayList<StatusResponce> arylstStrResponceDescription_curr;
    ClsFieldAtendanceList clsFieldAtendanceList;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_select_location, container, false);
        if (getArguments() != null) {
            pagefield = getArguments().getString("field");
            arylstStrResponceDescription_curr = (ArrayList<StatusResponce>) getArguments().getSerializable("list");
            resp = getArguments().getString("resp");
            clsFieldAtendanceList = (ClsFieldAtendanceList) getTargetFragment();
        }
        inf = (onCommonListener) this.getActivity();
        txt_addr=view.findViewById(R.id.txt_addr);
        fab = view.findViewById(R.id.fab);
        btn_select=view.findViewById(R.id.btn_select);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());


        // Registered each time the view is created and removed after the first connected report or
        // in onStop; after onStop, broadcasts reach this fragment only once its view is created
        // again.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver  , new IntentFilter("on_map_connected"));
        fab_open = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_open);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The device Geocoder is tried first, off the main thread since it may use the
                // network. The web lookup is used only when it returns null or an empty list.
                new AsyncTask<Void, Void, List<Address>>() {
                    @Override
                    protected List<Address> doInBackground(Void... params) {
                        return getGeocoderAddress();
                    }

                    @Override
                    protected void onPostExecute(List<Address> found) {
                        addresses = found;
                        if (addresses!=null && !addresses.isEmpty()){
                            txt_addr.setText(addresses.get(0).getAddressLine(0));
                        }else{
                            callWebserviceForAddr();
                        }
                    }
                }.execute();
            }
        });

        btn_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Three cases: a Geocoder address; otherwise text already in txt_addr from the
                    // web lookup; otherwise no address yet, in which case a lookup starts and the
                    // user must tap select again.
                    if (addresses != null && !addresses.isEmpty()) {
                        String addrs="";
                        // A Geocoder address with no first line falls back to whatever txt_addr
                        // shows.
                        if (addresses.get(0).getAddressLine(0)==null){
                            addrs= txt_addr.getText().toString();
                        }else {
                            addrs= addresses.get(0).getAddressLine(0);
                        }
                        Fragment frag=null;
                        if (pagefield.equalsIgnoreCase("field")){
                            frag = new ClsFieldAttendance(arylstStrResponceDescription_curr, resp, clsFieldAtendanceList, addrs, UtillibCommons.lati, UtillibCommons.longi);
                        }else {
                            frag = new AttendanceFragment(addrs, UtillibCommons.lati, UtillibCommons.longi);
                        }
                        inf.ChangeNav(frag);
                    } else if (!txt_addr.getText().toString().isEmpty()) {
                        String addrs=txt_addr.getText().toString();
                        Fragment frag=null;
                        if (pagefield.equalsIgnoreCase("field")){
                            frag = new ClsFieldAttendance(arylstStrResponceDescription_curr, resp, clsFieldAtendanceList, addrs , UtillibCommons.lati, UtillibCommons.longi);
                        }else {
                             frag = new AttendanceFragment(addrs, UtillibCommons.lati, UtillibCommons.longi);
                        }
                        inf.ChangeNav(frag);
                    } else {
                        // performClick runs the floating button's listener directly, so the same
                        // lookup starts as on a tap.
                        fab.performClick();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;

    }

    private void callWebserviceForAddr() {
        try {
            Map<String, String> params = new HashMap();
            // The request URL also serves as the Volley tag under which the request is queued.
            String REQUEST_TAG = "http://maps.googleapis.com/maps/api/geocode/json?" + "latlng" + "=" + UtillibCommons.lati + "," + UtillibCommons.longi;
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            this.dialog = dialog;
            dialog.show();
            StringRequest strReq = new StringRequest(StringRequest.Method.GET, REQUEST_TAG, response -> {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    // Only status "ok" is read, and its first result's formatted_address fills
                    // txt_addr; an "ok" reply with an empty results array throws in
                    // getJSONObject(0), lands in the catch and is not retried.
                    if (jsonObject.getString("status").equalsIgnoreCase("ok")) {
                        String resultFirst = jsonObject.getJSONArray("results").getJSONObject(0).
                                getString("formatted_address");
                        txt_addr.setText(resultFirst);
                    } else {
                        // Any other status retries while fewer than three retries have run, and
                        // each new request shows a fresh dialog.
                        if (3 > CountForService) {
                            callWebserviceForAddr();
                            CountForService++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // Reached once Volley gives up, which under the policy below is after at most
                // three sends; with up to three further calls, one fallback can reach the network
                // up to twelve times.
                if (dialog.isShowing())
                    dialog.dismiss();
                if (3 > CountForService) {
                    callWebserviceForAddr();
                    CountForService++;
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Each request carries the single header pair defined in UtillibCommons.
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Timeout from UtillibCommons, two Volley retries and the default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Called on the background thread of the floating button's task; returns at most one address
     * in English, or null when the Geocoder cannot be created or getFromLocation throws, such as
     * on a network failure.
     */
    public List<Address> getGeocoderAddress() {
        Geocoder mGeocoder;
        try {
            mGeocoder = new Geocoder(getActivity(), Locale.ENGLISH);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            return mGeocoder.getFromLocation(UtillibCommons.lati, UtillibCommons.longi,  1);
        } catch (Exception e) {
        }
        return null;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing "Conneted" extra makes getStringExtra return null; the
                // NullPointerException is caught, and the buttons stay as they were.
                if (intent.getStringExtra("Conneted").equalsIgnoreCase("true")) {
                    fab.setVisibility(View.VISIBLE);
                    fab.performClick();
                    btn_select.setVisibility(View.VISIBLE);
                    // After the first connected report, later reports, connected or not, no longer
                    // change the buttons or start another lookup.
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
                } else {
                    fab.setVisibility(View.GONE);
                    btn_select.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The system uses this constructor when it recreates the fragment. The home tile uses it too,
     * and every field keeps its default; a recreated fragment reads its values back in onCreateView.
     */
    public ClsSelectLocationFrag() {
    }

    /**
     * Used for field attendance: field must be "field" for select to open ClsFieldAttendance, and
     * the list, resp and list fragment are passed on to it.
     */
    public ClsSelectLocationFrag(String field, ArrayList<StatusResponce> arylstStrResponceDescription_curr, String resp, ClsFieldAtendanceList clsFieldAtendanceList) {
        this.pagefield= field;
        this.arylstStrResponceDescription_curr=arylstStrResponceDescription_curr;
        this.resp=resp;
        this.clsFieldAtendanceList=clsFieldAtendanceList;
        Bundle args = new Bundle();
        args.putString("field", field);
        args.putSerializable("list", arylstStrResponceDescription_curr);
        args.putString("resp", resp);
        setArguments(args);
        setTargetFragment(clsFieldAtendanceList, 0);
    }

    @Override
    public void onStop() {
        try {
            // Done before super.onStop; a failure to unregister is printed and does not stop the
            // call.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Dismisses only the most recent lookup's dialog, so it does not stay on screen after the
        // fragment is destroyed.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the header reads Select Location whenever this screen returns to
        // the front.
        inf.setHeader("Select Location");

    }
}
