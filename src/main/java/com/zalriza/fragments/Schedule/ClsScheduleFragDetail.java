/*
 * Shows one schedule entry's details and lets the user check in or out at the scheduled site with
 * a photo and a remark. onCreateView fills the labels from the entry and asks the server for
 * today's check-in state, which sets the toggle label that onClick reads to choose IN or OUT. A
 * check-in tap passes a distance test, opens the camera, and pictureTaken shrinks and shows the
 * photo before the remark dialog opens. Confirming posts the check-in; after the server accepts
 * it, the photo is uploaded in the background and the state is reloaded. SelectedOperarion,
 * photoUri and ImageNamePrefix carry values between these asynchronous steps.
 */
package com.zalriza.fragments.Schedule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.zalriza.commons.AppSingleton;
import com.zalriza.commons.ClsCustomProgressDialog;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.girish.cameraLibrary.CustomCamera;
import com.zalriza.girish.cameraLibrary.OnPictureTaken;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONObject;

/**
 * Receives camera results through OnPictureTaken and handles its own clicks, so all user actions
 * come back through onClick and pictureTaken.
 */
public class ClsScheduleFragDetail extends Fragment implements View.OnClickListener, OnPictureTaken {
    /**
     * Hosting activity cast to onCommonListener in onCreateView; the host must implement it or the
     * cast throws. Used for navigation and snackbar messages.
     */
    onCommonListener inf;
    /**
     * Schedule entry being shown; it supplies coordinates, the schedule id and the location text
     * for every request.
     */
    private StatusResponce item;
    private AppCompatTextView txt_subject, txt_desc, txt_address, txt_statr_date, txt_end_date, txt_schedule_date, txt_assignBy;
    private LinearLayout ll_check_in, ll_update_cancel;
    private UtilLibSessionMgr mSessionMgr;
    private CircleImageView circle_check_in;
    ImageView img_show_on_map, img_schedule;
    AppCompatTextView txt_schedule_out, txt_schedule_out_time, txt_schedule_in_time, color_in, color_out;
    private Button btn_cancel, btn_update;

    /**
     * No-argument constructor that Android uses when it recreates the fragment; the entry then
     * comes back from the saved arguments Bundle.
     */
    public ClsScheduleFragDetail() {
    }

