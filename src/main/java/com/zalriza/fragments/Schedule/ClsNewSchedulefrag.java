/*
 * Form fragment that creates a new schedule entry or edits an existing one, then posts it as JSON
 * to the schedule service. Tapping the location field asks the host activity to start map
 * selection. The location, address and coordinate fields are then filled by a local broadcast on
 * the "custom-event-name" action, whose receiver lives from onCreateView to onDestroyView. Dates
 * come from a date picker: showDatePickerDialog sets SeletcedVal before the dialog calls back
 * onDateSet, which uses it to pick the field. On save, the fields are checked in a fixed order and
 * sent with Volley, and the Msg of the reply decides the snackbar text and whether the host
 * navigates back.
 */
package com.zalriza.fragments.Schedule;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ValidFragment lint is suppressed because of the extra constructor; the item is still copied into
 * the arguments bundle, so it is restored when the framework re-creates the fragment through the
 * empty constructor.
 */
@SuppressLint("ValidFragment")
public class ClsNewSchedulefrag extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    int PLACE_PICKER_REQUEST = 1;
    Button btn_save;
    /**
     * Host activity cast to onCommonListener in onCreateView and used for map selection,
     * snackbars, the header title and back navigation; a host that does not implement it makes
     * that cast throw ClassCastException.
     */
    private onCommonListener inf;
    /**
     * Session store read only for the logged-in "usercode", which becomes CreatedBy on new
     * schedules.
     */
    private UtilLibSessionMgr mSessionMgr;
    private AppCompatEditText edt_Location, edt_user_id, edtAddress, edt_subject, edt_latitude, edt_Longitude, edt_Description,
            edt_from, edt_to;
    /**
     * Besides choosing insert or update on the server, this value picks the wording of the success
     * and failure snackbars in both response callbacks.
     */
    private String ScheduleID = "0";

    /**
     * Copies a picked place into the form. A missing "lat" or "lon" extra becomes 0, printed as
     * "0.0", and appending "" turns a missing Address extra into the text "null".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                edt_latitude.setText(intent.getDoubleExtra("lat", 0) + "");
                edt_Longitude.setText(intent.getDoubleExtra("lon", 0) + "");
                edtAddress.setText(intent.getStringExtra("Address") + "");
                // An empty Location falls back to the address text. A missing Location extra makes
                // equalsIgnoreCase throw, and the catch keeps the coordinates and address already
                // written above.
                if (intent.getStringExtra("Location").equalsIgnoreCase(""))
                    edt_Location.setText(intent.getStringExtra("Address") + "");
                else
                    edt_Location.setText(intent.getStringExtra("Location") + "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Schedule being edited, or the chosen employee for a new one. It is read back from the "item"
     * argument in onCreateView, and its usercode is always sent as UserId.
     */
    private StatusResponce item;

    public ClsNewSchedulefrag() {
    }

    /**
     * Keeps the item in the field and in the arguments bundle; onCreateView reads the bundle copy,
     * so the item survives re-creation of the fragment.
     */
    @SuppressLint("ValidFragment")
    public ClsNewSchedulefrag(StatusResponce item) {
        this.item = item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_new_schedule, container, false);
        if (getArguments() != null && getArguments().containsKey("item")) {
            item = (StatusResponce) getArguments().getSerializable("item");
        }
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        edt_Location = view.findViewById(R.id.edt_Location);
        edt_user_id = view.findViewById(R.id.edt_user_id);
        edt_subject = view.findViewById(R.id.edt_subject);
        edt_latitude = view.findViewById(R.id.edt_latitude);
        edt_Longitude = view.findViewById(R.id.edt_Longitude);
        edtAddress = view.findViewById(R.id.edtAddress);
        edt_Description = view.findViewById(R.id.edt_Description);
        edt_from = view.findViewById(R.id.edt_from);
        edt_to = view.findViewById(R.id.edt_to);
        btn_save = view.findViewById(R.id.btn_save);
        try {
            // item is read even without an "Operation" argument, so the employee name shows for new
            // schedules too.
            edt_user_id.setText(item.getEmployeename());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        edt_Location.setOnClickListener(this);
        // Registered for each created view and unregistered in onDestroyView, so broadcasts sent
        // while no view exists are not seen.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("custom-event-name"));
        Calendar aCal = Calendar.getInstance();
        int year = aCal.get(Calendar.YEAR);
        int month = aCal.get(Calendar.MONTH);
        int date = aCal.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, hence the +1. March 7 gives month 2 and is shown as "3/7/"
        // plus the year, with no zero padding. Both dates start as today.
        edt_from.setText((month + 1) + "/" + (date) + "/" + (year));
        edt_to.setText((month + 1) + "/" + (date) + "/" + (year));
        edt_from.setOnClickListener(this);
        edt_to.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        Bundle bundle = getArguments();
        // ScheduleID "0" marks a new schedule. Any other value is sent back to the server as the
        // schedule to update, which the caller asks for with the "Operation" argument.
        if (bundle == null || bundle.getString("Operation") == null) {
            ScheduleID = "0";
        } else {
            try {
                // ScheduleID is set first, so a later failing setter still leaves the save
                // targeting this schedule. A null item throws here instead and leaves ScheduleID
                // at "0".
                ScheduleID = item.getScheduleId();
                try {
                    // Date start
                    if (item.getStartDate() != null) {
                        // Only the part before "T" is parsed, so a yyyy-MM-ddTHH:mm:ss value keeps
                        // just its date. It is then rewritten as zero-padded MM/dd/yyyy, unlike
                        // the unpadded defaults.
                        String[] arr = item.getStartDate().trim().split("T");
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                        Date date1 = originalFormat.parse(arr[0]);
                        edt_from.setText(targetFormat.format(date1));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Date end
                    if (item.getEndDate() != null) {
                        // Same conversion as the start date; on failure the to field keeps today's
                        // date.
                        String[] arr = item.getEndDate().trim().split("T");
                        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                        Date date1 = originalFormat.parse(arr[0]);
                        edt_to.setText(targetFormat.format(date1));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // item.getLocation() fills both the address field and the location field.
                edt_Description.setText(item.getDescription());
                edtAddress.setText(item.getLocation());
                edt_Longitude.setText(item.getLongitude());
                edt_latitude.setText(item.getLatitude());
                edt_Location.setText(item.getLocation());
                edt_subject.setText(item.getSubject());
                // This overwrites the employee name set above with the user code for an
                // update.
                edt_user_id.setText(item.getUsercode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PLACE_PICKER_REQUEST) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Handled before the switch, which has no case for this id, so a tap here only starts map
        // selection.
        if (view.getId() == R.id.edt_Location) {
            UtillibCommons.showCustomToast(getActivity(), "Loading Map...");
            inf.selectLocationonMap();
        }
        switch (view.getId()) {
            case R.id.btn_save:
                try {
                    // Checks run in this order and stop at the first empty field, which gets focus
                    // and a toast. The two date fields are not checked here.
                    if (edt_subject.getText().toString().isEmpty()) {
                        edt_subject.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Enter Subject!");
                    } else if (edt_Location.getText().toString().isEmpty()) {
                        edt_Location.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Select Location!");
                    } else if (edt_latitude.getText().toString().isEmpty()) {
                        edt_latitude.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Enter Latitude!");
                    } else if (edt_Longitude.getText().toString().isEmpty()) {
                        edt_Longitude.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Enter Longitude!");
                    } else if (edtAddress.getText().toString().isEmpty()) {
                        edtAddress.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Enter Address!");
                    } else if (edt_Description.getText().toString().isEmpty()) {
                        edt_Description.requestFocus();
                        UtillibCommons.showCustomToast(getActivity(), "Enter Description!");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            // UserId comes from item, not from the user id field, whose text may
                            // be the employee name.
                            jsonObject.put("ScheduleId", ScheduleID);
                            jsonObject.put("UserId", item.getUsercode());
                            jsonObject.put("Location", edt_Location.getText().toString().trim());
                            jsonObject.put("Latitude", edt_latitude.getText().toString().trim());
                            jsonObject.put("Longitude", edt_Longitude.getText().toString().trim());
                            jsonObject.put("Address", edtAddress.getText().toString().trim());
                            jsonObject.put("Subject", edt_subject.getText().toString().trim());
                            jsonObject.put("Description", edt_Description.getText().toString().trim());
                            jsonObject.put("StartDate", edt_from.getText().toString().trim());
                            jsonObject.put("EndDate", edt_to.getText().toString().trim());
                            // A new schedule records the logged-in session usercode as creator; an
                            // update sends the item's assignedby value instead.
                            if (ScheduleID.equalsIgnoreCase("0"))
                                jsonObject.put("CreatedBy", mSessionMgr.getDetail("usercode"));
                            else
                                jsonObject.put("CreatedBy", item.getAssignedby());
                            callWebservice(jsonObject);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.edt_from:
                showDatePickerDialog(0);
                break;
            case R.id.edt_to:
                showDatePickerDialog(1);
                break;
        }
    }

    /**
     * Posts the form JSON to the URL that generateURL builds for REQUEST_TAG. A progress dialog
     * shows until either callback dismisses it, and the same tag labels the request in the shared
     * queue.
     */
    private void callWebservice(JSONObject jsonObject) {
        try {
            final UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Schedule/AssignNewOrUpdateUserSchedule";
            final ProgressDialog progressDialog = ClsCustomProgressDialog.ctor(getActivity());
            progressDialog.show();
            // An empty map handed to generateURL. The headers Volley sends come from the
            // getHeaders override below.
            Map<String, String> header = new HashMap<String, String>();
            String url = wb.generateURL(getActivity(), header, REQUEST_TAG);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObject, result -> {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The reply can arrive after the user has left this screen. The dialog is
                // dismissed anyway, but snackbars and navigation run only while the fragment is
                // attached to an activity.
                if (isAdded() && !isDetached() && getActivity() != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result.toString());
                        // Expects {"StatusResponce":[{"Msg":...}]} and reads only the first
                        // element's Msg, compared case-insensitively with "Success". Missing keys
                        // throw and are only logged, so no snackbar appears.
                        JSONArray arr = jsonObj.getJSONArray("StatusResponce");
                        String response = arr.getJSONObject(0).getString("Msg");
                        if (response.equalsIgnoreCase("Success")) {
                            if (ScheduleID.equalsIgnoreCase("0"))
                                inf.showSnakBar("New schedule assigned successfully");
                            else
                                inf.showSnakBar("Schedule updated successfully");
                            // Only a successful save asks the host to go back. On failure the form
                            // stays filled for another attempt.
                            inf.onBack(1);
                        } else {
                            if (ScheduleID.equalsIgnoreCase("0"))
                                inf.showSnakBar("New schedule assign failed!");
                            else
                                inf.showSnakBar("Schedule update failed!");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, error -> {
                // The failure snackbar is shown only if the dialog is still showing when the error
                // arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    if (ScheduleID.equalsIgnoreCase("0"))
                        inf.showSnakBar("New schedule assign failed!");
                    else
                        inf.showSnakBar("Schedule update failed!");
                }

            }) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };


            // Each attempt times out after UtillibCommons.timeoutConnection, using Volley's
            // default retry count and backoff multiplier.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide queue from AppSingleton under REQUEST_TAG.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(jsonObjReq, REQUEST_TAG);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // SeletcedVal 0 writes the from field and any other value writes the to field. Output is
        // unpadded M/d/yyyy: monthOfYear 0 and day 5 give "1/5/" plus the year.
        if (SeletcedVal == 0) {
            edt_from.setText((monthOfYear + 1) + "/" + (dayOfMonth) + "/" + (year));
        } else
            edt_to.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);

        // The dates are compared only after the to date is picked. Equal dates pass; an earlier to
        // date gets a toast but stays in the field. The MM/dd/yyyy parser also reads the unpadded
        // text.
        if (SeletcedVal == 1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                Date strFromDate = sdf.parse(edt_from.getText().toString());
                Date strToDate = sdf.parse(edt_to.getText().toString());
                if (!strToDate.after(strFromDate) && !strToDate.equals(strFromDate)) {
                    // to date < from date
                    UtillibCommons.showCustomToast(getActivity(), "To date cannot be smaller than from date!");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Target of the open picker (0 for from, 1 for to). It is shared by showDatePickerDialog and
     * onDateSet, so it must be set before the dialog is shown.
     */
    private int SeletcedVal = 0;

    /*ShoW Date Picker Dialog*/
    public void showDatePickerDialog(int from) {
        SeletcedVal = from;
        try {
            // The picker always opens on today's date, not on the date already in the field.
            Calendar now = Calendar.getInstance();
            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    this,
                    now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)
            );
            // Shown through the activity's platform FragmentManager rather than this fragment's
            // manager.
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView for this view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so coming back from another screen restores it.
        inf.setHeader("Schedule");
    }
}
