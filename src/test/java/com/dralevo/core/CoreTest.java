package com.dralevo.core;

import static org.junit.Assert.*;

import android.app.Application;

import com.dralevo.log.BZLogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * com.dralevo is outside Robolectric's instrumented packages, so Core's loadLibrary and natives
     * run for real: a native turned into a no-op would give null for the key.
     */
    @Test
    public void initRunsTheNativeLibrary_noBillingKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, Core.init(app, true));
        assertTrue(showLog());
        assertEquals(0, Core.init(app, false));
        assertFalse(showLog());
        assertEquals("", Core.getBillingKey());
    }

    private static boolean showLog() throws Exception {
        Field f = BZLogUtil.class.getDeclaredField("showLog");
        f.setAccessible(true);
        return f.getBoolean(null);
    }
}
