/*
 * Exercises the leave screens against the stub backend: applying for and editing a leave, refusing
 * bad forms, listing, searching and opening leave requests, and a manager approving and declining
 * before staff view their own list. Helpers fill the form, set a range by typing the start and
 * handing the end date straight to the fragment's date listener, and wait until no progress dialog
 * is showing. Expected rows are built from the Store's leaves, so they follow its dates. The Store
 * starts with three leaves; tests refer to them by index and find new ones appended after them.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.gbc.com.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Leave.ClsViewAppliedLeaveDetail;
import com.zalriza.fragments.Leave.LeaveFormFragment;
import com.zalriza.fragments.Leave.LeaveRequestFragment;
import com.zalriza.fragments.Leave.ViewLeaveFrag;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Apply for and edit a leave, the leave lists and detail, approve and decline. */
public class LeaveTest extends AppTestBase {
    /**
     * Zero-padded month and day, so the 5th of March reads 03/05 followed by the year, as the
     * leave screens show dates.
     */
    private static final DateTimeFormatter MDY = DateTimeFormatter.ofPattern("MM/dd/yyyy");
    /**
     * Read once when the class loads, so every test and every expected date uses the same day.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /** Lets the last snackbar time out, so the next test's snackbars are not queued behind it. */
    @Test
    public void applyForLeaveThenEditIt() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        // Tile 2 opens the leave screen; its FAB opens an empty form.
        tapRow(main, R.id.recycler_view_list, 2);
        current(main).getView().findViewById(R.id.fab).performClick();
        // Spinner position 2 is Casual Leave, stored as type CL.
        fillForm(main, 2, TODAY.plusDays(20), TODAY.plusDays(21), "Conference");
        current(main).getView().findViewById(R.id.btn_submit).performClick();
        waitFor("back to the leave screen", () -> current(main) instanceof LeaveRequestFragment);
        assertSnackbar(main, "Leave applied successfully.");
        // The three seeded leaves take indexes 0 to 2, so the new one is at 3, stored as pending P
        // for the manager U001.
        Store.Leave leave = BackendServer.store().leaves.get(3);
        assertEquals(Arrays.asList("U001", "CL", TODAY.plusDays(20), TODAY.plusDays(21), "Conference", "P"),
                Arrays.asList(leave.user, leave.type, leave.from, leave.to, leave.remark, leave.status));

        tapRow(main, R.id.recycler_view_listMenu, 0); // My Leaves
        showWideRange(main);
        // Only the manager's new leave shows under My Leaves in the wide range, so exactly one row
        // is expected.
        assertEquals(Arrays.asList("Name: Rahul Mehta | Leave Type: Casual Leave | From: " + mdy(TODAY.plusDays(20))
                + " | To: " + mdy(TODAY.plusDays(21))), rows(main));

