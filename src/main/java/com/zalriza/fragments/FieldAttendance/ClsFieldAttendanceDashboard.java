/*
 * Shows a two-entry field-attendance menu in a two-column grid and, on a tap, asks the host
 * activity to move to the matching screen. The host activity is cast to onCommonListener in
 * onCreateView. It is then used for navigation on each tap and for the header title on every
 * resume. Position 0 opens the user-selection attendance screen with "from" set to "field".
 * Position 1 first stores the session's usercode in the static UtillibCommons.UserCode, then opens
 * the field attendance list.
 */
package com.zalriza.fragments.FieldAttendance;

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

public class ClsFieldAttendanceDashboard extends Fragment {

    private onCommonListener inf;

    private RecyclerView recycler_view_list;
    private LinearLayout cord_parent;
    private ClsMenuAdapter adapter;

    private UtilLibSessionMgr mSessionMgr;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lay_field_attendance_dashboard, container, false);
        // The host activity must implement onCommonListener, otherwise this cast throws
        // ClassCastException while the view is being created.
        inf = (onCommonListener) getActivity();
        mSessionMgr = new UtilLibSessionMgr(getActivity());
        recycler_view_list = view.findViewById(R.id.recycler_view_list);
        recycler_view_list.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycler_view_list.setItemAnimator(new DefaultItemAnimator());
        cord_parent = view.findViewById(R.id.cord_parent);

        // Order matters here: the click handler below maps adapter positions 0 and 1 to these two
        // entries, so reordering or inserting items must be mirrored in its switch.
        ArrayList<Menu> arylstMenu = new ArrayList<>();
        arylstMenu.add(new Menu("View Field \nAttendance", R.drawable.ic_group));
        arylstMenu.add(new Menu("My Field \nAttendance", R.drawable.ic_if_hand_up_173029));
        adapter = new ClsMenuAdapter(arylstMenu);
        recycler_view_list.setAdapter(adapter);

        // Taps are detected by a touch listener on the whole RecyclerView, and the position it
        // reports is the adapter index used by the switch.
        recycler_view_list.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recycler_view_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    Fragment frag = null;
                    switch (position) {
                        case 0:
                            frag = new ClsAttendanceSelectUserFrag();
                            Bundle bundle = new Bundle();
                            // The "from" argument marks this launch as the field-attendance use of
                            // the shared user-selection screen.
                            bundle.putString("from", "field");
                            frag.setArguments(bundle);
                            break;
                        case 1:
                            // The static UserCode is written before the list fragment is created.
                            // It is shared state outside this fragment, so from here on anything
                            // that reads it sees the session's usercode.
                            UtillibCommons.UserCode = mSessionMgr.getDetail("usercode");
                            frag = new ClsFieldAtendanceList();
                            break;
                        default:
                            break;
                    }
                    // Any exception from navigation is caught and only logged, so a failed tap
                    // leaves the dashboard on screen.
                    inf.ChangeNav(frag);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        new UtillibCommons().CreateRevealLayout(view, cord_parent);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is set on each resume rather than once in onCreateView, so the title is
        // applied again whenever this fragment returns to the foreground.
        inf.setHeader("Field Attendance");
    }
}
