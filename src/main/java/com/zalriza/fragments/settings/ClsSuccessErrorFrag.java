/*
 * Shows a message beside a check-mark image. The message given to the constructor is also stored
 * in the arguments Bundle, and onCreateView reads it back from there, so it survives recreation
 * through the empty constructor. On Lollipop and later an animated vector check is started; older
 * versions get a static image. Taps on the root view are received but do nothing.
 */
package com.zalriza.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gbc.com.R;

public class ClsSuccessErrorFrag extends Fragment implements View.OnClickListener {

    AppCompatActivity activity;
    private String msg;
    @SuppressLint("ValidFragment")
    public ClsSuccessErrorFrag(String msg) {
        this.msg = msg;
        Bundle args = new Bundle();
        args.putString("msg", msg);
        setArguments(args);
    }

    public ClsSuccessErrorFrag() {
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_success_dialog, container, false);
        // The arguments take precedence over the field, because only they survive when the
        // fragment is recreated.
        if (getArguments() != null)
            msg = getArguments().getString("msg");
        Context mContext = getActivity();
        ImageView imv_check = view.findViewById(R.id.imv_check);
        AppCompatTextView txt_pin_in = view.findViewById(R.id.txt_pin_in);

        try {
            txt_pin_in.setText(msg);
            // AnimatedVectorDrawable and Context.getDrawable both need API 21, which is why this
            // version check is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final AnimatedVectorDrawable draw = (AnimatedVectorDrawable) mContext.getDrawable(R.drawable.animated_check);
                imv_check.setImageDrawable(draw);
                assert draw != null;
                draw.start();
            } else {
                imv_check.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.right_ick_xxxhdpi));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
