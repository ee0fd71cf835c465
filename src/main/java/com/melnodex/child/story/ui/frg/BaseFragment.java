/*
 * Base fragment that resolves the host activity, falling back to MainActivity.Instance when
 * detached, and gives typed access to a HostActivity host. postInputMessage queues a request on
 * mHandler to show or hide the soft keyboard for a view. A show request retries every IDLE ms
 * until the input method accepts it or LIMIT_TIME ms have passed, then requests focus on the view
 * once. mInputMethodManager is set in onCreate, so input messages must be posted after it.
 */
package com.melnodex.child.story.ui.frg;

import a.a.a.v;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.child.story.ui.activity.HostActivity;
import com.melnodex.child.story.ui.activity.MainActivity;

public class BaseFragment extends Fragment {

    protected Bundle mExtras = new Bundle();
    protected InputMethodManager mInputMethodManager;

    public static final int SOFT_INPUT_SHOW = 0;
    public static final int SOFT_INPUT_HIDDEN = 1;
    /**
     * Message codes handled by mHandler.
     */
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;
    /**
     * Total wait in ms for a show request and the retry interval; 3000 / 50 allows 60 failed
     * attempts before the next one proceeds anyway.
     */
    public static final int LIMIT_TIME = 3000;
    public static final int IDLE = 50;

    public String mTitle;
    public String mTag = "";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            View v = (View) msg.obj;
            switch (msg.what) {
                case INPUT_METHOD_SHOW:
                    // Forcely show input method.
                    boolean showResult = mInputMethodManager.showSoftInput(v, 0);
                    // mFocusRequested is never cleared here, so focus is requested at most once
                    // per fragment, and mWaitTime resets only in that branch.
                    if (showResult || mWaitTime >= LIMIT_TIME) {
                        if (!mFocusRequested) {
                            mWaitTime = 0;
                            v.requestFocus();
                            mFocusRequested = true;
                        }
                    } else {
                        mWaitTime += IDLE;
                        // The handled message is recycled after dispatch, so a copy is sent for
                        // the retry.
                        android.os.Message message = android.os.Message.obtain(msg);
                        mHandler.sendMessageDelayed(message, IDLE);
                    }
                    break;
                case INPUT_METHOD_DISAPPEAR:
                    // Forcely hide input method.
                    mInputMethodManager.hideSoftInputFromWindow(
                            v.getWindowToken(), 0);
                    break;
                default:
            }
        }
    };

    private int mWaitTime = 0;
    private boolean mFocusRequested = false;

    public FragmentActivity getHostActivity() {
        FragmentActivity acti = super.getActivity();
        // When detached this can return MainActivity.Instance, so callers still get a context.
        return acti == null ? MainActivity.Instance : acti;
    }

    public HostActivity getHostCallback() {
        FragmentActivity acti = getHostActivity();
        // Returns null when the host is not a HostActivity.
        if (acti != null && acti instanceof HostActivity) {
            return (HostActivity) acti;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity directly, so the fragment must be attached when onCreate runs.
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    protected void postInputMessage(int what, View v) {
        android.os.Message msg = mHandler.obtainMessage(what);
        msg.obj = v;
        mHandler.sendMessage(msg);
    }

    /**
     * The generic return type lets callers assign the view without a cast.
     */
    public <T extends View> T findView(View v, @v int id) {
        return v.findViewById(id);
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Returns false, meaning the key is not handled; subclasses override it to consume keys.
        return false;
    }
}
