/*
 * Checks the static helpers on Constant against Robolectric's shadowed package manager,
 * connectivity service, secure settings and toasts. The first test covers the store, network,
 * device id, duration-format and random-number helpers; the second walks safeStartWebBrowser from
 * empty input through a missing browser to a successful start. ShadowToast keeps every toast shown
 * during a test, so the second test counts them across its steps to tell which calls showed one.
 */
package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceNetworkAndFormatHelpers() {
        // A created plain Activity is enough context for isSamsungApps and getDeviceId.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // Expected false until a package with that exact name is installed into the shadow package
        // manager below.
        assertFalse(Constant.isSamsungApps(activity));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.sec.android.app.samsungapps";
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = store.packageName;
        shadowOf(app.getPackageManager()).installPackage(store);
        assertTrue(Constant.isSamsungApps(activity));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default shadow network counts as connected and a CONNECTING one still does; a
        // DISCONNECTED network or no active network at all gives false.
        assertTrue(Constant.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertTrue(Constant.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(Constant.isConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Constant.isConnected(app));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "const-device-1");
        assertEquals("const-device-1", Constant.getDeviceId(activity));
        // The same ANDROID_ID comes back with a null context, so the result does not depend on the
        // context passed.
        assertEquals("const-device-1", Constant.getDeviceId(null));

        // Seconds split into hours, minutes and seconds: 3725 is 1 h (3600) plus 2 min (120) plus
        // 5 s. The hour field is not capped at two digits, so 360059 is 100 h (360000) and 59 s.
        assertEquals("01:02:05", Constant.formatHHMMSS(3725));
        assertEquals("00:00:00", Constant.formatHHMMSS(0));
        assertEquals("100:00:59", Constant.formatHHMMSS(360059));

        Set<Integer> seen = new HashSet<>();
        // 500 draws from (5, 10) must hit 5 through 9 and nothing else, so the lower bound is
        // included and the upper excluded; with a range of one, (20, 21) can only give 20.
        for (int i = 0; i < 500; i++) seen.add(Constant.getRandomNoBetweenTwoNo(5, 10));
        assertEquals(Set.of(5, 6, 7, 8, 9), seen);
        assertEquals(20, Constant.getRandomNoBetweenTwoNo(20, 21));
    }

    @Test
    public void browserHelpers() {
        String url = "https://example.org/terms.html";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // An empty link shows the error_empty_url toast and a null link shows a second toast;
        // neither starts an activity.
        Constant.safeStartWebBrowser(app, "");
        assertEquals(app.getString(R.string.error_empty_url), ShadowToast.getTextOfLatestToast());
        Constant.safeStartWebBrowser(app, null);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // No browser installed: startActivity throws and a toast says so.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity matches throws, so
        // isAvailable is false and the helper shows the no-browser toast, the third one.
        assertFalse(Constant.isAvailable(view, app));
        Constant.safeStartWebBrowser(app, url);
        assertEquals(app.getString(R.string.error_no_browser_open_url), ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        // An activity with a VIEW filter in the default category for the https scheme makes the
        // same intent resolve.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        assertTrue(Constant.isAvailable(view, app));

        // FLAG_ACTIVITY_NEW_TASK is needed because the start is made from the application context,
        // not an activity.
        Constant.safeStartWebBrowser(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Still three toasts: the successful start adds none.
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
