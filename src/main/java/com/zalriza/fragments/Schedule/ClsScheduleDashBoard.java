/*
 * Schedule home screen showing a two-column grid of two menu tiles, each opening another screen
 * through the host activity's ChangeNav. The first tile opens the user selection fragment with a
 * "from" = "schedule" argument. The second stores the logged-in usercode in the static
 * UtillibCommons.UserCode and opens ScheduleFragment.
 */
package com.zalriza.fragments.Schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalriza.commons.Menu;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;
import com.zalriza.fragments.Attendance.ClsAttendanceSelectUserFrag;
import com.zalriza.fragments.ClsMenuAdapter;
import com.zalriza.interaces.onCommonListener;
import com.gbc.com.R;

import java.util.ArrayList;

public class ClsScheduleDashBoard extends Fragment implements View.OnClickListener {
    private onCommonListener inf;
    private UtilLibSessionMgr mSessionMgr;
    private RecyclerView recycler_view_list;
    private ClsMenuAdapter adapter;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_schedule_dashboard, container, false);
        // The host must implement onCommonListener, or this cast throws ClassCastException.
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        recycler_view_list.setLayoutManager(mLayoutManager);
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());
        // Tile order in this list must match the position cases in onItemClick below.
        ArrayList<Menu> arylstMenu = new ArrayList<>();
        arylstMenu.add(new Menu("Assign Schedule", R.drawable.ic_profile));
        arylstMenu.add(new Menu("My Schedule", R.drawable.ic_assessment_black_24dp));
        adapter = new ClsMenuAdapter(arylstMenu);
        recycler_view_list.setAdapter(adapter);
        // Taps are routed through RecyclerItemClickListener with the tapped adapter position; long
        // presses do nothing.
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A position other than 0 or 1 leaves frag null, and ChangeNav is still called
                    // with null.
                    Fragment frag = null;
                    switch (position) {
                        case 0:
                            frag = new ClsAttendanceSelectUserFrag();
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "schedule");
                            frag.setArguments(bundle);
                            break;
                        case 1:
                            // The static UserCode is set to the logged-in user's code before
                            // ScheduleFragment is created, and it stays set after this screen is
                            // left.
                            UtillibCommons.UserCode = mSessionMgr.getDetail("usercode");
                            frag = new ScheduleFragment();
                            break;
                    }
                    inf.ChangeNav(frag);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        return view;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so returning here restores it.
        inf.setHeader("Schedule");
    }
}
