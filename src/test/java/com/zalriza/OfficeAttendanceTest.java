/*
 * Runs office attendance end to end against the BackendServer store. Staff pick the office on the
 * select-location screen once the device position is set, then open the attendance screen, then
 * check in and mark lunch-in, each with a photo and a remark. Assertions read both the screen and
 * the server side: the stored attendance row, the latest trace, the files under the FTP root and
 * the scheduled alarm. The helpers run in order: openSelectLocation, then openAttendance, which
 * ends in statusShown. shown formats stored times the way the screen prints them, so the two can
 * be compared.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;

import com.gbc.com.R;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Attendance.AttendanceFragment;
import com.zalriza.fragments.ClsSelectLocationFrag;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Office attendance (select location, check-in and lunch-in with photo and remark, FTP upload, alarm). */
public class OfficeAttendanceTest extends AppTestBase {
    private static final String HEAD_OFFICE = "GBC House, 5 FC Road, Shivaji Nagar, Pune 411005";

    @Test
    public void checkInAndLunchInAtTheOffice() throws Exception {
        MainActivity staff = openSelectLocation(18.5204, 73.8567);
        // The device Geocoder knows no address here, so the stand-in's reverse geocode answers.
        waitFor("address", () -> text(current(staff).getView(), R.id.txt_addr).equals(HEAD_OFFICE));
        openAttendance(staff);
        // statusShown is called rather than openAttendance because the recreated activity already
        // shows the attendance screen.
        MainActivity main = recreate();                                 // a rotation keeps the office position
        View screen = statusShown(main);
        assertEquals("Attendance", main.getSupportActionBar().getTitle());
        // Before any check-in, the time field holds this fixed placeholder instead of a formatted
        // time.
        assertEquals("00:00 AM", text(screen, R.id.txt_check_in_time));

        screen.findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "At my desk");
        // The row exists once the server has stored a check-in. The waits below poll fields of
        // this same object.
        Store.Attendance today = waitForAttendance();
        waitFor("check-in", () -> today.in != null);
        assertEquals("At my desk", today.remark);
        Store.Trace trace = BackendServer.store().traces.get(BackendServer.store().traces.size() - 1);
        assertEquals("Office Check-In", trace.what);
        assertEquals(18.5204, trace.lat, 1e-9);
        String checkInPhoto = today.pic;
        // The stored picture name is looked up under AttendenceImage in the FTP root. A length
        // above zero means bytes were written, not just an empty file created.
        waitFor("photo upload", () -> new File(BackendServer.ftpRoot(), "AttendenceImage/" + checkInPhoto).length() > 0);
        waitFor("check-in shown", () -> text(screen, R.id.txt_check_in).equals("Check-Out"));
        assertEquals(shown(today.in), text(screen, R.id.txt_check_in_time));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_lunch_in).getVisibility());
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // 9 h is 9 × 60 × 60 × 1000 = 32,400,000 ms. The alarm must fall within 60,000 ms of that
        // span from now, which allows for the time the test has taken since the check-in.
        long nineHours = 9 * 60 * 60 * 1000L;
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - nineHours) < 60000);

        screen.findViewById(R.id.ll_lunch_in).performClick();
        takePhotoWithRemark(main, "Lunch");
        waitFor("lunch-in", () -> today.lunchIn != null);
        waitFor("lunch-in shown", () -> text(screen, R.id.txt_lunch_in).equals("Lunch-Out")
                && text(screen, R.id.txt_lunch_in_time).equals(shown(today.lunchIn)));
        // Exactly two files, the check-in and lunch-in photos, so each upload got its own name.
        assertEquals(2, new File(BackendServer.ftpRoot(), "AttendenceImage").list().length);
    }

    @Test
    public void checkInAwayFromTheOfficeIsRefused() throws Exception {
        // About 560 m north of the office: the reverse geocode still names it, but it is beyond 200 m.
        MainActivity main = openSelectLocation(18.5254, 73.8567);
        waitFor("address", () -> text(current(main).getView(), R.id.txt_addr).equals(HEAD_OFFICE));
        // A double tap on locate: both lookups start before either answer, and each answer closes its own dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        View locate = current(main).getView().findViewById(R.id.fab);
        locate.performClick();
        locate.performClick();
        // This passes only when every dialog ever shown is closed, so a progress dialog left open
        // by either tap fails it.
        waitFor("no progress dialog", () -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        View screen = openAttendance(main);

        // Clears the activities started so far, so the null check below sees only what the
        // check-in tap starts.
        shadowOf(main).clearNextStartedActivities();
        screen.findViewById(R.id.ll_check_in).performClick();
        waitFor("snackbar", () -> snackbar(main) != null);
        assertEquals("You need to be in Office Premises.", snackbar(main));
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertNull(BackendServer.store().attendanceOn("U002", LocalDate.now()));
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void deviceGeocoderAddressIsShownFirst() throws Exception {
        MainActivity main = openSelectLocation(18.5204, 73.8567);
        waitFor("address", () -> text(current(main).getView(), R.id.txt_addr).equals(DeviceGeocoder.ADDRESS));
        // The shadow records the thread it ran on. A thread other than the main looper's shows the
        // lookup ran in the background.
        assertNotEquals(Looper.getMainLooper().getThread(), DeviceGeocoder.calledOn);  // the screen does not wait on it
        openAttendance(main);
    }

    /** A device Geocoder that knows an address for every position. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        static final String ADDRESS = "Device address, FC Road, Pune";
        /**
         * Static so the test method can read it after the lookup. Each call overwrites it, so it
         * holds the last caller's thread.
         */
        static Thread calledOn;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            calledOn = Thread.currentThread();
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, ADDRESS);
            return Collections.singletonList(address);
        }
    }

    /** Signs in as staff, taps the "Office Employee" tile and reports the device position. */
    private MainActivity openSelectLocation(double lat, double lon) throws Exception {
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 1);
        assertTrue(current(main) instanceof ClsSelectLocationFrag);
        moveDeviceTo(lat, lon);
        return main;
    }

    /** Taps select and waits for the attendance screen to load the office and today's status. */
    private View openAttendance(MainActivity main) throws Exception {
        current(main).getView().findViewById(R.id.btn_select).performClick();
        waitFor("attendance screen", () -> current(main) instanceof AttendanceFragment);
        return statusShown(main);
    }

    /** Waits until the attendance screen has loaded the office and today's status, and no progress dialog shows. */
    private View statusShown(MainActivity main) throws Exception {
        View screen = current(main).getView();
        // Both parts are required. The label reads Check-In once today's status is bound, but a
        // progress dialog may still be up, and a click made then would land on a screen that is
        // still loading.
        waitFor("today's status", () -> text(screen, R.id.txt_check_in).equals("Check-In")
                && !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /**
     * Polls until a row for U002 dated today appears, then reads it once more to return it.
     */
    private static Store.Attendance waitForAttendance() throws InterruptedException {
        waitFor("attendance stored", () -> BackendServer.store().attendanceOn("U002", LocalDate.now()) != null);
        return BackendServer.store().attendanceOn("U002", LocalDate.now());
    }

    /** A stored time as the attendance screen shows it. */
    private static String shown(LocalDateTime time) {
        // For example, 14:05 becomes 02:05 PM. hh is the 12-hour clock with a leading zero, and
        // the upper-casing keeps the AM/PM marker in capitals.
        return time.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ENGLISH)).toUpperCase(Locale.ENGLISH);
    }
}
