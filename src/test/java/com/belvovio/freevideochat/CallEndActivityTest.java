/*
 * Drives CallEndActivity under Robolectric through its duration extra and the report dialog it
 * opens. Each test builds the screen, drains the main looper so posted work has run, then clicks
 * buttons and checks shown text, toasts and whether the activity finishes. setUp resets the device
 * id and the static Constant fields the screen reads, so one test's login or blocking switch does
 * not carry into the next.
 */
package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belvovio.freevideochat.dialogs.ReportUserDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/** CallEndActivity, started by an intent with the call's duration. */
@RunWith(RobolectricTestRunner.class)
public class CallEndActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A new random ANDROID_ID per test, so each test presents a device id no earlier test
        // used.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "end-" + UUID.randomUUID());
        // Static fields live for the whole test process; isBlockingAllow starts true, which the
        // first report below relies on.
        Constant.userID = null;
        Constant.isBlockingAllow = true;
    }

    @Test
    public void showsTheDurationAndContinueCloses() {
        CallEndActivity activity = open("00:02:05");
        assertEquals("00:02:05", ((TextView) activity.findViewById(R.id.txtDuration)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnContinueCall).performClick();
        // The click's effect is only checked after the posted main-looper work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDurationClosesAndReportNeedsAReason() throws Exception {
        // Without the duration extra the screen finishes itself during setup.
        assertTrue(Robolectric.buildActivity(CallEndActivity.class).setup().get().isFinishing());

        CallEndActivity activity = open("00:00:42");
        activity.findViewById(R.id.btnReportEndCallUI).performClick();
        Dialog dialog = reportDialog(activity);
        assertEquals(activity.getString(R.string.report_user_message),
                ((TextView) dialog.findViewById(R.id.txtReportMessage)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        // Confirming with no reason ticked only shows a toast and leaves the dialog open.
        assertEquals(activity.getString(R.string.select_report_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.chk2)).setChecked(true);
        dialog.findViewById(R.id.btnYes).performClick();
        // With blocking allowed, this toast shows once the blockedUser call ends (answered or failed alike).
        String sent = activity.getString(R.string.report_success_msg);
        // Polls every 20 ms for up to 20 seconds, idling the main looper each time, since the
        // toast waits on a call that finishes asynchronously.
        for (long end = System.currentTimeMillis() + 20_000; !sent.equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // With blocking switched off the report toast appears at once, without polling, and the
        // screen stays open.
        Constant.isBlockingAllow = false;
        activity.findViewById(R.id.btnReportEndCallUI).performClick();
        dialog = reportDialog(activity);
        ((CheckBox) dialog.findViewById(R.id.chk5)).setChecked(true);
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.report_user_success_message), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds the screen through setup and drains the looper so its start-up posts have run before
     * any check.
     */
    private CallEndActivity open(String duration) {
        Intent intent = new Intent(app, CallEndActivity.class).putExtra(CallEndActivity.ARG_PARAM_DURATION, duration);
        CallEndActivity activity = Robolectric.buildActivity(CallEndActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Dialog reportDialog(CallEndActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReportUserDialog.TAG)).getDialog();
    }
}
