/*
 * Checks the error path: a stream URL where nothing listens leads to one "Unable to play" dialog,
 * a further STATE_ERROR broadcast opens no second one, and pressing its OK button stops the
 * service and clears the station from PlayerState.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsaza.radio.bachata.player.IntentActions;
import com.solsaza.radio.bachata.player.PlayerState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

public class PlaybackErrorTest extends AppTestCase {

    @Test
    public void unplayableStreamShowsOneDialogWhoseOkStopsThePlayer() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves that port with
        // no listener, so connecting to it is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = closed.getLocalPort();
        }
        System.setProperty("radio.url", "http://127.0.0.1:" + port + "/stream");
        openPlayer();
        // The failure surfaces asynchronously, so the check is polled.
        waitFor("the error dialog", () -> errorDialogs().size() == 1 && errorDialogs().get(0).isShowing());

        // A repeated error while the dialog is up opens no second one.
        activity.sendBroadcast(new Intent(IntentActions.STATE_ERROR).setPackage(activity.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errorDialogs().size());

        AlertDialog dialog = (AlertDialog) errorDialogs().get(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        // A null radio is what makes the play button start the service again.
        assertNull(PlayerState.getInstance(activity).getRadio());
    }

    private static List<Dialog> errorDialogs() {
        // Filters the shown dialogs by their title view, so the count ignores other dialogs, such
        // as the loading one.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> {
            TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
            return title != null && title.getText().toString().equals("Unable to play");
        }).collect(Collectors.toList());
    }
}
