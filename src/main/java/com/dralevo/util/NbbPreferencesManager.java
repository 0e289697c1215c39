/*
 * Wraps the app's default SharedPreferences in a process-wide lazy singleton with typed getters
 * and setters. Each type has two overloads. One takes a string resource id, resolves it to its
 * text through the stored context and uses that text as the key. The other takes the key directly,
 * so both reach the same entry when the resource text equals the key. Writes go through apply(),
 * so the new value is visible in memory at once while the disk write happens in the background.
 */
package com.dralevo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class NbbPreferencesManager {

    private static NbbPreferencesManager _instance;

    private final Context _context;
    private final SharedPreferences _pref;

    private static final Object lock = new Object();

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from building two
     * instances. Only the first caller's context is used; contexts passed on later calls are
     * ignored.
     */
    public static NbbPreferencesManager getInstance(Context context) {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) _instance = new NbbPreferencesManager(context);
            }
        }
        return _instance;
    }

    private NbbPreferencesManager(Context context) {
        // Keeps the application context rather than the given one, so an Activity passed in is not
        // held for the life of the process; this context also resolves resource keys later.
        this._context = context.getApplicationContext();
        this._pref = PreferenceManager.getDefaultSharedPreferences(_context);
    }

    /**
     * Throws Resources.NotFoundException if the id names no string resource.
     */
    private String getKeyString(int resId) {
        return _context.getString(resId);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException instead of
     * returning the default, and the same holds for every getter here.
     */
    public int getInt(int resId, int defaultValue) {
        return _pref.getInt(getKeyString(resId), defaultValue);
    }

    public int getInt(String keyName, int defaultValue) {
        return _pref.getInt(keyName, defaultValue);
    }

    public long getLong(int resId, long defaultValue) {
        return _pref.getLong(getKeyString(resId), defaultValue);
    }

    public long getLong(String keyName, long defaultValue) {
        return _pref.getLong(keyName, defaultValue);
    }

    public float getFloat(int resId, float defaultValue) {
        return _pref.getFloat(getKeyString(resId), defaultValue);
    }

    public float getFloat(String keyName, float defaultValue) {
        return _pref.getFloat(keyName, defaultValue);
    }

    public String getString(int resId, String defaultValue) {
        return _pref.getString(getKeyString(resId), defaultValue);
    }

    public String getString(String keyName, String defaultValue) {
        return _pref.getString(keyName, defaultValue);
    }

    public boolean getBoolean(int resId, boolean defaultValue) {
        return _pref.getBoolean(getKeyString(resId), defaultValue);
    }

    public boolean getBoolean(String keyName, boolean defaultValue) {
        return _pref.getBoolean(keyName, defaultValue);
    }

    /**
     * Each put opens its own editor and applies it, so several values written in a row are
     * separate commits rather than one batch.
     */
    public void putInt(int resId, int value) {
        _pref.edit().putInt(getKeyString(resId), value).apply();
    }

    public void putInt(String keyName, int value) {
        _pref.edit().putInt(keyName, value).apply();
    }

    public void putLong(int resId, long value) {
        _pref.edit().putLong(getKeyString(resId), value).apply();
    }

    public void putLong(String keyName, long value) {
        _pref.edit().putLong(keyName, value).apply();
    }

    public void putFloat(int resId, float value) {
        _pref.edit().putFloat(getKeyString(resId), value).apply();
    }

    public void putFloat(String keyName, float value) {
        _pref.edit().putFloat(keyName, value).apply();
    }

    public void putBoolean(int resId, boolean value) {
        _pref.edit().putBoolean(getKeyString(resId), value).apply();
    }

    public void putBoolean(String keyName, boolean value) {
        _pref.edit().putBoolean(keyName, value).apply();
    }

    public void putString(int resId, String value) {
        _pref.edit().putString(getKeyString(resId), value).apply();
    }

    public void putString(String keyName, String value) {
        _pref.edit().putString(keyName, value).apply();
    }

}
