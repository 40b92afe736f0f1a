/*
 * Takes a manager from the home list into attendance history and checks what each screen shows
 * against the backend's seeded data. Days are worked out relative to today in the same way the
 * backend seeds them, so the checks hold on any run date. Holidays are avoided by falling back to
 * the second day of a seeded pair. Calendar cells are found by laying out the month grid and
 * counting from the cell labelled "1", and showMonth pages back or forward until the wanted month
 * is in the title.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gbc.com.R;
import com.zalriza.activities.MainActivity;
import com.zalriza.fragments.Attendance.ClsAttendanceSelectUserFrag;
import com.zalriza.fragments.AttendanceHistory.AttendanceHistoryFragment;
import com.zalriza.fragments.AttendanceHistory.ClsAttendaceHistoryDashBoard;
import com.zalriza.fragments.AttendanceHistory.ClsAttendanceHistoryDetailFrag;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

import stub.backend.BackendServer;
import stub.backend.Store;

/** Attendance history — dashboard, reportee list, month calendar of one user, one day's detail. */
public class AttendanceHistoryTest extends AppTestBase {
    /**
     * The colours the calendar paints for present, absent and leave days; they are compared with
     * the ColorDrawable behind each cell's event view.
     */
    private static final int GREEN = Color.parseColor("#5CB85C"), RED = Color.parseColor("#D9534F"),
            LEAVE = Color.parseColor("#63C2DE");
    /**
     * Formats a LocalDateTime with a literal T and milliseconds, the form in which the screens
     * print check-in and check-out times.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

    @Test
    public void managerOpensReporteeCalendarAndDayDetail() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        // Row 3 of the home list opens the history dashboard, and row 0 of the dashboard opens the
        // reportee list, as the next asserts confirm.
        tapRow(main, R.id.recycler_view_list, 3);
        assertTrue(current(main) instanceof ClsAttendaceHistoryDashBoard);
        tapRow(main, R.id.recycler_view_list, 0);
        assertTrue(current(main) instanceof ClsAttendanceSelectUserFrag);
        View priya = row(main, R.id.recycler_view_list, 0);
        assertEquals("Priya Sharma", text(priya, R.id.txt_name));
        assertEquals("Employee Code: U002", text(priya, R.id.txt_emp_id));
        assertEquals("Phone: 9876500002", text(priya, R.id.txt_emp_number));
        assertEquals("Arjun Nair", text(row(main, R.id.recycler_view_list, 1), R.id.txt_name));
        ImageView photo = priya.findViewById(R.id.img_user);
        // The photo loads asynchronously, so the test waits until the view holds a bitmap 96
        // pixels wide.
        waitFor("profile photo", () -> photoWidth(photo) == 96);

        priya.findViewById(R.id.ll_info).performClick();
        assertTrue(current(main) instanceof AttendanceHistoryFragment);
        assertEquals("Priya Sharma", text(current(main).getView(), R.id.txt_user_name));
        assertEquals("Attendance History", main.getSupportActionBar().getTitle());

        // Seeded for U002: absent on workdays -2 and -9, approved leave on -6..-5 (a fixed holiday may take one of each pair).
        LocalDate absent = notHoliday(workday(-2), workday(-9)), leave = notHoliday(workday(-6), workday(-5)),
                present = notHoliday(workday(-1), workday(-3));
        assertEquals(RED, eventColour(main, absent));
        assertEquals(LEAVE, eventColour(main, leave));
        assertEquals(GREEN, eventColour(main, present));
        GridView month = current(main).getView().findViewById(R.id.calendar_grid);
        // Binds position 41 into the view of the present day's cell to check reuse; the recycled
        // cell must come back transparent rather than keep the green it showed.
        View reused = month.getAdapter().getView(41, month.getChildAt(cellPosition(month, present)), month);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) reused.findViewById(R.id.event_id).getBackground()).getColor());
        // The record is read straight from the backend, so the expected times match what the
        // backend serves.
        Store.Attendance day = BackendServer.store().attendanceOn("U002", present);
        // The month list has one row per day, so day d sits at position d − 1; for example, the
        // 14th is row 13.
        View row = row(main, R.id.recycler_view_list, present.getDayOfMonth() - 1);
        assertEquals("Date: " + present + "T00:00:00", line(row, R.id.txt_date));
        assertEquals("From: " + TIME.format(day.in), text(row, R.id.txt_from));

        GridView grid = current(main).getView().findViewById(R.id.calendar_grid);
        int position = cellPosition(grid, present);
        grid.performItemClick(grid.getChildAt(position), position, position);
        assertTrue(current(main) instanceof ClsAttendanceHistoryDetailFrag);
        View detail = current(main).getView();
        assertEquals("Date: " + present + "T00:00:00", line(detail, R.id.txt_subject));
        assertEquals("Status: Present", line(detail, R.id.txt_day_status));
        assertEquals("Check-In: " + TIME.format(day.in), line(detail, R.id.txt_statr_date));
        assertEquals("Check-Out: " + TIME.format(day.out), line(detail, R.id.txt_end_date));
        assertEquals("Address: Head Office, GBC House, 5 FC Road, Shivaji Nagar, Pune 411005", line(detail, R.id.txt_address));
    }

    @Test
    public void searchMatchingNobodyEmptiesListAndCallDialsReportee() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        tapRow(main, R.id.recycler_view_list, 3);
        tapRow(main, R.id.recycler_view_list, 0);
        row(main, R.id.recycler_view_list, 1);
        TextView search = current(main).getView().findViewById(R.id.edt_serach);
        RecyclerView list = current(main).getView().findViewById(R.id.recycler_view_list);

        search.setText("zzz");
        // The filter runs on each text change: "zzz" matches nobody, the lower-case "u003" still
        // matches one reportee, and an empty search brings both back.
        assertEquals(0, list.getAdapter().getItemCount());
        search.setText("u003");
        assertEquals(1, list.getAdapter().getItemCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getItemCount());

        row(main, R.id.recycler_view_list, 0).findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500002", call.getDataString());
    }

    /** A label's text with the runs of spaces that Html.fromHtml leaves after its bold part made single. */
    private static String line(View root, int id) {
        return text(root, id).replaceAll("\\s+", " ");
    }

