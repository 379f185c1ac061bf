/*
 * Common superclass for the app's own dialogs; it only forwards the context to Dialog.
 */
package com.solsaza.radio.bachata.ui.widget;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Base of the app's own dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(@NonNull Context context) {
        super(context);
    }
}
