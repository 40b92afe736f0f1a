/*
 * Starts the device camera app with startActivityForResult and saves its result as a JPEG in the
 * activity's cache directory. The result goes to the host activity, so start records this instance
 * in a static field. The static onActivityResult then takes and clears that field before handing
 * the bitmap and file to the instance's listener. Only one photo can be awaited at a time;
 * starting a second replaces the first.
 */
package com.zalriza.girish.cameraLibrary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Takes a photo with the device's camera app. The host activity hands its results to
 * {@link #onActivityResult}, and the photo reaches the listener as a bitmap and a file holding it.
 */
public class CustomCamera {
    public static final int REQUEST_CAMERA = 1888;
    /** The camera whose photo is awaited; a result arrives at the activity, not at this object. */
    private static CustomCamera pending;
    private final Activity activity;
    private OnPictureTaken listener;

    public CustomCamera(Activity activity) {
        this.activity = activity;
    }

    public void setPictureTakenListner(OnPictureTaken listener) {
        this.listener = listener;
    }

    public void startCamera() {
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
    }

    public void startCameraFront() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Different camera apps read different keys for the front lens, so all three are set; none
        // of them is part of the standard capture intent.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
        intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        start(intent);
    }

    private void start(Intent intent) {
        pending = this;
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Returns whether the result was a photo request of this class's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAMERA) {
            return false;
        }
        CustomCamera camera = pending;
        // Cleared before any check, so a cancelled or failed capture also ends the wait, and a
        // later stray result finds no camera.
        pending = null;
        if (camera == null || resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null) {
            return true;
        }
        try {
            // Without an output location, the capture intent returns only a small thumbnail in the
            // "data" extra; that thumbnail is what gets saved.
            Bitmap bitmap = (Bitmap) data.getExtras().get("data");
            File file = new File(camera.activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            if (camera.listener != null) {
                camera.listener.pictureTaken(bitmap, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
