/*
 * Checks that NbbLog writes nothing until init(true), then goes through Timber to the Android log
 * captured by Robolectric's ShadowLog, and that a timer pair writes a timing line.
 */
package com.dralevo.log;

import static org.junit.Assert.*;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class NbbLogTest {

    @After
    public void tearDown() {
        // Leaves logging off and Timber without trees so later tests start silent.
        Timber.uprootAll();
        NbbLog.init(false);
    }

    @Test
    public void silentUntilInitTrue_thenLogsThroughTimber() {
        Timber.uprootAll();
        NbbLog.init(false);
        assertEquals(0, Timber.treeCount());
        NbbLog.i("NbbLogTest", "hidden");
        NbbLog.e("NbbLogTest", "hidden");
        assertTrue(ShadowLog.getLogsForTag("NbbLogTest").isEmpty());

        NbbLog.init(true);
        NbbLog.i("NbbLogTest", "info");
        NbbLog.e("NbbLogTest", "error");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NbbLogTest");
        assertEquals(2, logs.size());
        // i() is written at DEBUG level, not INFO.
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("info", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("error", logs.get(1).msg);

        NbbLog.startTimer("load");
        NbbLog.endTimer("load");
        boolean timed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The timing line is INFO: "NbbTimer_" plus the name, a space and a decimal number;
            // all tags are scanned.
            timed |= item.type == Log.INFO && item.msg.matches("NbbTimer_load \\d+\\.\\d+");
        }
        assertTrue(timed);
    }
}
