/*
 * Tests the manager's view of a reportee's location history. From the Employee Tracking tile the
 * manager opens U003's list, whose rows come from the traces BackendServer holds for the chosen
 * day. A tapped row opens ClsMapActivity with a single marker at that position. The second test
 * switches days through onDateSet and stops the servers to force a failed reload. It then checks
 * that the screen rebuilt by recreate still remembers the employee.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gbc.com.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalriza.activities.ClsMapActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Tracking.ClsEmpTracking;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Employee tracking. U003 (office OF2, Aundh Branch 18.559,73.807) checked in today in the seed. */
public class TrackingTest extends AppTestBase {
    /**
     * Row 5 of the manager's home list opens Employee Tracking and row 1 of the next list is U003.
     * The fragment is polled for, not asserted at once.
     */
    private ClsEmpTracking openTrackingOfU003(MainActivity main) throws Exception {
        tapRow(main, R.id.recycler_view_list, 5);
        assertEquals("Employee Tracking", main.getSupportActionBar().getTitle());
        tapRow(main, R.id.recycler_view_list, 1);
        waitFor("tracking screen", () -> current(main) instanceof ClsEmpTracking);
        return (ClsEmpTracking) current(main);
    }

    private static RecyclerView list(ClsEmpTracking tracking) {
        return tracking.getView().findViewById(R.id.recycler_view_list);
    }

    @Test
    public void managerSeesTodaysCheckInOfReporteeAndShowsItOnTheMap() throws Exception {
        // Pins U003's trace of today to 12:30:05.36, so the header shows a known time. The seconds
        // and the 360,000,000 ns are dropped, leaving 12:30 PM.
        for (Store.Trace t : BackendServer.store().traces)
            if (t.user.equals("U003") && t.time.toLocalDate().equals(LocalDate.now())) t.time = LocalDate.now().atTime(12, 30, 5, 360_000_000);
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        ClsEmpTracking tracking = openTrackingOfU003(main);
        // The adapter can still be null while the history loads, so it is checked before its count
        // is read.
        waitFor("history", () -> list(tracking).getAdapter() != null && list(tracking).getAdapter().getItemCount() > 0);

        assertEquals(1, list(tracking).getAdapter().getItemCount());
        assertTrue(text(tracking.getView(), R.id.txt_name).contains("Arjun Nair"));
        // Tapping row 0 both fills the header fields from that trace and starts ClsMapActivity,
        // which is read below.
        tapRow(main, R.id.recycler_view_list, 0);
        View row = list(tracking).findViewHolderForAdapterPosition(0).itemView;
        assertTrue(text(row, R.id.txt_address).startsWith("Time: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));
        // String.matches needs the whole text to match. The " +" allows any run of spaces after
        // the colon, and nothing may follow 18.559.
        assertTrue(text(row, R.id.txt_lat).matches("Latitude: +18\\.559"));
        assertTrue(text(row, R.id.txt_long).matches("Longitude: +73\\.807"));
        assertTrue(text(row, R.id.txt_address_location).contains("Aundh Branch"));
        assertTrue(text(tracking.getView(), R.id.txt_lat).matches("Latitude: +18\\.559"));
        assertEquals("Time: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + " 12:30 PM",
                text(tracking.getView(), R.id.txt_address));

        // The started intent is only recorded, so the test builds the map activity from it.
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(ClsMapActivity.class.getName(), map.getComponent().getClassName());
        ClsMapActivity mapActivity = Robolectric.buildActivity(ClsMapActivity.class, map).setup().get();
        List<MarkerOptions> markers = ((SupportMapFragment) mapActivity.getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap().getMarkers();
        // Markers are added once the map is ready, so the list is polled before the test checks
        // there is exactly one.
        waitFor("map ready", () -> !markers.isEmpty());
        assertEquals(1, markers.size());
        assertEquals("Employee was here!", markers.get(0).getTitle());
        assertEquals(18.559, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(73.807, markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void aDayWithoutRecordsEmptiesTheListAndTodayReloadsIt() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        ClsEmpTracking tracking = openTrackingOfU003(main);
        waitFor("history", () -> list(tracking).getAdapter() != null && list(tracking).getAdapter().getItemCount() == 1);

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        // Yesterday has no trace for U003, so the list empties and a snackbar reports it.
        tracking.onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        waitFor("no records", () -> list(tracking).getAdapter().getItemCount() == 0);
        assertEquals("No Records Found.", snackbar(main));

        Calendar today = Calendar.getInstance();
        tracking.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        waitFor("today again", () -> list(tracking).getAdapter().getItemCount() == 1);

        BackendServer.stopAll(); // a reload fails only after the device has turned
        MainActivity rotated;
        try {
            tracking.onDateSet(null, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
            // Recreating while the reload is under way makes the failure land on the new activity,
            // whose snackbar is then polled.
            rotated = recreate();
            waitFor("failure shown", () -> "No Records Found.".equals(snackbar(rotated)));
        } finally {
            // In finally so the servers are up again for the refresh below, even if the wait gives
            // up.
            BackendServer.startAll();
        }
        ClsEmpTracking again = (ClsEmpTracking) current(rotated);
        again.onRefresh(); // the turned screen still shows the same employee
        waitFor("same history", () -> list(again).getAdapter() != null && list(again).getAdapter().getItemCount() == 1);
        assertTrue(text(again.getView(), R.id.txt_name).contains("Arjun Nair"));
    }
}
