/*
 * Drives the login screen through Robolectric. A correct manager password leads to the main screen
 * and stores the user code in the session, after which a freshly built login screen hands straight
 * over to MainActivity. An empty form and a wrong password are each refused, with no registration
 * stored and no activity started.
 */
package com.zalriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.gbc.com.R;
import com.zalriza.activities.LoginActivity;
import com.zalriza.activities.MainActivity;
import com.zalriza.commons.UtilLibSessionMgr;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Start and log in. */
public class LoginTest extends AppTestBase {
    @Test
    public void rightPasswordOpensHomeAndRegisteredUserStartsThere() throws Exception {
        MainActivity main = signIn(MANAGER, MANAGER_PASSWORD);
        assertEquals("U001", new UtilLibSessionMgr(app).getDetail("usercode"));
        assertEquals("GBC Attendance", main.getSupportActionBar().getTitle());

        // This screen is built after the sign-in has filled the session, so the activity recorded
        // below is the one its own startup launches.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView code = (TextView) login.findViewById(R.id.et_employeeNo);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Enter Employee Code!", code.getError().toString());

        code.setText(MANAGER);
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives asynchronously, so the test polls for a toast before it checks the
        // toast's text.
        waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid employee code or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(new UtilLibSessionMgr(app).getIsRegisterdStatus());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
