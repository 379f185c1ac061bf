/*
 * Turns player events into UI on PlayerActivity: a blocking progress dialog while buffering, an
 * error alert, album-art lookups when the stream title changes, and a radioChanged refresh after
 * state and metadata changes. The dialog and alertDialog fields are shared by the callbacks so
 * that repeated buffering or error events do not stack duplicate dialogs, and statePlaying clears
 * both. previousTitle remembers the last title a cover lookup was started for, so repeated
 * metadata for the same song does not trigger new lookups.
 */
package com.solsaza.radio.bachata.ui.play;

import static com.solsaza.radio.bachata.player.IntentActions.STOP_PLAYER;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solsaza.radio.bachata.domain.StreamMeta;
import com.solsaza.radio.bachata.player.IcyStreamMeta;
import com.solsaza.radio.bachata.player.ImageCoverHelper;
import com.solsaza.radio.bachata.player.PlayerEventReceiver;
import com.discosuave.discosuave.R;

public class PlayerDelegate implements PlayerEventReceiver.UiCallback {

    private final PlayerActivity activity;
    private MaterialDialog dialog;
    private AlertDialog alertDialog;
    /**
     * Null until the first metadata arrives; afterwards holds the last title sent to the cover
     * lookup.
     */
    private String previousTitle;

    PlayerDelegate(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void statePlaying() {
        dismissDialog();
        activity.radioChanged();
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        // Kept in a static field of PlayerActivity, so it is shared by every instance of that
        // activity.
        PlayerActivity.sessionId = sessionId;
    }

    @Override
    public void metaUpdated(@NonNull String streamKey, @NonNull StreamMeta meta) {
        // Metadata is cached by stream key on every update, even when the title has not changed.
        IcyStreamMeta.getInstance().insertMeta(streamKey, meta);
        // The first metadata always starts a lookup, and later ones only on a new title: titles
        // "A", "A", "B" give lookups for the first "A" and for "B".
        if (previousTitle == null) {
            previousTitle = meta.getTitle();
            ImageCoverHelper.getImageArtist(previousTitle, url -> {
                // A null url means no cover was found, and the art already shown is kept.
                if (url != null) {
                    activity.loadAlbumArt(url);
                }
            });
        } else {
            if (!previousTitle.equals(meta.getTitle())) {
                previousTitle = meta.getTitle();
                ImageCoverHelper.getImageArtist(previousTitle, url -> {
                    if (url != null) {
                        activity.loadAlbumArt(url);
                    }
                });
            }
        }

        // The refresh runs on every metadata update, whether or not the title changed.
        activity.radioChanged();
    }

    @Override
    public void playerStopped() {
        activity.radioChanged();
    }

    @Override
    public void playerPaused() {
        activity.radioChanged();
    }


    @Override
    public void playerError() {
        // The buffering dialog is hidden first so the error alert is not shown beneath a blocking
        // progress dialog.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        // Only one error alert at a time; errors that arrive while it is showing are ignored.
        if (alertDialog != null && alertDialog.isShowing()) return;
        alertDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.unable_to_play)
                .setMessage(R.string.message_unable_play)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog can't be cancelled, so OK is the only way out, and it also
                    // broadcasts STOP_PLAYER.
                    activity.sendBroadcast(new Intent(STOP_PLAYER));
                })
                .setCancelable(false)
                .show();
    }


    private void dismissDialog() {
        // Any exception during dismissal is swallowed, so statePlaying still reaches radioChanged.
        try {
            if (alertDialog != null)
                alertDialog.dismiss();
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void playerBuffering() {
        // Repeated buffering events while the dialog is visible reuse it instead of opening
        // another.
        if (dialog != null && dialog.isShowing()) return;
        dialog = new MaterialDialog.Builder(activity)
                .title(R.string.loading)
                .content(R.string.please_wait)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }
}
