/*
 * Renders each StatusResponce as one row with its location, check-in and check-out times, and both
 * remarks, each with a bold HTML label. The holder keeps the bound record so the list fragment's
 * tap handler can read it. Times are taken from the part of each timestamp after "T" and
 * reformatted; for example "…T14:05:09.123" becomes "14:05:09 PM". Every row fades in over 150 ms
 * when it is bound.
 */
package com.zalriza.fragments.FieldAttendance;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.zalriza.fragments.Schedule.StatusResponce;
import com.gbc.com.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class ClsFieldAttendanceAdapter extends RecyclerView.Adapter<ClsFieldAttendanceAdapter.MyViewHolder> {
    /**
     * The list is stored by reference, so changes to it by the caller show up on the next bind or
     * count.
     */
    private ArrayList<StatusResponce> arylstAttendance;


    public ClsFieldAttendanceAdapter(ArrayList<StatusResponce> arylstAttendance) {
        this.arylstAttendance = arylstAttendance;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.roe_field_attendance, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            // Set before any formatting, so even a row whose texts fail to format still carries
            // its record for taps.
            holder.item = arylstAttendance.get(position);
            try {
                String sourceString = "<b>" + "Location: " + "</b> " + holder.item.getLocationdetail();
                holder.txt_location.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {

                String checkIn = holder.item.getCheckintime();
                if(checkIn!=null) {
                    String[] ar = checkIn.split("T");
                    // The input pattern needs milliseconds; a time part without ".SSS" fails to
                    // parse, and the check-in label is left unset.
                    DateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                    DateFormat targetFormat = new SimpleDateFormat("HH:mm:ss aa");
                    Date date = originalFormat.parse(ar[1]);
                    String sourceString = "<b>" + "Check-In: " + "</b> " + targetFormat.format(date).toUpperCase();
                    holder.txt_check_in.setText(Html.fromHtml(sourceString));
                }else{
                    String sourceString = "<b>" + "Check-In: " + "</b> ";
                    holder.txt_check_in.setText(Html.fromHtml(sourceString));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any check-out string containing "0001" is shown as "Not done yet!" instead of a
            // time.
            if (holder.item.getCheckouttime() != null && holder.item.getCheckouttime().contains("0001")){
                holder.txt_check_out.setText("Not done yet!");
                String sourceString = "<b>" + "Check-Out: " + "</b> " + "Not done yet!";
                holder.txt_check_out.setText(Html.fromHtml(sourceString));
            }
            else if (holder.item.getCheckouttime() != null) {
                String[] ar = holder.item.getCheckouttime().split("T");
                DateFormat originalFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("HH:mm:ss aa");
                Date date = originalFormat.parse(ar[1]);
                String sourceString = "<b>" + "Check-Out: " + "</b> " + targetFormat.format(date).toUpperCase();
                holder.txt_check_out.setText(Html.fromHtml(sourceString));
            }else{
                String sourceString = "<b>" + "Check-Out: " + "</b> ";
                holder.txt_check_out.setText(Html.fromHtml(sourceString));
            }
            try {
                String sourceString = "";
                if (holder.item.getCheckinRemark() != null) {
                    sourceString = "<b>" + "Check-In Remark: " + "</b> " + holder.item.getCheckinRemark();

                } else {
                    sourceString = "<b>" + "Check-In Remark: " + "</b> ";
                }
                holder.txt_check_in_remark.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String sourceString = "";
                if (holder.item.getCheckOutRemark() != null) {
                    sourceString = "<b>" + "Check-Out Remark: " + "</b> " + holder.item.getCheckOutRemark();

                } else {
                    sourceString = "<b>" + "Check-Out Remark: " + "</b> ";
                }
                holder.txt_check_in_out_remark.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            setFadeAnimation(holder.itemView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on every bind, so rows fade in again each time they scroll back into view.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    /**
     * Grows the view from zero to full size around its own centre over 150 ms.
     */
    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    /**
     * Gives every position its own view type, so RecyclerView reuses a holder only for the same
     * position and never across different rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list would throw here; the fragment always passes a non-null list.
        return arylstAttendance.size();
    }

    /**
     * item is package-visible so the list fragment can read the bound record straight from the
     * holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView txt_location, txt_check_in, txt_check_out ,txt_check_in_remark,txt_check_in_out_remark;
        StatusResponce item;


        public MyViewHolder(View view) {
            super(view);
            txt_location = view.findViewById(R.id.txt_location);
            txt_check_in = view.findViewById(R.id.txt_check_in);
            txt_check_out = view.findViewById(R.id.txt_check_out);
            txt_check_in_remark = view.findViewById(R.id.txt_check_in_remark);
            txt_check_in_out_remark = view.findViewById(R.id.txt_check_in_out_remark);
        }
    }
}
