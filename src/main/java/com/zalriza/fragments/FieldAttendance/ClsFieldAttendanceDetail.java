/*
 * Shows one field-attendance record: its date, address, check-in and check-out remarks and times,
 * each as an HTML label with a bold caption. A map button sends the check-in coordinates to the
 * host activity. The record comes from the constructor or, when present, from the "item" argument,
 * which overrides it in onCreateView. Each field is formatted in its own try block, so a null or
 * malformed value affects only that one view while the rest still fill. The host activity is cast
 * to onCommonListener and receives the DrawMarker call on map taps.
 */
package com.zalriza.fragments.FieldAttendance;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ClsFieldAttendanceDetail extends Fragment implements View.OnClickListener {

    private onCommonListener inf;
    private ImageView img_show_on_map;

    private StatusResponce item;

    public ClsFieldAttendanceDetail() {
    }

    /**
     * The record comes through this constructor, and again as the "item" argument when the system
     * recreates the fragment.
     */
    @SuppressLint("ValidFragment")
    public ClsFieldAttendanceDetail(StatusResponce item) {
        this.item = item;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_field_attendance_detail, container, false);
        // When the argument is present it replaces the constructor value. With neither, item stays
        // null, and every getter call below throws an exception that the surrounding catches only
        // log.
        if (getArguments() != null && getArguments().containsKey("item")) {
            item = (StatusResponce) getArguments().getSerializable("item");
        }
        inf = (onCommonListener) getActivity();

        AppCompatTextView txt_desc = view.findViewById(R.id.txt_desc);
        AppCompatTextView txt_desc_check_out = view.findViewById(R.id.txt_desc_check_out);
        AppCompatTextView txt_date = view.findViewById(R.id.txt_date);
        AppCompatTextView txt_location = view.findViewById(R.id.txt_location);
        AppCompatTextView txt_checkIn = view.findViewById(R.id.txt_checkIn);
        AppCompatTextView txt_checkout = view.findViewById(R.id.txt_checkout);
        img_show_on_map = view.findViewById(R.id.img_show_on_map);
        img_show_on_map.setOnClickListener(this);

        String sourceString = null;
        try {
            // Timestamps arrive with a "T" between date and time. Replacing it with a space lets
            // this pattern parse them, and the output keeps only month-day-year, dropping the
            // time. If the parse fails, the date label is left with its layout text.
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat targetFormat = new SimpleDateFormat("MM-dd-yyyy");

            Date date = originalFormat.parse(item.getCreatedDate().replace("T", " "));
            sourceString = "<b>Date: </b> " + targetFormat.format(date).toUpperCase();
            txt_date.setText(Html.fromHtml(sourceString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            try {
                // A null field still shows its caption so the row is not blank. A non-null value
                // is appended as is, and Html.fromHtml interprets any markup inside it.
                if (item.getLocationdetail() == null) {
                    sourceString = "<b>Address: </b> ";
                } else {
                    sourceString = "<b>Address: </b> " + item.getLocationdetail();
                }
                txt_location.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (item.getCheckinRemark() == null) {
                    sourceString = "<b>Check-In Remark: </b> ";
                } else {
                    sourceString = "<b>Check-In Remark: </b> " + item.getCheckinRemark();
                }
                txt_desc.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (item.getCheckOutRemark() == null) {
                    sourceString = "<b>Check-Out Remark: </b> ";
                } else {
                    sourceString = "<b>Check-Out Remark: </b> " + item.getCheckOutRemark();
                }
                txt_desc_check_out.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Example: a check-in ending "T14:05:30.000" parses once the "T" is replaced and
                // prints as "02:05 PM". A value without the ".SSS" milliseconds does not match
                // this pattern, so the inner catch falls back to the bare caption.
                if (item.getCheckintime() == null) {
                    sourceString = "<b>Check-In: </b> ";
                } else {
                    try {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        // toUpperCase keeps the AM/PM marker in capitals.
                        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");

                        Date date = originalFormat.parse(item.getCheckintime().replace("T", " "));
                        sourceString = "<b>Check-In: </b> " + targetFormat.format(date).toUpperCase();

                    } catch (Exception e) {
                        e.printStackTrace();
                        sourceString = "<b>Check-In: </b> ";
                    }
                }
                txt_checkIn.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (item.getCheckouttime() == null) {
                    sourceString = "<b>Check-Out: </b> ";
                } else {
                    try {
                        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                        SimpleDateFormat targetFormat = new SimpleDateFormat("hh:mm aa");

                        // the "0001-01-01T00:00:00" time is treated as no check-out recorded
                        if (item.getCheckouttime().trim().startsWith("0001")) {
                            sourceString = "<b>Check-Out: </b> " + "Not done yet!";
                        } else {
                            // The sentinel check runs before parsing, so that value never reaches
                            // the formatter and is never shown as a time.
                            Date date = originalFormat.parse(item.getCheckouttime().replace("T", " "));
                            sourceString = "<b>Check-Out: </b> " + targetFormat.format(date).toUpperCase();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        sourceString = "<b>Check-Out: </b> ";
                    }
                }
                txt_checkout.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_show_on_map) {
            try {
                // Both coordinates start at 0, so a missing, blank or non-numeric value leaves 0
                // after its parse fails and is logged.
                double check_in_lat = 0, check_in_lon = 0;
                try {
                    check_in_lat = Double.parseDouble(item.getCheckInLat().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    check_in_lon = Double.parseDouble(item.getCheckInlong().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A zero in either coordinate is treated as no location, and the tap does nothing.
                if (check_in_lat == 0 || check_in_lon == 0) {
                } else {
                    try {
                        // The coordinates go to the host as a JSON string with keys "lat" and
                        // "lon", and the host's DrawMarker handles placing the marker.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("lat", check_in_lat);
                        jsonObject.put("lon", check_in_lon);
                        inf.DrawMarker(jsonObject.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
