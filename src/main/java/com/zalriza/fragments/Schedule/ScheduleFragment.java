/*
 * Shows a user's schedule rows for a date range and opens a detail screen for a tapped row.
 * onCreateView sets the range to the current month, uses its "Usercode" argument, if any, to
 * choose whose schedule to load, and loads at once. The date fields open a picker, with
 * SeletcedVal recording which field is being set; picking the end date or swiping to refresh
 * checks the range and calls callScheduleService again. That method POSTs through the Volley
 * queue, parses the "StatusResponce" array with Gson and installs a new adapter, while the host
 * activity, reached through onCommonListener, handles navigation, snackbars and the header.
 */
package com.zalriza.fragments.Schedule;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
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

public class ScheduleFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, DatePickerDialog.OnDateSetListener, View.OnClickListener{

    private RecyclerView recycler_view_list;
    private EditText edt_from,edt_to;
    /**
     * The host activity, cast in onCreateView; an activity that does not implement
     * onCommonListener makes that cast throw ClassCastException.
     */
    private onCommonListener inf;
    /**
     * Replaced by each successful response; the adapter built from it is what the list shows.
     */
    ArrayList<StatusResponce> arylstStrResponceDescription;
    private ClsScheduleAdpter mAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the fragment was created without arguments, so the request uses the session's own
     * "usercode".
     */
    private boolean isSelf=false;
    /**
     * Stays empty for the signed-in user's own schedule; otherwise it holds the "Usercode"
     * argument, which selects whose rows are requested and, being non-empty, tags the detail
     * screen as opened from "schedule".
     */
    private String UserCode="";
    /**
     * 0 while the start field is being picked and 1 for the end field; showDatePickerDialog sets
     * it and onDateSet reads it later.
     */
    private int SeletcedVal=0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        inf = (onCommonListener) getActivity();

        recycler_view_list=view.findViewById(R.id.recycler_view_list);
        edt_from=view.findViewById(R.id.edt_from);
        edt_to=view.findViewById(R.id.edt_to);

        swipeRefreshLayout=view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(this);

