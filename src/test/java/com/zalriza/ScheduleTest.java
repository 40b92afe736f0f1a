/*
 * Covers schedules from both sides against the BackendServer store. Staff check in and out of
 * today's schedule with photos and remarks. A manager reaches a reportee's schedule through the
 * Assign Schedule screens, then cancels it or moves it to a place picked in ClsMapActivity. The
 * refusals (a reversed date range, being away from the place, an unreachable server, an empty
 * subject) leave the store unchanged. visitOfficeScreenAt must run before any schedule check-in,
 * and openReporteesFirstSchedule walks list screens by row index, so a change in tile or seed
 * order breaks it.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.gbc.com.R;
import com.zalriza.activities.ClsMapActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.fragments.Schedule.ClsNewSchedulefrag;
import com.zalriza.fragments.Schedule.ClsScheduleFragDetail;
import com.zalriza.fragments.Schedule.ScheduleFragment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Schedules — own list, detail, check-in/out with photo, cancel, update on the map. */
public class ScheduleTest extends AppTestBase {
    /**
     * The device position for the staff check-in. The check-in trace must carry these values to
     * within 1e-6 degrees.
     */
    private static final double PARK_LAT = 18.5530, PARK_LON = 73.8860;
    private static final double NAIROBI_LAT = -1.2921, NAIROBI_LON = 36.8219;

    @Test
    public void staffChecksInAndOutOfTodaysScheduleWithPhotos() throws Exception {
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        // The device stays at the park after this, so the later check-in trace records PARK_LAT
        // and PARK_LON.
        visitOfficeScreenAt(main, PARK_LAT, PARK_LON);
        // Row 5 of the staff home list opens ScheduleFragment, as the next assertion checks.
        tapRow(main, R.id.recycler_view_list, 5);
        assertTrue(current(main) instanceof ScheduleFragment);
        assertEquals("Schedule", main.getSupportActionBar().getTitle());
        assertEquals("Quarterly review", text(row(main, R.id.recycler_view_list, 0), R.id.txt_subject));

        tapRow(main, R.id.recycler_view_list, 0);
        View detail = current(main).getView();
        assertEquals("Address: Riverside Tech Park", text(detail, R.id.txt_address));
        assertEquals("Assigned By: Rahul Mehta", text(detail, R.id.txt_assignBy));
        // The in-colour leaves its initial value once today's status has loaded. Tapping before
        // then would act on a screen that has not finished loading.
        waitFor("today's status", () -> colour(detail, R.id.color_in) != 0xFFBDBDBD);
        assertEquals("Check-In", text(detail, R.id.txt_schedule_out));

        // The same ll_check_in view serves for check-in and, once its label reads Check-Out, for
        // check-out.
        detail.findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "At the client");
        waitFor("check-in", () -> text(detail, R.id.txt_schedule_out).equals("Check-Out"));
        assertEquals(Color.GREEN, colour(detail, R.id.color_in));
        // Taken as the only schedule check in the store, which is the one just made.
        Store.ScheduleCheck check = BackendServer.store().scheduleChecks.get(0);
        assertEquals("At the client", check.inRemark);
        Store.Trace trace = BackendServer.store().traces.get(BackendServer.store().traces.size() - 1);
        assertEquals(PARK_LAT, trace.lat, 1e-6);
        assertEquals(PARK_LON, trace.lon, 1e-6);

