/*
 * Runs an attendance screen that marks check-in, check-out and lunch in and out with a photo and a
 * remark. When the view is created it fetches the office coordinates, stores them in the session
 * and then loads today's attendance status, which sets the tile labels, colours, times and
 * visibility. Tapping a tile checks the distance to the office and opens the camera; pictureTaken
 * shrinks and rotates the photo, writes it as a PNG to the cache and opens a remark dialog.
 * Pressing OK posts the attendance record with a generated image name, and only when the server
 * accepts it is the file uploaded over FTP under that name. SelectedOperarion carries the chosen
 * type code from the tap through the camera and dialog to the request, and every finished upload
 * reloads the status.
 */
package com.zalriza.fragments.Attendance;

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
import android.text.format.DateFormat;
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
import com.zalriza.girish.cameraLibrary.CustomCamera;
import com.zalriza.girish.cameraLibrary.OnPictureTaken;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives both tile taps and the camera's picture callback. The host activity must implement
 * onCommonListener, because onCreateView casts getActivity() to it and every message, header and
 * alarm call goes through that reference.
 */
public class AttendanceFragment extends Fragment implements View.OnClickListener, OnPictureTaken {
    private LinearLayout ll_check_in, ll_lunch_in;
    private onCommonListener inf;
    private CircleImageView img_checkIn, img_lunch;
    private AppCompatTextView color_checkin, color_checkout, color_lunchin, color_lunchout, txt_check_in, txt_lunch_in, txt_check_in_time, txt_check_out_time, txt_lunch_in_time, txt_lunch_out_time;
    private ImageView tmp;
    /**
     * SelectedOperarion holds the type code chosen in onClick ("IN", "OUT", "LIN" or "LOUT"). It
     * must stay unchanged from the tap until the remark dialog's OK button, which sends it as the
     * request's Type.
     */
    private String ImageNamePrefix = "", SelectedOperarion = "", DateToday;
    private CustomCamera mCustomCamera;
    /**
     * Extra rotation in degrees that compressImage adds on top of any EXIF rotation, so every
     * saved photo is turned at least this far.
     */
    private int Orientation = 90;
    private UtilLibSessionMgr mSessionMgr;
    /**
     * strTempProfileImagePath is the path of the last captured photo, which compressImage decodes
     * again from disk. address, pagelat and pagelon are the device position given to the
     * constructor.
     */
    String strTempProfileImagePath="",address;
    /**
     * A position of exactly 0,0 counts as unknown: validateFirst then returns its 999 sentinel and
     * every capture is refused.
     */
    double pagelat,pagelon;
    /**
     * The system uses this no-argument constructor when it re-creates the fragment. The position
     * then comes only from the arguments bundle read in onCreateView.
     */
    public AttendanceFragment() {
    }

