/*
 * Stores two audio stream volume levels in a private preferences file, behind a double-checked
 * lazy singleton: one for recording and one for the in-call volume the user prefers. Each getter
 * returns -1 when its value has never been set, which lets callers tell an unsaved value from a
 * stored level.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NbbRecordingPref2 {

    private static volatile NbbRecordingPref2 _instance;

    private final SharedPreferences pref;

    private static final Object LOCK = new Object();

    public static NbbRecordingPref2 getInstance(Context context) {
        if (_instance == null) {
            synchronized (LOCK) {
                if (_instance == null) _instance = new NbbRecordingPref2(context);
            }
        }
        return _instance;
    }

    private NbbRecordingPref2(Context context) {
        pref = context.getApplicationContext().getSharedPreferences("nbb_recording_prefs", Context.MODE_PRIVATE);
    }

    public int getRecordingStreamVolume() {
        return pref.getInt("recording_volume", -1);
    }

    /**
     * apply() updates memory at once and writes to disk in the background; any int is stored as
     * given, with no range check.
     */
    public void setRecordingStreamVolume(int volume) {
        pref.edit().putInt("recording_volume", volume).apply();
    }

    public int getUserPreferredInCallStreamVolume() {
        return pref.getInt("user_preferred_in_call_volume", -1);
    }

    public void setUserPreferredInCallStreamVolume(int volume) {
        pref.edit().putInt("user_preferred_in_call_volume", volume).apply();
    }

}
