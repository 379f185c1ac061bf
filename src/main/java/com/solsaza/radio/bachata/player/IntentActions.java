/*
 * Action strings for the broadcasts that link the player service and the UI. Control and timer
 * actions go to the service callback, state and session-id actions go to the UI callback, and
 * META_LOADED goes to both. Receivers match on the exact string, so changing a value here affects
 * both sides.
 */
package com.solsaza.radio.bachata.player;

/**
 * Actions to handle user input/interaction
 */
public final class IntentActions {
    //Controls
    public static final String STOP_PLAYER = "stop_player";
    public static final String START_PLAYER = "start_player";
    public static final String PAUSE_PLAYER = "pause_player";
    /**
     * Carries the audio session id as the int extra "sessionId".
     */
    public static final String SEND_AUDIO_ID = "audio_session_id";

    //States
    public static final String STATE_PLAYING = "playing_started";
    public static final String STATE_PAUSED = "state_paused";
    public static final String STATE_ERROR = "state_error";
    public static final String STATE_BUFFERING = "state_buffering";
    public static final String STATE_STOPPED = "player_stopped";

    //Timer
    public static final String START_TIMER = "start_timer";
    public static final String STOP_TIMER = "stop_timer";
    /**
     * Carries the remaining time in whole seconds as the long extra "time".
     */
    public static final String TIMER_UPDATE = "update_timer";
    public static final String TIMER_KILLED = "timer_killed";

    //Meta
    public static final String META_LOADED = "meta_loaded";
}