    /**
     * Stores the position both in fields and in the arguments bundle. Only the bundle survives
     * re-creation, and onCreateView reads from it again.
     */
    @SuppressLint("ValidFragment")
    public AttendanceFragment(String addressLine, double lati, double longi){
        address = addressLine;
        pagelat= lati;
        pagelon= longi;
        Bundle args = new Bundle();
        args.putString("address", addressLine);
        args.putDouble("lat", lati);
        args.putDouble("lon", longi);
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        // Arguments override the fields. A missing "lat" or "lon" key yields 0, which
        // validateFirst treats as an unknown position.
        if (getArguments() != null) {
            address = getArguments().getString("address");
            pagelat = getArguments().getDouble("lat");
            pagelon = getArguments().getDouble("lon");
        }
        // Throws ClassCastException if the host activity does not implement onCommonListener.
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        tmp = view.findViewById(R.id.tmp);
        tmp.setVisibility(View.GONE);
        // Today's date as dd/MM/yyyy, fixed when the view is created. callofficeLatLong saves it
        // as the last saved date.
        DateToday = DateFormat.format("dd/MM/yyyy", new Date()).toString();
        ll_check_in = view.findViewById(R.id.ll_check_in);
        ll_lunch_in = view.findViewById(R.id.ll_lunch_in);
        img_lunch = view.findViewById(R.id.img_lunch);
        img_checkIn = view.findViewById(R.id.img_checkIn);
        color_checkin = view.findViewById(R.id.color_checkin);
        color_checkout = view.findViewById(R.id.color_checkout);
        color_lunchout = view.findViewById(R.id.color_lunchout);
        color_lunchin = view.findViewById(R.id.color_lunchin);
        txt_check_in = view.findViewById(R.id.txt_check_in);
        txt_lunch_in = view.findViewById(R.id.txt_lunch_in);
        txt_check_in_time = view.findViewById(R.id.txt_check_in_time);
        txt_check_out_time = view.findViewById(R.id.txt_check_out_time);
        txt_lunch_in_time = view.findViewById(R.id.txt_lunch_in_time);
        txt_lunch_out_time = view.findViewById(R.id.txt_lunch_out_time);
        ll_check_in.setOnClickListener(this);
        ll_lunch_in.setOnClickListener(this);
        ImageNamePrefix = mSessionMgr.getDetail("usercode");
        // Registering this fragment as the listener routes each captured photo to pictureTaken.
        mCustomCamera = new CustomCamera(getActivity());
        mCustomCamera.setPictureTakenListner(this);
        // Starts the request chain: office coordinates first, then today's status from inside that
        // request's callbacks.
        callofficeLatLong();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The operation is decided by the tile label that callTodaysAttendance last set, compared
        // case-insensitively. "Check-In" sends IN and any other text sends OUT; the lunch tile
        // works the same way with "Lunch-In".
        switch (v.getId()) {
            case R.id.ll_check_in:
                if (txt_check_in.getText().toString().equalsIgnoreCase("Check-In"))
                    captureImageFirst("IN");
                else
                    captureImageFirst("OUT");

                break;

            case R.id.ll_lunch_in:
                if (txt_lunch_in.getText().toString().equalsIgnoreCase("Lunch-In"))
                    captureImageFirst("LIN");
                else
                    captureImageFirst("LOUT");
                break;
        }
    }

