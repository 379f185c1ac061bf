/*
 * Plays an internet radio stream in a foreground service, using one ExoPlayer instance built in
 * onCreate. onStartCommand takes an optional new radio, which marks the next start as a restart.
 * It sends the intent's action through handleAction to stop, pause or start, then restarts the
 * 30-second metadata poll and replaces the PlayerEventReceiver. play() rebuilds the media session,
 * prepares a cached HTTP media source and attaches listeners. Those listeners turn player state
 * changes into PlayerEventManager events and into one of three foreground notifications. Playing
 * and stopped flags and the current radio are mirrored into PlayerState, and SleepTimer callbacks
 * feed the countdown and its finish to PlayerEventManager.
 */
package com.solsaza.radio.bachata.player;

import static com.solsaza.radio.bachata.player.IntentActions.PAUSE_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.START_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.STOP_PLAYER;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solsaza.radio.bachata.domain.Radio;
import com.solsaza.radio.bachata.domain.StreamMeta;
import com.solsaza.radio.bachata.helpers.GlideApp;
import com.solsaza.radio.bachata.ui.play.PlayerActivity;
import com.discosuave.discosuave.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayerService extends Service implements PlayerEventReceiver.ServiceCallback, SleepTimer.Callback {

    // Buffering constants.
    private static final int DEFAULT_BUFFER_FOR_PLAYBACK_MS = 1000 * 2;
    /**
     * Three minutes (1000 * 60 * 3 = 180000 ms), passed as the minimum buffer of the
     * DefaultLoadControl built in initPlayer.
     */
    private static final int DEFAULT_MIN_BUFFER_MS = 1000 * 60 * 3;
    /**
     * Upper buffer bound in milliseconds (380000 ms, about 6.3 minutes) for the same load control.
     */
    private static final int DEFAULT_MAX_BUFFER_MS = 380000;
    /**
     * Replaced on every play(); all three notification builders read its session token for
     * MediaStyle.
     */
    private MediaSessionCompat mediaSession;
    /**
     * Built once in onCreate, prepared again by each play(), and released in stopPlayer just
     * before the service stops itself.
     */
    private SimpleExoPlayer player;
    private AudioFocusManager audioFocusManager;
    private PlayerEventReceiver playerEventReceiver;
    private PlayerEventManager playerEventManager;
    private Cache cache;
    /**
     * Set by the first notification and then kept, so every later notification shows the same
     * "when" time instead of resetting it.
     */
    private long mNotificationPostTime;
    /**
     * Latest metadata for the current radio, set in metaUpdated; when not null its title becomes
     * the notification text.
     */
    private StreamMeta meta;
    private NotificationManager notificationManager;
    private Radio radio;
    /**
     * Set when an intent brings a new radio, so the next startPlayer prepares that stream through
     * play() instead of only resuming.
     */
    private boolean shouldRestart;
    /**
     * Last track title seen for the current radio; a different title starts a new cover art
     * lookup.
     */
    private String previousTitle;
    /**
     * Bitmap from the last successful Glide load, used as the large icon; a failed load leaves the
     * previous bitmap in place.
     */
    private Bitmap thumb;
    private PlayerState playerState;
    /**
     * Polls the current radio's metadata; replaced on each command and shut down at destroy.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Kept so play() can remove the previous listener before adding a new one; repeated play()
     * calls would otherwise report each state change several times.
     */
    private Player.EventListener playerListener;
    private AudioRendererEventListener audioListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // Sets up the Universal Image Loader singleton with a default configuration before
        // anything else runs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        ImageLoader.getInstance().init(config);

        // PlayerState is a preference-backed singleton, so the flags written here can be read
        // outside this service.
        playerState = PlayerState.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        player = initPlayer(this);
        audioFocusManager = new AudioFocusManager(this);
        playerEventManager = new PlayerEventManager(this);
        // Registers for countdown ticks and finish; stopPlayer removes this registration.
        SleepTimer.getInstance().addListener(this);
    }

    /**
     * Maps intent actions to player commands; a null or unknown action does nothing, so an intent
     * carrying only a radio switches the radio but leaves playback stopped until a START arrives.
     */
    private void handleAction(String action) {
        if (action != null) {
            switch (action) {
                case STOP_PLAYER:
                    stopPlayer();
                    break;
                case PAUSE_PLAYER:
                    pausePlayer();
                    break;
                case START_PLAYER:
                    startPlayer();
                    break;
            }
        }
    }

    /**
     * Clears the persisted radio and flags first, so readers see a stopped player even if the
     * teardown below throws. Any exception is swallowed, and the finally block still drops the
     * foreground notification, stops the service and reports the stop. onDestroy calls this method
     * again after stopSelf.
     */
    @Override
    public void stopPlayer() {
        try {
            playerState.setRadio(null);
            playerState.setPlaying(false);
            playerState.setStopped(true);

            if (playerEventReceiver != null) playerEventReceiver.stopListening(this);
            player.stop();
            player.release();
            if (cache != null) cache.release();
            audioFocusManager.abandon();
            SleepTimer.getInstance().removeListener(this);
        } catch (Exception e) {
            //Do nothing
        } finally {
            stopForeground(true);
            stopSelf();
            playerEventManager.playerStopped();
        }
    }

    /**
     * Keeps the prepared stream and only stops output; stopped=false tells a pause apart from a
     * full stop in PlayerState.
     */
    @Override
    public void pausePlayer() {
        playerState.setStopped(false);
        playerState.setPlaying(false);
        player.setPlayWhenReady(false);
        playerEventManager.playerPaused();
        showPauseNotification();
    }

    /**
     * After a new radio, the full play() path prepares the new source. Otherwise the already
     * prepared source is resumed. An exception on the resume path falls back to play(), which
     * builds the source again.
     */
    @Override
    public void startPlayer() {
        try {
            if (shouldRestart) {
                shouldRestart = false;
                play();
            } else {
                player.setPlayWhenReady(true);
                playerState.setStopped(false);
                playerState.setPlaying(true);
                showPlayingNotification();
            }
        } catch (Exception e) {
            play();
        }
    }

    /**
     * Cancels the countdown and tells listeners through PlayerEventManager that the timer ended
     * early.
     */
    @Override
    public void onStopTimer() {
        SleepTimer.getInstance().stop();
        playerEventManager.stopTimer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The field keeps the current radio when the intent carries no radio extra.
        Radio newRadio = (Radio) intent.getSerializableExtra("radio");
        if (newRadio != null) {
            // Current playback stops before a command that brings a radio, so a new radio never
            // overlaps the previous stream.
            try { player.stop();
            } catch (Exception ignored) {}

            radio = newRadio;
            shouldRestart = true;
            playerState.setRadio(radio);
        }
        // Runs after the radio update above, so a START action in the same intent sees
        // shouldRestart and plays the new radio.
        handleAction(intent.getAction());
        // Each command restarts the poll, so the first refresh for a newly set radio happens at
        // once.
        scheduleMetaRefresh();
        // The old receiver is unregistered before a new one is created, so only one receiver
        // listens at a time.
        if (playerEventReceiver != null) playerEventReceiver.stopListening(this);
        playerEventReceiver = new PlayerEventReceiver(null, this);
        playerEventReceiver.startListening(this);
        // START_NOT_STICKY: the system does not recreate the service after killing it, so a null
        // intent is never redelivered here.
        return START_NOT_STICKY;
    }

    /**
     * Shuts down the previous executor so at most one poll runs. The task runs at once and then 30
     * seconds after each refresh finishes (fixed delay, not fixed rate). It reads the radio field
     * on every run, so a radio change between runs is picked up.
     */
    private void scheduleMetaRefresh() {
        if (scheduler != null) scheduler.shutdownNow();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(() -> {
            IcyStreamMeta.getInstance().refreshMeta(radio.getUrl());
        }, 0, 30, TimeUnit.SECONDS);
    }

    @Override
    public void onStartTimer(int seconds) {
        // Passes the chosen duration in seconds to the shared SleepTimer; ticks come back through
        // onUpdate.
        SleepTimer.getInstance().startTimer(seconds);
    }

    @Override
    public void onDestroy() {
        // Tears down playback first; the receiver, poller and media session are released
        // afterwards.
        stopPlayer();
        if (playerEventReceiver != null) {
            playerEventReceiver.stopListening(this);
        }
        if (scheduler != null) scheduler.shutdownNow();
        if (mediaSession != null) mediaSession.release();
        super.onDestroy();
    }

    /**
     * Adaptive track selection driven by a bandwidth meter. The load control gets these arguments:
     * 180000 ms minimum buffer, 380000 ms maximum, 2000 ms buffered before playback starts, 5000
     * ms after a rebuffer, no byte target (C.LENGTH_UNSET), and time thresholds taking priority
     * over size.
     */
    private SimpleExoPlayer initPlayer(Context context) {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE),
                DEFAULT_MIN_BUFFER_MS,
                DEFAULT_MAX_BUFFER_MS,
                DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                5000,
                C.LENGTH_UNSET,
                true);

        return ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context),
                trackSelector, loadControl);
    }

    /**
     * Maps a player state to a PlayerEventManager event and a notification. READY shows the
     * playing notification only when playWhenReady is set. Other states, such as ENDED, leave the
     * current notification as it is.
     */
    private void showNotification(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                playerEventManager.playerBuffering();
                showBufferingNotification();
                break;
            case Player.STATE_READY:
                if (player.getPlayWhenReady()) {
                    playerEventManager.playerStarted();
                    showPlayingNotification();
                }
                break;
            case Player.STATE_IDLE:
                showPauseNotification();
                break;
        }
    }

    /**
     * Loads the radio thumb URL, or the app logo when the thumb is null or names a drawable, as a
     * 100x100 bitmap. On success it stores the bitmap and redraws the notification for the current
     * player state. On failure it returns false, so Glide carries on with its default handling.
     */
    private void getLargeArt() {
        GlideApp.with(this)
                .asBitmap()
                .load(radio.getThumb() != null && !radio.getThumb().startsWith("drawable") ?
                        radio.getThumb() : R.drawable.app_logo)
                .addListener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        thumb = resource;
                        if (player != null) {
                            showNotification(player.getPlaybackState());
                        }
                        return false;
                    }
                })
                .submit(100, 100);
    }

    /**
     * Opens PlayerActivity with the radio and play state. REORDER_TO_FRONT reuses a running
     * activity, and NEW_TASK is needed to start an activity from a service. FLAG_UPDATE_CURRENT
     * replaces the extras of the existing PendingIntent with request code 0, so the tap always
     * carries the latest radio.
     */
    private PendingIntent getClickIntent() {
        Intent clickIntent = new Intent(this, PlayerActivity.class);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.putExtra("radio", radio);
        clickIntent.putExtra("notification", true);
        clickIntent.putExtra("playing", player.getPlayWhenReady());
        return PendingIntent.getActivity(PlayerService.this, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showBufferingNotification() {
        if (mNotificationPostTime == 0)
            mNotificationPostTime = System.currentTimeMillis();
        // The first action has a null intent, so the play icon is shown but does nothing while
        // buffering; index 1 is the working Close action.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Player")
                .setSmallIcon(R.drawable.ic_stat_logobachata)
                .setContentIntent(getClickIntent())
                .setContentTitle("Loading...")
                .setContentText("Buffering...")
                .addAction(R.drawable.ic_play_notification, null, null)
                .addAction(R.drawable.ic_close_white_24dp, null, getActionIntent(STOP_PLAYER))
                .setWhen(mNotificationPostTime);

        if (thumb != null) {
            builder.setLargeIcon(thumb);
        }
        createChannel(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        builder.setStyle(new MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1));
        // All three notification builders post under id 1, so each replaces whichever one is
        // shown.
        startForeground(1, builder.build());
    }

    private void play() {
        // The session must exist before any notification is built, because the builders read its
        // token.
        setUpMediaSession();
        showNotification(Player.STATE_BUFFERING);

        String userAgent = Util.getUserAgent(this, "Radio");

        // The final true lets redirects switch between HTTP and HTTPS, which some stream URLs
        // need.
        DefaultHttpDataSourceFactory httpDataSourceFactory =
                new DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true);

        DefaultDataSourceFactory defaultDataSourceFactory =
                new DefaultDataSourceFactory(this, null, httpDataSourceFactory);

        // Created once per service instance with a least-recently-used evictor capped at 2 * 1024
        // * 1024 = 2097152 bytes; stopPlayer releases it.
        if (cache == null) {
            cache = new SimpleCache(getCacheDir(), new LeastRecentlyUsedCacheEvictor(2 * 1024 * 1024));
        }

        CacheDataSourceFactory dataSourceFactory = new CacheDataSourceFactory(cache, defaultDataSourceFactory);

        // Extractor-based source for a progressive stream such as an Icecast URL; no manifest is
        // involved.
        ExtractorMediaSource iceCastMediaSource =
                new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(radio.getUrl()));

        player.prepare(iceCastMediaSource);
        player.setPlayWhenReady(true);
        getLargeArt();

        // Removes the listener from an earlier play() before adding the new one, so callbacks are
        // never doubled.
        player.removeListener(playerListener);
        player.addListener(playerListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Every state change redraws the notification and emits the matching event through
                // showNotification.
                showNotification(playbackState);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Playback errors are only reported onward; no retry happens here.
                playerEventManager.playerError();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });

        player.removeAudioDebugListener(audioListener);
        player.addAudioDebugListener(audioListener = new AudioRendererEventListener() {
            @Override
            public void onAudioEnabled(DecoderCounters counters) {

            }

            @Override
            public void onAudioSessionId(int audioSessionId) {
                // The audio session id is forwarded as soon as the renderer reports it.
                playerEventManager.sendAudioId(audioSessionId);
            }

            @Override
            public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

            }

            @Override
            public void onAudioInputFormatChanged(Format format) {

            }

            @Override
            public void onAudioSinkUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {

            }

            @Override
            public void onAudioDisabled(DecoderCounters counters) {

            }
        });
    }

    /**
     * Ignores metadata for any URL other than the current radio, which drops results from polls
     * started for an earlier radio. The first title, or a title that differs from the last one,
     * starts a cover lookup. A non-null image URL replaces the radio thumb and reloads the art.
     * The notification is refreshed on every accepted update, even when the title is unchanged.
     */
    @Override
    public void metaUpdated(String url, StreamMeta meta) {
        if (radio != null && url.equals(radio.getUrl())) {
            // When the title is null, previousTitle stays null, so the next update is again
            // treated as the first one.
            if (previousTitle == null) {
                previousTitle = meta.getTitle();
                ImageCoverHelper.getImageArtist(previousTitle, (imageUrl) -> {
                    if (imageUrl != null) {
                        radio.setThumb(imageUrl);
                        getLargeArt();
                    }
                });
            } else if (!previousTitle.equals(meta.getTitle())) {
                previousTitle = meta.getTitle();
                ImageCoverHelper.getImageArtist(previousTitle, (imageUrl) -> {
                    if (imageUrl != null) {
                        radio.setThumb(imageUrl);
                        getLargeArt();
                    }
                });
            }
            this.meta = meta;
            // The notification type follows playWhenReady, so a paused player keeps showing the
            // paused layout with the new title.
            if (player.getPlayWhenReady()) {
                showPlayingNotification();
            } else {
                showPauseNotification();
            }
        }
    }

    /**
     * Play sends a START_PLAYER broadcast and Close sends STOP_PLAYER; both are shown in the
     * compact view.
     */
    private void showPauseNotification() {
        if (mNotificationPostTime == 0)
            mNotificationPostTime = System.currentTimeMillis();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Player")
                .setSmallIcon(R.drawable.ic_stat_logobachata)
                .setContentIntent(getClickIntent())
                .setContentTitle("Paused")
                .setContentText(meta != null ? meta.getTitle() : "Paused")
                .addAction(R.drawable.ic_play_notification, "Play", getActionIntent(START_PLAYER))
                .addAction(R.drawable.ic_close_white_24dp, "Close", getActionIntent(STOP_PLAYER))
                .setWhen(mNotificationPostTime);

        if (thumb != null) {
            builder.setLargeIcon(thumb);
        }
        createChannel(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        builder.setStyle(new MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1));
        startForeground(1, builder.build());
    }

    /**
     * On API 26 and above a notification needs a channel. Creating the channel with the same id
     * again only refreshes it, so calling this for every notification is harmless. Low importance
     * and a null sound keep updates silent.
     */
    private void createChannel(NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("Player",
                    "Player", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId("Player");
        }
    }

    /**
     * Also marks PlayerState as playing, so any path that shows this notification, such as the
     * player reaching READY, updates the stored flags.
     */
    private void showPlayingNotification() {
        playerState.setStopped(false);
        playerState.setPlaying(true);
        if (mNotificationPostTime == 0)
            mNotificationPostTime = System.currentTimeMillis();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Player")
                .setSmallIcon(R.drawable.ic_stat_logobachata)
                .setContentIntent(getClickIntent())
                .setContentTitle(radio.getName())
                .setContentText(meta != null ? meta.getTitle() : "Playing")
                .addAction(R.drawable.ic_pause_notification, "Pause", getActionIntent(PAUSE_PLAYER))
                .addAction(R.drawable.ic_close_white_24dp, "Close", getActionIntent(STOP_PLAYER))
                .setWhen(mNotificationPostTime);

        if (thumb != null) {
            builder.setLargeIcon(thumb);
        }
        createChannel(builder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        }
        builder.setStyle(new MediaStyle()
                .setMediaSession(mediaSession.getSessionToken())
                .setShowActionsInCompactView(0, 1));
        startForeground(1, builder.build());
    }

    /**
     * Every action uses request code 1; the action string makes each Intent distinct, so the
     * pause, play and stop PendingIntents do not overwrite one another.
     */
    private PendingIntent getActionIntent(@NonNull String action) {
        return PendingIntent.getBroadcast(PlayerService.this, 1, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands and
        // broadcasts.
        return null;
    }

    private void setUpMediaSession() {
        // The previous session is released, so only one session is active at a time.
        if (mediaSession != null) mediaSession.release();
        mediaSession = new MediaSessionCompat(this, "Rapha");
        // Transport controls map onto the service's pause, start and stop methods; seek and skip
        // requests are accepted and ignored.
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPause() {
                pausePlayer();
            }

            @Override
            public void onPlay() {
                startPlayer();
            }

            @Override
            public void onStop() {
                PlayerService.this.stopPlayer();
            }

            @Override
            public void onSeekTo(long pos) {
            }

            @Override
            public void onSkipToNext() {
            }

            @Override
            public void onSkipToPrevious() {
            }
        });

        // Lets the session receive hardware media buttons and transport controls; setActive(true)
        // is needed before it gets any of them.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS |
                MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setActive(true);
    }

    /**
     * Reports playWhenReady, and false if the player throws.
     */
    public boolean shouldPlay() {
        try {
            return player.getPlayWhenReady();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onUpdate(long millisUntilFinished) {
        // Forwards the remaining milliseconds of each one-second tick to the event manager.
        playerEventManager.updateTime(millisUntilFinished);
    }

    @Override
    public void onFinish() {
        // Asks PlayerEventManager to stop the player when the countdown ends; the service does not
        // stop itself here.
        playerEventManager.stopPlayer();
    }
}
