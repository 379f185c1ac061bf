/*
 * Checks how track information reaches the user: ICY stream titles on screen and in the
 * notification, cover art found through the search stub, titles kept per URL by IcyStreamMeta, the
 * end of polling when the service is destroyed, a stream without a title, and null answers from
 * the cover search. Results are polled or caught from the "meta_loaded" broadcast, because the
 * fetches run off the main looper.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.widget.ImageView;

import com.discosuave.discosuave.R;
import com.solsaza.radio.bachata.domain.StreamMeta;
import com.solsaza.radio.bachata.player.IcyStreamMeta;
import com.solsaza.radio.bachata.player.ImageCoverHelper;
import com.solsaza.radio.bachata.player.PlayerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.RadioStationServer;

public class TrackInfoTest extends AppTestCase {

    @Test
    public void showsStreamTitleOnScreenAndInNotification() throws Exception {
        // "StreamTitle='Marisol - Caminos';" fills its two 16-byte units with no padding.
        startStation("Marisol - Caminos");
        openPlayer();
        // Screen and notification are polled separately, since each updates on its own.
        waitFor("the title on screen", () -> shown(R.id.tvTitle).equals("Marisol - Caminos"));
        waitFor("the title in the notification", () -> contentText(notification()).equals("Marisol - Caminos"));
    }

    @Test
    public void showsCoverArtOnScreenAndAsNotificationIcon() throws Exception {
        startStation("Sunset Trio - Evening Tide");
        openPlayer();
        // The search stub paints the art of its catalogue's first line in this colour.
        int cover = Color.getHSBColor(0f, 0.6f, 0.9f).getRGB();
        ImageView thumb = activity.findViewById(R.id.ivThumb);
        // getRGB includes full alpha, so the cover can never equal the 0 that centre returns for a
        // drawable that is not a bitmap.
        waitFor("the cover on screen", () -> centre(thumb.getDrawable()) == cover);
        waitFor("the cover as the notification's icon", () -> {
            Icon icon = notification().getLargeIcon();
            return icon != null && centre(icon.loadDrawable(activity)) == cover;
        });
    }

    @Test
    public void fetchesEachStreamsTitleUnderItsOwnUrl() throws Exception {
        startStation("Marisol - Caminos");
        // A second stub with another title shows whether each URL keeps its own entry.
        RadioStationServer other = RadioStationServer.start("0", "600", TITLE);
        Map<String, String> loaded = new HashMap<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Titles are recorded by the "url" extra, so a title filed under the wrong URL
                // fails the assertions below.
                loaded.put(intent.getStringExtra("url"), ((StreamMeta) intent.getSerializableExtra("meta")).getTitle());
            }
        }, new IntentFilter("meta_loaded"));
        try {
            // setUp emptied the cache, so both calls miss and only start fetches; the titles
            // arrive through the receiver.
            IcyStreamMeta.getInstance().getMetaData(station.url());
            IcyStreamMeta.getInstance().getMetaData(other.url());
            waitFor("both titles", () -> loaded.size() == 2);
            assertEquals("Marisol - Caminos", loaded.get(station.url()));
            assertEquals(TITLE, loaded.get(other.url()));
        } finally {
            // tearDownApp does not know this stub, so it is stopped here.
            other.stop();
        }
    }

    @Test
    public void stopsPollingWhenTheServiceIsDestroyed() throws Exception {
        // Threads alive before the test are excluded, so only threads created during this test
        // count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        startStation(TITLE);
        openPlayer();
        // The screen asks for its station again, as it does each time it opens with one.
        service.onStartCommand(new Intent(activity, PlayerService.class).setAction("start_player")
                .putExtra("radio", activity.getIntent().getSerializableExtra("radio")), 0, 2);
        // Destroying the service must end every poller, including any that the repeated start
        // added.
        service.onDestroy();
        // "pool-" is the default name prefix of threads made by Executors' default thread factory,
        // so this catches executor threads the app created.
        waitFor("the pollers to end", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("pool-")));
    }

    @Test
    public void streamWithoutTitlePlaysOn() throws Exception {
        // A station with an empty title, for which the app is expected to hold metadata with a
        // null title.
        startStation("");
        openPlayer();
        // getMetaData returns null until the fetch completes; the first miss also starts the
        // fetch.
        waitFor("the stream's metadata", () -> IcyStreamMeta.getInstance().getMetaData(station.url()) != null);
        waitForPlaying(true);
        assertNull(IcyStreamMeta.getInstance().getMetaData(station.url()).getTitle());
        // The null title shows as empty text on screen.
        assertEquals("", shown(R.id.tvTitle));
    }

    @Test
    public void coverSearchGivesNullWhenNothingIsFound() throws Exception {
        List<String> answers = new ArrayList<>();
        // A null title, a title missing from the catalogue, and a search whose stub is stopped
        // must each answer with a null URL.
        ImageCoverHelper.getImageArtist(null, answers::add);
        ImageCoverHelper.getImageArtist("Nobody - Unknown Song", answers::add);
        // Stopping the stub makes the third search fail at connection time.
        search.stop();
        ImageCoverHelper.getImageArtist("Sunset Trio - Evening Tide", answers::add);
        // Waiting for three answers shows that every path calls back, even on failure.
        waitFor("three answers", () -> answers.size() == 3);
        for (String answer : answers) assertNull(answer);
    }

    /**
     * Reads the centre pixel of a bitmap drawable; any other drawable, or null, gives 0.
     */
    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
