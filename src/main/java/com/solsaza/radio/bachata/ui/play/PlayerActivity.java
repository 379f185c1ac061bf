/*
 * Shows one station with its track title and play state, and drives PlayerService through a
 * service intent and package-local broadcasts. onCreate takes the station from the "radio" extra,
 * registers a PlayerEventReceiver that reports back through PlayerDelegate, and starts the service
 * with that station unless the "notification" extra is set. radioChanged fills the views from the
 * PlayerState and IcyStreamMeta singletons. The play button chooses between pause, resume and a
 * fresh start by reading PlayerState at the moment of the click.
 */
package com.solsaza.radio.bachata.ui.play;

import static com.solsaza.radio.bachata.player.IntentActions.PAUSE_PLAYER;
import static com.solsaza.radio.bachata.player.IntentActions.START_PLAYER;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.discosuave.discosuave.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solsaza.radio.bachata.domain.Radio;
import com.solsaza.radio.bachata.domain.StreamMeta;
import com.solsaza.radio.bachata.player.IcyStreamMeta;
import com.solsaza.radio.bachata.player.PlayerEventReceiver;
import com.solsaza.radio.bachata.player.PlayerService;
import com.solsaza.radio.bachata.player.PlayerState;
import com.solsaza.radio.bachata.ui.base.BaseActivity;
import com.solsaza.radio.bachata.ui.widget.SleepTimerDialog;

/**
 * Shows the station, its current track and whether it plays. Opened with a station it starts
 * PlayerService; opened from the notification it only shows the state it finds.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * Audio session id of the player, set by PlayerDelegate.
     */
    public static int sessionId;

    @BindView(R.id.ivThumb)
    ImageView ivThumb;
    @BindView(R.id.tvRadioName)
    TextView tvRadioName;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tvStatus)
    TextView tvStatus;
    @BindView(R.id.btnPlay)
    Button btnPlay;

    private Radio radio;
    private PlayerState playerState;
    private PlayerEventReceiver playerEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Binding must come before the annotated views are used below.
        ButterKnife.bind(this);
        // PlayerService sets the loader up too, but it is created after this screen.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).build());
        }

        playerState = PlayerState.getInstance(this);
        // The launching intent must carry a "radio" extra; radio is dereferenced below without a
        // null check.
        radio = (Radio) getIntent().getSerializableExtra("radio");
        // Listening starts before startPlayerService, so events caused by the start this screen
        // triggers reach PlayerDelegate; onDestroy unregisters the receiver.
        playerEventReceiver = new PlayerEventReceiver(new PlayerDelegate(this), null);
        playerEventReceiver.startListening(this);

        // The notification's tap intent sets this extra, so reopening from it shows the running
        // state without sending the station again.
        if (!getIntent().getBooleanExtra("notification", false)) {
            startPlayerService();
        }
        ImageLoader.getInstance().displayImage(radio.getThumb(), ivThumb);
        radioChanged();
    }

    @Override
    protected void onDestroy() {
        playerEventReceiver.stopListening(this);
        super.onDestroy();
    }

    /**
     * Shows the station, the cached track title (a miss starts a fetch that ends in META_LOADED)
     * and the play state.
     */
    public void radioChanged() {
        tvRadioName.setText(radio.getName());
        // tvTitle receives null on a miss or when the stream sent no title, and a TextView shows
        // that as empty text.
        StreamMeta meta = IcyStreamMeta.getInstance().getMetaData(radio.getUrl());
        tvTitle.setText(meta != null ? meta.getTitle() : null);
        // Status text and button label come from this one read, so they cannot disagree.
        boolean playing = playerState.isPlaying();
        tvStatus.setText(playing ? R.string.playing : R.string.not_playing);
        btnPlay.setText(playing ? R.string.pause : R.string.play);
    }

    /**
     * Shows the image at url in the thumb view, replacing the station thumb or an earlier cover.
     */
    public void loadAlbumArt(String url) {
        ImageLoader.getInstance().displayImage(url, ivThumb);
    }

    /**
     * Pauses a playing service, resumes a paused one, and starts the service again once it has
     * stopped (a stopped service leaves no radio in PlayerState).
     */
    @OnClick(R.id.btnPlay)
    void onPlayClicked() {
        if (playerState.isPlaying()) {
            // setPackage keeps the broadcast inside this app, so only its own receivers get it.
            sendBroadcast(new Intent(PAUSE_PLAYER).setPackage(getPackageName()));
        } else if (playerState.getRadio() == null) {
            startPlayerService();
        } else {
            // Resumes through a broadcast to the running service, sending no station with it.
            sendBroadcast(new Intent(START_PLAYER).setPackage(getPackageName()));
        }
    }

    @OnClick(R.id.btnSleepTimer)
    void onSleepTimerClicked() {
        // A new dialog is built on every click.
        new SleepTimerDialog(this).show();
    }

    private void startPlayerService() {
        Intent intent = new Intent(this, PlayerService.class);
        // The START_PLAYER action together with the radio extra tells the service which station to
        // play.
        intent.setAction(START_PLAYER);
        intent.putExtra("radio", radio);
        startService(intent);
    }
}
