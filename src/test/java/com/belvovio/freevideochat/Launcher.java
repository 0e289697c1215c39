/*
 * Starts the app's launcher activity the way the system would and prints every visible non-empty
 * text on its first screen, walking the view tree depth first. startLauncherActivity is
 * package-visible so other tests can open the real entry screen the same way.
 */
package com.belvovio.freevideochat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part, run by the README's start command (bash build/run.sh start): starts the
 * manifest's launcher activity as Android would and prints the texts that the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Activity activity = startLauncherActivity();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    /** Resolves the manifest's MAIN/LAUNCHER activity through the PackageManager and starts it. */
    static Activity startLauncherActivity() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Only this package's MAIN/LAUNCHER activities match; get(0) throws if the manifest
        // declares none and takes the first if several match.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        // The resolved name is loaded and narrowed to Activity so Robolectric can build it with
        // the same intent.
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Idles so work posted during start-up has run before the caller inspects views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A hidden view is skipped with its whole subtree, since its children cannot be shown
        // either.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i));
        }
    }
}
