/*
 * Turns a list of daily attendance records into rows for a RecyclerView. Each row shows a bold
 * date label, a colour strip picked from the day's status code, and either check-in and check-out
 * times or a status word. onBindViewHolder does all the per-row work and fades each row in when it
 * is bound. The list is kept by reference, so the owner can change it and then call onClick() to
 * redraw every row.
 */
package com.zalriza.fragments.Attendance;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalriza.fragments.Schedule.StatusResponce;
import com.gbc.com.R;

import java.util.ArrayList;

public class ClsAttendanceAdapter  extends RecyclerView.Adapter<ClsAttendanceAdapter.MyViewHolder> {

    /**
     * Hex colour strings that Color.parseColor turns into the strip colour on every bind; their
     * names do not always match the status they are used for, so go by the switch below.
     */
    private String RedAbsent = "#d9534f";private String GreenPresent = "#5cb85c";private String Blue_ApprovedLeave = "#428bca";
    private String GrayTakenLeave = "#6D4C41";private String HalfDaymango = "#f0ad4e";private ArrayList<StatusResponce> arylstAttendance;
    private int posi = -1;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_from ,txt_to;private LinearLayout ll_color_code;public AppCompatTextView txt_date;
        StatusResponce item;

        public MyViewHolder(View view) {
            super(view);
            ll_color_code = view.findViewById(R.id.ll_color_code);
            txt_date = view.findViewById(R.id.txt_date);
            txt_from = view.findViewById(R.id.txt_from);
            txt_to = view.findViewById(R.id.txt_to);
        }
    }


    /**
     * Keeps the caller's list itself, not a copy, so a later change to it shows up after
     * onClick().
     */
    public ClsAttendanceAdapter( ArrayList<StatusResponce> arylstAttendance) {
        this.arylstAttendance = arylstAttendance;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_attendance, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // If getDT() returns null, trim() throws here and the row keeps whatever text and colour
        // its holder already had; the fade still runs because it sits in its own try.
        try {
            holder.item = arylstAttendance.get(position);
            // Html.fromHtml renders the <b> tag, so only the "Date:" prefix is bold.
            String sourceString = "<b>Date: </b> " + (holder.item.getDT().trim());
            holder.txt_date.setText(Html.fromHtml(sourceString));

            try {
                // "P" and "HD" show the check-in and check-out times, "H" and "WO" show a fixed
                // word, and any other code, including an empty one, falls to Absent. For example,
                // "HD" gives the brown strip with "From: <in>" and "To: <out>", while "X" gives
                // the red strip and "Absent".
                switch (holder.item.getDayStatus()) {
                    case "P":
                        holder.ll_color_code.setBackgroundColor(Color.parseColor(GreenPresent));
                        holder.txt_from.setText("From: "+holder.item.getCheckInTime());
                        holder.txt_to.setText("To: "+holder.item.getCheckoutTime());
                        break;
                    case "H":
                        holder.ll_color_code.setBackgroundColor(Color.parseColor(HalfDaymango));
                        holder.txt_from.setText("Holiday");
                        holder.txt_to.setText("");
                        break;
                    case "HD":
                        holder.ll_color_code.setBackgroundColor(Color.parseColor(GrayTakenLeave));
                        holder.txt_from.setText("From: "+holder.item.getCheckInTime());
                        holder.txt_to.setText("To: "+holder.item.getCheckoutTime());
                        break;
                    case "WO":
                        holder.ll_color_code.setBackgroundColor(Color.parseColor(Blue_ApprovedLeave));
                        holder.txt_from.setText("Weekly Off");
                        holder.txt_to.setText("");
                        break;
                    default:
                        holder.ll_color_code.setBackgroundColor(Color.parseColor(RedAbsent));
                        holder.txt_from.setText("Absent");
                        holder.txt_to.setText("");
                        break;
                }
            } catch (Exception ex) {
                // A null day status makes the String switch throw NullPointerException, so a
                // record with no status is also shown as Absent.
                holder.ll_color_code.setBackgroundColor(Color.parseColor(RedAbsent));
                holder.txt_from.setText("Absent");
                holder.txt_to.setText("");
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            setFadeAnimation(holder.itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFadeAnimation(View view) {
        // Takes the row from fully transparent to opaque over 150 ms, every time the row is bound.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    /**
     * Returning the position gives every row its own view type, so a holder is never reused at
     * another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstAttendance.size();
    }

    /**
     * Redraws all rows from the list passed to the constructor.
     */
    public  void onClick(){
        notifyDataSetChanged();
    }
}
