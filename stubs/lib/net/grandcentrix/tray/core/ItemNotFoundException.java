/*
 * Stand-in for Tray's ItemNotFoundException, which is not served: AppPreferences throws it for a
 * key that holds no value.
 */
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
