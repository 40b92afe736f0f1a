/*
 * Shows leave requests fetched from the server for a date range, with a name filter over the rows.
 * onCreateView fills the range with the current month and loads the list. callfor picks which of
 * two POST requests runs, and onRefresh, UpdateData and a confirmed "to" date rerun that same
 * choice. Each answer replaces arylstStrResponceDescription, which onTextChanged filters and the
 * adapter shows. Tapping a row opens a detail screen through the host activity, which must
 * implement onCommonListener; that listener also shows snackbars and sets the header in onResume.
 */
package com.zalriza.fragments.Leave;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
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
 * The fragment is its own click, refresh, text-change and date-set listener, so every callback
 * reaches the same fields below and not separate listener objects.
 */
public class ViewLeaveFrag extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, DatePickerDialog.OnDateSetListener {
    /**
     * Host activity, cast in onCreateView and used for navigation, snackbars and the header; it is
     * set before any request starts, since both requests are sent only after the cast.
     */
    private onCommonListener inf;
    private RecyclerView recycler_view_list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Last full list from the server. The search filter always reads from it into a new list, so
     * filtering never shrinks it; each answer first resets it to empty, and it stays null until
     * the first answer arrives.
     */
    private ArrayList<StatusResponce> arylstStrResponceDescription;
    private ClsViewListAdapter adapter;
    private EditText edt_from, edt_to;
    private AppCompatEditText edt_serach;
    /**
     * callfor 0 sends the GetUsersLeaveRequestForApprove request and any other value sends
     * GetUsersLeaveRequestDeatils; it also picks the header. SeletcedVal records which field the
     * open picker writes to: 0 for from, otherwise to.
     */
    private int callfor = 0, SeletcedVal = 0; //0-My Applied ,1-All users applied
    /**
     * Supplies the stored usercode that both requests send as the user parameter.
     */
    UtilLibSessionMgr sessionMgr;

    /**
     * Used when the system recreates the fragment; callfor is then restored from the arguments in
     * onCreateView.
     */
    public ViewLeaveFrag() {

    }

