/*
 * Shared harness for the app's Robolectric tests. The backend starts once per class and is reset
 * before each test, together with the static snackbar manager and the granted permissions, so
 * tests do not see each other's state. signIn goes through the login screen and starts
 * MainActivity from the intent that screen produced. Helpers then find the current fragment, lay
 * out lists so their rows exist, tap rows with real touch events, report device positions and
 * answer the camera. Answers come from network threads, so waitFor keeps idling the main looper
 * until a condition holds or 30 s pass.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zalriza.activities.LoginActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.commons.UtillibCommons;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendServer;

/** Starts the backend and FTP stand-ins, and drives the app as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Manager (role 1) with reportees, and a staff member (role 5); passwords from stubs/backend/data.json. */
    protected static final String MANAGER = "E1001", MANAGER_PASSWORD = "Pass@1001";
    protected static final String STAFF = "E1002", STAFF_PASSWORD = "Pass@1002";

    protected Application app;
    /**
     * Kept from the last startMain so that recreate can rebuild the same activity; calling
     * recreate before any startMain throws a NullPointerException.
     */
    private ActivityController<MainActivity> mainController;

    @BeforeClass
    public static void startStandIns() throws Exception {
        BackendServer.startAll();
    }

    @Before
    public void resetStandIns() throws Exception {
        // Reset before each test, so a password change or check-in made by an earlier test does
        // not leak into this one.
        BackendServer.reset();
        forgetSnackbars();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * The support library's SnackbarManager is static and outlives a test: a snackbar that was still
     * showing when the last test ended would hold back this test's snackbars.
     */
    private static void forgetSnackbars() throws Exception {
        java.lang.reflect.Field manager = Class.forName("android.support.design.widget.SnackbarManager")
                .getDeclaredField("sSnackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Runs the main looper until the condition holds, as network answers arrive. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Uses a wall-clock deadline rather than looper time, because network answers arrive in
        // real time on other threads; idle() only runs tasks already queued.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks once more after the deadline, so a condition that became true during the last
        // sleep still passes; otherwise the failure names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Signs in through the login screen and returns the home screen it opens. */
    protected MainActivity signIn(String employeeCode, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(com.gbc.com.R.id.et_employeeNo)).setText(employeeCode);
        ((TextView) login.findViewById(com.gbc.com.R.id.et_password)).setText(password);
        login.findViewById(com.gbc.com.R.id.btn_login).performClick();
        // Login has succeeded once the session records the user as registered; only then has the
        // login screen started its next activity.
        waitFor("login", () -> new UtilLibSessionMgr(app).getIsRegisterdStatus());
        Intent next = shadowOf(login).getNextStartedActivity();
        return startMain(next);
    }

    protected MainActivity startMain(Intent intent) {
        // setup runs the activity through create, start, resume and visible; the idle then runs
        // the work posted during those steps.
        mainController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /** Rotates the device: the home screen is destroyed and built again, with its screens, from its saved state. */
    protected MainActivity recreate() {
        MainActivity main = mainController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Reports a device position, as the location provider would, until the app has it: each report comes
     * 11 s of device time later and stamped with that time, since MainActivity asks for updates at most
     * every 10 s.
     */
    protected void moveDeviceTo(double lat, double lon) throws InterruptedException {
        waitFor("device position", () -> {
            // Each round moves the clock by 11 s, so successive reports land at 11, 22, 33 s and
            // so on, each one past the update interval.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setTime(System.currentTimeMillis());
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
            // Done when the app's static position fields hold exactly these values; until then
            // another, later report is sent.
            return UtillibCommons.lati == lat && UtillibCommons.longi == lon;
        });
    }

    protected static Fragment current(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(com.gbc.com.R.id.container);
    }

    /** The RecyclerView with the given id on the current screen, measured and laid out on a 1080 x 5000 screen. */
    protected static RecyclerView laidOutList(MainActivity activity, int listId) {
        RecyclerView list = current(activity).getView().findViewById(listId);
        // An explicit measure and layout makes the list create view holders for the rows that fit;
        // the 5000 px height lets many rows fit at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The row at position of the RecyclerView with the given id on the current screen, once loaded. */
    protected static View row(MainActivity activity, int listId, int position) throws InterruptedException {
        // Lays the list out again on every poll, because rows bound after the data arrives appear
        // only after a fresh layout.
        waitFor("row " + position, () -> laidOutList(activity, listId).findViewHolderForAdapterPosition(position) != null);
        RecyclerView list = current(activity).getView().findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at position of the RecyclerView with the given id on the current screen. */
    protected static void tapRow(MainActivity activity, int listId, int position) throws InterruptedException {
        View row = row(activity, listId, position);
        RecyclerView list = (RecyclerView) row.getParent();
        // The centre of the row in the list's coordinates; for example, a row spanning 0–1080 wide
        // at top 200 and 100 tall gives (540, 250).
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart make a short press, so a gesture detector
        // on the list sees a single tap and not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the camera that the last tap started with a photo, and the remark box with the given remark. */
    protected void takePhotoWithRemark(MainActivity main, String remark) {
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // receiveResult delivers the result to the activity under the request code it started
        // with; the 40 × 40 bitmap plays the thumbnail that a capture returns in "data".
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        Dialog box = ShadowDialog.getLatestDialog();
        ((TextView) box.findViewById(com.gbc.com.R.id.edt_remark)).setText(remark);
        box.findViewById(com.gbc.com.R.id.btn_ok).performClick();
    }

    /** The snackbar's text, or null when none shows. */
    protected static String snackbar(MainActivity activity) {
        // Looks up the support library's snackbar text id in the activity window; the result is
        // null when no snackbar view is attached.
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
