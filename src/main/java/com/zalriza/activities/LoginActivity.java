package com.zalriza.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.Button;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.gbc.com.R;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The start screen: a registered user goes straight on to MainActivity, anyone else signs in with
 * employee code and password.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private AppCompatEditText et_employeeNo, et_password;
    private UtilLibSessionMgr mSessionMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionMgr = new UtilLibSessionMgr(this);
        if (mSessionMgr.getIsRegisterdStatus()) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);
        et_employeeNo = (AppCompatEditText) findViewById(R.id.et_employeeNo);
        et_password = (AppCompatEditText) findViewById(R.id.et_password);
        Button btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View view) {
        if (et_employeeNo.getText().toString().trim().isEmpty()) {
            et_employeeNo.requestFocus();
            et_employeeNo.setError("Enter Employee Code!");
        } else if (et_password.getText().toString().isEmpty()) {
            et_password.requestFocus();
            et_password.setError("Enter Password!");
        } else {
            UtillibCommons.hideKeyboard(et_password, this);
            callLogin();
        }
    }

    private void callLogin() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("EmpCode", et_employeeNo.getText().toString().trim());
            hMapkiosk.put("Password", et_password.getText().toString());
            final String imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            hMapkiosk.put("IMEI", imei);
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "User/LoginUser";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(this);
            dialog.show();
            String url = wb.generateURL(this, hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url, response -> {
                try {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        JSONObject user = jsonObject.getJSONArray("StatusResponce").getJSONObject(0);
                        mSessionMgr.setLoginUserDetails(user.getString("UserCode"), user.getString("UserName"),
                                user.getString("RoleId"), user.getString("CompanyId"), imei,
                                user.getString("EmployeeCode"), user.getString("OfficeId"));
                        mSessionMgr.setProfileDetails(user.getString("FirstName"), user.getString("LastName"),
                                user.getString("DOB"), user.getString("DOJ"), user.getString("Mobile1"),
                                user.getString("Mobile2"), user.getString("EmailId"), user.getString("Address"),
                                user.getString("CompanyId"), user.getString("RoleId"), user.getString("IsActive"),
                                user.getString("CreatedBy"));
                        mSessionMgr.setIsRegistered(true);
                        openHome();
                    } else {
                        UtillibCommons.showCustomToast(this, jsonObject.getString("StatusResponce"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    UtillibCommons.showCustomToast(this, "oops an error has ocured!");
                }
            }, error -> {
                if (dialog.isShowing())
                    dialog.dismiss();
                UtillibCommons.showCustomToast(this, "Unable to reach the server!");
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
