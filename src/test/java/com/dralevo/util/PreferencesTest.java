/*
 * Tests the preference wrappers: the general manager and the billing, recording and rating
 * wrappers. They check that each value lands under its own key and file, and that missing keys
 * give their defaults. They also check the rating rules for days since install, once-per-day
 * dialogs and the never-again flag. Every test starts from fresh singletons and works against the
 * Robolectric application, editing the rating file directly to move stored times into the past.
 */
package com.dralevo.util;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belvovio.freevideochat.R;
import com.dralevo.util.preference.NbbBillingPref2;
import com.dralevo.util.preference.NbbRatingPref2;
import com.dralevo.util.preference.NbbRecordingPref2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Milliseconds in 24 hours; the L makes the products below, such as 3 * DAY, long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The singleton fields are set to null through reflection, so each getInstance below
        // builds a new object bound to this test's application instead of returning one kept from
        // an earlier test.
        app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{NbbPreferencesManager.class, NbbBillingPref2.class,
                NbbRatingPref2.class, NbbRecordingPref2.class}) {
            Field f = c.getDeclaredField("_instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void valuesKeptPerKeyAndPerFile() {
        NbbPreferencesManager manager = NbbPreferencesManager.getInstance(app);
        manager.putInt("i", 7);
        manager.putBoolean("sku", true);
        manager.putString(R.string.app_name, "by resource");
        assertEquals(7, manager.getInt("i", 0));
        // A key never written gives back the default passed in, here 9.
        assertEquals(9, manager.getInt("missing", 9));
        // A resource id names the key given by its text, in the default preferences.
        assertEquals("by resource", PreferenceManager.getDefaultSharedPreferences(app)
                .getString("Free Video Chat", null));

        NbbBillingPref2 billing = NbbBillingPref2.getInstance(app);
        // Still false even though manager.putBoolean("sku", true) ran above, because billing reads
        // its own file, not the default preferences.
        assertFalse(billing.getIsPurchased("sku"));
        billing.setPurchased("sku", true);
        assertTrue(billing.getIsPurchased("sku"));
        assertTrue(app.getSharedPreferences("nbb_billing_prefs", 0).getBoolean("sku", false));

        NbbRecordingPref2 recording = NbbRecordingPref2.getInstance(app);
        // Both volumes read -1 while unset.
        assertEquals(-1, recording.getRecordingStreamVolume());
        assertEquals(-1, recording.getUserPreferredInCallStreamVolume());
        recording.setRecordingStreamVolume(4);
        assertEquals(4, recording.getRecordingStreamVolume());
        // Setting the recording volume leaves the in-call volume at its -1 default, so the two use
        // separate keys.
        assertEquals(-1, recording.getUserPreferredInCallStreamVolume());
        assertEquals(4, app.getSharedPreferences("nbb_recording_prefs", 0).getInt("recording_volume", 0));
    }

    @Test
    public void ratingDayRules() {
        NbbRatingPref2 rating = NbbRatingPref2.getInstance(app);
        SharedPreferences pref = app.getSharedPreferences("nbb_rating_prefs", 0);
        long now = System.currentTimeMillis();
        // The first call stores the install time (now); whole days, truncated toward zero.
        assertEquals(3, rating.getInstallationOffsetFromDate(new Date(now - 3 * DAY - DAY / 2)));
        // A date 1.5 days after install gives -1, not -2; a date 3.5 days before gives 3.
        assertEquals(-1, rating.getInstallationOffsetFromDate(new Date(now + DAY + DAY / 2)));

        // Popup: the first check allows it, then once per day of the month.
        assertTrue(rating.isNeededToShowPopUpRatingDialog());
        // The first check stored today as the last popup time, so a second check on the same day
        // is refused.
        assertFalse(rating.isNeededToShowPopUpRatingDialog());
        // Writing yesterday into the stored last-popup time is enough to allow the popup again.
        pref.edit().putLong("popup_last_time_date", yesterday()).commit();
        assertTrue(rating.isNeededToShowPopUpRatingDialog());
        assertFalse(rating.isNeededToShowPopUpRatingDialog());

        // Native: not before one full day after install, then once per day of the month.
        assertFalse(rating.isNeededToShowNativeRatingDialog());
        // The install time was stored by the first offset call; moving it two days back passes the
        // one-full-day rule.
        pref.edit().putLong("installed_date", now - 2 * DAY).commit();
        assertTrue(rating.isNeededToShowNativeRatingDialog());
        assertFalse(rating.isNeededToShowNativeRatingDialog());
        pref.edit().putLong("native_last_time_date", yesterday()).commit();
        assertTrue(rating.isNeededToShowNativeRatingDialog());

        // Never again overrides both.
        assertTrue(rating.isStillPossibleToShowPopUpRatingDialog());
        rating.setRatingDialogNeverShowAgain();
        // Both last-shown times are moved to yesterday so that the false results below can only
        // come from the never-again flag, not from the same-day rule.
        pref.edit().putLong("popup_last_time_date", yesterday()).putLong("native_last_time_date", yesterday()).commit();
        assertTrue(rating.getRatingDialogNeverShowAgain());
        assertFalse(rating.isStillPossibleToShowPopUpRatingDialog());
        assertFalse(rating.isNeededToShowPopUpRatingDialog());
        assertFalse(rating.isNeededToShowNativeRatingDialog());
    }

    /**
     * Same clock time one calendar day back, in the default time zone, so its day of month always
     * differs from today's.
     */
    private static long yesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -1);
        return cal.getTimeInMillis();
    }
}