        detail.findViewById(R.id.ll_check_in).performClick();
        takePhotoWithRemark(main, "Review done");
        waitFor("check-out", () -> colour(detail, R.id.color_out) == Color.GREEN);
        assertEquals("Review done", check.outRemark);
        // The upload folder must hold exactly these two pictures. Each name starts with the user
        // code and ends in _IN.png or _OUT.png, and each must equal the name the store recorded
        // for that step.
        String[] photos = new File(BackendServer.ftpRoot(), "AttendenceImage").list();
        Arrays.sort(photos);
        assertEquals(2, photos.length);
        assertTrue(photos[0], photos[0].startsWith("U002_") && photos[0].endsWith("_IN.png"));
        assertTrue(photos[1], photos[1].startsWith("U002_") && photos[1].endsWith("_OUT.png"));
        assertEquals(photos[0], check.inPic);
        assertEquals(photos[1], check.outPic);
    }

    @Test
    public void managerCancelsAReporteesSchedule() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        View detail = openReporteesFirstSchedule(main);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_update_cancel).getVisibility());

        detail.findViewById(R.id.btn_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("cancel", () -> BackendServer.store().schedules.stream().noneMatch(s -> s.subject.equals("Quarterly review")));
        waitFor("answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Schedule cancelled successfully."));
    }

    @Test
    public void managerUpdatesAReporteesScheduleWithAPlacePickedOnTheMap() throws Exception {
        openReporteesFirstSchedule(signIn(MANAGER, MANAGER_PASSWORD));
        MainActivity rotated = recreate(); // the detail keeps its schedule when the device turns
        View detail = current(rotated).getView();
        assertEquals("Address: Riverside Tech Park", text(detail, R.id.txt_address));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_update_cancel).getVisibility());
        detail.findViewById(R.id.btn_update).performClick();
        assertTrue(current(rotated) instanceof ClsNewSchedulefrag);
        MainActivity main = recreate(); // and so does the update form
        assertTrue(current(main) instanceof ClsNewSchedulefrag);
        View form = current(main).getView();
        assertEquals("Quarterly review", text(form, R.id.edt_subject));
        assertEquals("Riverside Tech Park", text(form, R.id.edt_Location));

        // Tapping the location field starts ClsMapActivity for a result. Robolectric records the
        // intent without launching it, so the test builds the map activity from that intent.
        form.findViewById(R.id.edt_Location).performClick();
        IntentForResult mapStart = shadowOf(main).getNextStartedActivityForResult();
        ClsMapActivity map = Robolectric.buildActivity(ClsMapActivity.class, mapStart.intent).setup().get();
        map.findViewById(R.id.editText).performClick();
        IntentForResult search = shadowOf(map).getNextStartedActivityForResult();
        // Answers the map's place search as a picked place would: the name, address, lat and lon
        // extras come back with RESULT_OK.
        shadowOf(map).receiveResult(search.intent, Activity.RESULT_OK, new Intent().putExtra("name", "Camp Market")
                .putExtra("address", "Camp Market, MG Road, Camp, Pune 411001").putExtra("lat", 18.5160).putExtra("lon", 73.8790));
        // search_button sets the map's result. The next line hands that code and intent back by
        // hand to the activity waiting on the form.
        map.findViewById(R.id.search_button).performClick();
        shadowOf(main).receiveResult(mapStart.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Runs the main-looper work the delivered result queued before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camp Market", text(form, R.id.edt_Location));
        assertEquals("18.516", text(form, R.id.edt_latitude));

        form.findViewById(R.id.btn_save).performClick();
        waitFor("update", () -> current(main) instanceof ClsScheduleFragDetail);
        // The edit must change the existing schedule in place. It stays first in the store, keeps
        // its subject and user, and takes the picked place's name, address and coordinates.
        Store.Schedule saved = BackendServer.store().schedules.get(0);
        assertEquals("Quarterly review", saved.subject);
        assertEquals("U002", saved.user);
        assertEquals("Camp Market", saved.location);
        assertEquals("Camp Market, MG Road, Camp, Pune 411001", saved.address);
        assertEquals(18.5160, saved.lat, 1e-6);
        assertEquals(73.8790, saved.lon, 1e-6);
        assertEquals("Schedule updated successfully", snackbar(main));
    }

    @Test
    public void reversedDatesCheckInAwayAndSavingWithoutSubjectAreRefused() throws Exception {
        // Moved before sign-in, so every screen that loads today's schedule sees it at NAIROBI_LAT
        // and NAIROBI_LON.
        Store.Schedule today = BackendServer.store().schedules.get(0);
        today.lat = NAIROBI_LAT; // a place south of the equator
        today.lon = NAIROBI_LON;
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        visitOfficeScreenAt(main, 18.5204, 73.8567); // the office, far from the schedule's place
        tapRow(main, R.id.recycler_view_list, 5);
        ScheduleFragment schedules = (ScheduleFragment) current(main);
        schedules.getView().findViewById(R.id.edt_to).performClick();
        // Months are zero-based, as in Calendar, which is why Calendar.MONTH is passed unchanged
        // below. This to date lies before the from date.
        schedules.onDateSet(null, 2020, 0, 1);
        assertEquals("To date cannot be smaller than from date!", ShadowToast.getTextOfLatestToast());

        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 3);
        // Extending the range three days ahead brings in the second seeded schedule, so the list
        // grows to two rows.
        schedules.onDateSet(null, later.get(Calendar.YEAR), later.get(Calendar.MONTH), later.get(Calendar.DAY_OF_MONTH));
        waitFor("later schedule", () -> laidOutList(main, R.id.recycler_view_list).getAdapter().getItemCount() == 2);
        assertEquals("Vendor audit", text(row(main, R.id.recycler_view_list, 1), R.id.txt_subject));
        tapRow(main, R.id.recycler_view_list, 1); // starts in two days: no check-in today
        assertEquals(View.GONE, current(main).getView().findViewById(R.id.ll_last_view).getVisibility());
        // Back leaves that detail, so row 0 of the list (today's schedule) can be opened.
        main.onBackPressed();

        tapRow(main, R.id.recycler_view_list, 0);
        View detail = current(main).getView();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_last_view).getVisibility());
        detail.findViewById(R.id.ll_check_in).performClick();
        // The toast is read without waiting, so this refusal is shown within the click itself.
        assertEquals("You need to be near Scheduled Premises.", ShadowToast.getTextOfLatestToast());
        IntentForResult lastStarted = shadowOf(main).getNextStartedActivityForResult(); // the sign-in's start, not a camera
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, lastStarted.intent.getAction());

        moveDeviceTo(NAIROBI_LAT, NAIROBI_LON); // at the schedule's place the camera opens
        detail.findViewById(R.id.ll_check_in).performClick();
        // The servers are stopped after the tap, so the camera step still runs and only the
        // submission fails. startAll sits in finally so the manager steps below can reach the
        // servers even if the wait gives up.
        BackendServer.stopAll(); // the check-in cannot reach the server
        try {
            takePhotoWithRemark(main, "At the client");
            waitFor("failure shown", () -> "Oops an error has occures!.".equals(snackbar(main)));
        } finally {
            BackendServer.startAll();
        }

        // Logging out lets the manager sign in within the same test.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        MainActivity manager = signIn(MANAGER, MANAGER_PASSWORD);
        openReporteesFirstSchedule(manager).findViewById(R.id.btn_update).performClick();
        View form = current(manager).getView();
        ((TextView) form.findViewById(R.id.edt_subject)).setText("");
        form.findViewById(R.id.btn_save).performClick();
        assertEquals("Enter Subject!", ShadowToast.getTextOfLatestToast());
        assertTrue(current(manager) instanceof ClsNewSchedulefrag);
        assertEquals("Quarterly review", BackendServer.store().schedules.get(0).subject);
    }

    /**
     * Opens the office screen with the device at lat, lon, and comes back home. The office screen keeps the
     * office's coordinates in the session, which schedule check-in requires.
     */
    private void visitOfficeScreenAt(MainActivity main, double lat, double lon) throws Exception {
        tapRow(main, R.id.recycler_view_list, 1);
        moveDeviceTo(lat, lon); // looks up the address
        // Waits for any address text rather than a given one, since this helper takes any
        // position.
        waitFor("address", () -> !text(current(main).getView(), R.id.txt_addr).isEmpty());
        current(main).getView().findViewById(R.id.btn_select).performClick();
        // Lattitude, spelled so, is the session key that must hold the office coordinates. While
        // it is empty, select has not finished.
        waitFor("office coordinates", () -> !new UtilLibSessionMgr(app).getDetail("Lattitude").isEmpty());
        // Two backs: one leaves the attendance screen opened by select, the other leaves the
        // office screen, landing on the home list.
        main.onBackPressed();
        main.onBackPressed();
    }

    /** Manager: Schedule tile → "Assign Schedule" → first reportee (Priya) → her first schedule's detail. */
    private View openReporteesFirstSchedule(MainActivity main) throws Exception {
        tapRow(main, R.id.recycler_view_list, 6);
        tapRow(main, R.id.recycler_view_list, 0);
        // The name and subject checks catch an index that lands on a different row.
        assertEquals("Priya Sharma", text(row(main, R.id.recycler_view_list, 0), R.id.txt_name));
        tapRow(main, R.id.recycler_view_list, 0);
        assertEquals("Quarterly review", text(row(main, R.id.recycler_view_list, 0), R.id.txt_subject));
        tapRow(main, R.id.recycler_view_list, 0);
        return current(main).getView();
    }

    private static int colour(View root, int id) {
        // Assumes the view's background is a ColorDrawable. Any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }
}
