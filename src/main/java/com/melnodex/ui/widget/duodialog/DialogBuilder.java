package com.melnodex.ui.widget.duodialog;

import android.app.Activity;

/**
 * Finds or makes the activity's CommonDialog with the given id.
 */
public class DialogBuilder {
    /**
     * get, create and with behave the same: each returns the existing dialog or adds a new, hidden
     * one.
     */
    public static CommonDialog get(Activity activity, int id) {
        return CommonDialog.create(activity, id);
    }

    public static CommonDialog create(Activity activity, int id) {
        return CommonDialog.create(activity, id);
    }

    public static CommonDialog with(Activity activity, int id) {
        return CommonDialog.create(activity, id);
    }
}
