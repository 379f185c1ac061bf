/*
 * Stores the playing and stopped flags and the current radio in Tray AppPreferences through a
 * lazily created singleton. The radio is saved as Gson JSON and parsed again on each read. A
 * missing key reads as false for the flags and null for the radio.
 */
package com.solsaza.radio.bachata.player;

import android.content.Context;

import androidx.annotation.Nullable;

import com.solsaza.radio.bachata.domain.Radio;
import com.google.gson.Gson;

import net.grandcentrix.tray.AppPreferences;
import net.grandcentrix.tray.core.ItemNotFoundException;

public class PlayerState {
    private static final String IS_PLAYING = "playing";
    private static final String IS_STOPPED = "stopped";
    private static final String RADIO_PLAYING = "radio";
    private final AppPreferences preferences;
    private static PlayerState instance;

    private PlayerState(Context context) {
        preferences = new AppPreferences(context);
    }

    /**
     * The first caller's Context creates the preferences; later calls return that instance
     * whatever Context they pass.
     */
    public static PlayerState getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerState(context);
        }
        return instance;
    }

    public boolean isPlaying() {
        try {
            return preferences.getBoolean(IS_PLAYING);
        } catch (ItemNotFoundException e) {
            return false;
        }
    }

    public void setPlaying(boolean isPlaying) {
        preferences.put(IS_PLAYING, isPlaying);
    }

    public boolean isStopped() {
        try {
            return preferences.getBoolean(IS_STOPPED);
        } catch (ItemNotFoundException e) {
            return false;
        }
    }

    public void setStopped(boolean isStopped) {
        preferences.put(IS_STOPPED, isStopped);
    }

    public Radio getRadio() {
        try {
            // Each read parses a new Radio from the stored JSON, so changes to the returned object
            // are not saved.
            return new Gson().fromJson(preferences.getString(RADIO_PLAYING), Radio.class);
        } catch (ItemNotFoundException e) {
            return null;
        }
    }

    public void setRadio(@Nullable Radio radio) {
        // Null removes the key, so getRadio then hits ItemNotFoundException and returns null.
        if (radio == null) preferences.remove(RADIO_PLAYING);
        else preferences.put(RADIO_PLAYING, new Gson().toJson(radio));
    }
}
