/*
 * Shows leave requests and a leave menu inside the host activity, which must implement
 * onCommonListener for navigation, snackbars and the header title. When the session role id is
 * "5", the view opens on a from/to date range that defaults to the current month, and it posts
 * that range at once to the leave approval endpoint. Other roles get a two-item menu grid that
 * swaps in ViewLeaveFrag. Picking a "to" date or pulling to refresh first checks that the range
 * does not run backwards, then reloads. Each load keeps the parsed rows in a field, and the search
 * box filters them by name into a fresh adapter.
 */
package com.zalriza.fragments.Leave;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.Menu;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.ClsMenuAdapter;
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
 * The fragment is the click, refresh, text-change and date-set listener for its own views, so each
 * callback works out its source from the view id or from SeletcedVal.
 */
public class LeaveRequestFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, TextWatcher, DatePickerDialog.OnDateSetListener {
    private CoordinatorLayout cord_parent;
    private ClsMenuAdapter adapterMenu;
    private RecyclerView recycler_view_listMenu;
    private EditText edt_from, edt_to;
    /**
     * Says which field the open date picker writes: 0 for the from date, 1 for the to date.
     * showDatePickerDialog sets it before the dialog appears, and onDateSet reads it when a date
     * is chosen.
     */
    private int SeletcedVal = 0;
    private LinearLayout ll_leave_main, ll_view2, ll_dates;
    private RecyclerView recycler_view_list;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the full rows of the last load, or null before any load. Search filters this list
     * rather than the adapter's contents, so clearing the search box brings every row back.
     */
    private ArrayList<StatusResponce> arylstStrResponceDescription;
    private AppCompatEditText edt_serach;
    private ClsViewListAdapter adapter;
    private FloatingActionButton fab;
    private Animation fab_open;
    /**
     * The host activity, used for navigation (ChangeNav), snackbars and the toolbar header.
     */
    private onCommonListener inf;
    private UtilLibSessionMgr mSessionMgr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_leave_request, container, false);
        fab = view.findViewById(R.id.fab);
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        // Throws ClassCastException here if the hosting activity does not implement
        // onCommonListener.
        inf = (onCommonListener) getActivity();
        fab_open = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_open);
        fab.setOnClickListener(this);
        edt_from = view.findViewById(R.id.edt_from);
        cord_parent = view.findViewById(R.id.cord_parent);
        edt_to = view.findViewById(R.id.edt_to);
        ll_leave_main = view.findViewById(R.id.ll_leave_main);
        ll_view2 = view.findViewById(R.id.ll_view2);
        ll_dates = view.findViewById(R.id.ll_dates);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recycler_view_list = view.findViewById(R.id.recycler_view_list);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());
        edt_serach = view.findViewById(R.id.edt_serach);
        edt_serach.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        // Calendar months are zero-based, hence the +1; month index 2 gives "3/01/<year>". The
        // month is not zero-padded, which the later MM/dd/yyyy parsing still accepts because "/"
        // separates the numeric fields.
        edt_from.setText((month + 1) + "/01/" + year);
        // The default end day is the month's last: the 28th or 29th in February, the 30th or
        // 31st otherwise.
        edt_to.setText((month + 1) + "/" + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + year);
        edt_from.setOnClickListener(this);
        edt_to.setOnClickListener(this);
        // Role id "5" gets the date range and the request list, loaded at once. Every other role
        // sees only the menu grid and the floating button.
        if (mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
            ll_leave_main.setVisibility(View.GONE);
            ll_view2.setVisibility(View.VISIBLE);
            ll_dates.setVisibility(View.VISIBLE);
            // The first load skips the order check, because the first of a month can never fall
            // after its last day.
            callLeaveDetailList(edt_from.getText().toString(), edt_to.getText().toString());
        } else {
            ll_leave_main.setVisibility(View.VISIBLE);
            ll_view2.setVisibility(View.GONE);
            ll_dates.setVisibility(View.GONE);
        }
        edt_serach.addTextChangedListener(this);
        // Tapping a request row does nothing more than hide the soft keyboard.
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    UtillibCommons.hideKeyboard(recycler_view_list, getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));

        recycler_view_listMenu = view.findViewById(R.id.recycler_view_listMenu);
        // Two columns, so the two menu entries sit side by side in one row.
        RecyclerView.LayoutManager mLayoutManagerGrid = new GridLayoutManager(getActivity(), 2);
        recycler_view_listMenu.setLayoutManager(mLayoutManagerGrid);
        recycler_view_listMenu.setItemAnimator(new DefaultItemAnimator());
        ArrayList<Menu> arylstMenu = new ArrayList<>();
        arylstMenu.add(new Menu("My Leaves", R.drawable.ic_sunbed));
        arylstMenu.add(new Menu("Leave Request", R.drawable.ic_group));

        adapterMenu = new ClsMenuAdapter(arylstMenu);
        recycler_view_listMenu.setAdapter(adapterMenu);

        recycler_view_listMenu.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_listMenu, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {

                    Fragment frag = null;
                    // The grid holds exactly two entries, and positions 0 and 1 open ViewLeaveFrag
                    // with that same index.
                    switch (position) {
                        case 0:
                            frag = new ViewLeaveFrag(0);
                            break;
                        case 1:
                            frag = new ViewLeaveFrag(1);
                            break;
                    }
                    inf.ChangeNav(frag);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        UtillibCommons ub = new UtillibCommons();
        ub.CreateRevealLayout(view, cord_parent);
        return view;
    }

    /**
     * Records which field to fill, then opens the picker on today's date rather than on the
     * field's current value. It is shown through the activity's framework FragmentManager, not the
     * support manager.
     */
    public void showDatePickerDialog(int from) {
        SeletcedVal = from;
        try {
            Calendar nowCalendar = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(this, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Dates are written back as month/day/year, with the month shifted from zero-based to
        // one-based.
        if (SeletcedVal == 0) {
            edt_from.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        } else {
            edt_to.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
        }
        // Only choosing a "to" date triggers a reload. A new "from" date waits for the next "to"
        // pick or a pull to refresh.
        if (SeletcedVal == 1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date strFromDate = sdf.parse(edt_from.getText().toString());
                Date strToDate = sdf.parse(edt_to.getText().toString());

                // Equal dates pass, so a single-day range is allowed. With a from date of 3/10 and
                // a to date of 3/9, a toast appears and no request is sent.
                if ((strToDate.after(strFromDate)) || (strToDate.equals(strFromDate))) {
                    callLeaveDetailList(edt_from.getText().toString(), edt_to.getText().toString());
                } else {
                    UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the logged-in user's code and a date range to Leave/GetUsersLeaveRequestForApprove,
     * then replaces the list with the rows returned. Both dates are taken from the two fields'
     * current text.
     */
    private void callLeaveDetailList(final String from, final String to) {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("struserid", mSessionMgr.getDetail("usercode"));
            hMapkiosk.put("dtfrom", edt_from.getText().toString());
            hMapkiosk.put("dtTO", edt_to.getText().toString());
            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "Leave/GetUsersLeaveRequestForApprove";
            // A blocking progress dialog is shown before the request is queued; both the success
            // and the error callback dismiss it.
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            // generateURL builds the request address from the parameter map and the endpoint tag.
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                // In the success path, the pull-to-refresh spinner stops only when the dialog was
                // still showing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    swipeRefreshLayout.setRefreshing(false);
                }
                // The rows of an earlier range are dropped first, so that no answer without rows
                // leaves them on screen or in the search.
                arylstStrResponceDescription = new ArrayList<>();
                adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                recycler_view_list.setAdapter(adapter);
                // This plain-text marker is checked before any JSON parsing, so a reply of that
                // kind is never handed to JSONObject.
                if (result.contains("No Records Found")) {
                    inf.showSnakBar("No Records Found!");
                    ll_view2.setVisibility(View.GONE);
                } else {
                    try {
                        // The search box stays hidden during parsing and reappears only when at
                        // least one row arrives.
                        edt_serach.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject(result);
                        // Status "0" carries the rows in the StatusResponce array; any other
                        // status is shown as an empty result.
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            // The array is serialised again as UTF-8 and read back by Gson. The
                            // TypeToken supplies the ArrayList<StatusResponce> element type that
                            // Java's type erasure would otherwise lose.
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {
                            }.getType();
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);

                            try {
                                if (arylstStrResponceDescription != null) {
                                    if (arylstStrResponceDescription.size() == 0) {
                                        inf.showSnakBar("No Records Found!");
                                        edt_serach.setVisibility(View.GONE);
                                    } else {
                                        adapter = new ClsViewListAdapter(arylstStrResponceDescription);
                                        recycler_view_list.setAdapter(adapter);
                                        // The list and its search box show again once a range has rows.
                                        ll_view2.setVisibility(View.VISIBLE);
                                        edt_serach.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    inf.showSnakBar("No Records Found!");
                                    edt_serach.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            inf.showSnakBar("No Records Found!");
                            edt_serach.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, error -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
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
            // The timeout comes from UtillibCommons, and two retries allow up to three attempts,
            // each lengthened by Volley's default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide Volley queue, tagged with the endpoint name.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        try {
            Fragment frag;
            // The floating button opens LeaveFormFragment, and the two date fields open the picker
            // in from (0) or to (1) mode.
            switch (v.getId()) {
                case R.id.fab:
                    frag = new LeaveFormFragment();
                    inf.ChangeNav(frag);
                    break;
                case R.id.edt_from:
                    showDatePickerDialog(0);
                    break;
                case R.id.edt_to:
                    showDatePickerDialog(1);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            Date strFromDate = sdf.parse(edt_from.getText().toString());
            Date strToDate = sdf.parse(edt_to.getText().toString());

            if ((strToDate.after(strFromDate)) || (strToDate.equals(strFromDate))) {
                callLeaveDetailList(edt_from.getText().toString(), edt_to.getText().toString());
            } else {
                UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            if (arylstStrResponceDescription != null) {
                try {
                    ArrayList<StatusResponce> arylst_filtered = new ArrayList<>();
                    for (int i = 0; i < arylstStrResponceDescription.size(); i++) {
                        // The match is a case-insensitive substring test against the trimmed name,
                        // so an empty query matches every row; "ann" matches "Joanna".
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
    public void afterTextChanged(Editable editable) {

    }

    public void UpdateData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the header text again each time the fragment resumes, through the host activity.
        inf.setHeader("Leave Enquiry");
    }

}
