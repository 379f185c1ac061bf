/*
 * Dialog for picking a sleep-timer length from a spinner and for starting or stopping the timer,
 * all through broadcasts. It learns the timer's state only from TIMER_UPDATE, STATE_STOPPED and
 * TIMER_KILLED broadcasts, which it receives only between show and dismiss: show registers the
 * receiver and dismiss unregisters it. The start button's label doubles as state, because a "stop
 * timer" label is what makes a click stop the timer rather than start a new one.
 */
package com.solsaza.radio.bachata.ui.widget;

import static com.solsaza.radio.bachata.player.IntentActions.START_TIMER;
import static com.solsaza.radio.bachata.player.IntentActions.STATE_STOPPED;
import static com.solsaza.radio.bachata.player.IntentActions.STOP_TIMER;
import static com.solsaza.radio.bachata.player.IntentActions.TIMER_KILLED;
import static com.solsaza.radio.bachata.player.IntentActions.TIMER_UPDATE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solsaza.radio.bachata.ui.helpers.Utils;
import com.discosuave.discosuave.R;

public class SleepTimerDialog extends BaseDialog implements View.OnClickListener {

    private Button btnCancelTimer, btnStartTimer;
    private Spinner timerSpinner;
    private TextView tvTimerStatus;
    /**
     * TIMER_UPDATE carries the remaining time in seconds in the "time" extra, which is turned into
     * milliseconds (90 becomes 90000). A missing extra reads as -1 and is ignored.
     */
    private BroadcastReceiver timerUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case TIMER_UPDATE:
                    long timer = intent.getLongExtra("time", -1);
                    if (timer != -1) onUpdate(timer * 1000);
                    break;
                case STATE_STOPPED:
                    onFinish();
                    break;
                case TIMER_KILLED:
                    onKilled();
                    break;
            }
        }
    };
    private ViewGroup rootView;

    public SleepTimerDialog(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dailog_sleep_timer, null, false);
        setContentView(view);
        rootView = view.findViewById(R.id.rootView);
        btnCancelTimer = view.findViewById(R.id.btnCancelTimer);
        btnStartTimer = view.findViewById(R.id.btnStartTimer);
        timerSpinner = view.findViewById(R.id.timerSpinner);
        tvTimerStatus = view.findViewById(R.id.tvTimerStatus);

        btnCancelTimer.setOnClickListener(this);
        btnStartTimer.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        // Pairs with the registration in show. Cancel, start and the killed broadcast all close
        // the dialog through this method.
        getContext().unregisterReceiver(timerUpdateReceiver);
        super.dismiss();
    }

    @Override
    public void show() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TIMER_UPDATE);
        filter.addAction(STATE_STOPPED);
        filter.addAction(TIMER_KILLED);
        getContext().registerReceiver(timerUpdateReceiver, filter);

        // Every show starts in the idle state. A running timer's next TIMER_UPDATE switches the
        // dialog to stop mode.
        btnStartTimer.setText(R.string.start);
        tvTimerStatus.setText(R.string.timer_not_running);
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartTimer:
                // The mode is read from the button's current text, so onUpdate, onFinish and
                // onKilled must keep that label in step with the timer.
                if (btnStartTimer.getText().equals(getContext().getString(R.string.stop_timer))) {
                    stopTimer();
                } else {
                    startTimer();
                }
                break;
            case R.id.btnCancelTimer:
                dismiss();
                break;
        }
    }

    private void stopTimer() {
        // Stopping only broadcasts the request. The dialog stays open until TIMER_KILLED arrives,
        // and then onKilled resets it and dismisses it.
        getContext().sendBroadcast(new Intent(STOP_TIMER));
    }

    private void startTimer() {
        int timer = convertIntervalToSeconds(timerSpinner.getSelectedItemPosition());
        // A position outside 0–17 maps to -1, and then nothing is sent, but the dialog is still
        // dismissed.
        if (timer != -1) {
            Intent intent = new Intent(START_TIMER);
            // Sent as an int number of seconds, while updates are read back as a long.
            intent.putExtra("time", timer);
            getContext().sendBroadcast(intent);
        }
        dismiss();
    }

    private void onUpdate(long timer) {
        // The layout change is animated only on the first switch from idle to running, not on
        // every tick.
        if (btnStartTimer.getText().toString().equals(getContext().getString(R.string.start))) {
            TransitionManager.beginDelayedTransition(rootView);
        }
        btnStartTimer.setText(R.string.stop_timer);
        // The remaining time is passed to the formatter in milliseconds.
        tvTimerStatus.setText(getContext().getString(R.string.timer_running, Utils.getDurationBreakdown(timer)));
    }

    /**
     * On STATE_STOPPED the button is reset, but the dialog stays open to show that the timer
     * ended.
     */
    private void onFinish() {
        btnStartTimer.setText(R.string.start);
        tvTimerStatus.setText(R.string.sleep_timer_ended);
    }

    /**
     * Unlike onFinish, this also closes the dialog, which completes the stop requested by
     * stopTimer.
     */
    private void onKilled() {
        btnStartTimer.setText(R.string.start);
        tvTimerStatus.setText(R.string.timer_stopped);
        dismiss();
    }

    /**
     * Positions 0–2 give 15, 30 and 45 minutes. From position 3 each step adds 30 minutes, from
     * 3600 s up to 8 h (28800 s) at position 17. For example, position 4 gives 3600 + 1800 = 5400
     * s.
     */
    private int convertIntervalToSeconds(int position) {

        int interval;
        switch (position) {
            case 0:
                interval = 15 * 60;
                break;
            case 1:
                interval = 30 * 60;
                break;
            case 2:
                interval = 45 * 60;
                break;
            case 3:
                interval = 3600;
                break;
            case 4:
                interval = 3600 + (30 * 60);
                break;
            case 5:
                interval = 2 * 3600;
                break;
            case 6:
                interval = 2 * 3600 + (30 * 60);
                break;
            case 7:
                interval = 3 * 3600;
                break;
            case 8:
                interval = 3 * 3600 + (30 * 60);
                break;
            case 9:
                interval = 4 * 3600;
                break;
            case 10:
                interval = 4 * 3600 + (30 * 60);
                break;
            case 11:
                interval = 5 * 3600;
                break;
            case 12:
                interval = 5 * 3600 + (30 * 60);
                break;
            case 13:
                interval = 6 * 3600;
                break;
            case 14:
                interval = 6 * 3600 + (30 * 60);
                break;
            case 15:
                interval = 7 * 3600;
                break;
            case 16:
                interval = 7 * 3600 + (30 * 60);
                break;
            case 17:
                interval = 8 * 3600;
                break;
            default:
                interval = -1;
        }
        return interval;
    }
}
