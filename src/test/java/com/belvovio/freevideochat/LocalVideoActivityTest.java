/*
 * Exercises the path from MainActivity's Start button through VideoCallActivity to
 * LocalVideoActivity under Robolectric, and LocalVideoActivity on its own. The screens share state
 * through static Constant fields, the AppPref singleton and the event id carried in each intent,
 * so setUp resets them and every controller is collected for tearDown. Tests move virtual time
 * with idleFor for the countdown and button animations, and poll with waitFor, which also idles
 * the looper, for results that arrive off the main thread.
 */
package com.belvovio.freevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belvovio.freevideochat.dialogs.ReportUserDialog;
import com.belvovio.freevideochat.dialogs.WarningDialog;
import com.belvovio.freevideochat.nbbpreference.AppPref;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.material.button.MaterialButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** No partner: the local video, and reporting from the local-video screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {

    // A link the stub server does not serve, so the video can't end before the test's own step.
    private static final String UNSERVED = Constant.HOST + "/none.mp4";

    private Application app;
    /**
     * Every controller started by a test, in start order; tearDown destroys the ones still alive
     * so no screen or player outlives its test, even after a failed assertion.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is random per test so runs do not share a device id; both permissions are
        // granted before any screen is built.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "local-" + UUID.randomUUID());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Constant fields and AppPref outlive a test, so they are reset: no video link, no login,
        // blocking allowed, terms accepted, not a first start, and a video counter of 0, from
        // which the countdown test's counter sequence begins.
        Constant.local_video_url = "";
        Constant.userID = null;
        Constant.isBlockingAllow = true;
        AppPref pref = AppPref.getInstance(app);
        pref.setIsTermsAccepted(true);
        pref.setIsFirstTimeStart(false);
        pref.setVideoCounter(0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        // Drains what the destroyed screens posted so it cannot run inside the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void countdownWithoutPartnerPlaysTheNextVideo() throws Exception {
        MainActivity main = startFromMain();
        // Expected video counter after each round; the test expects it to go 1, 2, 3 and then wrap
        // back to 1.
        int[] counters = {1, 2, 3, 1};
        for (int round = 0; round < counters.length; round++) {
            // The first round uses the call intent from startFromMain; later rounds press Start
            // again on the same MainActivity.
            if (round > 0) main.findViewById(R.id.btnStart).performClick();
            Intent call = shadowOf(main).getNextStartedActivity();
            // Cleared so the wait below passes only once this round's call screen has logged in
            // again.
            Constant.userID = null;
            ActivityController<VideoCallActivity> callScreen = start(Robolectric.buildActivity(VideoCallActivity.class, call));
            // Logged in and waiting in its signalling room (which the hang-up leaves again).
            waitFor(() -> Constant.userID != null && callScreen.get().signallingClient.isInitiator);
            // The last round's link has no extension: the name becomes "N.".
            boolean noExtension = round == counters.length - 1;
            if (noExtension) Constant.local_video_url = Constant.local_video_url.replace(".mp4", "");
            // Running 31 seconds of virtual time lets the call screen's countdown expire with no
            // partner; it must then start LocalVideoActivity with the same event_id, bump the
            // counter and point the link at it, so the third round expects HOST/videos/3.mp4.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

            Intent local = shadowOf(callScreen.get()).getNextStartedActivity();
            assertEquals(LocalVideoActivity.class.getName(), local.getComponent().getClassName());
            assertEquals(call.getStringExtra("event_id"), local.getStringExtra("event_id"));
            assertEquals(counters[round], AppPref.getInstance(app).getVideoCounter());
            assertEquals(Constant.HOST + "/videos/" + counters[round] + (noExtension ? "." : ".mp4"), Constant.local_video_url);
            assertTrue(callScreen.get().isFinishing());
            // Destroyed before the next round so only one call screen is alive at a time.
            callScreen.pause().stop().destroy();

            // The stub's short media plays to its end, which closes the screen.
            ActivityController<LocalVideoActivity> controller = start(Robolectric.buildActivity(LocalVideoActivity.class, local));
            Player player = player(controller.get());
            // The player must be given exactly the link the countdown wrote to
            // Constant.local_video_url.
            assertEquals(Constant.local_video_url, player.getCurrentMediaItem().localConfiguration.uri.toString());
            waitFor(() -> {
                // Each poll advances virtual time by 100 ms so playback can progress to its end.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return controller.get().isFinishing();
            });
            assertEquals(Player.STATE_ENDED, player.getPlaybackState());
            controller.pause().stop().destroy();
            // Released with its screen.
            assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        }
    }

    @Test
    public void togglesAndEndButtonPublishTheDuration() {
        MainActivity main = startFromMain();
        String eventId = shadowOf(main).getNextStartedActivity().getStringExtra("event_id");
        Constant.local_video_url = UNSERVED;
        ActivityController<LocalVideoActivity> controller = start(Robolectric.buildActivity(LocalVideoActivity.class,
                new Intent(app, LocalVideoActivity.class).putExtra("event_id", eventId)));
        LocalVideoActivity activity = controller.get();
        // Taken right after setup so the later idleFor can bring the elapsed time to exactly 65
        // seconds.
        long start = SystemClock.uptimeMillis();
        assertEquals(UNSERVED, player(activity).getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player(activity).getPlayWhenReady());

        MaterialButton mic = activity.findViewById(R.id.btnMic);
        // Each click flips the mic icon between the off and on drawables.
        mic.performClick();
        assertEquals(R.drawable.ic_mic_off_icon, shadowOf(mic.getIcon()).getCreatedFromResId());
        mic.performClick();
        assertEquals(R.drawable.ic_mic_on_icon, shadowOf(mic.getIcon()).getCreatedFromResId());

        // Front to back spins from 360 down to 0; back to front spins from 0 up to 360.
        CameraView camera = activity.findViewById(R.id.camera);
        MaterialButton switchCamera = activity.findViewById(R.id.btnSwitchCamera);
        switchCamera.performClick();
        assertEquals(Facing.BACK, camera.getFacing());
        assertEquals(360f, switchCamera.getRotation(), 0f);
        // Idling 1100 ms lets the spin animation finish before the end angle is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0f, switchCamera.getRotation(), 0f);
        switchCamera.performClick();
        assertEquals(Facing.FRONT, camera.getFacing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(360f, switchCamera.getRotation(), 0f);

        // Idles for whatever remains of 65 seconds since start, so the published duration is
        // 00:01:05 (65 s is 1 min 5 s); until the end button is pressed the screen must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 65_000 - SystemClock.uptimeMillis()));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnCallEnd).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // The duration appears on the MainActivity that began the flow, matched through the
        // event_id passed to this screen.
        assertEquals("00:01:05", ((TextView) main.findViewById(R.id.txtDuration)).getText().toString());
    }

    @Test
    public void emptyLinkClosesAtOnceAndReportOrBlockClosesTheScreen() throws Exception {
        // Built with no intent while setUp's link is empty, the screen finishes during setup.
        assertTrue(start(Robolectric.buildActivity(LocalVideoActivity.class)).get().isFinishing());

        Constant.local_video_url = UNSERVED;
        LocalVideoActivity activity = start(Robolectric.buildActivity(LocalVideoActivity.class)).get();
        // The block button opens the report dialog with the block message; confirming needs a
        // reason ticked first.
        activity.findViewById(R.id.btnBlock).performClick();
        Dialog dialog = reportDialog(activity);
        assertEquals(activity.getString(R.string.block_user_message),
                ((TextView) dialog.findViewById(R.id.txtReportMessage)).getText().toString());
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(activity.getString(R.string.select_report_reason), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.chk3)).setChecked(true);
        dialog.findViewById(R.id.btnYes).performClick();
        // Once the blockedUser call ends (answered or failed alike), this toast shows and the screen closes.
        String sent = activity.getString(R.string.report_success_msg);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());

        // With blocking off, a report closes the screen and shows its toast at once, without
        // polling.
        Constant.isBlockingAllow = false;
        activity = start(Robolectric.buildActivity(LocalVideoActivity.class)).get();
        activity.findViewById(R.id.btnReport).performClick();
        dialog = reportDialog(activity);
        ((CheckBox) dialog.findViewById(R.id.chk1)).setChecked(true);
        dialog.findViewById(R.id.btnYes).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.report_user_success_message), ShadowToast.getTextOfLatestToast());
    }

    /** MainActivity's first Start and the accepted warning; the call intent is left to read. */
    private <T extends Activity> ActivityController<T> start(ActivityController<T> controller) {
        // Recorded before setup so tearDown reaches it even if setup throws.
        controllers.add(controller);
        return controller.setup();
    }

    private MainActivity startFromMain() {
        // Accepting the warning is what makes MainActivity start the call screen, whose intent the
        // caller then reads with getNextStartedActivity.
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class)).get();
        main.findViewById(R.id.btnStart).performClick();
        DialogFragment warning = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(WarningDialog.TAG);
        warning.getDialog().findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Player player(LocalVideoActivity activity) {
        // The Player is taken from the StyledPlayerView; the countdown test keeps this reference
        // and reads its state after the screen is destroyed.
        return ((StyledPlayerView) activity.findViewById(R.id.playerView)).getPlayer();
    }

    private static Dialog reportDialog(LocalVideoActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ReportUserDialog.TAG)).getDialog();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 20 seconds of wall-clock time, idling the main looper each
        // time so posted results are delivered, and fails with "timed out" otherwise; the
        // condition is checked before the first idle.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
