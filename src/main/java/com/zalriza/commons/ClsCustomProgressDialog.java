/*
 * A ProgressDialog that, when first shown, swaps in the fm_dialog_processing layout and a
 * transparent window background. ctor returns one that is indeterminate and not cancelable, so
 * back press or an outside touch will not close it and the caller must dismiss it.
 */
package com.zalriza.commons;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.gbc.com.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ClsCustomProgressDialog extends ProgressDialog {

	@SuppressWarnings("static-access")
	public ClsCustomProgressDialog(Context context) {
		super(context);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_dialog_processing);
		try {
			// A clear window background leaves only the custom layout visible; if this fails, the
			// default background stays and the dialog still shows.
			getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
		} catch (Exception e) {
			// ingore exception
			e.printStackTrace();
		}
	}
	/**
	 * Static function to create a progress dialog
	 * @param context - Context
	 * @return ProgressDialog
	 */
	public static ProgressDialog ctor(Context context){
		ClsCustomProgressDialog dialog = new ClsCustomProgressDialog(context);
		ProgressWheel pd = new ProgressWheel(context);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
