/*
 * Base fragment that shows or hides the soft keyboard through a Handler, with helpers for finding
 * views and reaching the host activity. sendInputMessage posts INPUT_METHOD_SHOW or
 * INPUT_METHOD_DISAPPEAR with the target view. Showing is retried every IDLE ms until the keyboard
 * appears or LIMIT_TIME ms have passed. onCreate fetches the InputMethodManager that the handler
 * uses, so it must run before any message is handled.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PermissionHost;

public class SoftInputFragment extends Fragment {
    /**
     * IDLE and LIMIT_TIME are in milliseconds, and 3000 / 50 allows up to 60 retries of
     * showSoftInput.
     */
    public static final int IDLE = 50;
    public static final int INPUT_METHOD_DISAPPEAR = 1;
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int LIMIT_TIME = 3000;
    public static final int SOFT_INPUT_HIDDEN = 1;
    public static final int SOFT_INPUT_SHOW = 0;
    public String subtitle;
    protected InputMethodManager inputMethodManager;
    protected Bundle extras = new Bundle();
    public String emptyHint = "";
    @SuppressLint({"HandlerLeak"})
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            View v = (View) msg.obj;
            int i = msg.what;
            if (i == INPUT_METHOD_SHOW) {
                // Retry showing the soft input until it succeeds or the time limit is reached, then focus the view once
                boolean show = SoftInputFragment.this.inputMethodManager.showSoftInput(v, 0);
                // Message.obtain(msg) copies what and obj, so each retry targets the same view.
                if (!show && SoftInputFragment.this.waitedMillis < LIMIT_TIME) {
                    SoftInputFragment.this.waitedMillis += IDLE;
                    Message newMsg = Message.obtain(msg);
                    SoftInputFragment.this.inputHandler.sendMessageDelayed(newMsg, IDLE);
                } else if (SoftInputFragment.this.focusRequested) {
                } else {
                    // Only the first finished attempt resets the wait counter and focuses the
                    // view; once focusRequested is set, later attempts stop without doing either.
                    SoftInputFragment.this.waitedMillis = 0;
                    v.requestFocus();
                    SoftInputFragment.this.focusRequested = true;
                }
            } else if (i != INPUT_METHOD_DISAPPEAR) {
                return;
            } else {
                // Hiding uses the view's window token, so the view has to be attached to a window.
                SoftInputFragment.this.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };
    private int waitedMillis = 0;
    private boolean focusRequested = false;

    public <T extends View> T findView(View rootView, @androidx.annotation.IdRes int id) {
        return rootView.findViewById(id);
    }

    public FragmentActivity getHostActivity() {
        FragmentActivity activity = super.getActivity();
        // Falls back to MainActivity.Instance when the fragment is detached, so callers can still
        // get null if that is unset.
        return activity == null ? MainActivity.Instance : activity;
    }

    public PermissionHost getBaseActivity() {
        PermissionHost baseActivity = null;
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            // Returns null when the activity does not implement PermissionHost.
            if (activity instanceof PermissionHost) {
                baseActivity = (PermissionHost) activity;
            }
        }
        return baseActivity;
    }

    protected void sendInputMessage(int msg, View view) {
        Message m = this.inputHandler.obtainMessage(msg);
        m.obj = view;
        this.inputHandler.sendMessage(m);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // By default the key is not consumed; subclasses override this to handle keys.
        return false;
    }
}
