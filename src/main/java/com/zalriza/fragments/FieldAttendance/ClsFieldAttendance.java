/*
 * Runs the field attendance screen. It decides from the day's status whether the
 * check-in/check-out button is shown, has the user take a photo, shrinks and saves it, and asks
 * for a remark. It then posts the attendance with the GPS position to a web service and, only once
 * the service accepts it, uploads the photo over FTP. Control runs from onClick through
 * captureImageFirst, the camera callback pictureTaken, compressImage, showInputBox and
 * callCheckInOut to UploadImageAsync, which ends by calling callTodaysAttendance. The chosen mode,
 * IN or OUT, is kept in SelectedOperarion for that whole chain. The button label is the state
 * onClick reads.
 */
package com.zalriza.fragments.FieldAttendance;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.zalriza.girish.cameraLibrary.CustomCamera;
import com.zalriza.girish.cameraLibrary.OnPictureTaken;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that is also the click listener for the check-in area and the picture callback for
 * CustomCamera. Every photo the camera delivers comes back here through pictureTaken.
 */
@SuppressLint("ValidFragment")
public class ClsFieldAttendance extends Fragment implements View.OnClickListener, OnPictureTaken {
    /**
     * Host activity cast to the listener interface in onCreateView, so the activity must implement
     * onCommonListener or a ClassCastException is thrown. It is used for snackbars, the header,
     * alarms and back navigation.
     */
    private onCommonListener inf;
    private UtilLibSessionMgr mSessionMgr;
    /**
     * Preview of the processed photo. It is made visible after compression and on a successful
     * upload, and hidden again when the web call or the upload fails.
     */
    ImageView tmp;
    private LinearLayout ll_check_in;
    /**
     * Holds "IN" or "OUT", set by captureImageFirst. showInputBox sends it as the Type, and
     * UploadImageAsync.onPostExecute reads it later to start or stop the alarm, so it must not
     * change while a capture is in progress.
     */
    private String SelectedOperarion = "";
    private CustomCamera mCustomCamera;
    private AppCompatTextView txt_check_in;
    /**
     * Path of the last photo from the camera. Only an empty path stops compression.
     */
    String strTempProfileImagePath = "";
    ArrayList<StatusResponce> arylstStrResponceDescription;
    /**
     * Raw JSON of today's status. An empty string means no status and leaves the button visible.
     */
    private String resp = "";
    private ClsFieldAtendanceList clsFieldAtendanceList;
    String address;
    /**
     * Current GPS position handed in by the caller. The pair 0,0 is treated everywhere as "no fix"
     * and blocks both check-in and check-out.
     */
    double pagelat;
    double pagelon;

    public ClsFieldAttendance() {
    }

    /**
     * Besides filling the fields directly, copies every value into the argument Bundle and
     * registers the list fragment as target. When the system recreates the fragment through the
     * empty constructor, onCreateView can then restore the same state from getArguments and
     * getTargetFragment. The list goes in as Serializable, so its elements must be serializable
     * for the bundle to be saved.
     */
    @SuppressLint("ValidFragment")
    public ClsFieldAttendance(ArrayList<StatusResponce> arylstStrResponceDescription_curr, String resp, ClsFieldAtendanceList clsFieldAtendanceList, String address, double lat, double lon) {
        this.arylstStrResponceDescription = arylstStrResponceDescription_curr;
        this.resp = resp;
        this.clsFieldAtendanceList = clsFieldAtendanceList;
        this.address = address;
        this.pagelat = lat;
        this.pagelon = lon;
        Bundle args = new Bundle();
        args.putSerializable("list", arylstStrResponceDescription_curr);
        args.putString("resp", resp);
        args.putString("address", address);
        args.putDouble("lat", lat);
        args.putDouble("lon", lon);
        setArguments(args);
        setTargetFragment(clsFieldAtendanceList, 0);
    }

