/*
 * Shows the attendance history screen: it shows the "Name" argument in the user name label, or
 * hides the label when no arguments were passed, and sets the activity header on resume. The host
 * activity must implement onCommonListener, because it is cast without a check. When destroyed, it
 * blanks the static UtillibCommons.UserCode, which the dashboard sets before opening this screen.
 */
package com.zalriza.fragments.AttendanceHistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

public class AttendanceHistoryFragment extends Fragment {
    UtilLibSessionMgr sessionMgr;
    private onCommonListener inf;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_attendance_history, container, false);

        sessionMgr = new UtilLibSessionMgr(getActivity());
        inf=(onCommonListener)getActivity();

        AppCompatTextView txt_user_name = view.findViewById(R.id.txt_user_name);
        try {
            Bundle bundle = this.getArguments();
            // The dashboard's "My Attendance" entry creates this fragment without calling
            // setArguments, so in that case getArguments returns null and the label is hidden.
            if (bundle == null) {
                txt_user_name.setVisibility(View.GONE);
            } else {
                txt_user_name.setVisibility(View.VISIBLE);
                txt_user_name.setText(bundle.getString("Name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        inf.setHeader("Attendance History");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        UtillibCommons.UserCode = "";
    }

}
