/*
 * Stand-in for the search-dialog library (ir.mirrajabi.searchdialog), which no registry here
 * serves: only the members that the app calls, written from those calls.
 */
package ir.mirrajabi.searchdialog.core;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that a listener gets back; the app only dismisses it.
 */
public abstract class BaseSearchDialogCompat extends Dialog {

    protected BaseSearchDialogCompat(Context context) {
        super(context);
    }
}
