/*
 * Decides when to show two kinds of rating prompt, using timestamps kept in a private preferences
 * file. The first call that needs the install time records the current time as that time, so the
 * install date is the date of first use here. Each prompt check returns true at most once per
 * calendar day and stores the time it said yes. A never-ask-again flag turns both checks off.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class NbbRatingPref2 {

    private static volatile NbbRatingPref2 _instance;

    private final SharedPreferences pref;
    private String _version;
    private final String NEVER_ASK_AGAIN = "never_ask_again";

    private static final Object LOCK = new Object();

    public static NbbRatingPref2 getInstance(Context context) {
        if (_instance == null) {
            synchronized (LOCK) {
                if (_instance == null) _instance = new NbbRatingPref2(context);
            }
        }
        return _instance;
    }

    /**
     * Reads the version code as text; if the package lookup fails, the value stays the empty
     * string.
     */
    private NbbRatingPref2(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("nbb_rating_prefs", Context.MODE_PRIVATE);
        PackageManager packageManager = context.getPackageManager();

        String version = "";
        try {
            version = String.valueOf(packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        _version = version;
    }

    /**
     * Returns whole days from the given date to the install time, truncated toward zero. An
     * install 2.5 days after the date gives 2; an install 2.5 days before it gives -2. If no
     * install time is stored yet, the current time is recorded, so a first call returns the days
     * from the date to now.
     */
    public int getInstallationOffsetFromDate(Date date) {
        long installedDate = pref.getLong("installed_date", -1);
        long curTime = new Date().getTime();

        if (installedDate == -1) {
            installedDate = curTime;
            pref.edit().putLong("installed_date", curTime).apply();
        }

        return (int) ((installedDate - date.getTime()) / DateUtils.DAY_IN_MILLIS);
    }

    /**
     * On the first call no last time is stored, so it records now and returns true. After that it
     * returns true, and records now, only when today's day-of-month differs from that of the
     * stored time in the default time zone. A second call on the same day returns false.
     */
    public boolean isNeededToShowPopUpRatingDialog() {

        // 다시 보지 않기 체크시
        if (pref.getBoolean(NEVER_ASK_AGAIN, false)) {
            return false;
        }

        long curTime = new Date().getTime();

        long popupDialogLastTimeDate = pref.getLong("popup_last_time_date", -1);

        if (popupDialogLastTimeDate == -1) {
            pref.edit().putLong("popup_last_time_date", curTime).apply();
            return true;
        } else {
            Calendar cal = Calendar.getInstance();
            int curDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(new Date(popupDialogLastTimeDate));

            if (curDayOfMonth != cal.get(Calendar.DAY_OF_MONTH)) {
                pref.edit().putLong("popup_last_time_date", curTime).apply();
                return true;
            } else {
                return false;
            }

        }

    }

    public boolean isStillPossibleToShowPopUpRatingDialog() {
        return !pref.getBoolean(NEVER_ASK_AGAIN, false);
    }

    public boolean isNeededToShowNativeRatingDialog() {
        // 다시 보지 않기 체크시
        if (pref.getBoolean(NEVER_ASK_AGAIN, false)) {
            return false;
        }

        long installedDate = pref.getLong("installed_date", -1);
        long curTime = new Date().getTime();

        if (installedDate == -1) {
            installedDate = curTime;
            pref.edit().putLong("installed_date", curTime).apply();
        }

        // At least one whole day must have passed since install: 20 hours gives 0 and returns
        // false, while 30 hours gives 1 and continues.
        if ((int) ((new Date().getTime() - installedDate) / DateUtils.DAY_IN_MILLIS) < 1) {
            return false;
        }

        // This check uses its own timestamp key, so the popup and native prompts are each limited
        // to once per day independently.
        long lastTimeDate = pref.getLong("native_last_time_date", -1);

        if (lastTimeDate == -1) {
            pref.edit().putLong("native_last_time_date", curTime).apply();
            return true;
        } else {
            Calendar cal = Calendar.getInstance();
            int curDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
            cal.setTime(new Date(lastTimeDate));

            if (curDayOfMonth != cal.get(Calendar.DAY_OF_MONTH)) {
                pref.edit().putLong("native_last_time_date", curTime).apply();
                return true;
            } else {
                return false;
            }

        }

    }

    /**
     * Sets the flag that both prompt checks read first; nothing in this class clears it.
     */
    public void setRatingDialogNeverShowAgain() {
        pref.edit().putBoolean(NEVER_ASK_AGAIN, true).apply();
    }

    public boolean getRatingDialogNeverShowAgain() {
        return pref.getBoolean(NEVER_ASK_AGAIN, false);
    }

}
