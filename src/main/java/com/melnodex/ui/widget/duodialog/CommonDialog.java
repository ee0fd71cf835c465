/*
 * Builds a dialog as a FrameLayout laid over the activity's own views rather than in a separate
 * window. create reuses a dialog found by id or among the host's children, or else adds a hidden
 * one. show fills the title, message and a freshly built row of buttons, raises the dialog and
 * makes it visible. Visibility is the only open or closed state, so isShowing, dismiss and
 * onBackPressed all read or set it.
 */
package com.melnodex.ui.widget.duodialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-window dialog: a dimmed layer in the activity's host view of the given id (or over the content)
 * with a title, a message and a row of buttons. Back closes it while it shows.
 */
public class CommonDialog extends FrameLayout {
    private final TextView titleView;
    private final TextView messageView;
    private final LinearLayout buttonBar;

    public static CommonDialog create(Activity activity, int id) {
        // The layout's view of that id hosts the dialog; without one it goes over the content.
        View found = activity.findViewById(id);
        // Repeated calls with one id return the same dialog: first a view of that id that is
        // itself a dialog, then any dialog already in the host.
        if (found instanceof CommonDialog) {
            return (CommonDialog) found;
        }
        // A found view that is not a ViewGroup also falls back to the content view.
        ViewGroup host = found instanceof ViewGroup ? (ViewGroup) found
                : (ViewGroup) activity.findViewById(android.R.id.content);
        for (int i = 0; i < host.getChildCount(); i++) {
            if (host.getChildAt(i) instanceof CommonDialog) {
                return (CommonDialog) host.getChildAt(i);
            }
        }
        CommonDialog dialog = new CommonDialog(activity);
        // Only a dialog placed over the content takes the id, so a later findViewById(id) finds it
        // directly; a found host keeps its own id.
        if (found == null) {
            dialog.setId(id);
        }
        dialog.setVisibility(View.GONE);
        // -1 by -1 is MATCH_PARENT both ways, so the dim layer covers the whole host.
        host.addView(dialog, new ViewGroup.LayoutParams(-1, -1));
        return dialog;
    }

    public CommonDialog(Context context) {
        super(context);
        // Semi-transparent black dims everything under the panel.
        setBackgroundColor(0x99000000);
        // Clickable, so touches on the dim layer stop here and do not reach the views below.
        setClickable(true);
        int pad = dp(16);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        messageView = new TextView(context);
        messageView.setTextColor(0xff333333);
        messageView.setPadding(0, pad, 0, pad);
        buttonBar = new LinearLayout(context);
        buttonBar.setGravity(Gravity.END);
        panel.addView(titleView);
        panel.addView(messageView);
        panel.addView(buttonBar);
        // -2 is WRAP_CONTENT: the panel takes full width less the side margins set next, is as
        // tall as its content, and is centred.
        addView(panel, new LayoutParams(-1, -2, Gravity.CENTER));
        ((LayoutParams) panel.getLayoutParams()).setMargins(dp(32), 0, dp(32), 0);
    }

    private int dp(int v) {
        // dp to pixels, truncated; for example, 16 at density 1.5 gives 24.
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public CommonDialog show(String title, String message, DialogButton... buttons) {
        titleView.setText(title);
        // A null or empty title hides the title row, so only the message and buttons show.
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        // Buttons from an earlier show are removed, so each call shows only its own buttons.
        buttonBar.removeAllViews();
        if (buttons != null) {
            for (final DialogButton button : buttons) {
                TextView b = new TextView(getContext());
                b.setText(button.text);
                b.setTextColor(0xff00a8b3);
                b.setPadding(dp(16), dp(8), dp(16), dp(8));
                b.setMinWidth(dp(64));
                b.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the action runs, so an action that calls show
                        // on this dialog leaves it visible.
                        dismiss();
                        if (button.listener != null) {
                            button.listener.onClick(v);
                        }
                    }
                });
                buttonBar.addView(b);
            }
        }
        // Lifts the dialog above siblings that were added to the host after it.
        bringToFront();
        setVisibility(View.VISIBLE);
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        setVisibility(View.GONE);
    }

    /**
     * @return true when the dialog was showing and is now closed.
     */
    public boolean onBackPressed() {
        // Returning false leaves the back press for the caller to handle.
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }
}