    /**
     * Gates the camera on distance from the office. A result above 200 is refused, and
     * validateFirst's sentinel of 999 for missing coordinates is refused too. For example, a
     * distance of 150 passes and the camera opens.
     */
    private void captureImageFirst(String operation) {
        if (validateFirst()>200) {
            inf.showSnakBar("You need to be in Office Premises.");
        } else {
            // Must be set before the camera starts, because the remark dialog reads it only after
            // the picture returns.
            SelectedOperarion = operation;
            try {
                // Any exception from the camera is only printed, so the tap then does nothing
                // visible.
                if(UtillibCommons.checkCameraFront(getActivity()))// prefer the front camera when the device has one
                mCustomCamera.startCameraFront();
                else
                    mCustomCamera.startCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the header on every resume, so it is restored after the camera or another screen
        // returns.
        inf.setHeader("Attendance");
    }

    /**
     * Posts one attendance record: the device position, the type code, the remark, user and office
     * ids, and an image name. The name is a random UUID with ".png" appended and the dashes
     * removed, giving 32 hex characters plus ".png". The same name is later used for the FTP
     * upload, so the server record and the uploaded file match.
     */
    private void callCheckInOut(String TypeCode, String Remark, File f) {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            hMapkiosk.put("Lat", pagelat);
            hMapkiosk.put("Log", pagelon);
            String uniqueID = UUID.randomUUID().toString();
            uniqueID = uniqueID + ".png";
            uniqueID = uniqueID.replace("-", "");
            hMapkiosk.put("Pic", uniqueID);
            final String ImageName = uniqueID;
            hMapkiosk.put("Type", TypeCode);
            hMapkiosk.put("UserID", mSessionMgr.getDetail("usercode"));
            hMapkiosk.put("officeId", mSessionMgr.getDetail("office_id"));
            hMapkiosk.put("Remark", Remark);
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Attendence/CheckInOfficeAttendence";
            // The progress dialog is shown before queuing and dismissed in both the success and
            // the error callback.
            final ProgressDialog dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    response -> {

                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            // A status of "0" means the call was handled. The first entry's Status
                            // of "true" then starts the upload, and its Column1 message is shown
                            // whether or not it is true. Any other status shows StatusResponce
                            // read as a plain string.
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                if (jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Status").equalsIgnoreCase("true")) {
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                                    // The upload runs only after the server has accepted the
                                    // record, and it sends the file written by compressImage.
                                    new UploadImageAsync(f, ImageName).execute();
                                } else
                                    inf.showSnakBar(jsonObject.getJSONArray("StatusResponce").getJSONObject(0).getString("Column1"));
                            } else {
                                inf.showSnakBar(jsonObject.getString("StatusResponce"));
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a missing key or an empty array, ends up
                            // in the out-of-premises message.
                            e.printStackTrace();
                            inf.showSnakBar("You are not in Office Premises.");
                        }
                    },
                    error -> {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        // On a network error the photo preview is hidden again, so no preview
                        // stays on screen without a marked attendance.
                        tmp.setVisibility(View.GONE);
                        inf.showSnakBar("Attendance not marked. Please try again!");
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // Every request in this fragment carries the same fixed header pair from
                    // UtillibCommons.
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            // Timeout comes from UtillibCommons, with 2 retries and the default backoff
            // multiplier, so a slow server can receive the same post more than once.
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    UtillibCommons.timeoutConnection,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The endpoint path doubles as the queue tag.
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the distance between the stored office point and the device. It keeps 999 when the
     * device position is 0,0, when either stored office value is empty, or when parsing throws.
     * The call passes office latitude, device latitude, office longitude and device longitude in
     * that order.
     */
    private double validateFirst() {
        double val = 999;
        try {
            if (!(pagelat == 0 && pagelon == 0)) {
                    if (!(mSessionMgr.getDetail("Lattitude").equalsIgnoreCase("") || mSessionMgr.getDetail("Longitude").equalsIgnoreCase(""))) {
                        val = UtillibCommons.CalculationByDistance(Double.parseDouble(mSessionMgr.getDetail("Lattitude")), pagelat, Double.parseDouble(mSessionMgr.getDetail("Longitude")), pagelon);
                    } else {
                        // The toast explains the missing office data, and the 999 still returned
                        // makes the caller also show its premises snackbar.
                        UtillibCommons.showCustomToast(getActivity(), "Sorry,office details are not available.Please contact admin!");
                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return val;
    }

    @Override
    public void pictureTaken(Bitmap bitmap, File filePath) {
        // Only checks the bitmap for null; the image itself is read back from filePath, so an
        // empty path skips processing.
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
     * Finds a power-free subsample factor for decoding. It starts from the smaller of the rounded
     * height and width ratios, so one side stays near the requested size, then increases it until
     * the pixel count is at most twice the requested area. Example: a 3000x4000 image with a
     * request of 96x128 gives ratios round(31.25)=31 and round(31.25)=31, so 31. Then
     * 12,000,000/961 ≈ 12,487 is below 96*128*2 = 24,576, so 31 is returned.
     */
    public int calculateInSampleSize1(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // The product is formed in int before the conversion to float.
        final float totalPixels = width * height;
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    /**
     * Shrinks the photo to fit 128x128 while keeping its aspect ratio, then rotates it by the EXIF
     * angle plus Orientation. It shows the result in the preview, writes it as a PNG to a fixed
     * cache file and opens the remark dialog with that file.
     */
    public void compressImage(String imageUri) {


        Bitmap scaledBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
        // you try the use the bitmap here, you will get null.
        options.inJustDecodeBounds = true;
        // Only the bounds are filled in at this point, so bmp is null until the second decode.
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        // max Height and width values of the compressed image is taken as
        // 128x128
        float maxHeight = 128.0f;
        float maxWidth = 128.0f;
        // imgRatio is width over height, and maxRatio is 1 because the box is square.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Scales so the longer side becomes 128 and the shorter side follows the ratio. Example:
        // 3000 wide by 4000 high gives a ratio of 0.75 < 1, so the factor is 128/4000 = 0.032, the
        // width becomes 96 and the height 128. Images no larger than 128 on both sides keep their
        // size.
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
        options.inInputShareable = true;
        // A 16 KB scratch buffer that the decoder uses while reading the file.
        options.inTempStorage = new byte[16 * 1024];
        try {
            // load the bitmap from its path
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {

            exception.printStackTrace();

        }
        try {
            // The target bitmap has exactly the computed size; the decoded image is drawn into it
            // next.
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {

            exception.printStackTrace();

        }

        // After the real decode, outWidth and outHeight hold the subsampled size, so these ratios
        // stretch that bitmap to exactly actualWidth x actualHeight.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre, combined with drawing the bitmap centred on that point, makes
        // it fill the canvas. Example: a decoded 192x256 bitmap into 96x128 has ratios of 0.5 and
        // is drawn at (-48,-64); scaling about (48,64) maps it onto (0,0) to (96,128).
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        assert scaledBitmap != null;
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY
                - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            // EXIF is read from the original file, because the scaled bitmap carries no metadata.
            exif = new ExifInterface(imageUri);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            // The EXIF angle and Orientation add up. ROTATE_90 gives 180 degrees in total, while
            // an undefined or normal tag gives just 90.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            matrix.postRotate(Orientation);
            // Creates a rotated, filtered copy. A 90 or 270 degree total swaps the sides, so
            // 96x128 becomes 128x96.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);

            new BitmapDrawable(scaledBitmap);
            tmp.setImageBitmap(scaledBitmap);
            tmp.setVisibility(View.VISIBLE);
            // Every capture reuses the same cache file named "Attendance". createNewFile does
            // nothing if the file exists, and FileOutputStream truncates it, so a new photo
            // replaces the previous one before its upload.
            File f = new File(getActivity().getCacheDir(), "Attendance");
            f.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 0 is ignored.
            scaledBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            try (FileOutputStream fos = new FileOutputStream(f)) {
                fos.write(bitmapdata);
            }
            // The dialog keeps this file until OK is pressed and passes it on for the upload.
            showInputBox(f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a non-cancelable, full-screen-flagged remark dialog, so the user can leave it only
     * through OK. Its size is half the screen width and the height divided by 1.4. Example: on a
     * 1080x1920 screen it is 540x1371.
     */
    private void showInputBox(File f) {
        try {
            final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialog_Quick_access);
            try {
                // requestFeature must run before setContentView, which is why it comes first; its
                // failure is tolerated.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.lay_inputbox);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int absoluteHeightInPx = displayMetrics.heightPixels;
            int absoluteWidthInPx = displayMetrics.widthPixels;
            lp.width = absoluteWidthInPx / 2;
            lp.height = (int) (absoluteHeightInPx / 1.4);
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.setCancelable(false);
            AppCompatEditText edt_remark = dialog.findViewById(R.id.edt_remark);
            Button btn_clear = dialog.findViewById(R.id.btn_clear);
            Button btn_ok = dialog.findViewById(R.id.btn_ok);

            // Clear only empties the remark; the dialog stays open.
            btn_clear.setOnClickListener(view -> edt_remark.setText(""));
            // OK sends the operation chosen at the tap together with the remark and the file. The
            // dialog closes right away, and the result arrives later as a snackbar.
            btn_ok.setOnClickListener(view -> {
                callCheckInOut(SelectedOperarion, edt_remark.getText().toString(), f);
                dialog.dismiss();
            });
            dialog.show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the office coordinates and name and stores them through setOfficeDetails for later
     * distance checks. callTodaysAttendance runs at the start of the success handler and in the
     * error handler, so the status screen loads once whatever the outcome.
     */
    private void callofficeLatLong() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
            final UtilLibSessionMgr sessionMgr = new UtilLibSessionMgr(getActivity());
            hMapkiosk.put("UserID", sessionMgr.getDetail("usercode"));
            hMapkiosk.put("officeId", sessionMgr.getDetail("office_id"));
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Attendence/CheckInOfficeLongLat";
            final ProgressDialog dialog =  ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            // Called before parsing, so a malformed office response still loads
                            // the status.
                            callTodaysAttendance();
                            if (dialog.isShowing())
                                dialog.dismiss();
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                                sessionMgr.setOfficeDetails(jrr.getJSONObject(0).getString("Lattitude"), jrr.getJSONObject(0).getString("Longitude"), jrr.getJSONObject(0).getString("Officename"));
                                // The last saved date is written on success and on parse failure,
                                // but not on a network error.
                                mSessionMgr.saveLastSavedDate(DateToday);
                            }
                        } catch (Exception e) {
                            mSessionMgr.saveLastSavedDate(DateToday);
                            e.printStackTrace();
                        }
                    },
                    error -> {
                        if (dialog.isShowing())
                            dialog.dismiss();
                        callTodaysAttendance();
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    UtillibCommons.timeoutConnection,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads today's attendance and parses the response twice. The first pass sets labels, times,
     * colours and icons, and the second pass sets tile visibility. Each pass has its own try, so a
     * failure in the first does not stop the second.
     */
    private void callTodaysAttendance() {
        try {
            HashMap<String, Object> hMapkiosk = new HashMap<>();
          hMapkiosk.put("UserID", new UtilLibSessionMgr(getActivity()).getDetail("usercode"));
            UtillibCommons wb = new UtillibCommons();
            final String REQUEST_TAG = "Attendence/GetCurrentUserAttendenceStatus";
            final ProgressDialog dialog =  ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
            String url = wb.generateURL(getActivity(), hMapkiosk, REQUEST_TAG);
            StringRequest strReq = new StringRequest(Request.Method.POST, url,
                    response -> {
                        try {
                            if (dialog.isShowing())
                                dialog.dismiss();
                            JSONObject object = new JSONObject(response);
                            try {
                                JSONArray jrr = object.getJSONArray("StatusResponce");
                                // Check-in and check-out times come from the first array entry,
                                // lunch times from the last; with a single entry both are the same
                                // object. An empty array throws and skips the whole first pass.
                                JSONObject tiDispLunch = jrr.getJSONObject(jrr.length() - 1);
                                JSONObject tiDispCheckIn = jrr.getJSONObject(0);

                                if (tiDispCheckIn != null) {

                                    // "0001-01-01T00:00:00" is the value the server uses for a
                                    // time not yet recorded.
                                    if (tiDispCheckIn.getString("CheckInTime").trim().equalsIgnoreCase("0001-01-01T00:00:00")) {
                                        txt_check_in.setText("Check-In");
                                        txt_check_in_time.setText("00:00 AM");
                                        color_checkin.setBackgroundColor(Color.RED);
                                    } else {
                                        // The alarm starts once check-in exists and is closed only
                                        // after a recorded check-out.
                                        inf.startAlarm();
                                        if (tiDispLunch != null) {
                                            if (tiDispLunch.getString("LunchCheckIn").trim().equalsIgnoreCase("0001-01-01T00:00:00")) {
                                                txt_lunch_in.setText("Lunch-In");
                                                color_lunchout.setBackgroundColor(Color.RED);
                                                txt_lunch_in_time.setText("00:00 AM");
                                            } else {
                                                try {
                                                    // Takes the time after "T" and reformats it to
                                                    // 12-hour form, so "…T13:05:22.120" shows "01:05
                                                    // PM". A time without milliseconds fails to parse,
                                                    // and the exception is caught, leaving the earlier
                                                    // label.
                                                    String[] CheckinTime = tiDispLunch.getString("LunchCheckIn").trim().split("T");
                                                    SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                                                    SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                                    Date date = originalFormat.parse(CheckinTime[1]);
                                                    txt_lunch_in_time.setText(targetFormat.format(date).toUpperCase());
                                                    // Setting the label to "Lunch-Out" makes the next
                                                    // lunch tap send LOUT.
                                                    txt_lunch_in.setText("Lunch-Out");
                                                    color_lunchin.setBackgroundColor(Color.GREEN);
                                                    img_lunch.setImageResource(R.drawable.club_checkin);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                // The lunch-out time is checked only after a
                                                // lunch-in time exists.
                                                if (tiDispLunch.getString("LunchCheckOut").trim().equalsIgnoreCase("0001-01-01T00:00:00")) {
                                                    txt_lunch_in.setText("Lunch-Out");
                                                    color_lunchout.setBackgroundColor(Color.RED);
                                                    txt_lunch_out_time.setText("00:00 AM");
                                                } else {
                                                    try {
                                                        String[] CheckinTime = tiDispLunch.getString("LunchCheckOut").trim().split("T");
                                                        SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                                                        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                                        Date date = originalFormat.parse(CheckinTime[1]);
                                                        txt_lunch_out_time.setText(targetFormat.format(date).toUpperCase());
                                                        txt_lunch_in.setText("Lunch-Out");
                                                        color_lunchout.setBackgroundColor(Color.GREEN);
                                                        img_lunch.setImageResource(R.drawable.club_checkin);

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        } else {
                                            txt_lunch_in.setText("Lunch-In");
                                            color_lunchout.setBackgroundColor(Color.RED);
                                            color_lunchin.setBackgroundColor(Color.RED);
                                            txt_lunch_in_time.setText("00:00 PM");
                                        }
                                        try {
                                            // Check-in time is shown in the same 12-hour form, and
                                            // the tile turns green.
                                            String[] CheckinTime = tiDispCheckIn.getString("CheckInTime").trim().split("T");
                                            SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                                            SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                            Date date = originalFormat.parse(CheckinTime[1]);
                                            color_checkin.setBackgroundColor(Color.GREEN);
                                            img_checkIn.setImageResource(R.drawable.club_checkin);
                                            txt_check_in_time.setText(targetFormat.format(date).toUpperCase());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The label becomes "Check-Out" whether or not check-out
                                        // is done, so after check-in every tap on this tile sends
                                        // OUT.
                                        if (tiDispCheckIn.getString("CheckOutTime").trim().equalsIgnoreCase("0001-01-01T00:00:00")) {
                                            txt_check_in.setText("Check-Out");
                                            txt_check_out_time.setText("00:00 AM");
                                            color_checkout.setBackgroundColor(Color.RED);
                                        } else {
                                            try {
                                                String[] CheckinTime = tiDispCheckIn.getString("CheckOutTime").trim().split("T");
                                                SimpleDateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS");
                                                SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");
                                                Date date = originalFormat.parse(CheckinTime[1]);
                                                txt_check_out_time.setText(targetFormat.format(date).toUpperCase());
                                                txt_check_in.setText("Check-Out");
                                                color_checkout.setBackgroundColor(Color.GREEN);
                                                img_checkIn.setImageResource(R.drawable.club_checkin);
                                                // Once check-out is recorded the lunch tile is
                                                // hidden, though the second pass may change
                                                // visibility again.
                                                ll_lunch_in.setVisibility(View.GONE);
                                                inf.closeAlarm();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                } else {
                                    txt_check_in.setText("Check-In");
                                    txt_check_in_time.setText("00:00 AM");
                                    color_checkout.setBackgroundColor(Color.RED);
                                    color_checkin.setBackgroundColor(Color.RED);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sets visibility from the first entry only, and only when status is "0".
                        // With no check-in, only the check-in tile shows. After check-in with no
                        // lunch, both tiles show until check-out, then only check-in. While lunch
                        // is in but not out, only the lunch tile shows. After lunch-out, only the
                        // check-in tile shows.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equalsIgnoreCase("0")) {
                                JSONArray jrr = jsonObject.getJSONArray("StatusResponce");
                                if (jrr.getJSONObject(0).getString("CheckInTime").contains("00:00:00")) {
                                    ll_check_in.setVisibility(View.VISIBLE);
                                    ll_lunch_in.setVisibility(View.GONE);
                                } else {
                                    if (jrr.getJSONObject(0).getString("LunchCheckIn").contains("00:00:00") && jrr.getJSONObject(0).getString("LunchCheckOut").contains("00:00:00")) {
                                        if (jrr.getJSONObject(0).getString("CheckOutTime").contains("00:00:00")) {
                                            ll_check_in.setVisibility(View.VISIBLE);
                                            ll_lunch_in.setVisibility(View.VISIBLE);
                                        } else {
                                            ll_check_in.setVisibility(View.VISIBLE);
                                            ll_lunch_in.setVisibility(View.GONE);
                                        }

                                    } else {
                                        if (!jrr.getJSONObject(0).getString("LunchCheckIn").contains("00:00:00")) {
                                            if (jrr.getJSONObject(0).getString("LunchCheckOut").contains("00:00:00")) {
                                                ll_check_in.setVisibility(View.GONE);
                                                ll_lunch_in.setVisibility(View.VISIBLE);
                                            } else {
                                                ll_check_in.setVisibility(View.VISIBLE);
                                                ll_lunch_in.setVisibility(View.GONE);
                                            }
                                        } else {
                                            ll_check_in.setVisibility(View.VISIBLE);
                                            ll_lunch_in.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    },
                    error -> {
                        // A failed status request only dismisses the progress dialog, leaving
                        // labels and visibility as they were.
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    headers.put(UtillibCommons.WEB_HEADER_KEY, UtillibCommons.WEB_HEADER_VAL);
                    return headers;
                }
            };
            strReq.setRetryPolicy(new DefaultRetryPolicy(
                    UtillibCommons.timeoutConnection,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppSingleton.getInstance(getActivity().getApplicationContext()).addToRequestQueue(strReq, REQUEST_TAG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uploads the photo file over FTP on a background thread. onPreExecute and onPostExecute run
     * on the main thread to show progress and report the result, and every upload ends with a
     * status reload.
     */
    private class UploadImageAsync extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        private String imageName = "";
        File f;

        public UploadImageAsync(File f, String imageName) {
            this.imageName = imageName;
            this.f=f;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ClsCustomProgressDialog.ctor(getActivity());
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Connects, logs in, switches to passive mode so the client opens the data connection,
            // and sets binary type so the PNG bytes are not altered. It stores the file at
            // /AttendenceImage/<imageName>, where the name is the one already sent as Pic.
            FTPClient con = new FTPClient();
            try {
                con.connect("ftp.attendance.example");
                if (con.login("FTP_USERNAME_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER")) {
                    con.enterLocalPassiveMode();
                    con.setFileType(FTP.BINARY_FILE_TYPE);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                    sdf.format(new Date());
                    String pathtemp = "/AttendenceImage/" + imageName;
                    boolean result;
                    // The file stream is closed by try-with-resources even when storeFile throws.
                    try (FileInputStream in = new FileInputStream(f)) {
                        result = con.storeFile(pathtemp, in);
                    }
                    if (result)
                        Log.v("upload result", "succeeded");
                    // Returns true only when storeFile succeeded. A failed login or any exception
                    // falls through to false.
                    con.logout();
                    return result;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Runs on every path, so the connection is always closed after the attempt.
                    con.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Success shows the preview and failure hides it. Both then reload the status so the
            // tiles reflect the newly marked record.
            if (dialog.isShowing())
                dialog.dismiss();
            if (result) {
                tmp.setVisibility(View.VISIBLE);
                inf.showSnakBar("Image Uploaded Successfully!");
            } else {
                inf.showSnakBar("Image Upload Failed!");
                tmp.setVisibility(View.GONE);
            }
            callTodaysAttendance();
        }
    }


}
