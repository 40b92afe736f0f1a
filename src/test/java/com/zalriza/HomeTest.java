/*
 * Checks the home tiles each role sees after sign-in and the profile screen. The manager test taps
 * every tile in turn, comparing its label, the fragment it opens and the action bar title, then
 * goes back and expects the landing screen titled "GBC Attendance". The staff test checks the
 * shorter role 5 list, and the profile test reads the signed-in user's details.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gbc.com.R;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Attendance.ClsAttendanceSelectUserFrag;
import com.zalriza.fragments.AttendanceHistory.ClsAttendaceHistoryDashBoard;
import com.zalriza.fragments.ClsAMSLandingFrag;
import com.zalriza.fragments.ClsSelectLocationFrag;
import com.zalriza.fragments.FieldAttendance.ClsFieldAttendanceDashboard;
import com.zalriza.fragments.Leave.LeaveRequestFragment;
import com.zalriza.fragments.Profile.ProfileFragment;
import com.zalriza.fragments.Schedule.ClsScheduleDashBoard;
import com.zalriza.fragments.Schedule.ScheduleFragment;

import org.junit.Test;

/** The home tiles by role, and the profile. */
public class HomeTest extends AppTestBase {
    /**
     * Labels in tile order; two of them differ from the title of the screen they open, as the
     * expected table shows.
     */
    private static final String[] MANAGER_TILES = {"Profile", "Office Employee", "Leave Enquiry",
            "Attendance History", "Field Attendance", "Employee Tracking", "Schedule"};

    @Test
    public void managerTilesOpenTheirScreensWithTitles() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        RecyclerView tiles = current(main).getView().findViewById(R.id.recycler_view_list);
        assertEquals(MANAGER_TILES.length, tiles.getAdapter().getItemCount());
        // Fragment class and action bar title for each tile, indexed like MANAGER_TILES.
        Object[][] expected = {
                {ProfileFragment.class, "Profile"},
                {ClsSelectLocationFrag.class, "Select Location"},
                {LeaveRequestFragment.class, "Leave Enquiry"},
                {ClsAttendaceHistoryDashBoard.class, "Attendance History"},
                {ClsFieldAttendanceDashboard.class, "Field Attendance"},
                {ClsAttendanceSelectUserFrag.class, "Employee Tracking"},
                {ClsScheduleDashBoard.class, "Schedule"}};
        for (int i = 0; i < expected.length; i++) {
            tapRow(main, R.id.recycler_view_list, i);
            // Read from the holder of the list that was tapped, which still exists after the
            // tile's screen opens.
            assertEquals(MANAGER_TILES[i], text(tiles.findViewHolderForAdapterPosition(i).itemView, R.id.txt_menu_name));
            assertEquals(expected[i][0], current(main).getClass());
            assertEquals(expected[i][1], main.getSupportActionBar().getTitle());
            main.onBackPressed();
            assertEquals(ClsAMSLandingFrag.class, current(main).getClass());
            assertEquals("GBC Attendance", main.getSupportActionBar().getTitle());
            // Going back builds a new landing view, so the list is looked up again; the old one is
            // no longer on screen.
            tiles = current(main).getView().findViewById(R.id.recycler_view_list);
        }
    }

    @Test
    public void theRole5HomeTiles() throws Exception {
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        RecyclerView tiles = current(main).getView().findViewById(R.id.recycler_view_list);
        // Six tiles for role 5 against seven for the manager, with Schedule last at index 5.
        assertEquals(6, tiles.getAdapter().getItemCount());
        tapRow(main, R.id.recycler_view_list, 5);
        assertEquals("Schedule", text(tiles.findViewHolderForAdapterPosition(5).itemView, R.id.txt_menu_name));
        // For this role Schedule opens ScheduleFragment, not the manager's ClsScheduleDashBoard.
        assertEquals(ScheduleFragment.class, current(main).getClass());
        assertEquals("Schedule", main.getSupportActionBar().getTitle());
    }

    @Test
    public void profileShowsTheSignedInUser() throws Exception {
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        // Tile 0 is Profile.
        tapRow(main, R.id.recycler_view_list, 0);
        View profile = current(main).getView();
        assertEquals("Priya Sharma", text(profile, R.id.txt_name));
        assertEquals("E1002", text(profile, R.id.txt_emp_code));
        assertEquals("priya.sharma@gbc.example", text(profile, R.id.txt_email));
        assertEquals("9876500002", text(profile, R.id.txt_mobile));
        assertEquals("4 Rose Apartments, Kothrud, Pune", text(profile, R.id.txt_address));
        assertEquals("Profile", main.getSupportActionBar().getTitle());
    }
}