    /**
     * The entry is stored in the arguments as well as the field, so it survives recreation through
     * the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public ClsScheduleFragDetail(StatusResponce item) {
        this.item = item;
        Bundle bundle = new Bundle();
        bundle.putSerializable("item", item);
        setArguments(bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields because the network callbacks and the
        // dialog update them later.
        View view = inflater.inflate(R.layout.lay_schedule_detail, container, false);

        img_show_on_map = view.findViewById(R.id.img_show_on_map);
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        btn_cancel = view.findViewById(R.id.btn_cancel);
        btn_update = view.findViewById(R.id.btn_update);
        txt_subject = view.findViewById(R.id.txt_subject);
        txt_desc = view.findViewById(R.id.txt_desc);
        txt_address = view.findViewById(R.id.txt_address);
        txt_statr_date = view.findViewById(R.id.txt_statr_date);
        txt_end_date = view.findViewById(R.id.txt_end_date);
        txt_schedule_date = view.findViewById(R.id.txt_schedule_date);
        txt_assignBy = view.findViewById(R.id.txt_assignBy);
        ll_check_in = view.findViewById(R.id.ll_check_in);
        circle_check_in = view.findViewById(R.id.circle_check_in);
        LinearLayout ll_last_view = view.findViewById(R.id.ll_last_view);
        img_schedule = view.findViewById(R.id.img_schedule);
        txt_schedule_out = view.findViewById(R.id.txt_schedule_out);
        txt_schedule_out_time = view.findViewById(R.id.txt_schedule_out_time);
        txt_schedule_in_time = view.findViewById(R.id.txt_schedule_in_time);
        ll_update_cancel = view.findViewById(R.id.ll_update_cancel);
        color_out = view.findViewById(R.id.color_out);
        color_in = view.findViewById(R.id.color_in);

        ll_check_in.setOnClickListener(this);
        img_show_on_map.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_update.setOnClickListener(this);

        // With no arguments the update/cancel bar is hidden. It is shown only when the "from" key
        // equals "schedule", case-insensitively; otherwise the layout's default visibility stays.
        Bundle bundle = getArguments();

        if (bundle == null) {
            ll_update_cancel.setVisibility(View.GONE);
        } else {
            if (bundle.containsKey("item")) {
                // Replaces the field with the copy from the arguments, so a recreated fragment
                // gets back the same entry.
                item = (StatusResponce) bundle.getSerializable("item");
            }
            if ("schedule".equalsIgnoreCase(bundle.getString("from"))) {
                pageFrom = "schedule";
                ll_update_cancel.setVisibility(View.VISIBLE);
            }
        }


        try {
            // Dates arrive as date and time joined by 'T'; only the part before 'T' is compared,
            // so the time of day is ignored.
            String[] todays_srartdate = item.getStartDate().trim().split("T");

            // The check-in area shows only when today's date part equals the start date part. A
            // null entry or date throws into the catch below, which leaves the layout default.
            if (item.getTodayDate().trim().split("T")[0].equalsIgnoreCase(todays_srartdate[0])) {
                ll_last_view.setVisibility(View.VISIBLE);
            } else {
                ll_last_view.setVisibility(View.GONE);
            }
            // A role id other than "5" hides the check-in area even when the dates match. This
            // check runs second, so it overrides the date result.
            if (!mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
                ll_last_view.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each label is filled in its own try block, so a null field on the entry blanks only that
        // label and the rest still fill.
        String sourceString = null;
        try {
            sourceString = "<b>Subject: </b> " + item.getSubject().trim();
            txt_subject.setText(Html.fromHtml(sourceString));
            sourceString = "<b>Description: </b> " + item.getDescription().trim();
            txt_desc.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sourceString = "<b>Address:\n </b> " + item.getLocation().trim();
            txt_address.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Keeps only the date part; for a value whose time part is 14:30:00, only the text
            // before 'T' is shown.
            String[] values = item.getStartDate().trim().split("T");
            sourceString = "<b>Start Date: </b> " + values[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Applies the start-date text built in the previous block before the end date is
            // parsed.
            txt_statr_date.setText(Html.fromHtml(sourceString));
            String[] values = item.getEndDate().trim().split("T");
            sourceString = "<b>End Date: </b> " + values[0];
            txt_end_date.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String[] values = item.getScheduledDate().trim().split("T");
            sourceString = "<b>Schedule Date: </b> " + values[0];
            txt_schedule_date.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sourceString = "<b>Assigned By: </b> " + item.getAssignedby().trim();
            txt_assignBy.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Pops the map icon in from zero size when the screen opens.
        setScaleAnimation(img_show_on_map);
        // Starts the asynchronous state fetch; the check-in/out labels and the toggle text are set
        // only when its response arrives.
        callScheduleAttendace();
        // Prefix for uploaded photo names, read before any picture can be taken so
        // callMainCheckInOut always has it.
        ImageNamePrefix = mSessionMgr.getDetail("usercode");
        // The camera helper reports back to pictureTaken through this listener registration.
        mCustomCamera = new CustomCamera(getActivity());
        mCustomCamera.setPictureTakenListner(this);

        return view;
    }

    /**
     * Fetches today's check-in and check-out times for the user and sets the two time labels,
     * their colour bars and the toggle label txt_schedule_out. It runs on open and again after
     * every upload attempt, so the toggle flips from Check-In to Check-Out once the server has
     * recorded a check-in.
     */
    private void callScheduleAttendace() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            hMapkiosk.put("UserID", new UtilLibSessionMgr(getActivity()).getDetail("usercode"));

            final UtillibCommons wb = new UtillibCommons();
            // The tag is both the endpoint passed to generateURL and the request-queue tag.
            String REQUEST_TAG = "Schedule/CheckTodayUserSchedule";

            // A modal progress dialog blocks input until either listener dismisses it.
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();