    private static int photoWidth(ImageView photo) {
        Drawable d = photo.getDrawable();
        // Returns 0 while the view holds no bitmap, for example a colour or nothing at all.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    /** Shows the month of day on the calendar (previous / next) and waits for its rows. */
    private static void showMonth(MainActivity main, LocalDate day) throws InterruptedException {
        String title = day.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
        while (true) {
            View screen = current(main).getView();
            // Each pass waits for the rows first, so the load started by a page click has finished
            // before the title is read.
            waitFor("month rows", () -> ((RecyclerView) screen.findViewById(R.id.recycler_view_list)).getAdapter().getItemCount() > 0);
            String shown = text(screen, R.id.txt_current_month);
            if (shown.equals(title)) {
                return;
            }
            YearMonth month = YearMonth.parse(shown, DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH));
            // When the shown month is later than the wanted one it pages back, otherwise forward;
            // for example, showing March while wanting January clicks prev twice.
            screen.findViewById(month.isAfter(YearMonth.from(day)) ? R.id.btn_prev : R.id.btn_next).performClick();
        }
    }

    private static int cellPosition(GridView grid, LocalDate day) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 5000);
        // Cells before the one labelled "1" pad the first week; if the 1st is the fourth cell,
        // first is 3, and the 10th sits at 3 + 10 − 1 = 12.
        int first = 0;
        while (!text(grid.getChildAt(first), R.id.calendar_date_id).equals("1")) {
            first++;
        }
        return first + day.getDayOfMonth() - 1;
    }

    private static int eventColour(MainActivity main, LocalDate day) throws InterruptedException {
        showMonth(main, day);
        GridView grid = current(main).getView().findViewById(R.id.calendar_grid);
        View cell = grid.getChildAt(cellPosition(grid, day));
        return ((ColorDrawable) cell.findViewById(R.id.event_id).getBackground()).getColor();
    }

    /** n working days (Mon-Fri) before today, as the stand-in places its seed. */
    private static LocalDate workday(int n) {
        // Steps back from today and counts only weekdays, with i going 0, −1, −2 and so on until
        // it reaches n; for example, on a Monday workday(-1) is the previous Friday.
        LocalDate d = LocalDate.now();
        for (int i = 0; i > n; ) {
            d = d.minusDays(1);
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) {
                i--;
            }
        }
        return d;
    }

    private static LocalDate notHoliday(LocalDate day, LocalDate other) {
        // Returns other when the backend marks day as a holiday; callers pass both days of one
        // seeded pair, so either day shows the expected state.
        return BackendServer.store().isHoliday(day) ? other : day;
    }
}
