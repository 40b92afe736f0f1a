/*
 * Shows one employee's location history for a chosen date. The view is built with today's date in
 * the date field, then onRefresh posts the user code and that date through Volley to
 * Schedule/CheckUserLocationHistory. A reply with status "0" is parsed by Gson into
 * arylstStrResponceDescription. That list backs a fresh ClsEmpTrackAdapter, and its first entry
 * fills the header's latitude, longitude, time and address fields. Tapping a row or the
 * current-location row turns that entry's coordinates into a small JSON string for the hosting
 * activity's DrawMarker. Picking a new date rewrites the field and loads again.
 */
package com.zalriza.fragments.Tracking;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Schedule.RecyclerItemClickListener;
import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <h>ClsEmpTracking</h>
 * This class displays the location history of an employee for a selected date.
 */
@SuppressLint("ValidFragment")
public class ClsEmpTracking extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * These header views show only entry 0 of the last successful load.
     */
    private AppCompatTextView txt_name, txt_address, txt_lat, txt_long, txt_address_location;
    private AppCompatEditText edt_from;
    private RecyclerView recycler_view_list;
    private ClsEmpTrackAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StatusResponce item;
    /**
     * Null until the first status-0 reply is parsed; both tap handlers index into it, and their
     * catch blocks absorb the failure before then.
     */
    private ArrayList<StatusResponce> arylstStrResponceDescription;
    private onCommonListener inf;
    private LinearLayout ll_current_lat_long;
    /**
     * Kept so onDestroy can cancel the request still in flight.
     */
    private StringRequest strReq;

    public ClsEmpTracking() {
    }

    /**
     * The item supplies the employee name shown in the header. With the no-argument constructor (as
     * when the system recreates the screen) it stays null, and the name comes from the "Name"
     * argument.
     */
    @SuppressLint("ValidFragment")
    public ClsEmpTracking(StatusResponce item) {
        this.item = item;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_emp_tracking, container, false);
        // The hosting activity must implement onCommonListener; otherwise this cast throws and the
        // view is not created.
        inf = (onCommonListener) getActivity();
        edt_from = view.findViewById(R.id.edt_from);
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());

        ll_current_lat_long = view.findViewById(R.id.ll_current_lat_long);

        txt_name = view.findViewById(R.id.txt_name);
        txt_address_location = view.findViewById(R.id.txt_address_location);
        txt_address = view.findViewById(R.id.txt_address);
        txt_lat = view.findViewById(R.id.txt_lat);
        txt_long = view.findViewById(R.id.txt_long);

        if (getArguments() != null) {
            // The argument overrides the shared user code, and the current static value is the
            // default when the key is absent.
            UtillibCommons.UserCode = getArguments().getString("Usercode", UtillibCommons.UserCode);
        }
        try {
            // The item's name is preferred; without an item the "Name" argument is used. If
            // neither is there, the exception is caught and the layout's own text stays.
            String sourceString = "<b>" + (item != null ? item.Employeename : getArguments().getString("Name")).trim() + "</b> ";
            txt_name.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the +1. No zero padding is added, so the fifth of
        // March is written 3/5/ followed by the year. This text is sent as dtDate.
        edt_from.setText((month + 1) + "/" + (day) + "/" + year);

        edt_from.setOnClickListener(this);
        ll_current_lat_long.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Position indexes arylstStrResponceDescription directly, so row order must match that
        // list.
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    double lat = 0, lon = 0;
                    try {
                        lat = Double.parseDouble(arylstStrResponceDescription.get(position).getLattitude().trim());

                    } catch (Exception ex) {
                        lat = 0;
                        ex.printStackTrace();
                    }
                    try {
                        lon = Double.parseDouble(arylstStrResponceDescription.get(position).getLongitude().trim());
                    } catch (Exception ex) {
                        lon = 0;
                        ex.printStackTrace();
                    }
                    // A 0 in either coordinate skips the marker, whether it was parsed or set by a
                    // failed parse, such as a null or non-numeric value.
                    if (lat != 0 && lon != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lat", lat);
                            jsonObject.put("lon", lon);
                            // The activity receives text such as {"lat":12.5,"lon":77.25}.
                            inf.DrawMarker(jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        // The first load starts as soon as the view exists, using today's date.
        onRefresh();

        return view;
    }

    @Override
    public void onDestroy() {
        // UserCode is a shared static that onRefresh sends as strUserID. It is set before this
        // fragment loads, and again from the "Usercode" argument when its view is built; it is
        // cleared when the fragment is destroyed. A request still on its way is cancelled, so its
        // answer does not reach a fragment that has no activity.
        if (strReq != null) {
            strReq.cancel();
        }
        UtillibCommons.UserCode = "";
        super.onDestroy();
    }

    /*
   * Shows the progress dialog and requests the location history
   * of the user for the selected date.
   * */
    @Override
    public void onRefresh() {
        try {
            // Both values go to generateURL together with the request tag to form the POST URL.
            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            hMapkiosk.put("strUserID", UtillibCommons.UserCode);
            hMapkiosk.put("dtDate", edt_from.getText().toString().trim());

            final UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Schedule/CheckUserLocationHistory";
            // Shown before queuing and dismissed in both the success and error callbacks.
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            final String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            strReq = new StringRequest(Request.Method.POST, url, result -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    // The swipe spinner is stopped only inside this check, so it stays on if the
                    // dialog was already gone.
                    swipeRefreshLayout.setRefreshing(false);
                }
                // This plain-text check runs before any JSON parsing, so such a body never reaches
                // JSONObject, and the list is emptied with a new adapter.
                if (result.contains("No Records Found")) {
                    inf.showSnakBar("No Records Found.");
                    adapter = new ClsEmpTrackAdapter(new ArrayList<StatusResponce>());
                    recycler_view_list.setAdapter(adapter);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status "0" fills the list; any other status shows the snackbar and
                        // leaves the current rows as they are.
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            // The array is turned back into UTF-8 bytes so Gson can read it as a
                            // stream into the typed list below.
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            // Gson fills each StatusResponce by field name from the array
                            // elements.
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                            if (arylstStrResponceDescription != null) {
                                adapter = new ClsEmpTrackAdapter(arylstStrResponceDescription);
                                recycler_view_list.setAdapter(adapter);

                                // An empty array gives an empty list and leaves the header fields
                                // unchanged.
                                if (!arylstStrResponceDescription.isEmpty()) {

                                    try {
                                        String sourceString = "<b>Latitude: </b> " + arylstStrResponceDescription.get(0).getLattitude().trim();
                                        txt_lat.setText(Html.fromHtml(sourceString));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String sourceString = "<b>Longitude: </b> " + arylstStrResponceDescription.get(0).getLongitude().trim();
                                        txt_long.setText(Html.fromHtml(sourceString));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // Same conversion as in the adapter: "T" becomes a space,
                                        // and the time is shown in 12-hour form with AM/PM in
                                        // upper case.
                                        String CheckinTime = arylstStrResponceDescription.get(0).getCreatedDate().trim().replace("T", " ");
                                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
                                        Date date = originalFormat.parse(CheckinTime);

                                        String sourceString = "<b>Time: </b> " + targetFormat.format(date).toUpperCase();

                                        txt_address.setText(Html.fromHtml(sourceString));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        // A null location throws on trim, and the catch shows the
                                        // bold "Address: " label alone.
                                        String sourceString = "<b>Address: </b> " + arylstStrResponceDescription.get(0).getLocation().trim();
                                        txt_address_location.setText(Html.fromHtml(sourceString));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        String sourceString = "<b>Address: </b> ";
                                        txt_address_location.setText(Html.fromHtml(sourceString));
                                    }
                                }
                            } else {
                                inf.showSnakBar("No Records Found.");
                                adapter = new ClsEmpTrackAdapter(new ArrayList<StatusResponce>());
                                recycler_view_list.setAdapter(adapter);
                            }
                        } else {
                            inf.showSnakBar("No Records Found.");
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a missing key ends up here and shows the same snackbar
                        // as an empty result.
                        e.printStackTrace();
                        inf.showSnakBar("No Records Found.");
                    }
                }
            }, error -> {
                // On a network or server error the error text is shown as a toast as well as the
                // snackbar.
                if (dialog.isShowing())
                    dialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                swipeRefreshLayout.setRefreshing(false);
                inf.showSnakBar("No Records Found.");
            }) {
                // Every request carries one header whose name and value come from UtillibCommons.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Uses the timeout from UtillibCommons.timeoutConnection, up to two retries and
            // Volley's default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide Volley queue under REQUEST_TAG.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }


    /*
    * Handles clicks on the date field and on the current location row,
    * which draws a marker at the latest position.
    * */
    @Override
    public void onClick(View view) {
        // Only the date field and the current-location row are registered with this listener.
        switch (view.getId()) {
            case R.id.edt_from:
                showDatePickerDialog();
                break;
            case R.id.ll_current_lat_long:
                try {
                    double lat = 0, lon = 0;
                    try {
                        // Entry 0 is the same entry shown in the header, so the marker matches the
                        // displayed latitude and longitude.
                        lat = Double.parseDouble(arylstStrResponceDescription.get(0).getLattitude().trim());

                    } catch (Exception ex) {
                        lat = 0;
                        ex.printStackTrace();
                    }
                    try {
                        lon = Double.parseDouble(arylstStrResponceDescription.get(0).getLongitude().trim());
                    } catch (Exception ex) {
                        lon = 0;
                        ex.printStackTrace();
                    }
                    if (lat != 0 && lon != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lat", lat);
                            jsonObject.put("lon", lon);
                            inf.DrawMarker(jsonObject.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * This Method puts the selected date into the Edit Text and reloads the list.
     */

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Same M/d/yyyy form as the initial date, so the server always gets one format.
        edt_from.setText((monthOfYear + 1) + "/" + (dayOfMonth) + "/" + (year));
        try {
            // Reloads at once with the new date; the reply replaces the list and the header.
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method to show the Date Picker Dialog.
     */
    public void showDatePickerDialog() {
        try {
            Calendar now = Calendar.getInstance();
            // The picker always opens on today, not on the date currently in the field.
            DatePickerDialog dpd = DatePickerDialog.newInstance(ClsEmpTracking.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
            // Shown through the activity's fragment manager; the chosen date returns via onDateSet
            // on this fragment.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
