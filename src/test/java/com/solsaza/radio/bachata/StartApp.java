/*
 * Prints a short report of a live run instead of asserting anything: the stub addresses, then,
 * once a track title shows and playback is on, the screen's station, track, status and button,
 * followed by the notification's title and text.
 */
package com.solsaza.radio.bachata;

import com.discosuave.discosuave.R;

import org.junit.Test;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * The app's start in its host here, Robolectric, as the README's start command runs it (the test
 * runs leave it out): the stub station plays two titles and the stub search service answers. It
 * launches SplashActivity as the launcher does, lets the splash's 3.5 s pass, starts the service
 * that PlayerActivity asks for, and prints what the player screen then shows while it plays.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Robolectric 4.18.1 prints every broadcast on stderr.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        startStation("Sunset Trio - Evening Tide", "Los Faroles - Noche de Luna");
        System.out.println("Stub station: " + station.url() + ", stub search: " + search.url());
        openPlayer();
        // Waiting for the title before the status makes the report include a track.
        waitFor("the track title", () -> !shown(R.id.tvTitle).isEmpty());
        waitForPlaying(true);
        System.out.println("Player screen: station \"" + shown(R.id.tvRadioName) + "\", track \""
                + shown(R.id.tvTitle) + "\", " + shown(R.id.tvStatus) + " (button: " + shown(R.id.btnPlay) + ")");
        System.out.println("Notification: " + contentTitle(notification()) + " - " + contentText(notification()));
    }
}
