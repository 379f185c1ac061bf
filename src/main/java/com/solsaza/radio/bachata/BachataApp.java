/*
 * Keeps the application context in a static field when the process starts, so code without a
 * Context of its own can reach one through getContext.
 */
package com.solsaza.radio.bachata;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps its context for code that runs outside any screen or service, such as
 * IcyStreamMeta's broadcasts.
 */
public class BachataApp extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        // Returns null until onCreate has run.
        return context;
    }
}
