package com.dralevo.util;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Process-wide event bus keyed by event id. Each id has one SingleLiveEvent, so a result such as
 * a dialog's answer reaches its observer once, even if it was set while the observer was stopped.
 */
public class NbbEvent2 {

    private static volatile NbbEvent2 _instance;
    private static final Object lock = new Object();

    private final Map<String, SingleLiveEvent<Object>> _events = new HashMap<>();

    private NbbEvent2() {
    }

    public static NbbEvent2 getInstance() {
        if (_instance == null) {
            synchronized (lock) {
                if (_instance == null) _instance = new NbbEvent2();
            }
        }
        return _instance;
    }

    public static String newEventId() {
        return UUID.randomUUID().toString();
    }

    /**
     * The same live data is returned for the same id, whether it is observed first or set first.
     */
    public LiveData<Object> getEvent(String id) {
        return getOrCreate(id);
    }

    /**
     * Can be called from any thread. Off the main thread the value is posted.
     */
    public void setEvent(String id, Object data) {
        SingleLiveEvent<Object> event = getOrCreate(id);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.setValue(data);
        } else {
            event.postValue(data);
        }
    }

    public static String getString(Object data) {
        return (String) data;
    }

    public static int getInt(Object data) {
        return (Integer) data;
    }

    private SingleLiveEvent<Object> getOrCreate(String id) {
        synchronized (_events) {
            SingleLiveEvent<Object> event = _events.get(id);
            if (event == null) {
                event = new SingleLiveEvent<>();
                _events.put(id, event);
            }
            return event;
        }
    }
}
