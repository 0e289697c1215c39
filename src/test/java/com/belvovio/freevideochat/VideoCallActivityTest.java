/*
 * Runs two devices in one JVM, each a MainActivity that starts a VideoCallActivity under its own
 * Android ID, so both log in through ApiClient and get matched into one room. connect() builds
 * both call screens and waits until each duration handler holds its first tick; tests then click
 * buttons, advance looper time or open the report dialog and check both sides. Signalling replies
 * come in on other threads and post back to the main thread, so waitFor mixes real sleeps with
 * main-looper idling. Every controller created goes into a list that tearDown uses to destroy
 * whatever is still alive.
 */
package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.dialogs.WarningDialog;
import com.belvovio.freevideochat.nbbpreference.AppPref;
import com.belvovio.freevideochat.retro_api.ApiClient;
import com.belvovio.freevideochat.retro_api.InterfaceCalling;
import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.webrtc.AudioTrack;
import org.webrtc.SurfaceViewRenderer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Two devices in one JVM call each other through the stub server: login, signalling, the call
 * screen, hang-up and report.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A per-instance prefix in base 36 from nanoTime, so device ids such as run + "a" differ from
     * those used by earlier tests against the same server.
     */
    private final String run = "call-" + Long.toString(System.nanoTime(), 36) + "-";
    /**
     * Every controller startCall builds, both MainActivity and VideoCallActivity, for tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * main is overwritten by each startCall; mainA keeps the first device's MainActivity for the
     * call-end check.
     */
    private ActivityController<MainActivity> main, mainA;
    private ActivityController<VideoCallActivity> callA;
    private VideoCallActivity a, b;

    @Before
    public void setUp() {
        // Statics shared by both call screens (and left by earlier tests).
        Constant.userID = null;
        Constant.local_video_url = "";
        Constant.isBlockingAllow = true;
        Constant.lastCallUserId = null;
        Constant.lastCallDuration = null;
        // Replaced with an empty list because the static list is shared by both call screens and
        // earlier tests.
        VideoCallActivity.peerIceServersList = new ArrayList<>();
        AppPref.getInstance(app).setIsTermsAccepted(true);
        AppPref.getInstance(app).setIsFirstTimeStart(false);
        // Both permissions are granted so the call starts at once; the permission test denies them
        // again.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Registers a front and a back camera so switching has two to choose from; the no-camera
        // test clears them.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_FRONT, Camera.CameraInfo.CAMERA_FACING_BACK}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            // Some tests destroy a controller themselves, so only ones not yet destroyed are torn
            // down.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Runs work posted during destruction before the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bothScreensConnectAndCountSeconds() throws Exception {
        connect();
        // Equal room names show the server matched the two devices together.
        assertEquals(a.signallingClient.roomName, b.signallingClient.roomName);
        assertEquals(View.GONE, a.findViewById(R.id.constraintWaiting).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.constraintWaiting).getVisibility());
        // Advances the fake clock three seconds; each side's call_duration then reads 3, one per
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, a.call_duration);
        assertEquals(3, b.call_duration);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, ((AudioManager) app.getSystemService(AudioManager.class)).getMode());
    }

    @Test
    public void missingPermissionsAreAskedAndRefusalCloses() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        VideoCallActivity call = startCall(run + "a").get();
        ShadowActivity shadow = shadowOf(call);
        // The permission request is issued after start-up work, so the test polls for it.
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        assertEquals(VideoCallActivity.ALL_PERMISSIONS_CODE, shadow.getLastRequestedPermission().requestCode);
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked[1]);
        // One refusal among the results is enough for the call screen to finish.
        call.onRequestPermissionsResult(VideoCallActivity.ALL_PERMISSIONS_CODE, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(call.isFinishing());
        // A second device pairs with the one left waiting (and frees the server's waiting slot).
        assertEquals(call.signallingClient.roomName, login(run + "b"));
    }

    @Test
    public void micCameraAndConnectingButtons() throws Exception {
        connect();
        MaterialButton mic = a.findViewById(R.id.btnMic);
        // localAudioTrack is private, so it is read by reflection to check that the mic button
        // toggles it.
        AudioTrack track = ReflectionHelpers.getField(a, "localAudioTrack");
        mic.performClick();
        assertEquals(R.drawable.ic_mic_off_icon, shadowOf(mic.getIcon()).getCreatedFromResId());
        assertFalse(track.enabled());
        mic.performClick();
        assertEquals(R.drawable.ic_mic_on_icon, shadowOf(mic.getIcon()).getCreatedFromResId());
        assertTrue(track.enabled());

        SurfaceViewRenderer pip = a.findViewById(R.id.pip_video_view);
        SurfaceViewRenderer peerView = b.findViewById(R.id.fullscreen_video_view);
        View switchCamera = a.findViewById(R.id.btnSwitchCamera);
        // The first tap moves to the back camera, so the local preview stops mirroring; the
        // one-second idle lets the switch settle before the next tap.
        switchCamera.performClick();
        assertFalse(pip.isMirror());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        switchCamera.performClick();
        assertTrue(pip.isMirror());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After two taps the button's rotation reads 360 degrees.
        assertEquals(360f, switchCamera.getRotation(), 0f);
        // The peer mirrors its remote view when told that this side uses the front camera again.
        waitFor(peerView::isMirror);

        // This button only shows a toast while the call connects.
        a.findViewById(R.id.btnConnecting).performClick();
        assertEquals(a.getString(R.string.wait_when_connecting), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endButtonClosesBothAndDurationReachesCallEndPage() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // A new wrapper has its own identity, so assertSame below can tell whether the call screen
        // replaced the process-wide handler.
        Thread.UncaughtExceptionHandler handler = (thread, e) -> before.uncaughtException(thread, e);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        try {
            connect();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // Ending on one side closes the other through signalling, so both must reach
            // finishing.
            a.findViewById(R.id.btnCallEnd).performClick();
            waitFor(() -> a.isFinishing() && b.isFinishing());
            callA.pause().stop().destroy();
            // The process-wide crash handler outlives the call screen.
            assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            // Restores the original handler even if an assert fails, so later tests keep it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Bringing the first device's MainActivity back shows the call-end page with the three
        // counted seconds as 00:00:03.
        mainA.restart().resume();
        View page = mainA.get().findViewById(R.id.callEndDurationUI);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("00:00:03", ((TextView) mainA.get().findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void blockClosesCallAndPairIsNotMatchedAgain() throws Exception {
        connect();
        // The report helper taps Yes once without a reason, checks the toast, then ticks a reason
        // and taps Yes again.
        report(b, R.id.btnBlock);
        waitFor(() -> a.isFinishing() && b.isFinishing());
        assertEquals(b.getString(R.string.report_success_msg), ShadowToast.getTextOfLatestToast());

        // After a block the two ids are not put in the same room even when both log in again.
        String roomA = login(run + "a");
        assertNotEquals(roomA, login(run + "b"));
        // A third device pairs with the first one waiting; a fourth takes the other.
        assertEquals(roomA, login(run + "c"));
        // Its room id is unused; this login pairs with the remaining waiting device so none stays
        // waiting for later tests.
        login(run + "d");
    }

    @Test
    public void withoutCameraTheCallStartsWithAnEmptyVideoTrack() throws Exception {
        // Removes every camera so the call must start without a capturer.
        ShadowCamera.clearCameraInfo();
        VideoCallActivity call = startCall(run + "a").get();
        // With only one device present it becomes the initiator and waits for a peer.
        waitFor(() -> call.signallingClient.isInitiator);
        assertNotNull(ReflectionHelpers.getField(call, "localVideoTrack"));
        // Switching with no camera must not throw; the test passes if the click returns.
        call.findViewById(R.id.btnSwitchCamera).performClick();
    }

    @Test
    public void reportWithoutBlockingOnlyThanksAndCloses() throws Exception {
        VideoCallActivity call = startCall(run + "a").get();
        waitFor(() -> call.signallingClient.isInitiator);
        // Set after the call screen is up, because the flag is read when the report is sent.
        Constant.isBlockingAllow = false;
        report(call, R.id.btnReport);
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.report_user_success_message), ShadowToast.getTextOfLatestToast());
    }

    /** Opens ReportUserDialog by the button, taps Yes without and then with a reason. */
    private static void report(VideoCallActivity call, int button) {
        call.findViewById(button).performClick();
        Dialog dialog = ((ReportUserDialog) call.getSupportFragmentManager().findFragmentByTag(ReportUserDialog.TAG)).getDialog();
        // Yes without a reason must toast and leave the dialog open.
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(call.getString(R.string.select_report_reason), ShadowToast.getTextOfLatestToast());
        ((CheckBox) dialog.findViewById(R.id.chk2)).setChecked(true);
        dialog.findViewById(R.id.btnYes).performClick();
        // Runs the posted work that sends the report and finishes the call screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts both devices' call screens from their MainActivity and waits until both count. */
    private void connect() throws Exception {
        // The first device becomes the waiting one; the second joins its room.
        callA = startCall(run + "a");
        mainA = main;
        a = callA.get();
        b = startCall(run + "b").get();
        // startTimer (on the socket's thread) posts the first duration tick last.
        waitFor(() -> a.handlerDuration.hasMessages(0) && b.handlerDuration.hasMessages(0));
    }

    private ActivityController<VideoCallActivity> startCall(String deviceId) {
        // Set before MainActivity is built, so the login for this device uses this id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(main);
        main.get().findViewById(R.id.btnStart).performClick();
        WarningDialog warning = (WarningDialog) main.get().getSupportFragmentManager().findFragmentByTag(WarningDialog.TAG);
        // Accepting the warning makes MainActivity start the call screen; the idle lets that
        // intent be recorded.
        warning.getDialog().findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // MainActivity is paused and stopped as it would be under the call screen, and stays in
        // the list for tearDown.
        main.pause().stop();
        // The intent recorded from MainActivity, including its event id, starts the real call
        // screen.
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, intent).setup();
        controllers.add(call);
        return call;
    }

    private static String login(String deviceId) throws Exception {
        // A synchronous Retrofit call on the test thread; a null body would end the test with
        // NullPointerException.
        return ApiClient.getClient().create(InterfaceCalling.class)
                .getLoginInformation(deviceId, "Live-Talk-Studio ", null, null).execute().body().room_id;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the main looper, tests the condition, then fails once 20 seconds of wall
        // time have passed, sleeping 20 ms between passes.
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }
}
