/*
 * Exercises the player screen, notification and media session together against stub stations. Each
 * test starts playback through AppTestCase, drives one control path, and waits for both the screen
 * label and PlayerState to follow. Two helpers reach private state by reflection: serviceField
 * reads PlayerService's fields by name, and mediaSessionCommand calls the framework session's
 * callback stub as the system would. Renaming those fields breaks these tests at run time rather
 * than at compile time.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.discosuave.discosuave.R;
import com.solsaza.radio.bachata.domain.Radio;
import com.solsaza.radio.bachata.player.PlayerService;
import com.solsaza.radio.bachata.player.PlayerState;
import com.solsaza.radio.bachata.ui.play.PlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

public class PlayerScreenTest extends AppTestCase {

    @Test
    public void buffersWithLoadingNotificationAndDialog() throws Exception {
        // A station that takes the call but sends nothing keeps the player buffering.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("radio.url", "http://127.0.0.1:" + silent.getLocalPort() + "/stream");
            openPlayer();
            // Checked right after openPlayer without waiting, since buffering lasts as long as the
            // socket stays silent.
            assertEquals("Loading...", contentTitle(notification()));
            assertEquals("Buffering...", contentText(notification()));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
            assertEquals("Loading", ((MaterialDialog) dialog).getTitleView().getText().toString());
        }
    }

    @Test
    public void playsTheStationOnScreenAndInNotification() throws Exception {
        playStation();
        assertEquals("Sunset Radio", shown(R.id.tvRadioName));
        assertEquals("Pause", shown(R.id.btnPlay));
        // The loading dialog shown while buffering must be gone once the station plays.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Notification notification = notification();
        assertEquals("Sunset Radio", contentTitle(notification));
        // The checks rely on action order: play/pause first, then Close.
        assertEquals("Pause", notification.actions[0].title);
        assertEquals("Close", notification.actions[1].title);
    }

    @Test
    public void relaysAudioSessionIdToTheScreen() throws Exception {
        startStation(TITLE);
        openPlayer();
        // sessionId was reset in setUp, so any positive value comes from this run.
        waitFor("the audio session id", () -> PlayerActivity.sessionId > 0);
    }

    @Test
    public void pausesAndResumesFromScreenNotificationAndMediaSession() throws Exception {
        playStation();

        click(R.id.btnPlay);
        waitForPlaying(false);
        // While paused, the notification's title becomes "Paused" and its first action "Play";
        // after resuming, the station name returns, as checked below.
        assertEquals("Paused", contentTitle(notification()));
        assertEquals("Play", notification().actions[0].title);
        click(R.id.btnPlay);
        waitForPlaying(true);

        // Each tap uses the notification as it stands, so "Play" is found only after the pause has
        // rebuilt it; a missing label would send nothing and the wait would time out.
        tapAction("Pause");
        waitForPlaying(false);
        tapAction("Play");
        waitForPlaying(true);
        assertEquals("Sunset Radio", contentTitle(notification()));

        // The system hands headset and lock-screen buttons only to an active session.
        assertTrue(((MediaSessionCompat) serviceField("mediaSession")).isActive());
        // Goes through the framework session's binder stub, so the compat callback is reached as
        // it would be from a real controller.
        mediaSessionCommand("onPause");
        waitForPlaying(false);
        mediaSessionCommand("onPlay");
        waitForPlaying(true);
    }

    @Test
    public void pauseAndResumeCommandsWithoutStationKeepItsStream() throws Exception {
        playStation();

        // Bare actions with no radio extra and no component, with start ids that follow the 1 used
        // by startService.
        service.onStartCommand(new Intent("pause_player"), 0, 2);
        waitForPlaying(false);
        service.onStartCommand(new Intent("start_player"), 0, 3);
        waitForPlaying(true);
        SimpleExoPlayer player = serviceField("player");
        // STATE_READY confirms the player is ready to play again after the extra-less commands.
        assertEquals(Player.STATE_READY, player.getPlaybackState());
        assertEquals("Pause", notification().actions[0].title);
        // The tap intent still carries the station, so the commands without a station did not lose
        // it.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("Sunset Radio", ((Radio) tap.getSerializableExtra("radio")).getName());
    }

    @Test
    public void closeEndsServiceAndNotificationAndPlayStartsAgain() throws Exception {
        playStation();

        tapAction("Close");
        // Close makes the service stop itself, which the shadow records as isStoppedBySelf.
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertNull(PlayerState.getInstance(activity).getRadio());
        // The screen must switch to "Not playing" without any user action.
        waitForPlaying(false);

        // With no radio in PlayerState, the button starts the service instead of broadcasting,
        // sending the screen's own station.
        click(R.id.btnPlay);
        Intent start = shadowOf(activity).getNextStartedService();
        assertEquals("start_player", start.getAction());
        assertEquals("Sunset Radio", ((Radio) start.getSerializableExtra("radio")).getName());
    }

    @Test
    public void notificationTapReopensScreenWithoutStartingAgain() throws Exception {
        playStation();

        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(PlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Sunset Radio", ((Radio) tap.getSerializableExtra("radio")).getName());
        assertTrue(tap.getBooleanExtra("notification", false));
        assertTrue(tap.getBooleanExtra("playing", false));

        activity = Robolectric.buildActivity(PlayerActivity.class, tap).setup().get();
        // No service intent is recorded, because the "notification" extra keeps the new screen
        // from starting playback.
        assertNull(shadowOf(activity).getNextStartedService());
        // The status comes from PlayerState, which the running service still holds.
        assertEquals("Playing", shown(R.id.tvStatus));
    }

    /**
     * Delivers a transport command to the service's media session as the system does for a
     * media controller.
     */
    private void mediaSessionCommand(String command) throws Exception {
        MediaSession session = (MediaSession) ((MediaSessionCompat) serviceField("mediaSession")).getMediaSession();
        Field stubField = MediaSession.class.getDeclaredField("mCbStub");
        stubField.setAccessible(true);
        Object stub = stubField.get(session);
        // The stub's command methods are looked up by name with a (String, int, int) signature and
        // given this app's package, pid and uid as the calling controller.
        stub.getClass().getMethod(command, String.class, int.class, int.class)
                .invoke(stub, activity.getPackageName(), Process.myPid(), Process.myUid());
    }

    @SuppressWarnings("unchecked")
    private <T> T serviceField(String name) throws Exception {
        Field field = PlayerService.class.getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked: the caller's expected type decides T, and a wrong type fails with
        // ClassCastException where the value is used.
        return (T) field.get(service);
    }
}
