/*
 * Drives account flows end to end through the real activities, against the backend that
 * AppTestBase starts: changing the password, the about screen, logging out, and the reminder alarm
 * set after a check-in. Each test first signs in through the login screen. Robolectric shadows
 * then click menu items, read started intents and inspect scheduled alarms and notifications. The
 * backend store and the session manager are checked for the effect.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gbc.com.R;
import com.zalriza.activities.ClsAboutUsActivity;
import com.zalriza.activities.LoginActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.broadcast.Alarmreceiver;
import com.zalriza.commons.UtilLibSessionMgr;
import com.zalriza.fragments.settings.ClsChangePasswordFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** The 9-hour reminder, change password, about, log out. */
public class AccountTest extends AppTestBase {
    /**
     * Nine hours in milliseconds: 9 × 60 × 60 × 1000 = 32,400,000; the L makes the product a long.
     */
    private static final long NINE_HOURS = 9 * 60 * 60 * 1000L;

    @Test
    public void changePasswordRefusesMismatchThenChangesAndReturnsToLogin() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_change_password);
        View form = current(main).getView();
        assertEquals(ClsChangePasswordFrag.class, current(main).getClass());
        assertEquals("Change Password", main.getSupportActionBar().getTitle());
        assertEquals(MANAGER, text(form, R.id.et_employeeNo));

        type(form, R.id.et_password, MANAGER_PASSWORD);
        type(form, R.id.et_password_new, "New@2001");
        type(form, R.id.et_password_new_conf, "New@2002");
        form.findViewById(R.id.btn_login).performClick();
        assertEquals("Password not matched!", ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged and no screen was started, which shows the mismatch is
        // caught on the device before any request is sent.
        assertEquals(MANAGER_PASSWORD, BackendServer.store().userByEmpCode(MANAGER).Password);
        assertNull(shadowOf(main).getNextStartedActivity());

        type(form, R.id.et_password_new, "New@2001");
        type(form, R.id.et_password_new_conf, "New@2001");
        form.findViewById(R.id.btn_login).performClick();
        // The change goes over the network, so the looper is run until the activity finishes
        // instead of asserting at once.
        waitFor("back to login", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("New@2001", BackendServer.store().userByEmpCode(MANAGER).Password);

        // A fresh login screen checks that the old password is now refused and that the session
        // stays unregistered.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.et_employeeNo, MANAGER);
        type(login.getWindow().getDecorView(), R.id.et_password, MANAGER_PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("old password refused", () -> "Invalid employee code or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new UtilLibSessionMgr(app).getIsRegisterdStatus());
        signIn(MANAGER, "New@2001");
        // This is the user code the backend holds for the manager; finding it in the session
        // proves that the new password signed in.
        assertEquals("U001", new UtilLibSessionMgr(app).getDetail("usercode"));
    }

    @Test
    public void aboutScreenFlipsItsImage() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(ClsAboutUsActivity.class.getName(), about.getComponent().getClassName());
        ClsAboutUsActivity screen = Robolectric.buildActivity(ClsAboutUsActivity.class, about).setup().get();
        // Robolectric plays an endless animator once more and runs it through as the screen shows:
        // the flip has turned the image to its end value.
        assertEquals(360f, screen.findViewById(R.id.imageView1).getRotationY(), 0.01f);
    }

    @Test
    public void logOutClearsSessionAndOpensLogin() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        shadowOf(main).clickMenuItem(R.id.action_logout);
        UtilLibSessionMgr session = new UtilLibSessionMgr(app);
        assertFalse(session.getIsRegisterdStatus());
        assertEquals("", session.getDetail("usercode"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkedInUserGetsTheNineHourReminder() throws Exception {
        MainActivity main = signIn("E1003", "Pass@1003");
        // Row 1 of the home list leads to a screen that shows the address of the reported
        // position; pressing select there checks the user in.
        tapRow(main, R.id.recycler_view_list, 1);
        moveDeviceTo(18.5590, 73.8070);
        View select = current(main).getView();
        // The address arrives asynchronously, so select is pressed only once the label is filled.
        waitFor("address", () -> !text(select, R.id.txt_addr).isEmpty());
        select.findViewById(R.id.btn_select).performClick();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        waitFor("alarm", () -> alarms.peekNextScheduledAlarm() != null);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Compared with now plus nine hours, with a one-minute tolerance, because the alarm was
        // set slightly before this line runs.
        assertEquals(System.currentTimeMillis() + NINE_HOURS, alarm.getTriggerAtMs(), 60_000);

        // Fires the alarm by hand, handing the intent saved in its PendingIntent straight to the
        // receiver.
        new Alarmreceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("GBC Time Information!", shown.extras.getString(Notification.EXTRA_TITLE));
        // No alarm may remain scheduled once the receiver has run, so no further reminder is
        // pending.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * Sets the text directly without key events; only listeners on the text change react.
     */
    private static void type(View root, int id, String value) {
        ((TextView) root.findViewById(id)).setText(value);
    }
}
