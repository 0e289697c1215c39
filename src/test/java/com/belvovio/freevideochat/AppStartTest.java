package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app starts as Android starts it (through the README's launcher): the manifest's launcher activity opens on the terms page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTermsPage() throws Exception {
        MainActivityTest.resetPrefSingletons();
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Launcher.startLauncherActivity();

        assertTrue(activity.findViewById(R.id.termsPage).isShown());
        assertTrue(activity.findViewById(R.id.btnAccept).isShown());
        assertEquals(context.getString(R.string.accept), ((TextView) activity.findViewById(R.id.btnAccept)).getText().toString());
    }
}
