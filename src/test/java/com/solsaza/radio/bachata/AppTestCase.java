/*
 * Base for end-to-end tests that drive the real screens and service against stub servers. setUpApp
 * clears the app's singletons and starts a search stub published through the "search.url" system
 * property; startStation publishes a stream through "radio.url", and tearDownApp stops both and
 * clears the properties. Tests set "radio.url", through startStation or directly, before
 * openPlayer, because the station the splash hands on carries that URL. The wait helpers pump the
 * main looper while the app's background threads do real network I/O against the stubs.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.discosuave.discosuave.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsaza.radio.bachata.player.IcyStreamMeta;
import com.solsaza.radio.bachata.player.PlayerService;
import com.solsaza.radio.bachata.player.PlayerState;
import com.solsaza.radio.bachata.player.SleepTimer;
import com.solsaza.radio.bachata.ui.play.PlayerActivity;
import com.solsaza.radio.bachata.ui.splash.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.RadioStationServer;
import stubs.SearchServer;

/**
 * Runs the app as a user does: the splash opens the player screen, whose service intent Robolectric
 * (the host) starts, against a local station and search service from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * A title that the search stub's catalogue lacks, so no cover is loaded.
     */
    protected static final String TITLE = "Rio Azul - Madrugada";
    protected RadioStationServer station;
    protected SearchServer search;
    protected PlayerActivity activity;
    protected PlayerService service;

    @Before
    public void setUpApp() throws Exception {
        // The app's singletons live as long as the process, and Robolectric keeps them from one
        // test to the next.
        for (Class<?> singleton : new Class<?>[]{IcyStreamMeta.class, PlayerState.class, SleepTimer.class}) {
            // Each class's static field named instance is set to null so no state from an earlier
            // test carries over; this relies on the singletons keeping that field name.
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // sessionId is static too, so it is reset here, which lets a test wait for it to turn
        // positive.
        PlayerActivity.sessionId = 0;
        // The stub's address goes into "search.url" for the app's cover searches.
        search = SearchServer.start("0", "stubs/catalogue.txt");
        System.setProperty("search.url", search.url());
    }

    @After
    public void tearDownApp() throws Exception {
        search.stop();
        // station stays null in tests that never call startStation, such as those that set
        // "radio.url" themselves.
        if (station != null) station.stop();
        // Glide and ImageLoader are process-wide as well; tearing them down keeps loads from
        // crossing tests and lets PlayerActivity's isInited check initialise the loader again.
        Glide.tearDown();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        System.clearProperty("search.url");
        System.clearProperty("radio.url");
    }

    protected void startStation(String... titles) throws Exception {
        // The stub's arguments are "0", "600" and then the titles, so titles "A" and "B" give
        // {"0", "600", "A", "B"}.
        String[] args = new String[titles.length + 2];
        args[0] = "0";
        args[1] = "600";
        System.arraycopy(titles, 0, args, 2, titles.length);
        station = RadioStationServer.start(args);
        System.setProperty("radio.url", station.url());
    }

    /**
     * Launches the splash, lets its 3.5 s pass and opens the screen it starts, then the service
     * that the screen starts.
     */
    protected void openPlayer() {
        // setup() takes the splash through create, start and resume, so its delayed start is
        // scheduled on the main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the paused looper's virtual clock; the splash's start of PlayerActivity is then
        // recorded rather than carried out.
        idleFor(3500);
        // Started activities are only recorded, so the recorded intent, extras included, is built
        // into the screen here.
        activity = Robolectric.buildActivity(PlayerActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        service = startService(shadowOf(activity).getNextStartedService());
    }

    protected static PlayerService startService(Intent intent) {
        // Started services are only recorded as well, so the intent runs through create and one
        // startCommand with start id 1; later commands in tests use ids 2 and 3.
        return Robolectric.buildService(PlayerService.class, intent).create().startCommand(0, 1).get();
    }

    protected Notification notification() {
        // The last notification passed to startForeground, so it reflects the service's latest
        // update.
        return shadowOf(service).getLastForegroundNotification();
    }

    protected static String contentTitle(Notification notification) {
        // String.valueOf turns a missing title into "null", so comparisons fail instead of
        // throwing.
        return String.valueOf(NotificationCompat.getContentTitle(notification));
    }

    protected static String contentText(Notification notification) {
        return String.valueOf(NotificationCompat.getContentText(notification));
    }

    /**
     * Taps the current notification's action with this title.
     */
    protected void tapAction(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            // Every action with a matching title is sent; a title that no action has sends nothing
            // and raises no error.
            if (title.equals(String.valueOf(action.title))) action.actionIntent.send();
        }
    }

    protected String shown(int viewId) {
        // Buttons qualify, since Button extends TextView; any other view type throws
        // ClassCastException.
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    protected void click(int viewId) {
        activity.findViewById(viewId).performClick();
        // Idling runs what the click posted to the main looper, not work on the app's own threads;
        // that needs waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the station with TITLE and waits until its title shows and the notification has its
     * icon: the app's loads run on threads of their own and would otherwise race the test's steps.
     */
    protected void playStation() throws Exception {
        startStation(TITLE);
        openPlayer();
        waitForPlaying(true);
        waitFor("the title", () -> shown(R.id.tvTitle).equals(TITLE));
        waitFor("the notification's icon", () -> notification().getLargeIcon() != null);
    }

    protected void waitForPlaying(boolean playing) {
        String status = playing ? "Playing" : "Not playing";
        // Screen and PlayerState must both agree, so a label that is refreshed late cannot pass
        // for a change of state.
        waitFor(status, () -> shown(R.id.tvStatus).equals(status)
                && PlayerState.getInstance(activity).isPlaying() == playing);
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, while the app's threads talk to the stubs.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Wall-clock time, not looper time, because the stubs and the app's threads run in real
        // time.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            // Each round delivers the broadcasts and posts that other threads sent to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("Timed out waiting for " + what);
            try {
                // A short real sleep gives the other threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
