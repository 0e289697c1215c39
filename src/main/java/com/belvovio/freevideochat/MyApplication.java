package com.belvovio.freevideochat;

import android.app.Application;

import com.dralevo.log.NbbLog;

/**
 * The manifest's application class. Keeps the running instance so code without a context (for
 * example Constant.getDeviceId(null)) can reach the application context.
 */
public class MyApplication extends Application {

    private static MyApplication _instance;

    public static MyApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        // NbbLog prints nothing until init(true) has run; logs are opened for debug builds only.
        NbbLog.init(BuildConfig.DEBUG);
    }
}
