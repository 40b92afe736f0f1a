/*
 * Builds the home screen as a two-column grid of menu tiles and opens the screen for a tapped tile
 * through the host activity's ChangeNav. The tile list and several destinations depend on the
 * session's roleid. Role "5" gets six tiles and single-user screens. Every other role gets seven
 * tiles, including Employee Tracking, and dashboard screens. The host activity is cast to
 * onCommonListener and is later asked both to navigate and to set the header.
 */
package com.zalriza.fragments;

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
import com.zalriza.fragments.AttendanceHistory.AttendanceHistoryFragment;
import com.zalriza.fragments.AttendanceHistory.ClsAttendaceHistoryDashBoard;
import com.zalriza.fragments.FieldAttendance.ClsFieldAtendanceList;
import com.zalriza.fragments.FieldAttendance.ClsFieldAttendanceDashboard;
import com.zalriza.fragments.Leave.LeaveRequestFragment;
import com.zalriza.fragments.Profile.ProfileFragment;
import com.zalriza.fragments.Schedule.ClsScheduleDashBoard;
import com.zalriza.fragments.Schedule.RecyclerItemClickListener;
import com.zalriza.fragments.Schedule.ScheduleFragment;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.util.ArrayList;

public class ClsAMSLandingFrag extends Fragment implements View.OnClickListener  {
    private RecyclerView recycler_view_list;
    private UtilLibSessionMgr mSessionMgr;
    private ClsMenuAdapter adapter;
    private onCommonListener inf;
    private LinearLayout ll_main;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The cast throws ClassCastException if the host activity does not implement
        // onCommonListener; inf is used by the tile clicks and by onResume.
        inf = (onCommonListener) this.getActivity();
        ll_main=view.findViewById(R.id.ll_main);
        mSessionMgr=new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        // Two columns; each Menu gives a label and a drawable that ClsMenuAdapter shows.
        recycler_view_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());
        // Tile order matters because onItemClick maps list positions to screens: Profile 0, Office
        // Employee 1, Leave Enquiry 2, Attendance History 3, Field Attendance 4.
        ArrayList<Menu> arylstMenu = new ArrayList<>();
        arylstMenu.add(new Menu("Profile", R.drawable.ic_pro));
        arylstMenu.add(new Menu("Office Employee", R.drawable.ic_office));
        arylstMenu.add(new Menu("Leave Enquiry", R.drawable.ic_sunbed));
        arylstMenu.add(new Menu("Attendance History", R.drawable.ic_history));
        arylstMenu.add(new Menu("Field Attendance", R.drawable.ic_if_hand_up_173029));
        // Users with roleid "5" do not get the tracking tile, so for them the Schedule tile stands
        // at position 5 and is mapped to case 6.
        if(!mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
            arylstMenu.add(new Menu("Employee Tracking", R.drawable.ic_route));
        }
        arylstMenu.add(new Menu("Schedule", R.drawable.ic_schedule));
        adapter = new ClsMenuAdapter(arylstMenu);
        recycler_view_list.setAdapter(adapter);
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Fragment frag = null;
                    // Schedule is matched by name, so it opens from position 5 for role 5 and from
                    // position 6 for other roles; without this, a role 5 user tapping Schedule at
                    // position 5 would reach the tracking case.
                    if (arylstMenu.get(position).getMenuName().equals("Schedule")) position = 6;
                    switch (position) {
                        case 0:
                            frag = new ProfileFragment();
                            break;
                        case 1:
                            frag = new ClsSelectLocationFrag();
                            break;
                        case 2:
                            frag = new LeaveRequestFragment()
                                    ;
                            break;
                            // Role 5 gets its own attendance history; other roles get the history
                            // dashboard.
                            case 3:
                            if(mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
                                frag = new AttendanceHistoryFragment();
                            }else{
                                frag = new ClsAttendaceHistoryDashBoard();
                            }
                            break;
                            case 4:
                            if(mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
                                // For role 5 the shared UserCode is set to the session's usercode
                                // before the field attendance list is created.
                                UtillibCommons.UserCode=mSessionMgr.getDetail("usercode");
                            frag = new ClsFieldAtendanceList();
                            }else{
                                frag = new ClsFieldAttendanceDashboard();
                            }
                            break;
                        case 5:
                            // The tracking tile opens the select-user screen with "from" set to
                            // "tracking" in its arguments.
                            frag = new ClsAttendanceSelectUserFrag();
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "tracking");
                            frag.setArguments(bundle);
                            break;
                        case 6:
                            if(mSessionMgr.getDetail("roleid").equalsIgnoreCase("5")) {
                                frag = new ScheduleFragment();
                            }else{
                                frag = new ClsScheduleDashBoard();
                            }
                            break;
                    }
                    inf.ChangeNav(frag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
        new UtillibCommons().CreateRevealLayout(recycler_view_list,ll_main);
        return view;

    }








    @Override
        public void onClick(View view) {

    }



    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the front, so the header goes back to the app
        // name after a child screen such as Select Location changed it.
        inf.setHeader(getResources().getString(R.string.app_name));
    }
}
