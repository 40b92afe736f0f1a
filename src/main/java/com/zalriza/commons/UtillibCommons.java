package com.zalriza.commons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Values and helpers shared by every screen: the device position, the user whose records are
 * shown, the backend's address and header, and small view helpers.
 */
public class UtillibCommons {
    /** The backend's base address; each request appends its tag and its parameters. */
    public static String BASE_URL = "http://api.sample-host.example/";
    public static final String WEB_HEADER_KEY = "AuthKey";
    public static final String WEB_HEADER_VAL = "gbc-attendance-app";
    public static final int timeoutConnection = 30000;
    /** Last device position, set by MainActivity's location updates. */
    public static double lati, longi;
    /** The user whose records a list or history screen shows. */
    public static String UserCode = "";

    public String generateURL(Context context, Map<String, ?> params, String tag) {
        StringBuilder url = new StringBuilder(BASE_URL).append(tag);
        try {
            String separator = "?";
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                url.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                separator = "&";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url.toString();
    }

    public static void showCustomToast(Context context, String message) {
        try {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideKeyboard(View view, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkCameraFront(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** Great-circle distance in metres between two points. */
    public static double CalculationByDistance(double lat1, double lat2, double lon1, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Reveals layout in a circle that grows from the centre of anchor. */
    public void CreateRevealLayout(final View anchor, final View layout) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        layout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int cx = anchor.getLeft() + anchor.getWidth() / 2;
                    int cy = anchor.getTop() + anchor.getHeight() / 2;
                    float radius = (float) Math.hypot(layout.getWidth(), layout.getHeight());
                    ViewAnimationUtils.createCircularReveal(layout, cx, cy, 0, radius).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
