/*
 * Holds app-wide constants, mutable static state shared between screens, and small Android
 * helpers. LocalVideoActivity plays local_video_url. Both call screens send userID to the block
 * API and check isBlockingAllow before calling it. The helpers check installed packages,
 * connectivity and whether an intent can be resolved, read the device's ANDROID_ID, format second
 * counts as HH:MM:SS, and open a URL in a browser, showing a toast instead of crashing when no app
 * can handle it.
 */
package com.belvovio.freevideochat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.dralevo.log.NbbLog;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Constant {

    /**
     * HOST can be overridden with the app.host system property; otherwise the default is used.
     */
    public static final String HOST = System.getProperty("app.host", "https://www.app-backend.example");
    public static final String DIR = "/apps/api/";
    public static final String terms_of_service_url = "https://www.app-legal.example/terms_of_use_privacy_policy.html";

    /**
     * Values set at runtime are plain statics, so they live only as long as this process.
     */
    public static String userID;
    public static String local_video_url = "";
    public static String lastCallUserId;
    public static String lastCallDuration;
    public static boolean isBlockingAllow = true;   // if this is true allow API Call for report and block

    public static boolean isSamsungApps(Activity activity) {
        // Scans every installed application and compares package names ignoring case, so the cost
        // grows with the number of installed apps.
        for (ApplicationInfo appInfo : activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (appInfo.packageName.equalsIgnoreCase("com.sec.android.app.samsungapps"))
                return true;
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected. A network that is still connecting already counts as connected.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetInfo != null && activeNetInfo.isConnectedOrConnecting();
    }

    public static boolean isAvailable(Intent intent, Context context) {
        final PackageManager mgr = context.getPackageManager();
        // Only activities that accept CATEGORY_DEFAULT are counted, which matches what
        // startActivity can resolve for an implicit intent.
        List<ResolveInfo> list =
                mgr.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static String getDeviceId(Context context) {
        // A null context falls back to the application instance, so callers without an activity
        // can still read the id.
        if (context == null)
            context = MyApplication.getInstance();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // Returns random  number  between two numbers
    public static int getRandomNoBetweenTwoNo(int min, int max) {
        // Result lies in [min, max): max is excluded. For example, (5, 10) gives 5 to 9. Requires
        // max > min, since nextInt throws for a bound of zero or less.
        Random random = new Random();
        return (random.nextInt(max - min) + min);
    }

    public static String formatHHMMSS(long secondsCount) {
        // Worked example: 3725 seconds gives seconds 5, minutes 62, mins 2 and hours 1, so the
        // result is "01:02:05". Hours are not wrapped at 24, so 90000 seconds gives "25:00:00".
        int seconds = (int) secondsCount % 60;
        long minutes = (secondsCount - seconds) / 60;
        long mins = minutes % 60;
        long hours = (minutes - mins) / 60;

        return String.format(Locale.getDefault(), "%02d", hours)
                + ":" + String.format(Locale.getDefault(), "%02d", mins)
                + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }

    public static void safeStartWebBrowser(Context context, String url) {
        // A null or empty URL is reported with a toast and nothing is started.
        if (url == null || url.isEmpty()) {
            Toast.makeText(context, context.getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            NbbLog.i(e.toString());
            Toast.makeText(context, context.getString(R.string.error_no_browser_open_url), Toast.LENGTH_SHORT).show();
        }
    }
}
