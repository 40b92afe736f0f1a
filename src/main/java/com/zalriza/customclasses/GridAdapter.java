/*
 * Renders one calendar cell per date in monthlyDates and colours it by whether it lies in the
 * displayed month, is today or is the tapped cell. A small indicator in the cell is coloured by
 * the attendance code of any event on the same day. getCount, getItem and getPosition read
 * monthlyDates rather than ArrayAdapter's own list. onClick records the tapped position and
 * redraws every visible cell.
 */
package com.zalriza.customclasses;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gbc.com.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GridAdapter extends ArrayAdapter {
    private static final String TAG = GridAdapter.class.getSimpleName();
    /**
     * Tapped position set by onClick; -1 matches no position, so no cell shows as selected until
     * the first tap.
     */
    int pos =-1;
    /**
     * Indicator colours picked in getView by an event's message code: P, H, WO, L, LWP and HD each
     * have their own, and any other code gets RedAbsent.
     */
    private String RedAbsent="#D9534F",GreenPresent="#5CB85C",Blue_ApprovedLeave="#8A6D3B",Weekoff="#8A6D3B",HalfDaymango="#F0AD4E",Holiday="#CCCCCC",
            LWP="#428BCA",Leave="#63C2DE";

    // for view inflation
    private LayoutInflater mInflater;
    // displayed month (as Calendar)
    private Calendar currentDate;
    // list of dates this month
    private List<Date> monthlyDates;
    // list of all events
    private List<EventObjects> allEvents;
    private CalendarCustomView.todaysDate todaysDate;

    public GridAdapter(Context context, List<Date> monthlyDates, Calendar currentDate, List<EventObjects> allEvents, CalendarCustomView.todaysDate todaysDate) {
        // Only the layout id goes to ArrayAdapter, so its own item list stays empty; that is why
        // the count and item methods below read monthlyDates instead.
        super(context, R.layout.single_cell_layout);
        this.monthlyDates = monthlyDates;
        this.allEvents = allEvents;
        this.currentDate = currentDate;
        this.mInflater = LayoutInflater.from(context);
        this.todaysDate = todaysDate;
    }



    @Override
    public @NonNull
    View getView(int position, View view, ViewGroup parent) {
        Date mDate = monthlyDates.get(position);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(mDate);
        int dayValue = dateCal.get(Calendar.DAY_OF_MONTH);
        int displayMonth = dateCal.get(Calendar.MONTH) + 1;
        int displayYear = dateCal.get(Calendar.YEAR);
        int currentMonth = currentDate.get(Calendar.MONTH) + 1;
        int currentYear = currentDate.get(Calendar.YEAR);
        // A recycled view keeps the colours of the date it showed last, so each colour below is
        // set on every call, not only in the special cases.
        if (view == null) {
            view = mInflater.inflate(R.layout.single_cell_layout, parent, false);
        }
        TextView cellNumber = view.findViewById(R.id.calendar_date_id);
        cellNumber.setText(String.valueOf(dayValue));
        String sendingDate = dayValue + "/" + displayMonth + "/" + displayYear;

        // A date from a neighbouring month gets grey, and today in the displayed month gets the
        // dark colour with white text; the selection block further down sets these colours again,
        // and its result is what shows.
        if (displayMonth == currentMonth && displayYear == currentYear) {
            view.setBackgroundColor(Color.parseColor("#a2c0f2"));
            if (todaysDate.getYear() == displayYear && todaysDate.getMonth() == displayMonth && todaysDate.getDay() == dayValue) {
                view.setBackgroundColor(Color.parseColor("#1976D2"));
                cellNumber.setTextColor(Color.WHITE);
            }

        } else {
            view.setBackgroundColor(Color.parseColor("#cccccc"));
        }


        TextView eventIndicator = view.findViewById(R.id.event_id);
        // Cleared first so a recycled cell does not keep the indicator of its previous date.
        eventIndicator.setBackgroundColor(Color.TRANSPARENT);
        Calendar eventCalendar = Calendar.getInstance();
        try {
            // Every event is checked, so when several fall on this date the last one in allEvents
            // decides the colour: events "P" then "L" on the 5th leave the 5th with the Leave
            // colour.
            for (int i = 0; i < allEvents.size(); i++) {
                eventCalendar.setTime(allEvents.get(i).getDate());
                if (dayValue == eventCalendar.get(Calendar.DAY_OF_MONTH) && displayMonth == eventCalendar.get(Calendar.MONTH) + 1 && displayYear == eventCalendar.get(Calendar.YEAR)) {
                    try {
                        // Switching on a null message throws NullPointerException, which the catch
                        // below turns into RedAbsent, the same as an unlisted code.
                        switch (allEvents.get(i).getMessage()) {
                            case "P":
                                eventIndicator.setBackgroundColor(Color.parseColor(GreenPresent));
                                break;
                            case "H":
                                eventIndicator.setBackgroundColor(Color.parseColor(Holiday));
                                break;
                            case "WO":
                                eventIndicator.setBackgroundColor(Color.parseColor(Weekoff));
                                break;
                            case "L":
                                eventIndicator.setBackgroundColor(Color.parseColor(Leave));
                                break;

                            case "LWP":
                                eventIndicator.setBackgroundColor(Color.parseColor(LWP));
                                break;
                            case "HD":
                                eventIndicator.setBackgroundColor(Color.parseColor(HalfDaymango));
                                break;
                            default:
                                eventIndicator.setBackgroundColor(Color.parseColor(RedAbsent));
                                break;
                        }
                    } catch (Exception e) {
                        eventIndicator.setBackgroundColor(Color.parseColor(RedAbsent));
                        e.printStackTrace();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The tapped cell overrides every other rule: with pos 10, cell 10 gets the dark
        // background and white text even if it is outside the displayed month.
        if (pos==position){
            view.setBackgroundColor(Color.parseColor("#1976D2"));
            cellNumber.setTextColor(Color.WHITE);
        }else {
                // The text colour is reset because a recycled view may still have the white text
                // of a selected or today cell.
                view.setBackgroundColor(Color.parseColor("#a2c0f2"));
                cellNumber.setTextColor(Color.parseColor("#212121"));
            if (displayMonth == currentMonth && displayYear == currentYear) {
                view.setBackgroundColor(Color.parseColor("#a2c0f2"));
                if (todaysDate.getYear() == displayYear && todaysDate.getMonth() == displayMonth && todaysDate.getDay() == dayValue) {
                    view.setBackgroundColor(Color.parseColor("#1976D2"));
                    cellNumber.setTextColor(Color.WHITE);
                }

            } else {
                view.setBackgroundColor(Color.parseColor("#cccccc"));
            }
        }

        // The tag is only the day number as text, such as "5", so the 5th of two different months
        // share a tag.
        String tagValue = cellNumber.getText().toString();
        view.setTag(tagValue);
        return view;
    }

    @Override
    public int getCount() {
        return monthlyDates.size();
    }

    @Nullable
    @Override
    public Object getItem(int position) {
        return monthlyDates.get(position);
    }

    @Override
    public int getPosition(Object item) {
        return monthlyDates.indexOf(item);
    }
    /**
     * Storing the position and then notifying makes the old selection lose its highlight and the
     * new one gain it in the same redraw.
     */
    public void onClick(int pos){
        this.pos=pos;
        notifyDataSetChanged();
    }
}
