/*
 * Shows one row per reportee with name, employee code, phone and a profile picture loaded in the
 * background. Tapping the picture or the info area opens another screen through the host
 * activity's ChangeNav, chosen by fromPage and given the reportee's code, name and company id.
 * Tapping the call area starts a phone call to the reportee's mobile number. The Context saved
 * when a row is created is used by all of these actions.
 */
package com.zalriza.fragments.Attendance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.AttendanceHistory.AttendanceHistoryFragment;
import com.zalriza.fragments.FieldAttendance.ClsFieldAtendanceList;
import com.zalriza.fragments.Schedule.ScheduleFragment;
import com.zalriza.fragments.Schedule.StatusResponce;
import com.zalriza.fragments.Tracking.ClsEmpTracking;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ClsSelectReporeesAdapter  extends RecyclerView.Adapter<ClsSelectReporeesAdapter.MyViewHolder> {

    /**
     * mContext is set in onCreateViewHolder and used by the click handlers and the cast in
     * onClickLogic.
     */
    private ArrayList<StatusResponce> arylstReportees;private int posi = -1;private Context mContext;private String  fromPage;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        StatusResponce item;CircleImageView img_user;AppCompatTextView txt_emp_number;
        AppCompatTextView txt_name;AppCompatTextView txt_emp_id;
        LinearLayout ll_call; LinearLayout ll_image; LinearLayout ll_info;
        public MyViewHolder(View view) {
            super(view);
            img_user = view.findViewById(R.id.img_user);
            txt_emp_number = view.findViewById(R.id.txt_emp_number);
            txt_name  = view.findViewById(R.id.txt_name);
            txt_emp_id  = view.findViewById(R.id.txt_emp_id);
            ll_call = view.findViewById(R.id.ll_call); ll_image = view.findViewById(R.id.ll_image);
            ll_info = view.findViewById(R.id.ll_info);
        }
    }


    /**
     * fromPage uses the same values as the fragment that builds this adapter. It picks the screen
     * opened on tap.
     */
    public ClsSelectReporeesAdapter( ArrayList<StatusResponce> arylstReportees, String fromPage) {
        this.arylstReportees = arylstReportees; this.fromPage = fromPage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_attendance_reportee_select, parent, false);
        // Every bound holder was created first, so mContext is already set when a click handler
        // runs.
        mContext = parent.getContext();
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        try {
            // Any getter failure here skips the rest of the binding for this row, including its
            // click listeners.
            holder.item = arylstReportees.get(position);
            holder.txt_name.setText(holder.item.getEmployeename());
            holder.txt_emp_id.setText("Employee Code: " + holder.item.getUsercode());
            holder.txt_emp_number.setText("Phone: " + holder.item.getMobile1());
            DownloadImage(holder.img_user, holder.item);
            setFadeAnimation(holder.itemView);
            // The picture and the info block share onClickLogic. Listeners read holder.item when
            // clicked, so they act on the record last bound to that holder.
            holder.ll_image.setOnClickListener(new View.OnClickListener() {
                                                   @Override
                                                   public void onClick(View v) {
                                                       onClickLogic(holder.item, holder);
                                                   }
                                               }
            );
            holder.ll_info.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      onClickLogic(holder.item, holder);
                                                  }
                                              }
            );

            holder.ll_call.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {
                                                      try {
                                                          // A null mobile number throws here and ends in the
                                                          // same toast as a failed call.
                                                          String number = "tel:"+ holder.item.getMobile1().trim();
                                                          // ACTION_CALL dials at once and needs the CALL_PHONE
                                                          // permission. Without it startActivity throws, and
                                                          // the catch tells the user. A null mobile number
                                                          // fails the same way.
                                                          Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                                                          mContext.startActivity(callIntent);
                                                      } catch (Exception ex) {
                                                          ex.printStackTrace();
                                                          UtillibCommons.showCustomToast(mContext, "Unable to make the call!");
                                                      }
                                                  }
                                              }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the next screen from fromPage, passes the reportee in a Bundle, and asks the host
     * activity to show it. Any failure is only logged.
     */
    private void onClickLogic(StatusResponce item, MyViewHolder holder) {
        try {
            Bundle bundle = new Bundle();Fragment fragment;
            if (fromPage.equalsIgnoreCase("schedule")) {
                fragment = new ScheduleFragment();
            } else if (fromPage.equalsIgnoreCase("field")) {
                // Every branch except "schedule" also sets the static UtillibCommons.UserCode,
                // which other screens can read.
                UtillibCommons.UserCode = item.usercode;
                fragment = new ClsFieldAtendanceList();
            } else if (fromPage.equalsIgnoreCase("tracking")) {
                UtillibCommons.UserCode = item.usercode;
                // The tracking screen also gets the whole record through its constructor.
                fragment = new ClsEmpTracking(item);
            } else {
                UtillibCommons.UserCode = item.usercode;
                fragment = new AttendanceHistoryFragment();
            }

            // The next screen reads these arguments under the keys "Usercode", "Name" and
            // "comp_id".
            bundle.putString("Usercode", item.usercode);
            bundle.putString("Name", item.getEmployeename());
            bundle.putString("comp_id", item.getCompanyid());
            fragment.setArguments(bundle);
            // The row's Context must be an activity that implements onCommonListener. If not, the
            // cast throws and the catch only logs it.
            onCommonListener inf = (onCommonListener) mContext;
            inf.ChangeNav(fragment);
            // The call area's view supplies the window used to hide the soft keyboard, which may
            // still be open from the search box.
            UtillibCommons.hideKeyboard(holder.ll_call, mContext);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the picture URL from the user code plus ".png" and loads it through the shared
     * Universal Image Loader. Images are cached in memory only, and the view is cleared before
     * each load. The default profile drawable shows while loading, for an empty URL and when
     * loading fails.
     */
    public void DownloadImage(final CircleImageView img_user, StatusResponce item) {
        final String IMAGE_URL = "http://api.sample-host.example/ProfileImg/" + item.getUsercode() + ".png";
        com.nostra13.universalimageloader.core.ImageLoader imgloader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(false).resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.ic_profile_circle)
                .showImageOnFail(R.drawable.ic_profile_circle)
                .showImageOnLoading(R.drawable.ic_profile_circle).build();
        imgloader.displayImage(IMAGE_URL, img_user, option);
    }



    /**
     * Fades each bound row in from transparent over 150 ms.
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
     * Using the position as the view type stops holders from being reused between different
     * positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return arylstReportees.size();
    }

    /**
     * Redraws all rows from the list passed to the constructor.
     */
    public  void onClick(){
        notifyDataSetChanged();
    }
}
