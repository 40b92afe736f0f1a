/*
 * Builds a two-column grid menu with two attendance entries and routes taps to other screens
 * through the host activity's onCommonListener. Tapping the first entry opens the user picker.
 * Tapping the second copies the logged-in user's code from the session into the static
 * UtillibCommons.UserCode, then opens AttendanceHistoryFragment, which blanks that code again when
 * it is destroyed. The header is set again each time the fragment resumes.
 */
package com.zalriza.fragments.AttendanceHistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalriza.commons.Menu;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Attendance.ClsAttendanceSelectUserFrag;
import com.zalriza.fragments.ClsMenuAdapter;
import com.zalriza.fragments.Schedule.RecyclerItemClickListener;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.util.ArrayList;

public class ClsAttendaceHistoryDashBoard extends Fragment implements View.OnClickListener {
    private RecyclerView recycler_view_list;
    private ClsMenuAdapter adapter;
    private LinearLayout cord_parent;
    private onCommonListener inf;
    private UtilLibSessionMgr mSessionMgr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.lay_attendance_dashboard, container, false);

        // The cast means the host activity must implement onCommonListener; otherwise view
        // creation throws ClassCastException.
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        // With a span of 2, the two menu entries sit side by side in a single row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());

        cord_parent = view.findViewById(R.id.cord_parent);

        // The order of this list fixes the tap positions handled below: index 0 is View Attendance
        // and index 1 is My Attendance.
        ArrayList<Menu> arylstMenu = new ArrayList<>();

        arylstMenu.add(new Menu("View Attendance", R.drawable.ic_group));
        arylstMenu.add(new Menu("My Attendance", R.drawable.ic_if_hand_up_173029));

        adapter = new ClsMenuAdapter(arylstMenu);
        recycler_view_list.setAdapter(adapter);

        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Fragment frag = null;
                    switch (position) {
                        case 0:
                            frag = new ClsAttendanceSelectUserFrag();
                            break;
                        case 1:
                            // The code is set before navigating, and AttendanceHistoryFragment
                            // resets it to an empty string in onDestroy, so each visit to My
                            // Attendance sets it again.
                            UtillibCommons.UserCode = mSessionMgr.getDetail("usercode");
                            frag = new AttendanceHistoryFragment();
                            break;
                    }
                    // Navigation goes through the activity's ChangeNav, not a fragment transaction
                    // made here; any exception thrown while building or switching is printed, and
                    // the tap has no other effect.
                    inf.ChangeNav(frag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));
        UtillibCommons ub = new UtillibCommons();
        ub.CreateRevealLayout(view, cord_parent);
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set on every resume, not only on creation, so the title is applied again
        // whenever this fragment comes back to the front.
        inf.setHeader("Attendance History");
    }


}