        // The row object is taken from the tapped child's view holder, not looked up in the list
        // by position.
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list,new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                try {

                    ClsScheduleAdpter.MyViewHolder myViewHolder = (ClsScheduleAdpter.MyViewHolder) recycler_view_list.getChildViewHolder(view);
                    Fragment fragment = new ClsScheduleFragDetail(myViewHolder.item);
                    // These are the arguments the detail fragment's constructor set up, and "from"
                    // is added to that same bundle; if it is null, the put throws and the catch
                    // below drops the tap.
                    Bundle arguments = fragment.getArguments();
                    if(UserCode.equalsIgnoreCase(""))
                    {
                        arguments.putString("from", "");
                    }
                    else {
                        arguments.putString("from","schedule");
                    }

                    fragment.setArguments(arguments);// set it to fragment
                    inf.ChangeNav(fragment);

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

            }
            @Override
            public void onLongItemClick(View view, int position) {


            }
        }));

        // Calendar.MONTH is zero-based, hence the +1. For a 30-day month numbered 4 the fields
        // read YYYY/4/01 and YYYY/4/30; "yyyy/MM/dd" parsing still accepts the unpadded month.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        edt_from.setText(year+"/"+(month+1)+"/01");
        edt_to.setText(year+"/"+(month+1)+"/"+cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        // bundle.getString returns null when the key "Usercode" is absent.
        Bundle bundle=getArguments();
        if(bundle == null)
        {
            isSelf=true;
        }
        else
        {
            isSelf=false;
            UserCode=bundle.getString("Usercode");
        }
        // The first load runs with the default month range, before the click listeners are
        // attached.
        callScheduleService(edt_from.getText().toString(),edt_to.getText().toString());
        //clicking a date field opens the date picker
        edt_from.setOnClickListener(this);
        edt_to.setOnClickListener(this);

        return view;
    }

    /**
     * Writes the picked date into the field chosen by SeletcedVal (0 is the start, any other value
     * the end), unpadded like onCreateView. Only a picked end date triggers a reload; a new start
     * date waits for an end date or a refresh.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if(SeletcedVal == 0)
        {
            edt_from.setText(year + "/" + (monthOfYear+1) + "/" + dayOfMonth);
        }
        else
        {
            edt_to.setText(year + "/" + (monthOfYear+1) + "/" + dayOfMonth);
        }
        if(SeletcedVal == 1)
        {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Date strFromDate = sdf.parse(edt_from.getText().toString());
                Date strToDate = sdf.parse(edt_to.getText().toString());
                // Equal dates pass, so a single-day range is allowed; a reversed range only shows
                // a toast and keeps the old list.
                if(strToDate.after(strFromDate) || strToDate.equals(strFromDate)) {

                    callScheduleService(edt_from.getText().toString(),edt_to.getText().toString());
                }
                else {

                    UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

    }

    //Remembers which date field was clicked and shows the date picker
    public void showDatePickerDialog(int from) {
        // Must be stored before the dialog opens because onDateSet reads it when the user
        // confirms; the picker always starts at today, not at the field's current value.
        SeletcedVal = from;
        try {

            Calendar now = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );


            // Shown through the activity's platform FragmentManager rather than this fragment's
            // support one.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        inf.setHeader("Schedule");
    }

    /**
     * Builds the parameters, shows a progress dialog and queues a POST whose callbacks Volley runs
     * later on the main thread; both callbacks clear the dialog.
     */
    private void callScheduleService(String frm, String to)
    {
        try
        {
            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            UtilLibSessionMgr sessionMgr = new UtilLibSessionMgr(getActivity());
            if(isSelf) {
                hMapkiosk.put("userid", sessionMgr.getDetail("usercode"));
            }
            else
            {
                hMapkiosk.put("userid", UserCode);
            }
            hMapkiosk.put("companyid", sessionMgr.getDetail("companyid"));
            // Dates go out in the fields' yyyy/M/dd text form, under the key names exactly as
            // spelled here.
            hMapkiosk.put("ScheduleFromDate", frm);
            hMapkiosk.put("SceduleTodate", to);
            UtillibCommons wb = new UtillibCommons();

            String REQUEST_TAG = "Schedule/GetUserSchedule";
            final ProgressDialog dialog;
            dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            // The map is passed only to generateURL with the tag; the request below overrides no
            // body method, so the parameters reach the server only through that URL.
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);


            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, result -> {


                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        swipeRefreshLayout.setRefreshing(false);
                    }


                    JSONObject jsonObject = new JSONObject(result);
                    try {
                        // Only status "0" leads to parsing; any other status shows the same
                        // no-records snackbar as every failure below.
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            try {

                                JSONArray jrr = jsonObject.getJSONArray("StatusResponce");

                                Gson gson = new Gson();

                                Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));

                                // The anonymous TypeToken subclass keeps the generic element type
                                // that erasure would lose, so Gson builds StatusResponce objects
                                // rather than maps.
                                Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                                }.getType();

                                arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                                // An empty array yields an empty list, not null, so it clears the
                                // list instead of showing the snackbar.
                                if (arylstStrResponceDescription != null) {

                                    mAdapter = new ClsScheduleAdpter(arylstStrResponceDescription);
                                    recycler_view_list.setAdapter(mAdapter);
                                } else {
                                    inf.showSnakBar("No user records found.");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                inf.showSnakBar("No user records found.");
                            }
                        } else {
                            inf.showSnakBar("No user records found.");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        inf.showSnakBar("No user records found.");

                    }

                } catch (Exception e) {

                    e.printStackTrace();
                }


            }, error -> {

                // Network or server errors close the dialog and stop the spinner without any
                // message to the user.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                swipeRefreshLayout.setRefreshing(false);
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };

            // Two retries allow up to three attempts; with the default backoff multiplier of 1,
            // each attempt gets the same timeout.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding request to request queue
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Validates the range as onDateSet does; on a reversed range it stops the spinner itself,
     * while a valid range leaves that to the response callbacks.
     */
    @Override
    public void onRefresh() {

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            Date strFromDate = sdf.parse(edt_from.getText().toString());
            Date strToDate = sdf.parse(edt_to.getText().toString());
            if(strToDate.after(strFromDate) || strToDate.equals(strFromDate)) {

                callScheduleService(edt_from.getText().toString(),edt_to.getText().toString());
            }
            else {

                UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each date field to the index that showDatePickerDialog stores in SeletcedVal.
        switch (v.getId())
        {
            case R.id.edt_from:
                showDatePickerDialog(0);
                break;
            case R.id.edt_to:
                showDatePickerDialog(1);
                break;
        }
    }
}