    /**
     * Inflates the layout, restores the arguments and wires the camera, then sets up the screen in
     * two independent steps. The resp JSON decides whether the check-in area is shown at all. The
     * status list decides whether the label reads Check-In or Check-Out, plus the times, colours
     * and icon. A parse failure in the first step leaves the button visible with red markers.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_field_attendance, container, false);
        if (getArguments() != null) {
            arylstStrResponceDescription = (ArrayList<StatusResponce>) getArguments().getSerializable("list");
            resp = getArguments().getString("resp");
            address = getArguments().getString("address");
            pagelat = getArguments().getDouble("lat");
            pagelon = getArguments().getDouble("lon");
            // The target set in the constructor survives recreation. Casting it back here is how
            // clsFieldAtendanceList is recovered for the onUpdate call after a successful upload.
            clsFieldAtendanceList = (ClsFieldAtendanceList) getTargetFragment();
        }
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        tmp = view.findViewById(R.id.tmp);
        tmp.setVisibility(View.INVISIBLE);
        ll_check_in = view.findViewById(R.id.ll_check_in);
        CircleImageView img_checkIn = view.findViewById(R.id.img_checkIn);
        AppCompatTextView color_checkin = view.findViewById(R.id.color_checkin);
        AppCompatTextView color_checkout = view.findViewById(R.id.color_checkout);
        txt_check_in = view.findViewById(R.id.txt_check_in);
        AppCompatTextView txt_check_in_time = view.findViewById(R.id.txt_check_in_time);
        AppCompatTextView txt_check_out_time = view.findViewById(R.id.txt_check_out_time);
        ll_check_in.setOnClickListener(this);
        mCustomCamera = new CustomCamera(getActivity());
        mCustomCamera.setPictureTakenListner(this);

        // resp is dereferenced here, so it must never be null. The empty default and the
        // constructor argument must stay non-null strings.
        if (resp.equalsIgnoreCase("")) {
            ll_check_in.setVisibility(View.VISIBLE);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("StatusResponce");
                    // Only the first StatusResponce entry is read. A time containing "00:00" is
                    // taken as "not recorded", so a missing check-in keeps the button visible.
                    if (jsonArray.getJSONObject(0).getString("CheckInTime").contains("00:00")) {
                        ll_check_in.setVisibility(View.VISIBLE);

                    } else {
                        // After a recorded check-out, the lunch times decide. With no lunch
                        // check-in the button is hidden. A lunch check-in without a lunch
                        // check-out also hides it. Both recorded shows it again. With no check-out
                        // yet, the button stays visible so the user can check out.
                        if (!jsonArray.getJSONObject(0).getString("CheckOutTime").contains("00:00")) {
                            if (jsonArray.getJSONObject(0).getString("LunchCheckIn").contains("00:00")) {
                                ll_check_in.setVisibility(View.GONE);
                            } else {
                                if (!jsonArray.getJSONObject(0).getString("LunchCheckOut").contains("00:00")) {
                                    ll_check_in.setVisibility(View.VISIBLE);
                                } else {
                                    ll_check_in.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ll_check_in.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    ll_check_in.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ll_check_in.setVisibility(View.VISIBLE);
                color_checkin.setBackgroundColor(Color.RED);
                color_checkout.setBackgroundColor(Color.RED);
                img_checkIn.setImageResource(R.drawable.club_checkout);
            }
        }

        try {
            if (arylstStrResponceDescription != null) {
                if (arylstStrResponceDescription.isEmpty()) {
                    txt_check_in.setText("Check-In");
                    txt_check_in_time.setText("00:00 AM");
                    txt_check_out_time.setText("00:00 AM");
                    color_checkin.setBackgroundColor(Color.RED);
                    color_checkout.setBackgroundColor(Color.RED);
                    img_checkIn.setImageResource(R.drawable.club_checkin);
                } else {
                    try {
                        // A check-out time containing "0001" marks an open record. The label
                        // switches to Check-Out, and that label text is exactly what onClick tests
                        // to choose the OUT path.
                        if (arylstStrResponceDescription.get(0).getCheckouttime().contains("0001")) {
                            txt_check_in.setText("Check-Out");
                            img_checkIn.setImageResource(R.drawable.club_checkout);
                            try {
                                // The server time uses a "T" separator, which is swapped for a
                                // space to match the parse pattern. For example, a time part of
                                // 14:05:09.000 is shown as 02:05:09 PM. If parsing fails, the
                                // label and icon are already set to Check-Out but the times and
                                // colours keep their layout defaults.
                                String checkIn = arylstStrResponceDescription.get(0).getCheckintime();
                                checkIn = checkIn.replace("T", " ");
                                DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
                                DateFormat targetFormat = new SimpleDateFormat("hh:mm:ss aa");
                                Date date = originalFormat.parse(checkIn);
                                txt_check_in_time.setText(targetFormat.format(date).toUpperCase());
                                txt_check_out_time.setText("00:00 AM");
                                color_checkin.setBackgroundColor(Color.GREEN);
                                color_checkout.setBackgroundColor(Color.RED);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            txt_check_in.setText("Check-In");
                            img_checkIn.setImageResource(R.drawable.club_checkin);
                            txt_check_in_time.setText("00:00 AM");
                            txt_check_out_time.setText("00:00 AM");
                            color_checkin.setBackgroundColor(Color.RED);
                            color_checkout.setBackgroundColor(Color.RED);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null list, as opposed to an empty one, only resets the label and icon and
                // leaves the times and colours untouched.
                txt_check_in.setText("Check-In");
                img_checkIn.setImageResource(R.drawable.club_checkin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The label text is the only state consulted. "Check-In", compared case-insensitively, starts
     * a check-in photo. Anything else is treated as check-out and allowed only when validateFirst
     * returns under 200. validateFirst returns 999 whenever it cannot compute a distance, so every
     * failure there also ends in the "same place" snackbar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_in:
                if (txt_check_in.getText().toString().equalsIgnoreCase("Check-In")) {
                    captureImageFirst("IN");
                } else {
                    // check-out is only allowed close to the check-in position
                    if (validateFirst() < 200)
                        captureImageFirst("OUT");
                    else
                        inf.showSnakBar("You must be the same place where you were check-In last time!");
                }
                break;
        }
    }

    /**
     * Returns the distance between the stored check-in position of the first status entry and the
     * current position, or 999 when it cannot be worked out. That happens with no GPS fix, a null
     * or blank stored latitude or longitude, or a value that fails Double.parseDouble. Each case
     * also shows its own message. The stored coordinates are passed first in each pair, as (stored
     * lat, current lat, stored lon, current lon).
     */
    private double validateFirst() {
        double val = 999;
        try {
            if (pagelat == 0 && pagelon == 0) {
                inf.showSnakBar("GPS is off or signal is low. Try again later");
            } else {
                // An empty or null list throws here. The outer catch swallows it, so the caller
                // sees 999 with no toast.
                if (arylstStrResponceDescription.get(0).getCheckInLat() == null) {
                    UtillibCommons.showCustomToast(getActivity(), "Sorry,Check-In Details not available .Please contact admin!");
                } else if (arylstStrResponceDescription.get(0).getCheckInlong() == null) {
                    UtillibCommons.showCustomToast(getActivity(), "Sorry,Check-In Details not available .Please contact admin!");
                } else if (arylstStrResponceDescription.get(0).getCheckInLat().trim().equalsIgnoreCase("")) {
                    UtillibCommons.showCustomToast(getActivity(), "Sorry,Check-In Details not available .Please contact admin!");
                } else if (arylstStrResponceDescription.get(0).getCheckInlong().trim().equalsIgnoreCase("")) {
                    UtillibCommons.showCustomToast(getActivity(), "Sorry,Check-In Details not available .Please contact admin!");
                } else {
                    try {
                        double lat = Double.parseDouble(arylstStrResponceDescription.get(0).getCheckInLat());
                        double lon = Double.parseDouble(arylstStrResponceDescription.get(0).getCheckInlong());
                        val = UtillibCommons.CalculationByDistance(lat, pagelat, lon, pagelon);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtillibCommons.showCustomToast(getActivity(), "Sorry,Check-In Details not available .Please contact admin!");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    /**
     * Refuses to start without a GPS fix. Otherwise it records the operation before launching the
     * camera, because the result arrives later through pictureTaken and everything after that
     * relies on SelectedOperarion. The front camera is used when checkCameraFront reports one,
     * otherwise the default camera.
     */
    private void captureImageFirst(String operation) {
        if (pagelat == 0 && pagelon == 0) {
            inf.showSnakBar("GPS is off or signal is low. Try again later");
        } else {
            SelectedOperarion = operation;
            try {
                if (UtillibCommons.checkCameraFront(getActivity())) {
                    mCustomCamera.startCameraFront();
                } else {
                    mCustomCamera.startCamera();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the activity header every time the fragment becomes visible again, including on return
     * from the camera.
     */
    @Override
    public void onResume() {
        super.onResume();
        inf.setHeader("Field Attendance");
    }

    /**
     * Camera callback. A null bitmap means nothing was captured and is ignored. Otherwise only the
     * file path is used: compressImage re-reads the photo from disk instead of using the passed
     * bitmap.
     */
    @Override
    public void pictureTaken(Bitmap bitmap, File filePath) {
        if (bitmap != null) {
            try {
                strTempProfileImagePath = filePath.getPath();
                if (!strTempProfileImagePath.equalsIgnoreCase("")) {
                    compressImage(strTempProfileImagePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks a decode subsample factor. It starts from the smaller of the rounded height and width
     * ratios, then raises it one step at a time while the subsampled pixel count stays above twice
     * the requested area. For example, a 400x1600 image with a 100x100 request starts at 4.
     * 640000/16 = 40000 is still above 20000, so the factor rises to 5, giving 25600, then to 6,
     * giving 17777, and it stops at 6.
     */
    public int calculateInSampleSize1(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and
            // width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we need to
        // surmise the inSampleSize from the total pixels.
        final float totalPixels = width * height;
        // Anything more than 2x the requested pixels we'll sample down
        // further.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while ((totalPixels / (inSampleSize * inSampleSize)) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Shrinks the photo into a bitmap of at most 128x128, keeping the aspect ratio. It first reads
     * only the bounds, then decodes a subsampled copy, draws it scaled onto the target bitmap and
     * rotates the result. Finally it writes the result as PNG to the cache file "Field" and opens
     * the remark dialog with that file. Any failure after decoding is caught, and then no dialog
     * appears, so no attendance is sent.
     */
    public void compressImage(String imageUri) {
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // by setting this field as true, decodeFile only reads the bounds
        // and returns null so that memory is not allocated to the bitmap
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);
        int actualHeight = options.outHeight;
        // With inJustDecodeBounds set, bmp is null at this point and only options.outWidth and
        // outHeight hold the real size, which is why the bitmap is decoded again further down.
        int actualWidth = options.outWidth;
        // max Height and width values of the compressed image is taken as
        // 128x128
        float maxHeight = 128.0f;
        float maxWidth = 128.0f;
        // The longer side is fitted to 128. For a 4000x3000 photo, imgRatio is 1.33, above
        // maxRatio 1, so the scale is 128/4000 = 0.032 and the target becomes 128x96. That pair is
        // also what calculateInSampleSize1 receives, which yields 31 here.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;
        // width and height values are set maintaining the aspect ratio of the
        // image
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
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
        options.inSampleSize = calculateInSampleSize1(options, actualWidth, actualHeight);
        // inJustDecodeBounds set to false to load the actual bitmap
        options.inJustDecodeBounds = false;
        // this options allow android to claim the bitmap memory if it runs low
        // on memory
        options.inPurgeable = true;
        // These options and the 16 KB temporary buffer only affect decoding memory. The sample
        // size set just above is what actually limits the decoded size.
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        try {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // After the second decode, outWidth and outHeight describe the decoded, subsampled bitmap.
        // The ratios therefore map that bitmap onto the target size. Drawing it centred on the
        // middle point and scaling around that same point fills the target exactly.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        assert scaledBitmap != null;
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri);
            // The rotation is the EXIF angle plus a fixed 90 degrees added after the switch.
            // ROTATE_90 gives 180 in total, and an undefined orientation gives 90. createBitmap
            // with this matrix swaps width and height whenever the total is 90 or 270.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            matrix.postRotate(90);
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

            BitmapDrawable bd = new BitmapDrawable(scaledBitmap);
            tmp.setImageBitmap(scaledBitmap);
            tmp.setVisibility(View.VISIBLE);
            Bitmap bitmap = scaledBitmap;
            // The file name is fixed, so every capture overwrites the previous one in the cache.
            // createNewFile does nothing if the file exists, and FileOutputStream truncates it
            // before writing.
            File f = new File(getActivity().getCacheDir(), "Field");
            f.createNewFile();
//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect. The file size depends only
            // on the 128-pixel-bounded bitmap.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
//write the bytes in file
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
            }
            showInputBox(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a fullscreen-flagged, non-cancelable dialog, so the only way out is OK with a
     * non-empty remark, which sends the attendance. The remark is sent both as Remark and as
     * Description, and the address captured at construction goes in as Location.
     */
    private void showInputBox(final File f) {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_Quick_access);

            try {
                // requestFeature must run before setContentView or Android throws. The try keeps a
                // failure here from stopping the dialog.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.lay_inputbox_field);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // The window is sized from the screen, half its width and the height divided by 1.1.
            // On a 1080x1920 screen that is 540x1745.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int absoluteHeightInPx = displayMetrics.heightPixels;
            int absoluteWidthInPx = displayMetrics.widthPixels;
            lp.width = absoluteWidthInPx / 2;
            lp.height = (int) (absoluteHeightInPx / 1.1);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.setCancelable(false);

            final AppCompatEditText edt_remark = dialog.findViewById(R.id.edt_remark);

            Button btn_clear = dialog.findViewById(R.id.btn_clear);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);
            btn_clear.setOnClickListener(view -> edt_remark.setText(""));
            btn_ok.setOnClickListener(view -> {
                if (edt_remark.getText().toString().isEmpty()) {
                    UtillibCommons.showCustomToast(getActivity(), "Enter remark!");
                } else {
                    callCheckInOut(SelectedOperarion, edt_remark.getText().toString(), address, edt_remark.getText().toString(), f);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the attendance record and starts the FTP upload only after the service confirms it.
     * The same generated file name goes into the Pic field and becomes the remote file name, which
     * is what ties the server record to the uploaded photo. The response is read as: status "0"
     * with a StatusResponce array whose first entry has Status "true" means accepted. Column1
     * carries the message, and any other status puts a plain message in StatusResponce.
     */
    private void callCheckInOut(final String TypeCode, final String Remark, final String edt_location, final String edt_desc, final File f) {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("Lat", pagelat);
            hMapkiosk.put("Log", pagelon);

            // A random UUID with dashes removed plus ".png" gives a 36-character name, unlikely to
            // collide between uploads in the shared remote folder.
            String uniqueID = UUID.randomUUID().toString().replace("-", "");
            uniqueID = uniqueID + ".png";
            hMapkiosk.put("Pic", uniqueID);
            hMapkiosk.put("Type", TypeCode);
            hMapkiosk.put("Location", edt_location);
            hMapkiosk.put("UserID", mSessionMgr.getDetail("usercode"));
            hMapkiosk.put("Remark", Remark);
            hMapkiosk.put("Description", edt_desc);
            final String ImageName = uniqueID;
            // A check-in starts a new record, so its id is the string "0". A check-out refers to
            // the first status entry's id. If that lookup fails, the number 0 is sent instead of
            // the string.
            if (TypeCode.equalsIgnoreCase("in")) {
                hMapkiosk.put("ScheduleTransId", "0");
            } else {
                try {
                    hMapkiosk.put("ScheduleTransId", arylstStrResponceDescription.get(0).getId());
                } catch (Exception e) {
                    e.printStackTrace();
                    hMapkiosk.put("ScheduleTransId", 0);
                }
            }
            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "DailySchedule/CheckInDailyScheduleAttendence";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    result -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                if (jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Status").equalsIgnoreCase("true")) {
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                                    new UploadImageAsync(f, ImageName).execute("");
                                } else {
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                                }
                            } else {
                                inf.showSnakBar(jsonObject.getString("StatusResponce"));
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    },
                    error -> {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        tmp.setVisibility(View.INVISIBLE);
                        inf.showSnakBar("Attendance not marked. Please try again!");
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Uses the shared connection timeout with 2 retries and the default backoff, so a slow
            // server can receive the POST more than once.
            strReq.setRetryPolicy(new DefaultRetryPolicy(UtillibCommons.timeoutConnection, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the current user's attendance status and sets the button's visibility from it. It
     * runs after every upload attempt, whether it succeeded or not. Only status "0" changes
     * anything: the button stays visible until the first check-in, is hidden between a lunch
     * check-in and a lunch check-out, and is visible otherwise. Unlike onCreateView, the check-out
     * time is not consulted here. Times count as missing when they contain "00:00:00". Errors only
     * close the progress dialog.
     */
    private void callTodaysAttendance() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("UserID", new UtilLibSessionMgr(getActivity()).getDetail("usercode"));
            UtillibCommons wb = new UtillibCommons();
            String REQUEST_TAG = "Attendence/GetCurrentUserAttendenceStatus";
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    result -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            JSONObject object = new JSONObject(result);
                            try {
                                JSONArray jsonArray = object.getJSONArray("StatusResponce");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                                if (jrr.getJSONObject(0).getString("CheckInTime").contains("00:00:00")) {
                                    ll_check_in.setVisibility(View.VISIBLE);
                                } else {
                                    if (jrr.getJSONObject(0).getString("LunchCheckIn").contains("00:00:00")) {
                                        ll_check_in.setVisibility(View.VISIBLE);
                                    } else {
                                        if (!jrr.getJSONObject(0).getString("LunchCheckIn").contains("00:00:00")) {
                                            if (jrr.getJSONObject(0).getString("LunchCheckOut").contains("00:00:00")) {
                                                ll_check_in.setVisibility(View.GONE);
                                            } else {
                                                ll_check_in.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            ll_check_in.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    },
                    error -> {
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

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uploads the saved photo over FTP off the main thread and then refreshes the screen. As an
     * inner class it reads the fragment's fields, such as tmp, inf, SelectedOperarion and
     * clsFieldAtendanceList, when it finishes.
     */
    @SuppressLint("StaticFieldLeak")
    private class UploadImageAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        File f;
        private String ImageName = "";

        UploadImageAsync(File f, String ImageName) {
            this.f = f;
            this.ImageName = ImageName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
        }

        /**
         * Connects, logs in, switches to passive mode and binary type, then stores the file under
         * /AttendenceImage/ with the name already sent to the service. It returns false when login
         * is refused or anything throws. The connection is always closed in finally, even after
         * logout.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            FTPClient con = new FTPClient();
            try {
                con.connect("ftp.example");
                if (con.login("FTP_USERNAME", "FTP_PASSWORD")) {
                    con.enterLocalPassiveMode();
                    con.setFileType(FTP.BINARY_FILE_TYPE);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    String pathtemp = "/AttendenceImage/" + ImageName;
                    boolean result;
                    try (FileInputStream in = new FileInputStream(f)) {
                        result = con.storeFile(pathtemp, in);
                    }
                    if (result)
                        Log.v("upload result", "succeeded");
                    con.logout();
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
         * Runs on the main thread. On success, the mode chosen at capture time decides whether the
         * alarm is started (IN) or closed (OUT). The list fragment is then told to refresh and the
         * activity navigates back. The status is re-queried in both cases, so the button reflects
         * the server's view even after a failed upload.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result) {
                tmp.setVisibility(View.VISIBLE);
                inf.showSnakBar("Image Uploaded Successfully!");
                if (SelectedOperarion.equalsIgnoreCase("IN")) {
                    inf.startAlarm();
                } else
                    inf.closeAlarm();
                clsFieldAtendanceList.onUpdate();
                inf.onBack(3);
            } else {
                inf.showSnakBar("Image Upload Failed!");
                tmp.setVisibility(View.INVISIBLE);
            }
            callTodaysAttendance();
        }
    }
}
