/*
 * Renders a list of StatusResponce location entries as rows of row_emp_track. Each row shows
 * bold-labelled latitude, longitude, time and location, built as small HTML strings and passed
 * through Html.fromHtml. The list is held by reference from the constructor, so the caller owns it
 * and decides when it changes. Each field is filled inside its own try block, so one bad value
 * does not stop the other fields of that row from being set.
 */
package com.zalriza.fragments.Tracking;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <h>ClsEmpTrackAdapter</h>
 * This class is used to show the location history entries of an employee.
 */

public class ClsEmpTrackAdapter extends RecyclerView.Adapter<ClsEmpTrackAdapter.MyViewHolder> {

    /**
     * Backing list whose order and size define the rows; a new adapter is built for every load
     * rather than this list being swapped.
     */
    private ArrayList<StatusResponce> arylstTracking;
    private Context mContext;

    ClsEmpTrackAdapter(ArrayList<StatusResponce> arylstTracking) {
        this.arylstTracking = arylstTracking;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_emp_track, parent, false);
        // Captured from the parent on each view creation; nothing in the shown code reads it after
        // this.
        this.mContext = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // The entry is kept on the holder so the row's data travels with its views.
            holder.item = arylstTracking.get(position);
            try {
                // A null latitude still shows the bold label, with nothing after it, so the row
                // never shows the label missing.
                if (holder.item.getLattitude() != null) {
                    String sourceString = "<b>Latitude: </b> " + holder.item.getLattitude().trim();
                    holder.txt_lat.setText(Html.fromHtml(sourceString));
                } else {
                    String sourceString = "<b>Latitude: </b> ";
                    holder.txt_lat.setText(Html.fromHtml(sourceString));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (holder.item.getLongitude() != null) {
                    String sourceString = "<b>Longitude: </b> " + holder.item.getLongitude().trim();
                    holder.txt_long.setText(Html.fromHtml(sourceString));
                } else {
                    String sourceString = "<b>Longitude: </b> ";
                    holder.txt_long.setText(Html.fromHtml(sourceString));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Replacing "T" with a space lets the server's date-time text match the pattern
                // below. Any milliseconds part after the seconds is left unread.
                String CheckinTime = holder.item.getCreatedDate().trim().replace("T", " ");
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // hh counts hours from 1 to 12, so 14:05 shows as 02:05 PM and 12:30 shows as
                // 12:30 PM. toUpperCase below upper-cases the AM/PM marker.
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aa");
                // A null created date or text that does not fit the pattern throws here, and the
                // outer catch skips both the time and the location line. Those views then keep
                // whatever text they had.
                Date date = originalFormat.parse(CheckinTime);

                // For a created time of 14:05 the line reads "Time: " followed by the
                // day/month/year and "02:05 PM".
                String sourceString = "<b>Time: </b> " + targetFormat.format(date).toUpperCase();

                holder.txt_address.setText(Html.fromHtml(sourceString));
                // Nested inside the time block, so the location is set only when the time parsed.
                try {
                    if (holder.item.getLocation() != null) {
                        sourceString = "<b>Location: </b> " + holder.item.getLocation();
                        holder.txt_address_location.setText(Html.fromHtml(sourceString));
                    } else {
                        sourceString = "<b>Location: </b> ";
                        holder.txt_address_location.setText(Html.fromHtml(sourceString));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every bind fades the row from fully transparent to opaque over 150 ms.
            setFadeAnimation(holder.itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    private void setScaleAnimation(View view) {
        ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(150);
        view.startAnimation(anim);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstTracking.size();
    }

    /*
    * INNERCLASS
    * This class initialize all the text views of the RecyclerView item.
    * */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cached once per holder so binding does no view lookups.
         */
        private AppCompatTextView txt_address, txt_lat, txt_long, txt_address_location;
        StatusResponce item;

        public MyViewHolder(View view) {
            super(view);
            txt_address = view.findViewById(R.id.txt_address);
            txt_lat = view.findViewById(R.id.txt_lat);
            txt_long = view.findViewById(R.id.txt_long);
            txt_address_location = view.findViewById(R.id.txt_address_location);
        }

    }
}
