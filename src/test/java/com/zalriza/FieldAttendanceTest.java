/*
 * Drives the field attendance screens end to end against the stub backend: a manager browses a
 * reportee's visits, filters them by date range and name, opens one, rotates, and checks its map
 * marker; a staff user checks in and out with photo and remark; and a check-out far from the open
 * check-in is refused. Shared helpers open the home tile, set the date range through the picker,
 * report a device position and wait until the screens have loaded, while assertions read both the
 * views and the stub Store. Store objects are updated in place, so a visit read after check-in
 * shows the later check-out without being looked up again.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gbc.com.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zalriza.activities.ClsMapActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Attendance.ClsAttendanceSelectUserFrag;
import com.zalriza.fragments.ClsAMSLandingFrag;
import com.zalriza.fragments.FieldAttendance.ClsFieldAtendanceList;
import com.zalriza.fragments.FieldAttendance.ClsFieldAttendance;
import com.zalriza.fragments.FieldAttendance.ClsFieldAttendanceDetail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Field attendance list, detail and map; field check-in/out; response logs. */
public class FieldAttendanceTest extends AppTestBase {
    /** Riverside Tech Park and Camp Market, as in stubs/backend/data.json (about 4 km apart). */
    private static final double PARK_LAT = 18.5530, PARK_LON = 73.8860, MARKET_LAT = 18.5160, MARKET_LON = 73.8790;

