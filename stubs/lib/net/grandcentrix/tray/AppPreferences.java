/*
 * Stand-in for Tray's AppPreferences, which is not served: the calls PlayerState makes, over the
 * app's SharedPreferences. A key never written (or removed) throws ItemNotFoundException.
 */
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.ItemNotFoundException;

public class AppPreferences {
    private final SharedPreferences preferences;

    /**
     * Stores values in one private SharedPreferences file, unlike Tray, which keeps them in a
     * content provider shared across processes.
     */
    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName() + ".tray", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) throws ItemNotFoundException {
        checkFound(key);
        return preferences.getBoolean(key, false);
    }

    public String getString(String key) throws ItemNotFoundException {
        checkFound(key);
        return preferences.getString(key, null);
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    private void checkFound(String key) throws ItemNotFoundException {
        if (!preferences.contains(key)) {
            throw new ItemNotFoundException("No item for key " + key);
        }
    }
}