            final String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            // Volley delivers both listeners on the main thread, so they can touch views directly.
            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // The "no records" reply is plain text, not JSON, so it is filtered out before
                    // parsing; in that case every label keeps its current text.
                    if (!result.contains("No Records Found for user for todays check in.")) {
                        JSONObject jsonObject = new JSONObject(result);
                        // Status "0" means the first StatusResponce element holds CheckInTime and
                        // CheckOutTime. Any other status resets both labels to the not-checked-in
                        // look.
                        if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                            String checkintoday = jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("CheckInTime");
                            String checkOuttoday = jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("CheckOutTime");

                            // This fixed timestamp marks "not checked in": the label shows zero
                            // time, the bar gets the primary colour, and the toggle becomes
                            // Check-In so the next tap sends IN.
                            if (checkintoday.equalsIgnoreCase("0001-01-01T00:00:00")) {
                                txt_schedule_in_time.setText("Check In : 00:00 AM");
                                color_in.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                txt_schedule_out.setText("Check-In");
                            } else {
                                try {
                                    // The time after 'T' is reparsed as 24-hour and printed as
                                    // 12-hour with AM/PM; for example 14:30:00 becomes "02:30 PM".
                                    String[] CheckinTime = checkintoday.trim().split("T");
                                    SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss");
                                    SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                    Date date = originalFormat.parse(CheckinTime[1]);
                                    txt_schedule_in_time.setText("Check In : " + targetFormat.format(date).toUpperCase());
                                    color_in.setBackgroundColor(Color.GREEN);
                                    txt_schedule_out.setText("Check-Out");
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // Checked only after a check-in exists. Whether or not a check-out
                                // is recorded, the toggle stays Check-Out, so later taps keep
                                // sending OUT.
                                if (checkOuttoday.equalsIgnoreCase("0001-01-01T00:00:00")) {
                                    txt_schedule_out_time.setText("Check Out : 00:00 AM");
                                    txt_schedule_out.setText("Check-Out");
                                    color_out.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                } else {
                                    try {
                                        String[] CheckoutTime = checkOuttoday.trim().split("T");
                                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss");
                                        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                        Date date = originalFormat.parse(CheckoutTime[1]);
                                        txt_schedule_out_time.setText("Check Out : " + targetFormat.format(date).toUpperCase());
                                        color_out.setBackgroundColor(Color.GREEN);
                                        txt_schedule_out.setText("Check-Out");
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        } else {
                            // Non-zero status resets both labels. The toggle becomes Check-In, so
                            // the next tap sends IN.
                            txt_schedule_in_time.setText("Check In : 00:00 AM");
                            color_in.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                            txt_schedule_out.setText("Check-In");

                            txt_schedule_out_time.setText("Check Out : 00:00 AM");
                            color_out.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                // On a network error only the progress dialog closes; the labels keep their
                // previous state and nothing is shown to the user.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }) {

                // Each request carries the shared header pair from UtillibCommons.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Volley retry policy: the timeout from UtillibCommons, up to 2 retries (so up to
            // three attempts), with the default backoff multiplier.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the view from 0 to full size around its centre over 150 ms; used as tap feedback.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    @Override
    public void onClick(View view) {
        // The toggle text, last set by callScheduleAttendace, decides the operation: exactly
        // "Check-In" (ignoring case) sends IN, and any other text sends OUT. Before the first
        // response arrives, the layout's default text decides.
        if (view.getId() == R.id.ll_check_in) {
            circle_check_in.setImageResource(R.drawable.location_red);
            setScaleAnimation(circle_check_in);

            if (txt_schedule_out.getText().toString().equalsIgnoreCase("Check-In")) {
                callCheckInOut("IN");
            } else {
                callCheckInOut("OUT");
            }
        } else if (view.getId() == R.id.img_show_on_map) {
            try {
                // Builds a geo: URI from the entry's coordinates for a map app. Locale.ENGLISH
                // keeps the decimal point a dot in every locale; a non-numeric coordinate throws
                // and is caught, so nothing opens.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));

                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                getActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.btn_cancel) {
            showAlert();
        } else if (view.getId() == R.id.btn_update) {
            // Opens the edit screen for the same entry. It expects the new fragment to already
            // carry an arguments Bundle, to which the Operation key is added before the host swaps
            // it in.
            Fragment frag = new ClsNewSchedulefrag(item);
            Bundle bundle = frag.getArguments();
            bundle.putString("Operation", "Update");
            frag.setArguments(bundle);
            inf.ChangeNav(frag);
        }
    }

    private void showAlert() {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The positive button is labelled "No" and does nothing. The negative button, labelled
            // "Yes", is the one that deletes. Back press cannot close the dialog.
            builder.setMessage("Cancel the assigned schedule?")
                    .setCancelable(false)
                    .setPositiveButton("No", (dialog, id) -> {
                    })
                    .setNegativeButton("Yes", (dialog, id) -> {
                        callServiceDeleteSchedule();
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the schedule id for deletion and toasts the raw reply. A status of "0" toasts it a
     * second time. The screen itself is not refreshed or closed.
     */
    private void callServiceDeleteSchedule() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
            hMapkiosk.put("ScheduleId", item.getScheduleId());

            final UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "Schedule/DeleteUsersSchedule";

            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();

            final String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
                try {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The raw reply is shown before parsing, so the user sees it even when the
                    // body is not valid JSON.
                    Toast.makeText(getActivity(), "" + result, Toast.LENGTH_SHORT).show();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        Toast.makeText(getActivity(), "" + result, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, error -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of check-in/out. The distance test has to pass before the camera opens, and the
     * chosen code is saved for the remark dialog that runs after the photo is taken.
     */
    private void callCheckInOut(String TypeCode) {
        try {
            // validateFirst returns 999 when the distance can't be computed, so a missing location
            // or a parse error also blocks here; only results up to 100 go on.
            if (validateFirst() > 100) {
                UtillibCommons.showCustomToast(getActivity(), "You need to be near Scheduled Premises.");
            } else {
                // Kept in a field because the camera result and the remark dialog arrive later
                // through callbacks that don't carry the code.
                SelectedOperarion = TypeCode;
                try {
                    // The front camera is used when the device reports one; otherwise the default
                    // camera opens.
                    if (UtillibCommons.checkCameraFront(getActivity())) {
                        mCustomCamera.startCameraFront();
                    } else {
                        mCustomCamera.startCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distance from UtillibCommons.CalculationByDistance between the entry's
     * coordinates and the current position held in UtillibCommons.lati/longi. Stays at 999 when
     * both current coordinates are zero, when the session's Lattitude or Longitude is empty, or
     * when parsing fails.
     */
    private double validateFirst() {
        double val = 999;
        try {
            // Both current coordinates being exactly zero is taken as no position yet, and the
            // default 999 is kept.
            if (UtillibCommons.lati != 0 || UtillibCommons.longi != 0) {
                if (!mSessionMgr.getDetail("Lattitude").equalsIgnoreCase("") && !mSessionMgr.getDetail("Longitude").equalsIgnoreCase("")) {
                    // The arguments go in the order entry latitude, current latitude, entry
                    // longitude, current longitude.
                    val = UtillibCommons.CalculationByDistance(Double.parseDouble(item.getLatitude()), UtillibCommons.lati, Double.parseDouble(item.getLongitude()), UtillibCommons.longi);
                } else {
                    UtillibCommons.showCustomToast(getActivity(), "Sorry,office details are not available.Please contact admin!");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Set to "schedule" in onCreateView when the update/cancel bar is shown.
     */
    String pageFrom = "";
    private CustomCamera mCustomCamera;
    private String ImageNamePrefix = "";
    /**
     * Camera callback. It records the photo's path, shows a shrunk copy and opens the remark
     * dialog (through compressImage), then keeps the path as a file Uri for the later upload. A
     * null bitmap ends the flow here, so no request is sent.
     */
    @Override
    public void pictureTaken(Bitmap bitmap, File filePath) {
        if (!(bitmap == null)) {
            try {
                strTempProfileImagePath = filePath.getPath();
                if (!strTempProfileImagePath.equalsIgnoreCase("")) {
                    compressImage(strTempProfileImagePath);
                }
                // Assigned after compressImage returns. The remark dialog's OK handler runs later
                // on the main thread, so this Uri is set before callMainCheckInOut reads it.
                photoUri = Uri.fromFile(new File(strTempProfileImagePath));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fixed extra rotation in degrees that compressImage applies after any EXIF rotation.
     */
    private int Orientation = 90;
    /**
     * Picks a power-free sample step from the bounds in options. For a 3000x4000 photo and a
     * 384x512 target, both ratios round to 8, so 8 is used; 12,000,000 pixels / 64 = 187,500 is
     * under the 393,216 cap, so the loop adds nothing.
     */
    public int calculateInSampleSize1(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Stays 1 when the image already fits, so it is decoded at full size.
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will
            // guarantee a final image with both dimensions larger than or equal
            // to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into the memory allocation limit.
        final float totalPixels = width * height;

        // Anything more than 2x the requested pixels we'll sample down further
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        // Raises the step by one until the sampled pixel count is at most twice the target area;
        // this loop handles ratios that rounded down.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Path of the last photo from the camera; photoUri is built from it.
     */
    String strTempProfileImagePath = "";
    /**
     * Decodes the photo at reduced size, fits it into at most 400 wide by 512 high keeping its
     * aspect, rotates it and shows it in img_schedule. It then opens the remark dialog. The result
     * is only displayed; the upload later sends the camera's own file.
     */
    public void compressImage(String imageUri) {
        Bitmap bmp = null;
        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // by setting this field as true, the actual bitmap pixels are not
        // loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // Reads only the dimensions; no pixels are loaded and the result is null.
        bmp = BitmapFactory.decodeFile(imageUri, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // max Height and width values of the compressed image is taken as
        // 512x400

        float maxHeight = 512.0f;
        float maxWidth = 400.0f;
        // Width-to-height ratios decide which side is clamped. Taller than 400:512 fixes height at
        // 512, wider fixes width at 400, and an equal ratio fixes both.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // width and height values are set maintaining the aspect ratio of the
        // image

        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            // Example: 3000x4000 has ratio 0.75, below 0.78125, so height becomes 512 and width
            // becomes (int)(0.128 * 3000) = 384.
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                // Example: 4000x1000 has ratio 4, so width becomes 400 and height becomes
                // (int)(0.1 * 1000) = 100.
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;

            }
        }

        // setting inSampleSize value allows to load a scaled down version of
        // the original image

        options.inSampleSize = calculateInSampleSize1(options, actualWidth,
                actualHeight);

        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;

        // this options allow android to claim the bitmap memory if it runs low
        // on memory
        options.inPurgeable = true;
        // These options have to be set before the second decode, because they affect only that
        // real pixel decode.
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        // After this decode, options.outWidth/outHeight hold the sampled bitmap's size; for
        // 3000x4000 with step 8 that is 375x500.
        try {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        // Empty ARGB canvas of the exact target size; the sampled bitmap is drawn into it next.
        try {
            scaledBitmap = Bitmap
                    .createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Stretches the sampled bitmap to the exact target: 384/375 and 512/500 both give 1.024 in
        // the example, scaled about the centre.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        // The bitmap is drawn centred, then the matrix scales it about the centre to fill the
        // canvas; 375x500 in 384x512 is drawn at offset (5, 6) before scaling.
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,
                middleY - bmp.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly

        try {
            ExifInterface exif;
            exif = new ExifInterface(imageUri);

            // Orientation is read from the original file, because the scaled bitmap has no EXIF
            // data.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }

            // Always added on top of the EXIF rotation; a photo tagged ROTATE_90 is turned 180
            // degrees in total, and an untagged one 90.
            matrix.postRotate(Orientation);

            // Rotating swaps width and height for 90 and 270 degree turns; the filter flag smooths
            // the result.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);

            new BitmapDrawable(scaledBitmap);
            img_schedule.setImageBitmap(scaledBitmap);
            img_schedule.setVisibility(View.VISIBLE);
            // The remark dialog opens only when decoding and rotation succeed. Any exception above
            // this stops the flow, so no check-in is sent.
            showInputBox();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IN or OUT, set by callCheckInOut and read when the remark dialog is confirmed.
     */
    private String SelectedOperarion = "";
    /**
     * Full-screen white dialog that collects an optional remark. It can't be cancelled, so OK is
     * the only way forward, and it sends the check-in/out with whatever text is entered, including
     * none.
     */
    private void showInputBox() {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_Quick_access);
            try {
                // Android requires title removal before content is set, so this runs ahead of
                // setContentView.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.lay_inputbox);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.WHITE));
            dialog.setCancelable(false);

            AppCompatEditText edt_remark = dialog.findViewById(R.id.edt_remark);
            Button btn_clear = dialog.findViewById(R.id.btn_clear);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_clear.setOnClickListener(view -> edt_remark.setText(""));
            btn_ok.setOnClickListener(view -> {
                // The request is queued first and the dialog closed after; the request's own
                // progress dialog then covers the screen.
                callMainCheckInOut(SelectedOperarion, edt_remark.getText().toString());
                dialog.dismiss();
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the check-in or check-out with the user, schedule, current coordinates, remark, type
     * code and a photo name. The server's reply decides whether the photo is uploaded. The same
     * name goes both to the server and to the upload, so the two stay linked.
     */
    private void callMainCheckInOut(String TypeCode,String Remark) {
        HashMap<String, Object> hMapkiosk = new HashMap<String, Object>();
        hMapkiosk.put("UserID", new UtilLibSessionMgr(getActivity()).getDetail("usercode"));
        hMapkiosk.put("Location", item.getLocation());
        hMapkiosk.put("ScheduleId", item.getScheduleId());
        // Coordinates are sent as read from UtillibCommons at this moment, not as they were when
        // the distance test passed.
        hMapkiosk.put("Lat", UtillibCommons.lati);
        hMapkiosk.put("Log", UtillibCommons.longi);
        hMapkiosk.put("Remark", Remark);
        hMapkiosk.put("Type", TypeCode);
        // Uses the device clock and default time zone; second resolution with the type code keeps
        // an IN and an OUT in the same second apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = sdf.format(new Date());
        // The picture id is the name the photo is uploaded under.
        final String uniqueID = ImageNamePrefix + "_" + currentDateandTime + "_" + TypeCode + ".png";
        // The name has the form prefix_yyyyMMddHHmmss_IN.png; the stamp has 14 digits.
        hMapkiosk.put("Pic", uniqueID);


        final UtillibCommons wb = new UtillibCommons();
        String REQUEST_TAG = "Schedule/CheckInCheckOutSchedule";

        final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
        dialog.show();

        final String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, result -> {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Replies are nested: status "0" at the top, then StatusResponce[0].Status "true"
                // for acceptance, with the message for the user in Column1.
                JSONObject jsonObject = new JSONObject(result);
                try {
                    if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                        try {
                            if (jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Status").equalsIgnoreCase("true")) {
                                inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                                // Upload starts only after the server has accepted the record. It
                                // runs off the main thread, and its completion reloads the
                                // attendance state.
                                new UploadImageAsync(photoUri, uniqueID).execute("");
                            } else {
                                inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            inf.showSnakBar("Oops an error has occures!.");
                        }
                    } else {
                        // Any non-zero status, or an exception while reading it, shows the
                        // distance message regardless of the actual cause.
                        inf.showSnakBar("You need to be near Scheduled Premises.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    inf.showSnakBar("You need to be near Scheduled Premises.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, error -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Unlike the other requests, a network failure here is reported to the user.
            inf.showSnakBar("Oops an error has occures!.");
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                return headers;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
    }

    private Uri photoUri;

    public static int REQUEST_IMAGE_CAPTURE = 9;

    /**
     * Uploads the photo file in binary mode on a background thread under the name sent to the
     * server. The result is shown on the main thread and the attendance state is reloaded whatever
     * the outcome.
     */
    private class UploadImageAsync extends AsyncTask<String, Void, Boolean> {
        private Uri selectedImageUri;
        private String imageName;

        public UploadImageAsync(Uri selectedImageUri, String imageName) {
            this.selectedImageUri = selectedImageUri;
            this.imageName = imageName;
        }

        @Override
        protected Boolean doInBackground(String... options) {
            // A new client per upload; it is always disconnected in the finally block, even after
            // a failed login or an exception.
            FTPClient con = new FTPClient();
            try {
                con.connect("ftp.server.example");

                selectedImageUri.getPath();
                // A failed login skips the upload and falls through to return false.
                if (con.login("FTP_USER", "FTP_PASSWORD")) {
                    // Passive mode makes the client open the data connection, which works from
                    // behind device NAT and firewalls.
                    con.enterLocalPassiveMode();
                    // Binary type is needed so the PNG bytes are not changed by text line-ending
                    // conversion.
                    con.setFileType(FTP.BINARY_FILE_TYPE);

                    // Resolves the Uri to a file path; for the file Uri built in pictureTaken this
                    // is the camera's output file.
                    File imageFile = new File(getRealPathFromURI(selectedImageUri));

                    FileInputStream in = new FileInputStream(imageFile);

                    String pathtemp = "/AttendenceImage/" + imageName;
                    boolean result;
                    try {
                        // The stream is closed in finally whether storeFile succeeds, fails or
                        // throws.
                        result = con.storeFile(pathtemp, in);
                    } finally {
                        in.close();
                    }
                    if (result) Log.v("upload result", "succeeded");
                    con.logout();
                    // Logs out only after a finished transfer; on the exception path the finally
                    // block just disconnects.
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        /**
         * Looks up the MediaStore DATA column for the Uri. Any failure, including a null cursor or
         * no matching row, falls back to the Uri's own path.
         */
        public String getRealPathFromURI(Uri contentUri) {
            String retrivePath;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor;
                cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                retrivePath = cursor.getString(columnIndex);
            } catch (Exception e) {
                retrivePath = contentUri.getPath();
            }
            return retrivePath;
        }

        /**
         * Runs on the main thread. A failed upload hides the photo preview, while the check-in
         * record already sent to the server stays.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                img_schedule.setVisibility(View.VISIBLE);
                inf.showSnakBar("Image Uploaded Successfully!");
            } else {
                inf.showSnakBar("Image Upload Failed!");
                img_schedule.setVisibility(View.INVISIBLE);
            }
            // Reloads today's times so the labels and the toggle reflect the new check-in or
            // check-out whether or not the upload worked.
            callScheduleAttendace();
        }
    }
}
