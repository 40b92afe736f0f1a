/*
 * Lets a signed-in user change their password. The form is prefilled with the stored emp_code, and
 * onClick checks that all three password fields are filled and that the two new ones match; only
 * then does callUpdatePassword post the form to User/ChangeUserPass through the shared Volley
 * queue. A progress dialog stays up until a response or error arrives. On success the session's
 * registered flag is cleared, LoginActivity is started and the host activity is finished;
 * otherwise the fields are cleared and a server or generic message is shown. The host activity
 * must implement onCommonListener, since it is cast to that type here and used to set the header
 * on resume.
 */
package com.zalriza.fragments.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.activities.LoginActivity;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClsChangePasswordFrag extends Fragment implements View.OnClickListener{

    Button btn_login;
    AppCompatEditText et_employeeNo, et_password, et_password_new, et_password_new_conf;
    private UtilLibSessionMgr mSessionMgr;
    private onCommonListener inf;

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_change_password, container, false);


        // The cast throws ClassCastException if the host activity does not implement
        // onCommonListener, and onResume relies on inf being set here.
        inf = (onCommonListener) getActivity();

        mSessionMgr = new UtilLibSessionMgr(getActivity());

        et_employeeNo = view.findViewById(R.id.et_employeeNo);
        et_password = view.findViewById(R.id.et_password);
        et_password_new = view.findViewById(R.id.et_password_new);
        et_password_new_conf = view.findViewById(R.id.et_password_new_conf);
        btn_login = view.findViewById(R.id.btn_login);
        // The employee number shown comes from the session's "emp_code", the same value later sent
        // as username; the field's own text is never read.
        et_employeeNo.setText(mSessionMgr.getDetail("emp_code"));
        btn_login.setOnClickListener(this);
        // Pressing Enter (key down) or the Done action on the confirm field submits the form as if
        // the button were tapped. Returning false leaves the default editor handling in place.
        et_password_new_conf.setOnEditorActionListener((v, actionId, event) -> {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)){
                btn_login.performClick();
            }
            return false;
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure, so only one field gets focus and an
        // error at a time. The match check is an exact, case-sensitive comparison with no
        // trimming, so "abc " and "abc" do not match.
        if (et_password.getText().toString().isEmpty()){
            et_password.requestFocus();
            et_password.setError("Enter Password!");
        }else if (et_password_new.getText().toString().isEmpty()){
            et_password_new.requestFocus();
            et_password_new.setError("Enter New Password!");
        }else if (et_password_new_conf.getText().toString().isEmpty()){
            et_password_new_conf.requestFocus();
            et_password_new_conf.setError("Confirm New Password!");
        }else if (et_password_new.getText().toString().equals(et_password_new_conf.getText().toString())){
            callUpdatePassword();
        }else {
            // On a mismatch both new-password fields are emptied, but the current password is
            // kept.
            et_password_new.requestFocus();
            et_password_new.setText("");
            et_password_new_conf.setText("");
            UtillibCommons.showCustomToast(getActivity(), "Password not matched!");
        }
    }

    private void callUpdatePassword() {
        try {
            // The fields go in the form body (getParams), so that the passwords stay out of the URL.
            final HashMap<String, String> hMapkiosk = new HashMap<String, String>();

            // The username is read from the session again rather than from et_employeeNo.
            hMapkiosk.put("username", mSessionMgr.getDetail("emp_code"));
            hMapkiosk.put("Currentpass", et_password.getText().toString());
            hMapkiosk.put("Newpassword", et_password_new.getText().toString());

            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "User/ChangeUserPass";
            // The dialog is shown before the request is queued and is dismissed in both the
            // response and the error listener.
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), new HashMap<String, String>(), REQUEST_TAG);

            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    JSONObject jsonObject = new JSONObject(result);
                    // Success has two levels: a top-level status of "0" means the call was
                    // processed, and then the first StatusResponce entry's Status decides whether
                    // the change was accepted. Its Msg is shown either way.
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        try {
                            JSONArray jrr = jsonObject.getJSONArray("StatusResponce");

                            if (jrr.getJSONObject(0).getString("Status").equalsIgnoreCase("true")) {
                                UtillibCommons.showCustomToast(getActivity(), jrr.getJSONObject(0).getString("Msg"));
                                // Finishing the host activity removes this screen from the back
                                // stack, so pressing Back from LoginActivity does not return here.
                                Intent intent = new Intent(getActivity(), LoginActivity.class);
                                mSessionMgr.setIsRegistered(false);
                                startActivity(intent);
                                getActivity().finish();
                            }else {
                                // On rejection all three fields are cleared and focus goes back to
                                // the current password.
                                et_password_new_conf.setText("");
                                et_password_new.setText("");
                                et_password.setText("");
                                et_password.requestFocus();
                                UtillibCommons.showCustomToast(getActivity(), jrr.getJSONObject(0).getString("Msg"));
                            }
                        } catch (Exception e) {
                            // A missing StatusResponce key, an empty array or a missing Status or
                            // Msg all end here; the dialog was already dismissed above.
                            UtillibCommons.showCustomToast(getActivity(), "No Records Found!");
                        }
                    } else {
                        UtillibCommons.showCustomToast(getActivity(), "oops an error has ocured!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtillibCommons.showCustomToast(getActivity(), "oops an error has ocured!");
                }

            }, error -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                UtillibCommons.showCustomToast(getActivity(), "oops an error has ocured!");
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Every request carries this fixed header pair from UtillibCommons.
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return hMapkiosk;
                }
            };

            // No retry: the change may have gone through, and a second try would send the old password.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set on every resume, so it is restored whenever this fragment becomes
        // visible again.
        inf.setHeader("Change Password");
    }
}
