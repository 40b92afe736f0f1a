/*
 * Shows one attendance record as a series of lines with bold labels, each built as an HTML string
 * and rendered with Html.fromHtml into its own text view. The record comes only through the
 * one-argument constructor; the no-argument constructor leaves it null. Each line is filled in its
 * own try block, so an exception while building one line is printed and the remaining lines are
 * still filled. Several view ids do not match their content: txt_subject holds the date, txt_desc
 * the day, txt_schedule_date the lunch-in time and txt_assignBy the working hours.
 */
package com.zalriza.fragments.AttendanceHistory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalriza.fragments.Schedule.StatusResponce;
import com.gbc.com.R;

@SuppressLint("ValidFragment")
public class ClsAttendanceHistoryDetailFrag extends Fragment {
    /**
     * The record shown by this screen; it is set only by the one-argument constructor and read
     * only in onCreateView.
     */
    private StatusResponce item;

    /**
     * Lint's ValidFragment check is suppressed for this constructor; when the system recreates the
     * fragment, it uses the empty constructor instead, which leaves item null.
     */
    @SuppressLint("ValidFragment")
    public ClsAttendanceHistoryDetailFrag(StatusResponce item) {
        this.item = item;
    }

    /**
     * With this constructor item stays null, so each getter call below throws, and the exception
     * is caught, leaving every text view with its inflated content.
     */
    public ClsAttendanceHistoryDetailFrag() {

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lay_attendance_detail_frag, container, false);
        AppCompatTextView txt_subject = view.findViewById(R.id.txt_subject);
        AppCompatTextView txt_desc = view.findViewById(R.id.txt_desc);
        AppCompatTextView txt_address = view.findViewById(R.id.txt_address);
        AppCompatTextView txt_statr_date = view.findViewById(R.id.txt_statr_date);
        AppCompatTextView txt_end_date = view.findViewById(R.id.txt_end_date);
        AppCompatTextView txt_schedule_date = view.findViewById(R.id.txt_schedule_date);
        AppCompatTextView txt_assignBy = view.findViewById(R.id.txt_assignBy);
        AppCompatTextView txt_lunch_out = view.findViewById(R.id.txt_lunch_out);
        AppCompatTextView txt_day_status = view.findViewById(R.id.txt_day_status);

        try {
            // getDT() is concatenated without a null check, so a null value shows as the text
            // "null" instead of the bare label used for the other lines.
            String strDate = "<b>Date: </b> " + item.getDT();
            txt_subject.setText(Html.fromHtml(strDate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            try {
                String strstatus = "<b>Status: </b> ";
                // A null status shows only the label. Otherwise the code is trimmed and compared
                // ignoring case, so P, H, HD and WO map to Present, Holiday, Half day and WeekOff;
                // " hd " becomes Half day, and any other code, including an empty one, falls
                // through to Absent.
                if( item.getDayStatus()==null){
                    strstatus = "<b>Status: </b> ";
                }else{
                    if (item.getDayStatus().trim().equalsIgnoreCase("P")) {
                        strstatus = "Present";
                    } else {
                        if (item.getDayStatus().trim().equalsIgnoreCase("H")) {
                            strstatus = "Holiday";
                        } else {
                            if (item.getDayStatus().trim().equalsIgnoreCase("HD")) {
                                strstatus = "Half day";
                            } else {
                                if (item.getDayStatus().trim().equalsIgnoreCase("WO")) {
                                    strstatus = "WeekOff";
                                } else {
                                    strstatus = "Absent";
                                }
                            }

                        }
                    }
                    // The label is added only after the mapping, because each branch above
                    // overwrites strstatus with the bare word.
                    strstatus="<b>Status: </b> "+strstatus;
                }
                txt_day_status.setText(Html.fromHtml(strstatus));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strDeatil = "";
                // The remaining lines follow the same pattern: a null value yields the bold label
                // with nothing after it, and otherwise the value is appended unchanged.
                if( item.getTheDay()==null){
                    strDeatil = "<b>Day: </b> ";
                }else{
                    strDeatil = "<b>Day: </b> " + item.getTheDay();
                }
                txt_desc.setText(Html.fromHtml(strDeatil));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strAddress = "";
                if( item.getLocation()==null){
                   strAddress = "<b>Address: </b> ";
                }else{
                    strAddress = "<b>Address: </b> " + item.getLocation();
                }
                txt_address.setText(Html.fromHtml(strAddress));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strStartDate = "";
                if( item.getCheckInTime()==null){
                    strStartDate = "<b>Check-In: </b> ";
                }else{
                    strStartDate = "<b>Check-In: </b> " + item.getCheckInTime();
                }
                txt_statr_date.setText(Html.fromHtml(strStartDate));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strSEndDate = "";
                if( item.getCheckoutTime()==null){
                    strSEndDate = "<b>Check-Out: </b> ";
                }else{
                    strSEndDate = "<b>Check-Out: </b> "  + item.getCheckoutTime();
                }
                txt_end_date.setText(Html.fromHtml(strSEndDate));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strSEndDate = "";
                if( item.getLunchCheckIn()==null){
                    strSEndDate = "<b>Lunch-In: </b> " ;
                }else{
                    strSEndDate = "<b>Lunch-In: </b> "  + item.getLunchCheckIn();
                }
                txt_schedule_date.setText(Html.fromHtml(strSEndDate));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strSEndDate = "";
                if( item.getLunchCheckOut()==null){
                     strSEndDate = "<b>Lunch-Out: </b> " ;
                }else{
                    strSEndDate = "<b>Lunch-Out: </b> "  + item.getLunchCheckOut();
                }
                txt_lunch_out.setText(Html.fromHtml(strSEndDate));

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String strSEndDate = "";
                if( item.getTotalHrs()==null){
                    strSEndDate = "<b>Working Hours: </b> " ;
                }else{
                    // This is the only line that adds a unit; a value of 8.5 renders as "Working
                    // Hours: 8.5 hrs."
                    strSEndDate = "<b>Working Hours: </b> "  + item.getTotalHrs()+" hrs.";
                }
                txt_assignBy.setText(Html.fromHtml(strSEndDate));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
}
