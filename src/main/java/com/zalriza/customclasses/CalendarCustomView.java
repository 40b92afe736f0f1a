package com.zalriza.customclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The month calendar of one user's attendance. (Unfinished: issue "Missing camera and calendar".)
 */
public class CalendarCustomView extends LinearLayout {
    public CalendarCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class todaysDate {
        private final int year, month, day;

        public todaysDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDay() {
            return day;
        }
    }
}
