/*
 * Follows the launch path: the splash shows its animated logo, starts PlayerActivity at exactly
 * the 3.5 s mark and finishes, and the station it hands over carries the stub's URL. The resulting
 * screen is then built to check the station's name and thumb.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.discosuave.discosuave.R;
import com.solsaza.radio.bachata.domain.Radio;
import com.solsaza.radio.bachata.ui.play.PlayerActivity;
import com.solsaza.radio.bachata.ui.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestCase {

    @Test
    public void splashShowsAnimatedLogoThenOpensPlayerOnTheStation() throws Exception {
        startStation(TITLE);
        // Time is measured from just before the splash is built, so the delay can be stepped to
        // the millisecond.
        long launched = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView logo = splash.findViewById(R.id.imageView);
        waitFor("the animated logo", () -> logo.getDrawable() instanceof GifDrawable);

        // Uptime already spent since launch is subtracted, so the clock stands exactly 3499 ms
        // after launch, one short of the delay, and nothing has started yet.
        idleFor(launched + 3499 - SystemClock.uptimeMillis());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The final millisecond makes the start due.
        idleFor(1);
        Intent intent = shadowOf(splash).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Radio radio = (Radio) intent.getSerializableExtra("radio");
        assertEquals("Sunset Radio", radio.getName());
        assertEquals(station.url(), radio.getUrl());

        activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        assertEquals("Sunset Radio", shown(R.id.tvRadioName));
        // The station's thumb names the app logo by its resource number.
        ImageView thumb = activity.findViewById(R.id.ivThumb);
        // Polled, since the image loads off the main looper.
        waitFor("the station's thumb", () -> thumb.getDrawable() != null);
    }
}
