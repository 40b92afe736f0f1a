/*
 * Lists field-attendance records for a chosen company and date range, fetched by POST through the
 * shared Volley queue. onCreateView fills both date fields with today's date. It takes the company
 * id from the arguments bundle, or from the session when there is no bundle, and shows the fab
 * only in that second case; then it calls callFieldList. Each list response, whether success or
 * error, starts callCurrField, which keeps the current user's records and hands them to the
 * location screen opened by the fab. Picking a to-date, swiping to refresh and onUpdate all reload
 * the list. Typing in the search box filters the last loaded list locally.
 */
package com.zalriza.fragments.FieldAttendance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.ClsLogFileCreater;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.ClsSelectLocationFrag;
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

public class ClsFieldAtendanceList extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener, TextWatcher, DatePickerDialog.OnDateSetListener {

    /**
     * Replaced on every load and on every search keystroke; it is the adapter whose rows the click
     * handler casts to MyViewHolder.
     */
    private ClsFieldAttendanceAdapter adapter;
    private RecyclerView recycler_view_list;
    private UtilLibSessionMgr sessionMgr;
    private String companyid;
    private String ImageNamePrefix = "";
    private FloatingActionButton fab;
    private onCommonListener inf;
    private AppCompatEditText edt_to, edt_from;
    /**
     * 0 while the from field is being picked and 1 for the to field; showDatePickerDialog writes
     * it and onDateSet reads it to choose which field to update.
     */
    private int SeletcedVal = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UtilLibSessionMgr mSessionMgr;
    /**
     * Full result of the last list load, kept as the source for the search filter so filtering
     * never loses rows; it can be null when Gson parses a JSON null.
     */
    private ArrayList<StatusResponce> arylstStrResponceDescription;
    private Bundle bundle;
    /**
     * Filled by callCurrField and passed to ClsSelectLocationFrag; it stays null until a first
     * current-status response parses with status "0".
     */
    private ArrayList<StatusResponce> arylstStrResponceDescription_curr;
    /**
     * Passed to the location screen with the list above; the shown code only ever resets it to the
     * empty string.
     */
    private String resp = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_field_attendance_list, container, false);

        // The hosting activity must implement onCommonListener, otherwise this cast throws
        // ClassCastException before any view is wired.
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        sessionMgr = new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        fab = view.findViewById(R.id.fab);
        recycler_view_list.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());


        AppCompatEditText edt_serach = view.findViewById(R.id.edt_serach);
        edt_to = view.findViewById(R.id.edt_to);
        edt_from = view.findViewById(R.id.edt_from);

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        ImageNamePrefix = mSessionMgr.getDetail("usercode");
        // Calendar months are zero-based, hence the +1: MONTH 2 with day 5 gives "3/5/" followed
        // by the year. Both fields get the same unpadded M/d/yyyy text, and this text is sent as
        // is to the server.
        edt_from.setText((month + 1) + "/" + day + "/" + year);
        edt_to.setText((month + 1) + "/" + day + "/" + year);

        edt_from.setOnClickListener(this);
        edt_to.setOnClickListener(this);

        edt_serach.addTextChangedListener(this);

        swipeRefreshLayout.setOnRefreshListener(this);

        /* allow user to click on recycleview list item */
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            // The position argument is not used; the record is read from the view holder of the
            // touched child instead.
            @Override
            public void onItemClick(View view, int position) {
                // holder.item is the StatusResponce bound to this row in onBindViewHolder. The
                // detail screen gets it through its constructor, and through the bundle when the
                // system recreates it.
                try {
                    // Assumes the current adapter builds ClsFieldAttendanceAdapter holders; any
                    // failure here is caught and only printed, so the tap does nothing.
                    ClsFieldAttendanceAdapter.MyViewHolder holder = (ClsFieldAttendanceAdapter.MyViewHolder) recycler_view_list.getChildViewHolder(view);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", holder.item);
                    Fragment fragment = new ClsFieldAttendanceDetail(holder.item);
                    fragment.setArguments(bundle);
                    inf.ChangeNav(fragment);
                    UtillibCommons.hideKeyboard(recycler_view_list, getActivity());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        // With arguments, the company comes from "comp_id" and adding a location is hidden;
        // without arguments, the session's own company is used and the fab is offered.
        try {
            bundle = getArguments();
            if (bundle == null) {
                fab.setVisibility(View.VISIBLE);
                companyid = sessionMgr.getDetail("companyid");
            } else {
                fab.setVisibility(View.GONE);
                companyid = bundle.getString("comp_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is set even when the fab is hidden; a hidden view receives no taps.
        fab.setOnClickListener(this);

        /* call the web - service*/
        callFieldList();
        return view;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // The location screen gets the current-user records, resp and this fragment
                // itself.
                this.inf.ChangeNav(new ClsSelectLocationFrag("Field",arylstStrResponceDescription_curr,resp,this));
                break;
            case R.id.edt_from:
                this.showDatePickerDialog(0);
                break;
            case R.id.edt_to:
                this.showDatePickerDialog(1);
                break;
        }
    }

    /**
     * Posts only the static user code to the current-status endpoint. A status "0" response
     * replaces arylstStrResponceDescription_curr with the parsed StatusResponce array. A parse
     * failure or a network error clears it and resets resp. The clear calls sit in their own try
     * because the list is still null before a first good response.
     */
    private void callCurrField() {
        try {

            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            hMapkiosk.put("Struserid", UtillibCommons.UserCode);

            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "DailySchedule/GetCurrentUserScheduleTransStatus";

            // Each call shows its own progress dialog; both callbacks dismiss it, so an
            // overlapping callFieldList dialog is a separate instance.
            ProgressDialog mProgressDialog = ClsCustomProgressDialog.ctor(getActivity());
            mProgressDialog.show();


            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);

            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {

                if (mProgressDialog.isShowing())
                    mProgressDialog.dismiss();

                ClsLogFileCreater logFileCreater= new ClsLogFileCreater();
                logFileCreater.WriteData(result,"CurrentField");


                    // Any body containing the text "No Records Found" is skipped without parsing,
                    // and the previous records stay as they were.
                    if (!result.contains("No Records Found")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                                Gson gson = new Gson();
                                // The JSON array is turned back into a string and streamed into
                                // Gson so that it can deserialise straight into a typed list.
                                Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                                // The anonymous TypeToken subclass keeps the generic element type
                                // at runtime, so Gson builds StatusResponce objects rather than
                                // maps.
                                Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                                }.getType();
                                arylstStrResponceDescription_curr = gson.fromJson(reader, Collectiontype);
                            }
                        } catch (Exception ex) {
                            try {
                                arylstStrResponceDescription_curr.clear();
                                resp = "";
                                ex.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }

            }, error -> {


                    try {
                        ClsLogFileCreater logFileCreater = new ClsLogFileCreater();
                        logFileCreater.WriteData(error.toString(), "CurrentField");
                        if (mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        resp = "";
                        arylstStrResponceDescription_curr.clear();
                    } catch (Exception e) {
                    e.printStackTrace();
                    }
            }) {
                // Every request carries the shared header key and value from UtillibCommons.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };

            // Uses the shared timeout and allows 2 retries after the first attempt, each retry's
            // timeout grown by Volley's default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The endpoint path doubles as the queue tag.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The picker's month is zero-based like Calendar's. Only a to-date pick reloads, and only when
     * the to-date is on or after the from-date. For example, from 3/10 with a picked to-date of
     * 3/9 shows the toast, and the list keeps its old range. A from-date pick updates the field
     * without reloading.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

        if (SeletcedVal == 0)
            edt_from.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        else
            edt_to.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        
        if(SeletcedVal == 1){
            try {
                // Parsing ignores the count of pattern letters for numbers, so the unpadded
                // "3/5/2024" style text in the fields parses under MM/dd.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date strFromDate = sdf.parse(edt_from.getText().toString());
                Date strToDate = sdf.parse(edt_to.getText().toString());
                if (strToDate.after(strFromDate) || strToDate.equals(strFromDate)){
                    callFieldList();
                }else{
                    UtillibCommons.showCustomToast(getActivity(),"To date cannot be smaller than from date!");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * The dialog always opens on today's date, not on the current field value; it is shown through
     * the activity's framework fragment manager.
     */
    public void showDatePickerDialog(int from) {
        SeletcedVal = from;
        try {
            final Calendar RegFromNowCalendar = Calendar.getInstance();
            DatePickerDialog frm_dpd = DatePickerDialog.newInstance(ClsFieldAtendanceList.this, RegFromNowCalendar.get(Calendar.YEAR), RegFromNowCalendar.get(Calendar.MONTH), RegFromNowCalendar.get(Calendar.DAY_OF_MONTH));
            frm_dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * The swipe spinner is cleared again in the request callbacks.
     */
    @Override
    public void onRefresh() {
        callFieldList();
    }

    /**
     * UserCode is static shared state; once cleared here, any request built afterwards sends an
     * empty user id until something sets it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UtillibCommons.UserCode = "";
    }

    /**
     * Sends user, company and both date fields exactly as displayed to the schedule endpoint, then
     * rebuilds the list from the response.
     */
    private void callFieldList() {
        try {

            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            hMapkiosk.put("userid", UtillibCommons.UserCode);
            hMapkiosk.put("Companyid", companyid);
            hMapkiosk.put("ScheduleFromDate", edt_from.getText().toString());
            hMapkiosk.put("ScheduleToDate", edt_to.getText().toString());

            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "DailySchedule/GetUserScheduleTrans";

            ProgressDialog mProgressDialog = ClsCustomProgressDialog.ctor(getActivity());
            mProgressDialog.show();


            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);

            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {

                // The swipe spinner is stopped only inside this branch, that is, only when the
                // dialog was still showing.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
                ClsLogFileCreater logFileCreater= new ClsLogFileCreater();
                logFileCreater.WriteData(result,"CurrentFieldList");
                // Chains the current-status request after every list response, so the fab's data
                // is refreshed together with the list.
                callCurrField();
                // The last range's rows go first, so a range without records shows none.
                arylstStrResponceDescription = new ArrayList<>();
                recycler_view_list.setAdapter(new ClsFieldAttendanceAdapter(arylstStrResponceDescription));
                // A "No Records Found" body leaves the empty adapter in place and shows no
                // snackbar.
                if (!result.contains("No Records Found")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                            // Gson returns null for a JSON null array, which is reported as no
                            // records.
                            if (arylstStrResponceDescription != null) {
                                adapter = new ClsFieldAttendanceAdapter(arylstStrResponceDescription);
                                recycler_view_list.setAdapter(adapter);
                            } else {
                                inf.showSnakBar("No Records Found.");
                            }

                        } else {
                            // Any status other than "0" is shown as no records.
                            inf.showSnakBar("No Records Found.");

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

            }, error -> {

                // On error the old list and adapter stay on screen; only the spinner and the
                // dialog are cleared.
                try {
                    if (mProgressDialog.isShowing())
                        mProgressDialog.dismiss();

                    ClsLogFileCreater logFileCreater= new ClsLogFileCreater();
                    logFileCreater.WriteData(error.toString(),"CurrentFieldList");
                    callCurrField();
                    swipeRefreshLayout.setRefreshing(false);
                    inf.showSnakBar("No Records Found.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Matches case-insensitively as a substring of the employee name or the user code. Stored
     * values are trimmed but the typed query is not, so "AB" matches user code "ab12" while " ab"
     * does not. The adapter is set after each element, so after the loop it holds every match;
     * with an empty or null source list the displayed adapter is left unchanged.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (arylstStrResponceDescription != null) {
                try {
                    ArrayList<StatusResponce> arylst_filtered = new ArrayList<StatusResponce>();
                    for (int i = 0; i < arylstStrResponceDescription.size(); i++) {
                        if (arylstStrResponceDescription.get(i).getEmployeename().toLowerCase().trim().contains(s.toString().toLowerCase()) || arylstStrResponceDescription.get(i).getUsercode().toLowerCase().trim().contains(s.toString().toLowerCase())) {
                            arylst_filtered.add(arylstStrResponceDescription.get(i));
                        }
                        adapter = new ClsFieldAttendanceAdapter(arylst_filtered);
                        recycler_view_list.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }



    /**
     * The header is set on each resume, so it is restored after returning from the detail or
     * location screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        inf.setHeader("Field Attendance");
    }

    /**
     * Public reload hook with the same effect as a swipe refresh, using the current date fields.
     */
    public void onUpdate() {
        callFieldList();
    }
}