        main.onBackPressed();
        tapRow(main, R.id.recycler_view_listMenu, 1); // Leave Request: the manager's own leave comes first
        showWideRange(main);
        tapRow(main, R.id.recycler_view_list, 0);
        View detail = current(main).getView();
        // The approve and decline bar stays hidden on the manager's own leave.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_aprove_decline).getVisibility());
        detail.findViewById(R.id.btn_Edit).performClick();
        MainActivity turned = recreate(); // the device turns on the form: it still edits this leave
        View form = current(turned).getView();
        // After the rotation the form is refilled from the stored leave: the spinner shows the
        // label for CL and the dates come back padded.
        assertEquals("Casual Leave", ((Spinner) form.findViewById(R.id.spin_leaveType)).getSelectedItem());
        assertEquals(mdy(TODAY.plusDays(20)), text(form, R.id.et_fromDate));
        assertEquals(mdy(TODAY.plusDays(21)), text(form, R.id.et_toDate));
        assertEquals("Conference", text(form, R.id.edt_message));
        // Spinner position 1 is stored as PL.
        fillForm(turned, 1, TODAY.plusDays(20), TODAY.plusDays(23), "Conference and travel");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("the form closes", () -> !(current(turned) instanceof LeaveFormFragment));
        assertSnackbar(turned, "Leave updated successfully.");
        // Still four leaves, and the same object now holds the new values, so editing updated the
        // leave in place.
        assertEquals(4, BackendServer.store().leaves.size());
        assertEquals(Arrays.asList("PL", TODAY.plusDays(23), "Conference and travel"),
                Arrays.asList(leave.type, leave.to, leave.remark));
    }

    @Test
    public void reversedDatesAndOverlappingLeaveAreRefused() throws Exception {
        MainActivity main = signIn(STAFF, STAFF_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 2);
        // The staff's own list must finish loading before the FAB is used.
        waitFor("own list", LeaveTest::settled);
        current(main).getView().findViewById(R.id.fab).performClick();
        // From lies two days after to, so the form refuses it before anything is sent.
        fillForm(main, 1, TODAY.plusDays(12), TODAY.plusDays(10), "Reversed");
        current(main).getView().findViewById(R.id.btn_submit).performClick();
        assertSnackbar(main, "From date cannot be greate than to date!");
        // After the refusal the to field is cleared, so the next fillForm sets it again.
        assertEquals("", text(current(main).getView(), R.id.et_toDate));

        LocalDate seededFrom = BackendServer.store().leaves.get(1).from;
        // The range ends on the first day of the seeded leave at index 1, overlapping it by one
        // day.
        fillForm(main, 1, seededFrom.minusDays(1), seededFrom, "Overlaps");
        current(main).getView().findViewById(R.id.btn_submit).performClick();
        assertSnackbar(main, "already");
        assertTrue(current(main) instanceof LeaveFormFragment);
        // The refused leave is not stored: the Store still holds only the three seeded leaves.
        assertEquals(3, BackendServer.store().leaves.size());
    }

    @Test
    public void leaveRequestsListSearchAndDetail() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 2);
        tapRow(main, R.id.recycler_view_listMenu, 1);
        waitFor("first load", LeaveTest::settled);
        // Before any range is picked, the to field holds the last day of the current month without
        // padding, such as 4/30 and the year during April.
        assertEquals(TODAY.getMonthValue() + "/" + TODAY.lengthOfMonth() + "/" + TODAY.getYear(), // the month's last day
                text(current(main).getView(), R.id.edt_to));
        showWideRange(main);
        List<Store.Leave> seeded = BackendServer.store().leaves;
        // The three seeded leaves are listed in the order 1, 2, 0.
        assertEquals(Arrays.asList(row("Priya Sharma", "Personal Leave", seeded.get(1)),
                row("Arjun Nair", "Leave Without Pay", seeded.get(2)),
                row("Priya Sharma", "Casual Leave", seeded.get(0))), rows(main));

        TextView search = current(main).getView().findViewById(R.id.edt_serach);
        search.setText("nobody");
        assertEquals(0, rows(main).size());
        // Upper-case "ARJ" still finds Arjun Nair, so the search ignores case.
        search.setText("ARJ");
        assertEquals(Arrays.asList(row("Arjun Nair", "Leave Without Pay", seeded.get(2))), rows(main));

        tapRow(main, R.id.recycler_view_list, 0);
        View detail = current(main).getView();
        assertEquals("Name: Arjun Nair", text(detail, R.id.txt_subject));
        assertEquals("Leave Type: Leave Without Pay", text(detail, R.id.txt_day_status));
        assertEquals("From: " + mdy(seeded.get(2).from), text(detail, R.id.txt_statr_date));
        assertEquals("To: " + mdy(seeded.get(2).to), text(detail, R.id.txt_end_date));
        // Status P is shown as Pending.
        assertEquals("Leave Status: Pending", text(detail, R.id.txt_address));
        assertEquals("Remark: Personal work", text(detail, R.id.txt_desc));
        assertEquals("Applied On: " + seeded.get(2).appliedOn.toLocalDate(), text(detail, R.id.txt_schedule_date));
        assertEquals("No. of day's: 1", text(detail, R.id.txt_lunch_out));

        // The device turns on the detail: it shows the same leave, and back is the leave requests list.
        MainActivity turned = recreate();
        detail = current(turned).getView();
        assertEquals("Name: Arjun Nair", text(detail, R.id.txt_subject));
        // Unlike the manager's own leave, another user's pending leave offers approve and decline.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_aprove_decline).getVisibility());
        turned.onBackPressed();
        assertEquals("View Leave Request", turned.getSupportActionBar().getTitle());
        // The list loads afresh after going back, so the range is set again before counting.
        showWideRange(turned);
        assertEquals(3, rows(turned).size());

        // A range without leaves empties the list.
        showRange(turned, LocalDate.of(2000, 1, 1), LocalDate.of(2000, 1, 31));
        // The message appears and the list is emptied.
        assertSnackbar(turned, "No Records Found!");
        assertEquals(0, rows(turned).size());
    }

    @Test
    public void managerApprovesAndDeclinesAndStaffSeesOwnList() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 2);
        tapRow(main, R.id.recycler_view_listMenu, 1);
        showWideRange(main);
        tapRow(main, R.id.recycler_view_list, 0); // Priya's pending PL
        main = recreate(); // the device turns on the detail: approving still goes back to the list
        decide(main, R.id.btn_approve, "Enjoy the trip");
        // After the approval the list shows Arjun's leave at row 1.
        tapRow(main, R.id.recycler_view_list, 1); // Arjun's pending LWP
        decide(main, R.id.btn_decline, "Busy week");
        List<Store.Leave> leaves = BackendServer.store().leaves;
        // An approval stores A with the remark and the manager U001 as approver; a decline stores
        // D the same way.
        assertEquals(Arrays.asList("A", "Enjoy the trip", "U001"),
                Arrays.asList(leaves.get(1).status, leaves.get(1).approverRemark, leaves.get(1).approvedBy));
        assertEquals(Arrays.asList("D", "Busy week", "U001"),
                Arrays.asList(leaves.get(2).status, leaves.get(2).approverRemark, leaves.get(2).approvedBy));

        // Logs out through the menu so the staff user can sign in fresh.
        shadowOf(main).clickMenuItem(R.id.action_logout);
        MainActivity staff = signIn(STAFF, STAFF_PASSWORD);
        tapRow(staff, R.id.recycler_view_list, 2);
        // The staff's leave screen hides ll_leave_main.
        assertEquals(View.GONE, current(staff).getView().findViewById(R.id.ll_leave_main).getVisibility());
        showWideRange(staff);
        // Staff see only their own two leaves, the approved one first.
        assertEquals(Arrays.asList(row("Priya Sharma", "Personal Leave", leaves.get(1)),
                row("Priya Sharma", "Casual Leave", leaves.get(0))), rows(staff));
        // The approved row is coloured #5cb85c.
        assertEquals(Color.parseColor("#5cb85c"), ((ColorDrawable) row(staff, R.id.recycler_view_list, 0)
                .findViewById(R.id.ll_color_code).getBackground()).getColor());
        View screen = current(staff).getView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.edt_serach).getVisibility());
        // A range without leaves hides the list; the next range with leaves shows it again.
        showRange(staff, LocalDate.of(2000, 1, 1), LocalDate.of(2000, 1, 31));
        assertEquals(View.GONE, screen.findViewById(R.id.ll_view2).getVisibility());
        showWideRange(staff);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_view2).getVisibility());
        assertEquals(2, rows(staff).size());
    }

    /** Types a remark on the open leave detail, presses approve or decline and waits for the list. */
    private void decide(MainActivity main, int button, String remark) throws Exception {
        View detail = current(main).getView();
        assertTrue(current(main) instanceof ClsViewAppliedLeaveDetail);
        // Approve and decline must be offered here, which the manager's own leave does not do.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_aprove_decline).getVisibility());
        ((TextView) detail.findViewById(R.id.edt_remark)).setText(remark);
        detail.findViewById(button).performClick();
        // Waits for both the list fragment and every progress dialog to close, so the next tap
        // hits a loaded list.
        waitFor("back to the list", () -> current(main) instanceof ViewLeaveFrag && settled());
        assertSnackbar(main, "Leave status updated successfully");
    }

    private void fillForm(MainActivity main, int type, LocalDate from, LocalDate to, String remark) {
        // The spinner position picks the leave type: 1 is stored as PL and 2 as CL.
        View form = current(main).getView();
        ((Spinner) form.findViewById(R.id.spin_leaveType)).setSelection(type);
        ((TextView) form.findViewById(R.id.et_fromDate)).setText(mdy(from));
        ((TextView) form.findViewById(R.id.et_toDate)).setText(mdy(to));
        ((TextView) form.findViewById(R.id.edt_message)).setText(remark);
        // Idles 100 ms of clock time so the posted spinner selection and field callbacks run
        // before the caller submits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits for the first load, then picks a range from 30 days back to 40 days ahead. */
    private void showWideRange(MainActivity main) throws Exception {
        // The wide range covers the seeded leaves and the one applied for 20 to 21 days ahead.
        showRange(main, TODAY.minusDays(30), TODAY.plusDays(40));
    }

    /** Waits for the last load, then picks the range from {@code from} to {@code to}. */
    private void showRange(MainActivity main, LocalDate from, LocalDate to) throws Exception {
        // Waits out any load still running, so the fields are not typed while it is in flight.
        waitFor("first load", LeaveTest::settled);
        View screen = current(main).getView();
        ((TextView) screen.findViewById(R.id.edt_from)).setText(mdy(from));
        screen.findViewById(R.id.edt_to).performClick();
        // Idles so the picker opened by the click is shown, then the end date goes straight to the
        // fragment's date listener instead of the picker's OK; that listener takes a zero-based
        // month, so January passes 0.
        shadowOf(Looper.getMainLooper()).idle();
        ((DatePickerDialog.OnDateSetListener) current(main)).onDateSet(null, to.getYear(), to.getMonthValue() - 1,
                to.getDayOfMonth());
        waitFor("the range", LeaveTest::settled);
    }

    /** No progress dialog is showing: the screen has its answer. */
    private static boolean settled() {
        // Only ProgressDialog counts; other dialogs still showing do not hold up the wait.
        return ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    private static List<String> rows(MainActivity main) {
        // Rows are read from view holders, which exist only for rows that have been laid out.
        RecyclerView list = laidOutList(main, R.id.recycler_view_list);
        List<String> rows = new ArrayList<>();
        // A list without an adapter yields no rows.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Joined in the same layout that row builds, so whole rows compare as strings.
            rows.add(text(row, R.id.txt_userName) + " | " + text(row, R.id.txt_leave_type) + " | "
                    + text(row, R.id.txt_from) + " | " + text(row, R.id.txt_to));
        }
        return rows;
    }

    private static String row(String name, String type, Store.Leave leave) {
        // Expected row text for a Store leave, with its dates in the padded format.
        return "Name: " + name + " | Leave Type: " + type + " | From: " + mdy(leave.from) + " | To: " + mdy(leave.to);
    }

    private static String mdy(LocalDate date) {
        return MDY.format(date);
    }

    /** Lets earlier snackbars give way (the clock moves on) until one showing the expected text shows. */
    private static void assertSnackbar(MainActivity main, String expected) throws Exception {
        waitFor("snackbar " + expected, () -> {
            // Each poll moves the clock on 200 ms, so older snackbars time out and the next one in
            // line can show.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return snackbar(main) != null && snackbar(main).contains(expected);
        });
    }
}
