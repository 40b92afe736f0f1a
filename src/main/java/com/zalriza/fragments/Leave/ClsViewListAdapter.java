/*
 * Shows a list of leave requests in a RecyclerView, one row per StatusResponce. onCreateViewHolder
 * inflates row_view_leave and MyViewHolder looks up the row's views once; onBindViewHolder then
 * fills name, leave type and from/to dates as bold-labelled HTML text, colours the strip by leave
 * status and fades the row in. The list is shared with the caller, who changes it and then calls
 * refresh so every row is bound again.
 */
package com.zalriza.fragments.Leave;

import android.graphics.Color;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ClsViewListAdapter extends RecyclerView.Adapter<ClsViewListAdapter.MyViewHolder> {
    /**
     * Held as passed in; getItemCount reads its size on each call, so after changing the list the
     * caller must call refresh.
     */
    private ArrayList<StatusResponce> arylstLeave;

    /**
     * Hex colours for the status strip, parsed with Color.parseColor on each bind: Green for
     * Approved, Gray for Declined, and Blue for Pending and for any other status.
     */
    private String Green = "#5cb85c";
    private String Blue = "#428bca";
    private String Gray = "#6D4C41";
    private int posi = -1;

    /**
     * Caches the row's views so each bind only sets text and colour; item is the StatusResponce
     * bound last and is replaced on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_userName, txt_from, txt_to,txt_leave_type;
        private LinearLayout ll_color_code;
        StatusResponce item;

        public MyViewHolder(View view) {
            super(view);

            txt_userName = view.findViewById(R.id.txt_userName);
            txt_leave_type = view.findViewById(R.id.txt_leave_type);
            ll_color_code = view.findViewById(R.id.ll_color_code);
            txt_from = view.findViewById(R.id.txt_from);
            txt_to = view.findViewById(R.id.txt_to);

        }
    }

    public ClsViewListAdapter(ArrayList<StatusResponce> arylstLeave) {
        this.arylstLeave = arylstLeave;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_view_leave, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        try {
            // Each field below has its own try, so a null value or an unparsable date leaves only
            // that TextView unchanged while the remaining fields are still filled.
            holder.item = arylstLeave.get(position);

            try {
                // Keeps the part before 'T' of a timestamp shaped like yyyy-MM-ddThh:mm:ss and
                // turns dashes into slashes to match the parse pattern. The date is then
                // reformatted month first, so yyyy-MM-dd is shown as MM/dd/yyyy.
                String temp = holder.item.getFromDate().trim().split("T")[0].replace("-", "/");
                DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = originalFormat.parse(temp);
                String sourceString = "<b>From: </b> " + targetFormat.format(date);
                holder.txt_from.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String temp = holder.item.getTodate().trim().split("T")[0].replace("-", "/");
                DateFormat originalFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                DateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy");
                Date date = originalFormat.parse(temp);
                String sourceString = "<b>To: </b> " + targetFormat.format(date);
                holder.txt_to.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String sourceString = "<b>Name: </b> " + holder.item.getName().trim();
                holder.txt_userName.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String sourceString = "<b>Leave Type: </b> " + holder.item.getLeave().trim();
                holder.txt_leave_type.setText(Html.fromHtml(sourceString));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // A switch on a null status throws. The outer catch then skips the strip colour for
            // this row, but the fade below still runs.
            switch (holder.item.getLeavestatus()) {
                case "Approved":
                    holder.ll_color_code.setBackgroundColor(Color.parseColor(Green));
                    break;
                case "Declined":
                    holder.ll_color_code.setBackgroundColor(Color.parseColor(Gray));
                    break;
                case "Pending":
                    holder.ll_color_code.setBackgroundColor(Color.parseColor(Blue));
                    break;

                default:
                    holder.ll_color_code.setBackgroundColor(Color.parseColor(Blue));
                    break;
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Runs on every bind, including the full rebind triggered by refresh.
            setFadeAnimation(holder.itemView);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Fades the whole row from transparent to opaque over 150 ms.
     */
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

    /**
     * Returning the position makes every row its own view type, so the recycler only reuses a
     * holder for the same position and calls onCreateViewHolder for each new position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstLeave.size();
    }

    /**
     * Use after any change to the list, whether an add, a remove or an edit, because the adapter
     * reports no per-item changes.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

}
