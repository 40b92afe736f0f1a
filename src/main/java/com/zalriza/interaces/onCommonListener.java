/*
 * Callbacks the hosting activity gives its screens: navigation, title, snackbar messages, back
 * steps, alarm control and map actions.
 */
package com.zalriza.interaces;

import android.support.v4.app.Fragment;

/**
 * What the screens ask of the activity that hosts them.
 */
public interface onCommonListener {
    void ChangeNav(Fragment fragment);

    void setHeader(String title);

    void showSnakBar(String message);

    void onBack(int count);

    void startAlarm();

    void closeAlarm();

    void DrawMarker(String json);

    void selectLocationonMap();
}
