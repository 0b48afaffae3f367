package com.gallelio.util;

import android.app.Dialog;
import android.content.Context;

/**
 * A spinner with a message that the user can't cancel; the caller dismisses it.
 */
public class ProgressDialog {

    public static Dialog show(Context context, String message) {
        return android.app.ProgressDialog.show(context, null, message, true, false);
    }
}
