package com.belvovio.freevideochat.nbbpreference;

import android.content.Context;

import com.dralevo.util.NbbPreferencesManager;

/**
 * The app's own settings (user info, guide steps, local video counter), kept in the default
 * preferences through NbbPreferencesManager.
 */
public class AppPref {

    private static final String KEY_NAME = "app_pref_name";
    private static final String KEY_GENDER = "app_pref_gender";
    private static final String KEY_AGE_RANGE = "app_pref_age_range";
    private static final String KEY_IS_FIRST_TIME_START = "app_pref_is_first_time_start";
    private static final String KEY_IS_TERMS_ACCEPTED = "app_pref_is_terms_accepted";
    private static final String KEY_VIDEO_COUNTER = "app_pref_video_counter";

    private static volatile AppPref _instance;

    private final NbbPreferencesManager pref;

    private static final Object LOCK = new Object();

    public static AppPref getInstance(Context context) {
        if (_instance == null) {
            synchronized (LOCK) {
                if (_instance == null) _instance = new AppPref(context);
            }
        }
        return _instance;
    }

    private AppPref(Context context) {
        pref = NbbPreferencesManager.getInstance(context);
    }

    /**
     * Empty until the user info page has been filled in.
     */
    public String getName() {
        return pref.getString(KEY_NAME, "");
    }

    public void setName(String name) {
        pref.putString(KEY_NAME, name);
    }

    public void setGender(String gender) {
        pref.putString(KEY_GENDER, gender);
    }

    public void setAgeRange(String ageRange) {
        pref.putString(KEY_AGE_RANGE, ageRange);
    }

    /**
     * True until the user info page has been completed once.
     */
    public boolean getIsFirstTimeStart() {
        return pref.getBoolean(KEY_IS_FIRST_TIME_START, true);
    }

    public void setIsFirstTimeStart(boolean isFirstTimeStart) {
        pref.putBoolean(KEY_IS_FIRST_TIME_START, isFirstTimeStart);
    }

    public boolean getIsTermsAccepted() {
        return pref.getBoolean(KEY_IS_TERMS_ACCEPTED, false);
    }

    public void setIsTermsAccepted(boolean isTermsAccepted) {
        pref.putBoolean(KEY_IS_TERMS_ACCEPTED, isTermsAccepted);
    }

    /**
     * Number of the last local video played. Starts at 0, so the first video played is number 1.
     */
    public int getVideoCounter() {
        return pref.getInt(KEY_VIDEO_COUNTER, 0);
    }

    public void setVideoCounter(int videoCounter) {
        pref.putInt(KEY_VIDEO_COUNTER, videoCounter);
    }
}
