/*
 * Callback that receives a captured picture as both a Bitmap and a File.
 */
package com.zalriza.girish.cameraLibrary;

import android.graphics.Bitmap;

import java.io.File;

public interface OnPictureTaken {
    void pictureTaken(Bitmap bitmap, File file);
}
