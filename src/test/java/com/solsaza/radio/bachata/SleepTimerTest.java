/*
 * Drives the sleep timer through its dialog on a playing station: starting a countdown from a
 * spinner position, reading the remaining time, stopping the countdown early, and letting it run
 * out so the service stops itself.
 */
package com.solsaza.radio.bachata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.Spinner;
import android.widget.TextView;

import com.discosuave.discosuave.R;
import com.solsaza.radio.bachata.ui.widget.SleepTimerDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SleepTimerTest extends AppTestCase {

    @Test
    public void countsDownAndStopTimerClosesTheDialog() throws Exception {
        playStation();
        startTimer(4);

        Dialog dialog = openDialog();
        idleFor(1000);
        // Only the tens digit of the seconds is fixed, so the check holds whatever time the
        // dialog's own steps took within ten seconds.
        assertTrue(text(dialog, R.id.tvTimerStatus).startsWith("The player stops in 01:29:5"));
        assertEquals("Stop timer", text(dialog, R.id.btnStartTimer));
        dialog.findViewById(R.id.btnStartTimer).performClick();
        // idleFor(0) runs the dismissal the click posted without moving the clock.
        idleFor(0);
        assertFalse(dialog.isShowing());

        // The stopped countdown no longer ends playback.
        idleFor(2 * 3600 * 1000);
        assertEquals("Playing", shown(R.id.tvStatus));
    }

    @Test
    public void endStopsThePlayerAndTheDialogSaysSo() throws Exception {
        playStation();
        // The 15 minutes idled below must be enough for the countdown of position 0 to end.
        startTimer(0);

        Dialog dialog = openDialog();
        idleFor(15 * 60 * 1000);
        // Polled, since the service's stop is not guaranteed to complete within the looper step.
        waitFor("the service to stop", () -> shadowOf(service).isStoppedBySelf());
        assertEquals("The sleep timer ended.", text(dialog, R.id.tvTimerStatus));
        waitForPlaying(false);
    }

    private Dialog openDialog() {
        click(R.id.btnSleepTimer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SleepTimerDialog && dialog.isShowing());
        return dialog;
    }

    private void startTimer(int position) {
        Dialog dialog = openDialog();
        assertEquals("The sleep timer is not running.", text(dialog, R.id.tvTimerStatus));
        ((Spinner) dialog.findViewById(R.id.timerSpinner)).setSelection(position);
        dialog.findViewById(R.id.btnStartTimer).performClick();
        // Starting the timer closes the dialog, so openDialog must be called again to read its
        // status.
        assertFalse(dialog.isShowing());
        idleFor(0);
    }

    private static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }
}
