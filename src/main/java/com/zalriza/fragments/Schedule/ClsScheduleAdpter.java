/*
 * RecyclerView adapter that shows each StatusResponce in the given list as a row with its subject,
 * location and start date and time, fading the row in on every bind. It holds the caller's list
 * itself, so changes the caller makes to that list appear once refresh redraws all rows. A bound
 * holder keeps its item.
 */
package com.zalriza.fragments.Schedule;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.gbc.com.R;

import java.util.ArrayList;

public class ClsScheduleAdpter extends RecyclerView.Adapter<ClsScheduleAdpter.MyViewHolder> {

    private int posi = -1;
    private ArrayList<StatusResponce> arylstSchedule;

    public ClsScheduleAdpter(ArrayList<StatusResponce> arylstSchedule) {
        this.arylstSchedule = arylstSchedule;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_schedule, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            holder.item = arylstSchedule.get(position);
            holder.txt_subject.setText(holder.item.getSubject().trim());
            holder.txt_desc.setText(holder.item.getLocation().trim());
            // StartDate is split at "T", and the date and time parts are shown joined by a space.
            // A value without "T" throws on values[1], which is caught, leaving subject and
            // location set but no time and no fade.
            String[] values = holder.item.getStartDate().trim().split("T");
            holder.txt_time.setText("StartDate: " + values[0] + " " + values[1]);
            setFadeAnimation(holder.itemView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /*
     * Fades the row in when it is bound
     */
    private void setFadeAnimation(View view) {
        // Opacity goes from 0 to 1 over 150 ms. Because this runs on every bind, rows also fade in
        // again when scrolled back into view.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        view.startAnimation(anim);

    }

    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are only recycled for the same position.
        // onCreateViewHolder ignores the type and inflates the same layout for all of them.
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstSchedule.size();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView txt_subject, txt_desc, txt_time;
        StatusResponce item;

        public MyViewHolder(View view) {
            super(view);
            txt_subject = view.findViewById(R.id.txt_subject);
            txt_desc = view.findViewById(R.id.txt_desc);
            txt_time = view.findViewById(R.id.txt_time);
        }
    }
}
