/*
 * Shows one leave request and lets a reviewer approve or decline it, or lets the user open it for
 * editing. The request, a mode value callfor and the list fragment to refresh come in through the
 * constructor. They are stored in the arguments and the target fragment, then read back in
 * onCreateView, which chooses which buttons show and fills each label in its own try block.
 * Approve and decline both go through callApproveDecline. It requires a remark, posts it with the
 * session's usercode and the request id via Volley, and shows a progress dialog meanwhile. On a
 * success reply it refreshes the list fragment and steps back through the host's onBack(1).
 */
package com.zalriza.fragments.Leave;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClsViewAppliedLeaveDetail extends Fragment implements View.OnClickListener {

    private onCommonListener inf;
    private Button btn_decline, btn_approve;
    private AppCompatEditText edt_remark;
    private Button btn_Edit;


    private UtilLibSessionMgr sessionMgr;
    StatusResponce item;
    int callfor;
    private ViewLeaveFrag viewLeaveFrag;

    /**
     * This constructor sets no arguments, so an instance made this way keeps item, callfor and
     * viewLeaveFrag at null, 0 and null. A callfor of 0 then hides every action button.
     */
    public ClsViewAppliedLeaveDetail() {
    }

    /**
     * callfor 0 hides both the approve/decline row and the Edit button. Any other value shows
     * Edit, and shows approve/decline only for other users' requests. viewLeaveFrag is refreshed after a
     * successful status change. item and callfor are kept in the arguments and viewLeaveFrag as the target
     * fragment, so a fragment that the system rebuilds shows the same request.
     */
    public ClsViewAppliedLeaveDetail(StatusResponce item, ViewLeaveFrag viewLeaveFrag, int callfor) {
        this.item = item;
        this.viewLeaveFrag = viewLeaveFrag;
        this.callfor = callfor;
        Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putInt("callfor", callfor);
        setArguments(args);
        setTargetFragment(viewLeaveFrag, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_view_applied_leave_detail, container, false);
        if (getArguments() != null) {
            item = (StatusResponce) getArguments().getSerializable("item");
            callfor = getArguments().getInt("callfor");
            // viewLeaveFrag is taken from the target fragment rather than the field. After the
            // system recreates this fragment, it therefore refers to the target instance the
            // FragmentManager restored. The cast requires that target to be a ViewLeaveFrag.
            viewLeaveFrag = (ViewLeaveFrag) getTargetFragment();
        }
        sessionMgr = new UtilLibSessionMgr(getActivity());

        btn_decline = view.findViewById(R.id.btn_decline);
        btn_approve = view.findViewById(R.id.btn_approve);
        edt_remark = view.findViewById(R.id.edt_remark);

        btn_decline.setOnClickListener(this);
        btn_approve.setOnClickListener(this);

        btn_Edit = view.findViewById(R.id.btn_Edit);
        btn_Edit.setOnClickListener(this);
        inf = (onCommonListener) getActivity();

        LinearLayout ll_aprove_decline = view.findViewById(R.id.ll_aprove_decline);

        if (callfor == 0) {
            ll_aprove_decline.setVisibility(View.GONE);
            btn_Edit.setVisibility(View.GONE);
        } else {

            // The comparison with the session usercode ignores case. A reviewer who opens their
            // own request sees no approve/decline row.
            if (item.getUSerid().equalsIgnoreCase(sessionMgr.getDetail("usercode"))) {
                ll_aprove_decline.setVisibility(View.GONE);
            } else {
                ll_aprove_decline.setVisibility(View.VISIBLE);
            }
        }

        AppCompatTextView txt_subject = view.findViewById(R.id.txt_subject);
        AppCompatTextView txt_desc = view.findViewById(R.id.txt_desc);
        AppCompatTextView txt_address = view.findViewById(R.id.txt_address);

        AppCompatTextView txt_statr_date = view.findViewById(R.id.txt_statr_date);
        AppCompatTextView txt_end_date = view.findViewById(R.id.txt_end_date);
        AppCompatTextView txt_schedule_date = view.findViewById(R.id.txt_schedule_date);
        AppCompatTextView txt_assignBy = view.findViewById(R.id.txt_assignBy);
        AppCompatTextView txt_lunch_out = view.findViewById(R.id.txt_lunch_out);
        AppCompatTextView txt_day_status = view.findViewById(R.id.txt_day_status);

        // sourceString is shared by every section. Each section assigns it before its setText, so
        // an exception in one section skips only that label's update.
        String sourceString = null;

        try {

            try {
                if (item.getName() == null) {
                    sourceString = "<b>Name: </b> ";
                } else {
                    sourceString = "<b>Name: </b> " + item.getName();
                }
                txt_subject.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getLeave() == null) {
                    sourceString =  "<b>Leave Type: </b> " ;
                } else {
                    sourceString =  "<b>Leave Type: </b> " + item.getLeave().trim();
                }
                txt_day_status.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getLeaveRemark() == null) {
                    sourceString =  "<b>Remark: </b> ";
                } else {
                    sourceString =  "<b>Remark: </b> " + item.getLeaveRemark();
                }
                txt_desc.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getLeavestatus() == null) {
                    sourceString =  "<b>Leave Status: </b> " ;
                } else {
                    sourceString =  "<b>Leave Status: </b> " + item.getLeavestatus();
                }
                txt_address.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getFromDate() == null) {
                    sourceString =  "<b>From: </b> ";
                } else {
                    // Only the part before "T" is kept, and its dashes become slashes so the
                    // yyyy/MM/dd pattern parses it. It is then printed as MM/dd/yyyy. If parsing
                    // fails, the catch leaves this label with its layout text.
                    String toSet = item.getFromDate().trim().split("T")[0].replace("-", "/");
                    DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");

                    Date date = originalFormat.parse(toSet);
                    sourceString =  "<b>From: </b> " + targetFormat.format(date);
                }
                txt_statr_date.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getTodate() == null) {
                    sourceString =  "<b>To: </b> ";
                } else {
                    String toSet = item.getTodate().trim().split("T")[0].replace("-", "/");

                    DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");

                    Date date = originalFormat.parse(toSet);
                    sourceString =  "<b>To: </b> " + targetFormat.format(date);
                }
                txt_end_date.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getAppliedon() == null) {
                    sourceString =  "<b>Applied On: </b> ";
                } else {

                    // Unlike From and To, Applied On is shown as received up to the "T", still in
                    // year-month-day order with dashes.
                    sourceString =  "<b>Applied On: </b> " + item.getAppliedon().trim().split("T")[0];
                }
                txt_schedule_date.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (item.getLeaveDay() == null) {
                    sourceString =  "<b>No. of day's: </b> ";
                } else {
                    // One is added to the stored value before display, so a LeaveDay of "2" shows
                    // 3. A non-numeric value throws NumberFormatException, and this label is left
                    // unset.
                    sourceString =  "<b>No. of day's: </b> "+ (Integer.parseInt(item.getLeaveDay().trim()) + 1);
                }
                txt_lunch_out.setText(Html.fromHtml(sourceString));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_decline:
                // "D" and "A" are the ApprovalStatus codes sent to the server for decline and
                // approve.
                callApproveDecline("D");
                break;
            case R.id.btn_approve:
                callApproveDecline("A");
                break;
            case R.id.btn_Edit:
                try {
                    if (item.getLeavestatus() != null) {
                        // Edit opens the form only while the status text lacks "Approve"
                        // (case-sensitive), so an "Approved" request does nothing here. A null
                        // status also does nothing.
                        if (!item.getLeavestatus().trim().contains("Approve")) {
                            inf.ChangeNav(new LeaveFormFragment(item));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
        }
    }

    private void callApproveDecline(String AppStatus) {
        try {
            // An empty remark stops the call before any request is made: focus moves to the field
            // and a toast asks for it. A remark made only of spaces still passes this check.
            if (edt_remark.getText().toString().isEmpty()) {
                edt_remark.requestFocus();
                UtillibCommons.showCustomToast(getActivity(), "Enter Remark");
            } else {
                // These parameters are passed to generateURL along with the tag, and the resulting
                // URL is what the POST targets. This StringRequest attaches no body of its own.
                HashMap<String, Object> hMapkiosk = new HashMap<>();
                hMapkiosk.put("UserID", sessionMgr.getDetail("usercode"));
                hMapkiosk.put("remark", edt_remark.getText().toString());
                hMapkiosk.put("ApprovalStatus", AppStatus);
                hMapkiosk.put("LeavereqId", item.getLeavereqid());

                UtillibCommons wb = new UtillibCommons();
                final String REQUEST_TAG = "Leave/ApproveLeaveRequest";
                // The dialog is shown before the request is queued and dismissed in both the
                // success and error callbacks. The isShowing checks avoid dismissing a dialog that
                // is already gone.
                final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
                dialog.show();

                String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
                StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // A reply containing "No Records Found" anywhere is reported as such without
                    // being parsed as JSON.
                    if (result.contains("No Records Found")) {
                        inf.showSnakBar("No Records Found!");
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only status "0" counts as processed. With it, a statusMessage other
                            // than "success" still reports failure, but the keyboard is hidden and
                            // onBack(1) leaves this screen either way. A non-zero status keeps the
                            // screen open for another try.
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                if (jsonObject.getString("statusMessage").equalsIgnoreCase("success")) {
                                    // The list fragment reloads before the snackbar and the back
                                    // step, so it already holds the new status when the user
                                    // returns to it.
                                    viewLeaveFrag.UpdateData();
                                    inf.showSnakBar("Leave status updated successfully");
                                } else {
                                    inf.showSnakBar("Leave status updated failed");
                                }
                                UtillibCommons.hideKeyboard(edt_remark, getActivity());
                                inf.onBack(1);
                            } else {
                                inf.showSnakBar("Leave status updated failed");
                            }
                        } catch (Exception ex) {
                            // A reply that is not valid JSON or lacks the status fields is only
                            // logged. The dialog has already been dismissed and the screen stays
                            // as it is.
                            ex.printStackTrace();
                        }
                    }
                }, error -> {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    // On a network or server error the screen stays open with the remark kept, so
                    // the user can press approve or decline again.
                    UtillibCommons.hideKeyboard(edt_remark, getActivity());
                    inf.showSnakBar("Leave status updated failed");
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<>();
                        // Every request carries the shared header key and value from
                        // UtillibCommons.
                        headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                        return headers;
                    }
                };
                // The initial timeout comes from UtillibCommons.timeoutConnection, with up to 2
                // retries and the default backoff multiplier. A slow server may therefore receive
                // the same approval up to three times.
                strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The request is queued under REQUEST_TAG in the application-wide queue, and
                // Volley can cancel requests by that tag.
                AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
