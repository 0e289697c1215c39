package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as Android starts it: the manifest's launcher activity opens on the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTermsPage() throws Exception {
        MainActivityTest.resetPrefSingletons();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
        Class<? extends Activity> activityClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.findViewById(R.id.termsPage).isShown());
        assertTrue(activity.findViewById(R.id.btnAccept).isShown());
        assertEquals(context.getString(R.string.accept), ((TextView) activity.findViewById(R.id.btnAccept)).getText().toString());
    }
}
