/*
 * Drives MainActivity under Robolectric through what a user sees: the guide pages (terms, then
 * user info), the Start button with its warning dialog, the banner ad, and the call-end page with
 * its report dialog. Each test builds an activity with start() and acts through tap() and tapIn(),
 * which idle the main looper so posted work and fragment transactions finish before the asserts
 * run. State that would leak between tests lives in preference singletons and statics on Constant,
 * so setUp clears these and gives the device a new Android ID first.
 */
package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.dialogs.WarningDialog;
import com.belvovio.freevideochat.nbbpreference.AppPref;
import com.dralevo.billing.NbbBilling;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbPreferencesManager;
import com.dralevo.util.preference.NbbBillingPref2;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * The main screen as a new user taps through it: terms, user info, Start, banner, call-end page
 * and its report dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, used for string lookups and shared preferences.
     */
    private Application app;
    /**
     * Kept so a test can drive the lifecycle itself (pause, stop, destroy, restart) after start().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** Drops the preference singletons, which would otherwise keep an earlier test's values. */
    static void resetPrefSingletons() throws Exception {
        // Each listed class's static _instance is set to null by reflection, so the next
        // getInstance builds a new object that reads the preferences as they are now;
        // getDeclaredField throws NoSuchFieldException if a class lacks the field.
        for (Class<?> c : new Class<?>[]{AppPref.class, NbbPreferencesManager.class, NbbBillingPref2.class, NbbBilling.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs before anything reads preferences, so no singleton left by an earlier test is
        // reused.
        resetPrefSingletons();
        // Static flags survive between tests; one test turns blocking off, so the flag is set back
        // here and the user id is cleared.
        Constant.isBlockingAllow = true;
        Constant.userID = null;
        app = RuntimeEnvironment.getApplication();
        // A nanoTime suffix makes each test's Android ID distinct, so the device looks new to
        // anything keyed by that id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "main-" + System.nanoTime());
    }

    private void start() {
        // setup() runs create, start and resume and makes the activity visible; the idle that
        // follows drains work posted during those callbacks.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; delayed messages need idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (T) activity.findViewById(id);
    }

    private void tap(int id) {
        // performClick runs the listener synchronously; the idle then flushes anything the
        // listener posted, such as dialog fragment commits.
        view(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return view(id).getVisibility();
    }

    private String str(int resId) {
        return app.getString(resId);
    }

    private void skipGuide() {
        // Tests call this before start(), so the activity opens on the main screen instead of the
        // guide pages.
        AppPref pref = AppPref.getInstance(app);
        pref.setIsTermsAccepted(true);
        pref.setIsFirstTimeStart(false);
    }

    private DialogFragment dialog(String tag) {
        // Returns null when no fragment carries the tag, which the tests use to check that a
        // dialog has closed.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void tapIn(DialogFragment dialog, int id) {
        // getDialog() is only non-null while the dialog fragment is showing, so this must run
        // before the dialog is dismissed.
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    /** Taps Start and accepts the warning; returns the event id handed to VideoCallActivity. */
    private String startCall() {
        tap(R.id.btnStart);
        tapIn(dialog(WarningDialog.TAG), R.id.btnAccept);
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        return call.getStringExtra("event_id");
    }

    @Test
    public void termsAndUserInfoPages_thenSecondStartGoesToMainScreen() {
        start();
        assertEquals(View.VISIBLE, visibility(R.id.termsPage));
        assertEquals(View.GONE, visibility(R.id.userInfoPage));

        // Accept without the checkbox ticked only shows a toast and leaves the stored flag false.
        tap(R.id.btnAccept);
        assertEquals(str(R.string.warning_accept_term), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPref.getInstance(app).getIsTermsAccepted());

        // The title inside the terms text is a link that opens the browser.
        TextView terms = view(R.id.txtTermsAndPrivacy);
        Spanned text = (Spanned) terms.getText();
        // Exactly one clickable span is expected, and its covered text must equal the
        // terms-of-service title string.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        assertEquals(str(R.string.common_nbb_terms_of_service_title),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        // The span is clicked directly rather than through touch events; the browser intent is
        // then read from the application's shadow and only its action and https scheme are
        // checked.
        links[0].onClick(terms);
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().startsWith("https://"));

        ((CheckBox) view(R.id.chkTerms)).setChecked(true);
        // With the box ticked, Accept stores the flag and swaps the terms page for the user-info
        // page.
        tap(R.id.btnAccept);
        assertTrue(AppPref.getInstance(app).getIsTermsAccepted());
        assertEquals(View.GONE, visibility(R.id.termsPage));
        assertEquals(View.VISIBLE, visibility(R.id.userInfoPage));

        // User info: name, then gender, then age are required.
        tap(R.id.btn_continue);
        assertEquals(str(R.string.display_name_error), ((EditText) view(R.id.edtDisplayName)).getError().toString());
        ((EditText) view(R.id.edtDisplayName)).setText("  Alice ");
        tap(R.id.btn_continue);
        assertEquals(str(R.string.gender_error), ShadowToast.getTextOfLatestToast());
        ((Spinner) view(R.id.spinnerGender)).setSelection(2);
        tap(R.id.btn_continue);
        assertEquals(str(R.string.age_error), ShadowToast.getTextOfLatestToast());
        assertTrue(AppPref.getInstance(app).getIsFirstTimeStart());
        ((Spinner) view(R.id.spinnerAge)).setSelection(1);
        tap(R.id.btn_continue);

        AppPref pref = AppPref.getInstance(app);
        assertEquals("Alice", pref.getName());
        assertFalse(pref.getIsFirstTimeStart());
        // Gender and age are read from default shared preferences under their keys, because the
        // test does not go through an AppPref getter for them.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(app.getResources().getStringArray(R.array.gender)[2], sp.getString("app_pref_gender", null));
        assertEquals(app.getResources().getStringArray(R.array.age)[1], sp.getString("app_pref_age_range", null));
        assertEquals(View.GONE, visibility(R.id.guidePages));

        // Second start: a new activity over the same preferences opens on the main screen.
        controller.pause().stop().destroy();
        start();
        assertEquals(View.GONE, visibility(R.id.guidePages));
    }

    @Test
    public void start_warnsOnFirstTapOnly() {
        skipGuide();
        start();
        tap(R.id.btnStart);
        assertNotNull(dialog(WarningDialog.TAG));
        // While the warning dialog shows, no activity has been started yet.
        assertNull(shadowOf(activity).getNextStartedActivity());

        tapIn(dialog(WarningDialog.TAG), R.id.btnAccept);
        assertNull(dialog(WarningDialog.TAG));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCallActivity.class.getName(), call.getComponent().getClassName());
        assertNotNull(call.getStringExtra("event_id"));

        // After one acceptance the next Start tap opens the call screen without a second warning.
        tap(R.id.btnStart);
        assertNull(dialog(WarningDialog.TAG));
        assertEquals(VideoCallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void banner_shownForFreeUser_hiddenForPremium() throws Exception {
        skipGuide();
        start();
        ViewGroup ads = view(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner is added as the container's first child.
        assertTrue(ads.getChildAt(0) instanceof AdView);
        // The billing client registered by MainActivity finds no Play Store: the user stays unpaid.
        assertFalse(NbbBilling.getInstance(app).isPremiumSubsPurchased());
        // The first activity is destroyed before the singletons are dropped, so the second start
        // builds fresh ones.
        controller.pause().stop().destroy();

        resetPrefSingletons();
        // The flag goes straight into the billing preference file under the SKU name; commit()
        // writes synchronously, so the value is in place before the next activity reads it.
        app.getSharedPreferences("nbb_billing_prefs", Context.MODE_PRIVATE).edit().putBoolean("premium_monthly", true).commit();
        start();
        assertEquals(View.GONE, visibility(R.id.ad_container));
    }

    @Test
    public void callEndPage_durationReportAndContinue() throws Exception {
        skipGuide();
        start();
        // Leaves MainActivity with a started VideoCallActivity intent and the event id the
        // duration will be published under.
        String eventId = startCall();
        // The duration arrives while MainActivity is stopped under the call screen.
        controller.pause().stop();
        // Publishes the duration for the event id while the activity is stopped; it appears only
        // after the restart and resume below.
        NbbEvent2.getInstance().setEvent(eventId, "00:01:05");
        controller.restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.guidePages));
        assertEquals(View.VISIBLE, visibility(R.id.callEndDurationUI));
        assertEquals("00:01:05", ((TextView) view(R.id.txtDuration)).getText().toString());
        // A second event with the same id updates the visible duration in place.
        NbbEvent2.getInstance().setEvent(eventId, "00:02:00");
        idle();
        assertEquals("00:02:00", ((TextView) view(R.id.txtDuration)).getText().toString());

        // Report: Yes needs a reason; with one, the dialog closes and the report message shows once
        // the blockedUser call ends (answered or failed alike).
        tap(R.id.btnReportEndCallUI);
        DialogFragment report = dialog(ReportUserDialog.TAG);
        // Yes with no reason only toasts and keeps the dialog open.
        tapIn(report, R.id.btnYes);
        assertEquals(str(R.string.select_report_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(report.getDialog().isShowing());
        ((CheckBox) report.getDialog().findViewById(R.id.chk3)).setChecked(true);
        tapIn(report, R.id.btnYes);
        assertNull(dialog(ReportUserDialog.TAG));
        // The blocking request finishes on another thread, so the loop sleeps 50 ms and idles the
        // looper each pass, for at most 20 seconds of wall time; idling alone would not wait for
        // that thread.
        long end = System.currentTimeMillis() + 20000;
        while (!str(R.string.report_success_msg).equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
        }
        // Fails here if the deadline passed without the success toast.
        assertEquals(str(R.string.report_success_msg), ShadowToast.getTextOfLatestToast());

        // Without blocking only the local message shows.
        Constant.isBlockingAllow = false;
        tap(R.id.btnReportEndCallUI);
        report = dialog(ReportUserDialog.TAG);
        ((CheckBox) report.getDialog().findViewById(R.id.chk1)).setChecked(true);
        tapIn(report, R.id.btnYes);
        assertEquals(str(R.string.report_user_success_message), ShadowToast.getTextOfLatestToast());

        // No closes the dialog and reports nothing.
        tap(R.id.btnReportEndCallUI);
        // The toast count is taken before No so the test can show that No adds none.
        int toasts = ShadowToast.shownToastCount();
        tapIn(dialog(ReportUserDialog.TAG), R.id.btnNo);
        assertNull(dialog(ReportUserDialog.TAG));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Continue runs the interstitial (no fill) and returns to the main screen.
        tap(R.id.btnContinueCall);
        assertEquals(View.GONE, visibility(R.id.guidePages));
        assertEquals(View.GONE, visibility(R.id.callEndDurationUI));
    }
}
