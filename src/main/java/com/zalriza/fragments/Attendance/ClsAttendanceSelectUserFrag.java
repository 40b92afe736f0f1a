/*
 * Lists the logged-in user's reportees and lets the user search them by name or user code. The
 * "from" argument sets fromPage to "schedule", "field", "tracking" or leaves it empty. That value
 * controls whether the button is shown, whether the request adds a Type field, which header title
 * onResume sets, and which screen ClsSelectReporeesAdapter opens when a row is tapped. The list is
 * loaded by a Volley POST when the view is created and again on swipe-to-refresh. The full result
 * is kept in arylstStrResponceDescription, and each search builds a new adapter over a filtered
 * copy.
 */
package com.zalriza.fragments.Attendance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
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
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsAttendanceSelectUserFrag extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,TextWatcher {

    /**
     * fromPage starts empty, which means no Type field in the request and the "Attendance History"
     * title.
     */
    View view;private onCommonListener inf;private UtilLibSessionMgr sessionMgr;private RecyclerView recycler_view_list;private String fromPage = "";
    private ArrayList<StatusResponce> arylstStrResponceDescription;
    private ClsSelectReporeesAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;private FloatingActionButton fab;private CoordinatorLayout cord_parent;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.lay_select_reportees_user, container, false);
        // The host activity must implement onCommonListener. It is used for snackbars and the
        // header title.
        inf = (onCommonListener)getActivity();sessionMgr = new UtilLibSessionMgr(getActivity());

        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        fab = view.findViewById(R.id.fab);cord_parent = view.findViewById(R.id.cord_parent);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());

        AppCompatEditText edt_serach = view.findViewById(R.id.edt_serach);
        // The fragment is its own TextWatcher. Only onTextChanged does any work.
        edt_serach.addTextChangedListener(this);

        // With no arguments, or a "from" value not listed, fromPage stays empty and the button is
        // hidden. If "from" is missing from the bundle, getString returns null, equalsIgnoreCase
        // throws, and the catch leaves fromPage empty and the button in its layout state.
        try {
            Bundle bundle = this.getArguments();
            if (bundle == null) {
                fab.setVisibility(View.GONE);
            } else if (bundle.getString("from").equalsIgnoreCase("schedule")) {
                fromPage = "schedule";
                fab.setVisibility(View.VISIBLE);
            } else if (bundle.getString("from").equalsIgnoreCase("field")) {
                fromPage = "field";
                fab.setVisibility(View.GONE);
            } else  if (bundle.getString("from").equalsIgnoreCase("tracking")) {
                fromPage = "tracking";
                fab.setVisibility(View.GONE);
            } else{
                fab.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The same loader runs on swipe and right away on create, so fromPage must be set before
        // this call.
        swipeRefreshLayout.setOnRefreshListener(this);
        cllReporteesUserList();

        fab.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                break;
        }

    }

    @Override
    public void onRefresh() {
        cllReporteesUserList();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
            // Before the first successful load the list is null and typing does nothing.
            if (arylstStrResponceDescription != null) {
                try {
                    ArrayList<StatusResponce> arylst_filtered = new ArrayList<StatusResponce>();
                    for (int i = 0; i < arylstStrResponceDescription.size(); i++) {
                        // Name and user code are lowercased and trimmed, the query only
                        // lowercased, so matching is a case-insensitive substring test. For
                        // example, "ra" matches "Rahul". An empty query matches every entry, so
                        // clearing the box brings back the full list, which is never changed here.
                        if (arylstStrResponceDescription.get(i).getEmployeename().toLowerCase().trim().contains(s.toString().toLowerCase()) ||
                                arylstStrResponceDescription.get(i).getUsercode().toLowerCase().trim().contains(s.toString().toLowerCase())) {
                            arylst_filtered.add(arylstStrResponceDescription.get(i));
                        }
                        adapter = new ClsSelectReporeesAdapter(arylst_filtered,fromPage);
                        recycler_view_list.setAdapter(adapter);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Posts the user code and company id from the session to the reportee-list endpoint, shows a
     * progress dialog, and on success replaces both the stored list and the adapter.
     */
    private void cllReporteesUserList() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("userid", sessionMgr.getDetail("usercode"));
            hMapkiosk.put("companyid", sessionMgr.getDetail("companyid"));
            // Any non-empty fromPage adds Type "A" to the request. Plain attendance history sends
            // only user and company.
            if (!fromPage.equalsIgnoreCase("")) {
                hMapkiosk.put("Type", "A");
            }
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "user/GetAllReportyUsers";
            // The dialog is shown before the request is queued and dismissed in both the success
            // and error callbacks.
            final ProgressDialog prg = ClsCustomProgressDialog.ctor(getActivity());
            prg.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                    url, result -> {
                // The swipe spinner is stopped only here, inside the dialog check, on the success
                // path.
                if (prg.isShowing()) {prg.dismiss();swipeRefreshLayout.setRefreshing(false);}
                // A plain substring test on the raw body runs first, so a "No Records Found" reply
                // never reaches the JSON parser.
                if (result.contains("No Records Found")) {inf.showSnakBar("No Records Found for user for Attendence.");
                } else {
                    try {
                        UtillibCommons ub = new UtillibCommons();ub.CreateRevealLayout(view, cord_parent);
                        JSONObject jsonObject = new JSONObject(result);

                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {//if data exists,

                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                            Gson gson = new Gson();
                            // The "StatusResponce" array is written back to a string and read by
                            // Gson as a list of StatusResponce through the TypeToken, which keeps
                            // the generic type.
                            Reader reader = new InputStreamReader(new ByteArrayInputStream(jrr.toString().getBytes("UTF-8")));
                            Type Collectiontype = new TypeToken<ArrayList<StatusResponce>>() {}.getType();
                            arylstStrResponceDescription = gson.fromJson(reader, Collectiontype);
                            // Gson can return null for a JSON null, and that case is reported as
                            // no records.
                            if (arylstStrResponceDescription != null) {
                                adapter = new ClsSelectReporeesAdapter(arylstStrResponceDescription,fromPage);recycler_view_list.setAdapter(adapter);
                            } else {
                                inf.showSnakBar("No Records Found.");
                            }
                        } else {
                            inf.showSnakBar("No Records Found.");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, error -> {
                // Every network or server error shows the same "No Records Found." message.
                if (prg.isShowing()) {prg.dismiss();}
                swipeRefreshLayout.setRefreshing(false);
                inf.showSnakBar("No Records Found.");
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Each request carries the single header key and value defined in
                    // UtillibCommons.
                    HashMap<String, String> headers = new HashMap<String, String>();//Pass your headers here
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Uses UtillibCommons.timeoutConnection as the first timeout, up to 2 retries, and
            // Volley's default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagging the request with its endpoint name lets the shared queue group or cancel it
            // by that tag.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Header titles follow the same fromPage values set in onCreateView. An empty value gives
        // "Attendance History".
        if (fromPage.equalsIgnoreCase("schedule")) {
            inf.setHeader("Schedule");
        } else  if (fromPage.equalsIgnoreCase("tracking")) {
            inf.setHeader("Employee Tracking");
        } else if (fromPage.equalsIgnoreCase("field")) {
            inf.setHeader("Field Attendance");
        } else {
            inf.setHeader("Attendance History");
        }
    }
}
