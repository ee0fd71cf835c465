package com.melnodex.ui.widget.duodialog;

import android.view.View;

/**
 * One button of a CommonDialog: its label and the action run once the dialog has closed (may be
 * null: the button only closes the dialog).
 */
public class DialogButton {
    public final String text;
    public final View.OnClickListener listener;

    /**
     * The listener receives the clicked button view, after the dialog has been dismissed.
     */
    public DialogButton(String text, View.OnClickListener listener) {
        this.text = text;
        this.listener = listener;
    }
}