    @Test
    public void managerListsReporteeVisitsOpensOneAndSeesItsCheckInOnTheMap() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 4);                       // "Field Attendance"
        tapRow(main, R.id.recycler_view_list, 0);                       // "View Field Attendance"
        // The reportee picker must show exactly two rows before the first one is tapped.
        waitFor("reportees", () -> current(main) instanceof ClsAttendanceSelectUserFrag && rowCount(main) == 2);
        row(main, R.id.recycler_view_list, 0).findViewById(R.id.ll_info).performClick(); // Priya Sharma (U002)
        // The list opens on today's range, where no seeded visit falls, so zero rows is the loaded
        // state; rowCount returns -1 until an adapter exists, which keeps this wait from passing
        // early.
        waitFor("today's list", () -> current(main) instanceof ClsFieldAtendanceList && rowCount(main) == 0);

        View screen = current(main).getView();
        // Widening the range to the last seven days brings in both seeded visits, the park first
        // and the market second.
        showFrom(main, LocalDate.now().minusDays(7), 2);
        assertTrue(text(row(main, R.id.recycler_view_list, 0), R.id.txt_location).contains("Riverside Tech Park"));
        assertEquals("Check-In Remark: Reached client", text(row(main, R.id.recycler_view_list, 0), R.id.txt_check_in_remark));
        assertTrue(text(row(main, R.id.recycler_view_list, 1), R.id.txt_location).contains("Camp Market"));

        // The list response is written to .TrackingLog/<day>/CurrentFieldList<time>.txt.
        File logDir = new File(Environment.getExternalStorageDirectory(),
                ".TrackingLog/" + new SimpleDateFormat("dd-MMM-yyyy").format(new Date()));
        // The log is written in the background, so the test polls; logContaining returns null
        // while the file is absent or cannot be read yet.
        waitFor("log file", () -> logContaining(logDir, "Camp Market") != null);
        assertTrue(logContaining(logDir, "Camp Market").getName().startsWith("CurrentFieldList"));

        ((TextView) screen.findViewById(R.id.edt_serach)).setText("arjun");
        // The name filter works on the rows already loaded: "arjun" matches neither of Priya's
        // visits, and the upper-case "PRIYA" matching both shows that the comparison ignores case.
        assertEquals(0, rowCount(main));
        ((TextView) screen.findViewById(R.id.edt_serach)).setText("PRIYA");
        assertEquals(2, rowCount(main));
        showFrom(main, LocalDate.now(), 0);                             // today has no visits: none of the week's rows stay
        // Reloading the week puts both rows back before a row is opened.
        showFrom(main, LocalDate.now().minusDays(7), 2);

        tapRow(main, R.id.recycler_view_list, 0);
        assertTrue(current(main) instanceof ClsFieldAttendanceDetail);
        // recreate hands back a new activity, so every later lookup goes through turned rather
        // than main.
        MainActivity turned = recreate();                               // the detail survives a rotation
        View detail = current(turned).getView();
        assertEquals("Address: Riverside Tech Park, Tower B, Yerawada, Pune 411006", text(detail, R.id.txt_location));
        assertEquals("Check-In: 11:05 AM", text(detail, R.id.txt_checkIn));
        assertEquals("Check-Out Remark: Demo done", text(detail, R.id.txt_desc_check_out));

        detail.findViewById(R.id.img_show_on_map).performClick();
        Intent mapIntent = shadowOf(turned).getNextStartedActivity();
        assertEquals(ClsMapActivity.class.getName(), mapIntent.getComponent().getClassName());
        // Robolectric only records the started intent, so the map activity is built by hand from
        // that intent and taken through its lifecycle with setup.
        ActivityController<ClsMapActivity> mapScreen = Robolectric.buildActivity(ClsMapActivity.class, mapIntent).setup();
        ClsMapActivity map = mapScreen.get();
        current(turned);                                                // runs the looper: the map gets ready
        SupportMapFragment mapFragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap googleMap = mapFragment.getMap();
        // The single marker sits on the visit's check-in position at the park, compared within
        // 1e-9 degrees.
        assertEquals(1, googleMap.getMarkers().size());
        MarkerOptions marker = googleMap.getMarkers().get(0);
        assertEquals("Employee was here!", marker.getTitle());
        assertEquals(PARK_LAT, marker.getPosition().latitude, 1e-9);
        assertEquals(PARK_LON, marker.getPosition().longitude, 1e-9);
        // The label prints the coordinates as Java doubles, so 18.5530 and 73.8860 show as 18.553
        // and 73.886.
        assertEquals("Employee was here! lat/lng: (18.553,73.886)", ((TextView) mapFragment.getView()).getText().toString());

        // Closing the map lets go of its long-press receiver.
        Field receiverField = ClsMapActivity.class.getDeclaredField("mMessageReceiver"), receivers =
                LocalBroadcastManager.class.getDeclaredField("mReceivers");
        // Both fields are private, so reflection needs setAccessible before either can be read.
        receiverField.setAccessible(true);
        receivers.setAccessible(true);
        mapScreen.pause().stop().destroy();
        // The receiver is read from the destroyed activity object, and after destroy it must no
        // longer be a key in the broadcast manager's receiver map.
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(app))).containsKey(receiverField.get(map)));
    }

    @Test
    public void staffChecksInWithPhotoAndRemarkThenChecksOutTheSameWay() throws Exception {
        MainActivity staff = signIn(STAFF, STAFF_PASSWORD);
        openList(staff);
        // At about 111 km per degree of latitude, 0.012 degrees gives the 1.3 km that appears in
        // the expected location text.
        double siteLat = PARK_LAT + 0.012;                              // about 1.3 km north of the park, no known place
        // With rotate true the device turns on both the location and the attendance screen, and
        // the returned activity is the one used from here on.
        MainActivity main = selectLocation(staff, siteLat, PARK_LON, true);
        // With no open visit for U002 the attendance button offers Check-In.
        assertEquals("Check-In", text(current(main).getView(), R.id.txt_check_in));
        current(main).getView().findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "Reached client site");
        waitFor("upload and back", () -> current(main) instanceof ClsAMSLandingFrag);
        // The new visit is appended, so the last U002 entry in the Store is the one just created.
        Store.FieldVisit visit = lastVisitOfU002();
        assertNull(visit.out);
        assertEquals(siteLat, visit.inLat, 1e-9);
        assertEquals(PARK_LON, visit.inLon, 1e-9);
        // The site matches no known place, so the stored location is described relative to
        // Riverside Tech Park, 1.3 km to the north.
        assertEquals("1.3 km N of Riverside Tech Park, Tower B, Yerawada, Pune 411006", visit.location);
        assertEquals("Reached client site", visit.inRemark);
        // The photo upload lands under AttendenceImage in the stub FTP root, named by the visit's
        // inPic.
        assertTrue(new File(BackendServer.ftpRoot(), "AttendenceImage/" + visit.inPic).isFile());

        openList(main);
        selectLocation(main, siteLat + 0.0005, PARK_LON, false);        // about 55 m from the check-in
        // The visit left open by the check-in turns the same button into Check-Out.
        assertEquals("Check-Out", text(current(main).getView(), R.id.txt_check_in));
        current(main).getView().findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "Work done");
        waitFor("upload and back", () -> current(main) instanceof ClsAMSLandingFrag);
        // visit is the same Store object read after check-in, so the check-out updated that visit
        // rather than adding a new one.
        assertNotNull(visit.out);
        assertEquals("Work done", visit.outRemark);
        assertTrue(new File(BackendServer.ftpRoot(), "AttendenceImage/" + visit.outPic).isFile());

        openList(main);                                                 // a site south of the equator
        selectLocation(main, -33.9249, 18.4241, false);
        current(main).getView().findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "Cape Town client");
        waitFor("upload and back", () -> current(main) instanceof ClsAMSLandingFrag);
        // The southern latitude reaches the Store with its minus sign intact.
        assertEquals(-33.9249, lastVisitOfU002().inLat, 1e-9);
    }

    @Test
    public void checkOutFarFromCheckInIsRefusedAndSearchesShowNoMessage() throws Exception {
        Store.FieldVisit open = new Store.FieldVisit();                  // yesterday's visit, still open
        open.id = BackendServer.store().newId();
        open.user = "U002";
        open.in = LocalDate.now().minusDays(1).atTime(23, 0);            // later than the seeded visits
        open.inLat = PARK_LAT;
        open.inLon = PARK_LON;
        // Added straight to the Store before sign-in, so the app loads it as the user's latest
        // visit.
        BackendServer.store().fieldVisits.add(open);

        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        openList(main);
        // Three rows: the two seeded visits plus the open one from yesterday.
        showFrom(main, LocalDate.now().minusDays(7), 3);
        View screen = current(main).getView();
        ((TextView) screen.findViewById(R.id.edt_serach)).setText("nobody");
        assertEquals(0, rowCount(main));
        assertNull(snackbar(main));                                      // no "No Records Found."
        ((TextView) screen.findViewById(R.id.edt_serach)).setText("");  // an empty search shows every row
        assertEquals(3, rowCount(main));

        // Camp Market is about 4 km from the open check-in at the park.
        selectLocation(main, MARKET_LAT, MARKET_LON, false);
        assertEquals("Check-Out", text(current(main).getView(), R.id.txt_check_in));
        current(main).getView().findViewById(R.id.ll_check_in).performClick();
        // Runs the looper so the refusal snackbar is up before it is read.
        current(main);
        assertEquals("You must be the same place where you were check-In last time!", snackbar(main));
        // the camera was not started: the latest start is still the one of the home screen
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        // The open visit still has no check-out time.
        assertNull(open.out);
    }

    /** Home tile "Field Attendance": roleid 5 gets its own list, then its latest visit (handed on by the FAB). */
    private void openList(MainActivity main) throws Exception {
        tapRow(main, R.id.recycler_view_list, 4);
        // Checking loaded as well as the fragment type waits out the second request too, so the
        // next tap does not land while a progress dialog is still up.
        waitFor("list and latest visit", () -> current(main) instanceof ClsFieldAtendanceList && loaded(main));
    }

    /** Types "from", then opens the "to" picker (on today) and presses OK, which reloads the list. */
    private void showFrom(MainActivity main, LocalDate from, int rows) throws Exception {
        // The from field is typed directly; only the to field goes through the picker, whose OK
        // triggers the reload.
        View screen = current(main).getView();
        ((TextView) screen.findViewById(R.id.edt_from)).setText(mdy(from));
        screen.findViewById(R.id.edt_to).performClick();
        // Idles the looper so the picker dialog is attached before it is looked up by its tag.
        current(main);
        DatePickerDialog picker = (DatePickerDialog) main.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // OK keeps the picker's preset date, today, as the end of the range.
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Both the row count and loaded must hold, so a stale count from the previous range while
        // a dialog is still up does not end the wait.
        waitFor("the week's visits", () -> rowCount(main) == rows && loaded(main));
    }

    /**
     * FAB → the device reports its next position → address shown → select → attendance screen; with
     * rotate, the device turns on the location screen and on the attendance screen.
     */
    private MainActivity selectLocation(MainActivity list, double lat, double lon, boolean rotate) throws Exception {
        current(list).getView().findViewById(R.id.fab).performClick();
        current(list);
        // The recreate comes after the FAB opens the location screen and before the position is
        // reported, so the rotated screen is the one that receives the position.
        MainActivity main = rotate ? recreate() : list;
        moveDeviceTo(lat, lon);
        // An address appears only once the reported position has been resolved.
        waitFor("address", () -> !text(current(main).getView(), R.id.txt_addr).isEmpty());
        current(main).getView().findViewById(R.id.btn_select).performClick();
        waitFor("attendance screen", () -> current(main) instanceof ClsFieldAttendance);
        // The second recreate turns the device on the attendance screen; callers must use the
        // returned activity.
        return rotate ? recreate() : main;
    }

    /** A list is on screen and no progress dialog (list, then latest visit) is still waiting. */
    private static boolean loaded(MainActivity main) {
        return list(main).getAdapter() != null && !ShadowDialog.getLatestDialog().isShowing();
    }

    private static Store.FieldVisit lastVisitOfU002() {
        // Scans the whole list and keeps the last U002 match, so it returns the most recently
        // added visit, or null when U002 has none.
        Store.FieldVisit last = null;
        for (Store.FieldVisit f : BackendServer.store().fieldVisits) if (f.user.equals("U002")) last = f;
        return last;
    }

    private static RecyclerView list(MainActivity main) {
        return current(main).getView().findViewById(R.id.recycler_view_list);
    }

    private static int rowCount(MainActivity main) {
        RecyclerView list = list(main);
        // -1 stands for no adapter yet, keeping "not loaded" apart from an empty list of 0 rows.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static String mdy(LocalDate d) {
        // No zero padding: the 5th of March is typed as 3/5 followed by the year.
        return d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getYear();
    }

    private static File logContaining(File dir, String text) {
        // listFiles returns null when the folder does not exist yet, which is treated like no
        // match.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                try {
                    // Each file is read whole as UTF-8; one that cannot be read yet is skipped and
                    // found on a later poll.
                    if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains(text)) return f;
                } catch (Exception e) {
                    // still being written
                }
            }
        }
        // null when no file holds the text.
        return null;
    }
}