    /**
     * callfor is also kept in the arguments, so a fragment that the system rebuilds through the
     * empty constructor loads the same list.
     */
    @SuppressLint("ValidFragment")
    public ViewLeaveFrag(int callfor) {
        this.callfor = callfor;
        Bundle args = new Bundle();
        args.putInt("callfor", callfor);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_view_leave, container, false);
        // Arguments take precedence over the field, so a recreated fragment, whose field starts at
        // 0, still loads the list it was first created for.
        if (getArguments() != null)
            callfor = getArguments().getInt("callfor");
        // Throws ClassCastException here if the host activity does not implement onCommonListener.
        inf = (onCommonListener) getActivity();
        sessionMgr = new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        edt_serach = view.findViewById(R.id.edt_serach);
        edt_serach.addTextChangedListener(this);
        edt_from = view.findViewById(R.id.edt_from);
        edt_to = view.findViewById(R.id.edt_to);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, so a value of 2 is written as 3. The month is not
        // zero-padded, which the MM/dd/yyyy parser in onDateSet still accepts because "/"
        // separates the fields.
        edt_from.setText(month + 1 + "/01/" + year);
        // The range runs to the month's last day: 28 or 29 in February, 30 or 31 otherwise.
        edt_to.setText(month + 1 + "/" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + year);
        edt_from.setOnClickListener(this);
        edt_to.setOnClickListener(this);
        // The first load reads the range that was just written into the two fields, since both
        // requests take their dates from the field text.
        if (callfor == 0)
            callLeaveDetailList();
        else
            callGetUsersLeaveRequestDeatils();
        edt_serach.addTextChangedListener(this);
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // The tapped view's holder carries the item it was bound to; if the cast or
                    // lookup fails, the exception is only logged and nothing opens.
                    ClsViewListAdapter.MyViewHolder holder = (ClsViewListAdapter.MyViewHolder) recycler_view_list.getChildViewHolder(view);
                    // The detail screen receives the row, this fragment and callfor, and the host
                    // swaps it in through ChangeNav.
                    inf.ChangeNav(new ClsViewAppliedLeaveDetail(holder.item, ViewLeaveFrag.this, callfor));
                    // Closes any keyboard the search field opened before the list is left.
                    UtillibCommons.hideKeyboard(recycler_view_list, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {


            }
        }));
        return view;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based like Calendar.MONTH, hence the +1. The day is written
        // unpadded, so a monthOfYear of 2 with day 5 gives "3/5/" followed by the year.
        if (SeletcedVal == 0)
            edt_from.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        else
            edt_to.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        // Only picking the to date triggers a reload; picking a from date just updates its field
        // and waits for the to date.
        if (SeletcedVal == 1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date strFromDate = sdf.parse(edt_from.getText().toString());
                Date strToDate = sdf.parse(edt_to.getText().toString());
                // Equal dates pass, so a one-day range loads. A to date one day before the from
                // date shows the toast and keeps the old list, although the to field already shows
                // the new date.
                if (strToDate.after(strFromDate) || strToDate.equals(strFromDate)) {
                    if (callfor == 0)
                        callLeaveDetailList();
                    else
                        callGetUsersLeaveRequestDeatils();
                } else {
                    UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                }
            } catch (Exception e) {
                // A date that fails to parse is only logged, and no reload happens.
                e.printStackTrace();
            }
        }
    }

    public void showDatePickerDialog(int from) {
        SeletcedVal = from;
        try {
            Calendar now_calender = Calendar.getInstance();
            // The picker always opens on today, not on the date already in the field.
            DatePickerDialog dpd = DatePickerDialog.newInstance(ViewLeaveFrag.this, now_calender.get(Calendar.YEAR), now_calender.get(Calendar.MONTH), now_calender.get(Calendar.DAY_OF_MONTH));
            // Shown through the activity's platform fragment manager, not this fragment's support
            // one.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the current user and both date fields, shows a progress dialog during the call, and
     * rebuilds the list from the answer.
     */
    private void callLeaveDetailList() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            // Here the user code is sent as struserid; the other request names it UserID.
            hMapkiosk.put("struserid", sessionMgr.getDetail("usercode"));
            hMapkiosk.put("dtfrom", edt_from.getText().toString());
            hMapkiosk.put("dtTO", edt_to.getText().toString());
            UtillibCommons wb = new UtillibCommons();
            // The same string is the endpoint path passed to generateURL and the tag the request
            // is queued under.
            String REQUEST_TAG = "Leave/GetUsersLeaveRequestForApprove";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, result -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The rows of an earlier range are dropped first, so that no answer without rows
                // leaves them on screen or in the search.
                arylstStrResponceDescription = new ArrayList<>();
                adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                recycler_view_list.setAdapter(adapter);
                // An answer containing "No Records Found" is handled before any JSON parsing and
                // leaves an empty list in place.
                if (result.contains("No Records Found")) {
                    inf.showSnakBar("No Records Found!");
                    adapter = new ClsViewListAdapter(new ArrayList<>());
                    recycler_view_list.setAdapter(adapter);
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a status of "0" (compared case-insensitively) counts as success;
                        // any other status shows the no-records snackbar and leaves the list
                        // empty.
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            // TypeToken keeps the generic element type, so Gson builds
                            // StatusResponce objects and not maps.
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                            try {
                                // A null result leaves the field null, which onTextChanged skips;
                                // null and an empty list both only show the snackbar.
                                if (arylstStrResponceDescription != null) {
                                    if (arylstStrResponceDescription.size() == 0) {
                                        inf.showSnakBar("No Records Found!");
                                    } else {
                                        adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                                        recycler_view_list.setAdapter(adapter);
                                    }
                                } else {
                                    inf.showSnakBar("No Records Found!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            inf.showSnakBar("No Records Found!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                // Network failures and timeouts, after the retries, show the same snackbar as an
                // empty result. The spinner is stopped here whether or not the dialog was showing.
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                inf.showSnakBar("No Records Found!");
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Each attempt times out after timeoutConnection. There are up to 2 retries, and
            // Volley's default backoff multiplier lengthens the timeout on each retry.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued through the application context, so the queue does not hold on to the
            // activity.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as callLeaveDetailList but sends UserID to GetUsersLeaveRequestDeatils.
     */
    private void callGetUsersLeaveRequestDeatils() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            // Differs from callLeaveDetailList only in the UserID parameter name and the endpoint.
            // The answer handling is the same, except that a "No Records Found" answer keeps the
            // empty adapter already installed and does not install a second one.
            hMapkiosk.put("UserID", sessionMgr.getDetail("usercode"));
            hMapkiosk.put("dtfrom", edt_from.getText().toString());
            hMapkiosk.put("dtTO", edt_to.getText().toString());
            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "Leave/GetUsersLeaveRequestDeatils";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    url, result -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The rows of an earlier range are dropped first, so that no answer without rows
                // leaves them on screen or in the search.
                arylstStrResponceDescription = new ArrayList<>();
                adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                recycler_view_list.setAdapter(adapter);
                if (result.contains("No Records Found")) {
                    inf.showSnakBar("No Records Found!");
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                            try {
                                if (arylstStrResponceDescription != null) {
                                    if (arylstStrResponceDescription.size() == 0) {
                                        inf.showSnakBar("No Records Found!");
                                    } else {
                                        adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                                        recycler_view_list.setAdapter(adapter);
                                    }
                                } else {
                                    inf.showSnakBar("No Records Found!");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            inf.showSnakBar("No Records Found!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                if (dialog.isShowing())
                    dialog.dismiss();
                swipeRefreshLayout.setRefreshing(false);
                inf.showSnakBar("No Records Found!");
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
    public void onClick(View view) {
        // The two field ids map to picker modes 0 and 1, which onDateSet reads back through
        // SeletcedVal.
        switch (view.getId()) {
            case R.id.edt_from:
                showDatePickerDialog(0);
                break;
            case R.id.edt_to:
                showDatePickerDialog(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off by the request callbacks, not here.
        if (callfor == 0)
            callLeaveDetailList();
        else
            callGetUsersLeaveRequestDeatils();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Before the first answer the field is null, so typing does nothing until data has
            // loaded.
            if (arylstStrResponceDescription != null) {
                try {
                    ArrayList<StatusResponce> arylst_filtered = new ArrayList<>();
                    for (int i = 0; i < arylstStrResponceDescription.size(); i++) {
                        // Case-insensitive substring match on the trimmed name. The query is
                        // lower-cased but not trimmed, so "ma" matches a name that reads "roma"
                        // while "ma " with a trailing space does not. An empty query matches every
                        // row.
                        if (arylstStrResponceDescription.get(i).getName().toLowerCase().trim().contains(s.toString().toLowerCase())) {
                            arylst_filtered.add(arylstStrResponceDescription.get(i));
                        }
                        adapter = new ClsViewListAdapter(arylst_filtered);
                        recycler_view_list.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Reloads the list that callfor picks.
     */
    public void UpdateData() {
        if (callfor == 0)
            callLeaveDetailList();
        else
            callGetUsersLeaveRequestDeatils();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the detail screen, and picks the title
        // from callfor.
        if (callfor == 1)
            inf.setHeader("View Leave Request");
        else
            inf.setHeader("My Leave Request");
    }
}
