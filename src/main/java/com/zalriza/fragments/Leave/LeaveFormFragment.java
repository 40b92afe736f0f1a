/*
 * A form for applying for leave or editing an existing leave request, sent to the server as a
 * Volley POST. onCreateView wires the date fields, the submit button and a leave-type spinner
 * whose first entry is a disabled hint, and it fills the fields from item when one was passed in.
 * Tapping a date field records which field is being edited and opens a date picker whose callback
 * writes into that field. Submit checks the type and both dates, then callSaveWebservice compares
 * the dates, builds the parameter map and reports the outcome through the host activity's
 * onCommonListener.
 */
package com.zalriza.fragments.Leave;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Schedule.StatusResponce;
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

import org.json.JSONObject;

public class LeaveFormFragment extends Fragment implements DatePickerDialog.OnDateSetListener,View.OnClickListener{

    private onCommonListener inf;
    private EditText et_fromDate,et_toDate;
    private Spinner leaveTypeSpinner;
    /**
     * Index 0 is the hint. Indices 1 to 4 must stay in step with the prefill switch in
     * onCreateView and the label-to-code switch in callSaveWebservice, which both match these
     * exact labels.
     */
    private String []TYPE_SPINNERLIST = {"--Select leave type-- ","Personal Leave", "Casual Leave","Week Off", "Leave Without Pay"};
    /**
     * Label of the spinner entry picked last, including the hint text when index 0 is selected; it
     * stays empty until the spinner reports its first selection.
     */
    String LeaveSelected = "";
    /**
     * Tells onDateSet which field to write: 0 for the from date, 1 for the to date.
     * showDatePickerDialog sets it before each picker opens.
     */
    private int SeletcedVal = 0;
    private Button btn_submit;
    AppCompatEditText edt_message;
    /**
     * The leave being edited, or null for a new request. When present, its values prefill the form
     * and its id is sent with the save.
     */
    private StatusResponce item;

