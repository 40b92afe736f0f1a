/*
 * Fills the profile screen once from values the session manager holds, one text view per detail,
 * and sets the host activity's title each time the screen resumes. The host activity is cast to
 * onCommonListener, so this fragment can only live inside an activity that implements it.
 */
package com.zalriza.fragments.Profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gbc.com.R;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.interaces.onCommonListener;

/**
 * Shows the signed-in user's details as stored at login.
 */
public class ProfileFragment extends Fragment {
    private onCommonListener inf;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Kept in a field because onResume needs it; a host that does not implement
        // onCommonListener fails here with a ClassCastException.
        inf = (onCommonListener) getActivity();
        // Each detail is read once when the view is built, so a later change to the session shows
        // only after the view is built again.
        UtilLibSessionMgr mSessionMgr = new UtilLibSessionMgr(getActivity());
        ((AppCompatTextView) view.findViewById(R.id.txt_name)).setText(mSessionMgr.getDetail("FirstName") + " " + mSessionMgr.getDetail("LastName"));
        ((AppCompatTextView) view.findViewById(R.id.txt_emp_code)).setText(mSessionMgr.getDetail("emp_code"));
        ((AppCompatTextView) view.findViewById(R.id.txt_email)).setText(mSessionMgr.getDetail("EmailId"));
        ((AppCompatTextView) view.findViewById(R.id.txt_mobile)).setText(mSessionMgr.getDetail("Mobile1"));
        ((AppCompatTextView) view.findViewById(R.id.txt_dob)).setText(mSessionMgr.getDetail("DOB"));
        ((AppCompatTextView) view.findViewById(R.id.txt_doj)).setText(mSessionMgr.getDetail("DOJ"));
        ((AppCompatTextView) view.findViewById(R.id.txt_address)).setText(mSessionMgr.getDetail("Address"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume rather than at creation, so the title comes back whenever this
        // screen returns to the front.
        inf.setHeader("Profile");
    }
}