    public LeaveFormFragment(){

    }
    /**
     * item is also kept in the arguments, so a form that the system re-creates through the
     * no-argument constructor still edits the same leave.
     */
    @SuppressLint("ValidFragment")
    public LeaveFormFragment(StatusResponce item){
        this.item = item;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        setArguments(args);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Sets the action bar title each time the view is created; the host activity must have a
        // support action bar.
        super.onViewCreated(view, savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Leave Request");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_leave_form, container, false);
        if (getArguments() != null)
            item = (StatusResponce) getArguments().getSerializable("item");
        // The host activity must implement onCommonListener; otherwise this cast throws and the
        // view is never created.
        inf = (onCommonListener) getActivity();
        et_fromDate = rootView.findViewById(R.id.et_fromDate);
        et_toDate = rootView.findViewById(R.id.et_toDate);
        leaveTypeSpinner = rootView.findViewById(R.id.spin_leaveType);
        btn_submit = rootView.findViewById(R.id.btn_submit);

        edt_message = rootView.findViewById(R.id.edt_message);
        et_fromDate.setOnClickListener(this);
        et_toDate.setOnClickListener(this);
        btn_submit.setOnClickListener(this);



        // The cast in getDropDownView works because the dropdown layout set below is a single
        // TextView.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, TYPE_SPINNERLIST) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        leaveTypeSpinner.setAdapter(dataAdapter);
        // Starts on the hint, so a new request cannot be submitted until a real type is picked.
        leaveTypeSpinner.setSelection(0);
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int pos,
                                       long id) {
                try {
                    // Stores the label, not the index; callSaveWebservice maps the label to a code
                    // by its exact text.
                    LeaveSelected = TYPE_SPINNERLIST[pos];
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (item!= null){

            try {
                if (item.getLeave()!= null){

                    // Matches the stored name against the spinner labels without regard to case;
                    // an unknown name leaves the hint selected.
                    switch (item.getLeave().toLowerCase()){

                        case "personal leave":
                            leaveTypeSpinner.setSelection(1);
                            break;
                        case "casual leave":
                            leaveTypeSpinner.setSelection(2);
                            break;
                        case "week off":
                            leaveTypeSpinner.setSelection(3);
                            break;
                        case "leave without pay":
                            leaveTypeSpinner.setSelection(4);
                            break;

                        default:
                            break;
                    }
                }else {
                    leaveTypeSpinner.setSelection(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (item.getFromDate() == null){
                    et_fromDate.setText("");
                }else {
                    // Same conversion as the list rows: the date part before 'T' is parsed as
                    // yyyy/MM/dd and shown as MM/dd/yyyy, which is the form callSaveWebservice
                    // parses back.
                    String temp = item.getFromDate().trim().split("T")[0].replace("-", "/");
                    DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Date date = originalFormat.parse(temp);
                    String formattedDate = targetFormat.format(date);
                    et_fromDate.setText(formattedDate);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (item.getTodate() == null){
                    et_toDate.setText("");
                }else {
                    String temp = item.getTodate().trim().split("T")[0].replace("-", "/");
                    DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                    Date date = originalFormat.parse(temp);
                    String formattedDate = targetFormat.format(date);
                    et_toDate.setText(formattedDate);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                if (item.getLeaveRemark() == null){
                    edt_message.setText("");
                }else {
                    edt_message.setText(item.getLeaveRemark().trim());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return rootView;
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {



        // The picker's monthOfYear is zero-based, hence the +1. The text is not zero-padded, so
        // month index 2, day 5 gives 3/5/ followed by the year, which still parses with
        // MM/dd/yyyy.
        if (SeletcedVal == 0){
            et_fromDate.setText((monthOfYear+1)+"/"+dayOfMonth+"/"+year);
        }else {
            et_toDate.setText((monthOfYear+1)+"/"+dayOfMonth+"/"+year);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.et_toDate:
                showDatePickerDialog(1);
                break;

            case R.id.et_fromDate:
                showDatePickerDialog(0);
                break;
            case R.id.btn_submit:

                // Checks run in order and stop at the first gap. An unpicked type opens the
                // spinner, and an empty date opens its picker and shows a toast; only a complete
                // form reaches callSaveWebservice.
                if ((LeaveSelected.isEmpty() || LeaveSelected.equalsIgnoreCase("--Select leave type-- "))){
                    leaveTypeSpinner.performClick();
                }else if (et_fromDate.getText().toString().isEmpty()){
                    et_fromDate.performClick();
                    UtillibCommons.showCustomToast(getActivity(),"Enter From Date!");
                }else if (et_toDate.getText().toString().isEmpty()){
                    et_toDate.performClick();
                    UtillibCommons.showCustomToast(getActivity(),"Enter To Date!");
                }else {

                    callSaveWebservice();
                }

                break;

            default:
                break;
        }
    }

    private void callSaveWebservice(){

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
            // Both fields hold MM/dd/yyyy text, whether prefilled or picked. An unparsable value
            // throws to the outer catch, and nothing is sent.
            Date strFromDate = sdf.parse(et_fromDate.getText().toString());
            Date strToDate = sdf.parse(et_toDate.getText().toString());



            // The to date may equal the from date, so a one-day leave passes; only a to date
            // earlier than the from date is rejected.
            if (strToDate.after(strFromDate) || strToDate.equals(strFromDate)) {

                try {

                    HashMap<String, Object> hMapkiosk = new HashMap<>();
                    // UserID is the usercode stored in the session.
                    hMapkiosk.put("UserID", new UtilLibSessionMgr(getActivity()).getDetail("usercode"));

                    // Sends the short code for the chosen label, so Casual Leave becomes CL. A
                    // label with no matching case adds no leavetype key.
                    switch (LeaveSelected) {

                        case "Personal Leave":
                            hMapkiosk.put("leavetype", "PL");
                            break;
                        case "Casual Leave":
                            hMapkiosk.put("leavetype", "CL");
                            break;
                        case "Week Off":
                            hMapkiosk.put("leavetype", "WO");
                            break;
                        case "Leave Without Pay":
                            hMapkiosk.put("leavetype", "LWP");
                            break;

                    }
                    // Dates are sent exactly as the fields show them, month first.
                    hMapkiosk.put("Fromdate", et_fromDate.getText().toString());
                    hMapkiosk.put("TODate", et_toDate.getText().toString());
                    hMapkiosk.put("LeaveRemark", edt_message.getText().toString());

                    // LeaveReqId is added only when an existing leave is being edited.
                    if (item!= null){
                        hMapkiosk.put("LeaveReqId",item.getLeavereqid());
                    }

                    UtillibCommons wb = new UtillibCommons();

                    // The same string is the path given to generateURL and the tag the request is
                    // queued under.
                    String REQUEST_TAG = "Leave/ApplyUserLeave";
                    // Both the success and the error callback dismiss this dialog before showing
                    // anything else.
                    final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
                    dialog.show();


                    String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
                    StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();


                            JSONObject jsonObject = new JSONObject(result);
                            // Status "0" means the server handled the request, and its message is
                            // read from the first StatusResponce entry. A message containing
                            // "already" keeps the form open; any other message also calls
                            // onBack(1) to leave it.
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                if (jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("msg").contains("already")) {
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("msg"));
                                } else {
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("msg"));
                                    inf.onBack(1);
                                }
                            } else
                            {
                                // Any other status, like a malformed body caught below, shows the
                                // generic failure text.
                                inf.showSnakBar("Leave apply failed!");
                            }


                        } catch (Exception e) {

                            e.printStackTrace();
                            inf.showSnakBar("Leave apply failed!");
                        }
                    }, error -> {
                        // Network or server errors, reported once the retries set below are used
                        // up, end in the same failure message.
                        if (dialog.isShowing())
                            dialog.dismiss();
                        inf.showSnakBar("Leave apply failed!");
                    }) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Every request carries the fixed header pair from UtillibCommons.
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                            return headers;
                        }
                    };

                    // Waits UtillibCommons.timeoutConnection per attempt and retries up to 2 more
                    // times, using Volley's default backoff multiplier.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {

                // A rejected range reopens the from-date picker and clears the to date, so both
                // dates have to be chosen again.
                inf.showSnakBar("From date cannot be greate than to date!");
                et_fromDate.performClick();
                et_toDate.setText("");
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }
    public void showDatePickerDialog(int from) {

        // Must be set before the picker shows, since onDateSet has no other way to know which
        // field was tapped.
        SeletcedVal = from;

        try {
            Calendar nowCalendar = Calendar.getInstance();

            // Always opens on today's date, not on the date already in the field.
            DatePickerDialog dpd = DatePickerDialog.newInstance(this, nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH));
            dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");


            }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks the host to show its header text each time the fragment resumes, using the inf
        // reference set in onCreateView.
        inf.setHeader("Apply Leave");
    }
}
