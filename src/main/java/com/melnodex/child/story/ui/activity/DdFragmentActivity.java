/*
 * Base activity that sets up a transparent, edge-to-edge status bar, drives the soft keyboard
 * through a handler, and wraps runtime permission requests in a callback. Status bar styling in
 * onCreate and setMenuVisible only runs when the device SDK reaches max(LOLLIPOP,
 * getMinSdkVersion()). The base value Integer.MAX_VALUE keeps that styling off until a subclass
 * overrides it. showSoftInput and hideSoftInput post messages to inputHandler, which retries
 * showing the keyboard. requestPermissions stores one callback, which onRequestPermissionsResult
 * completes and then clears, so only one request is tracked at a time.
 */
package com.melnodex.child.story.ui.activity;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.FragmentActivity;

import lib.core.ui.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class DdFragmentActivity extends FragmentActivity implements PermissionHost {
    private int statusBarHeight = 0;
    private InputMethodManager inputMethodManager;
    private int inputWaitTime = 0;
    public static final int IDLE = 50;
    public static final int LIMIT_TIME = 3000;
    private boolean focusRequested = false;

    private Boolean lastLightStatusBar = null;
    public static final int INPUT_METHOD_SHOW = 0;
    public static final int INPUT_METHOD_DISAPPEAR = 1;

    /**
     * Runs on the looper of the thread that constructs the activity. A show request retries every
     * IDLE (50 ms) until the keyboard reports shown or inputWaitTime reaches LIMIT_TIME. Since
     * 3000 / 50 = 60, that allows at most 60 retries after the first attempt.
     */
    @SuppressLint("HandlerLeak")
    private Handler inputHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final View v = (View) msg.obj;
            if (msg.what == INPUT_METHOD_SHOW) {
                if (inputMethodManager.showSoftInput(v, 0) || inputWaitTime >= LIMIT_TIME) {
                    // showSoftInput resets focusRequested, so focus is requested once per call.
                    if (!focusRequested) {
                        inputWaitTime = 0;
                        v.requestFocus();
                        focusRequested = true;
                    }
                } else {
                    inputWaitTime += IDLE;
                    // The incoming message is recycled after handleMessage returns, so a copy is
                    // posted for the retry.
                    final Message message = Message.obtain(msg);
                    inputHandler.sendMessageDelayed(message, IDLE);
                }
            } else if (msg.what == INPUT_METHOD_DISAPPEAR) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    private void sendInputMessage(int what, View v) {
        Message message = inputHandler.obtainMessage(what);
        message.obj = v;
        inputHandler.sendMessage(message);
    }

    public void hideSoftInput(final View v) {
        sendInputMessage(INPUT_METHOD_DISAPPEAR, v);
    }

    @Override
    public void setMenuVisible(boolean light) {
        // Skips work when the requested style equals the last one applied. The first call always
        // applies, because lastLightStatusBar starts null.
        if (lastLightStatusBar != null && lastLightStatusBar == light) {
            return;
        }
        lastLightStatusBar = light;
        // For example, MainActivity returns M (23), so minSdk is 23 and the call is ignored on API
        // 22.
        final int minSdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinSdkVersion());
        if (Build.VERSION.SDK_INT >= minSdk) {
            final Window window = getWindow();
            if (light) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
    }

    public void showSoftInput(final View v) {
        // Resets the retry budget and the focus flag, so each call gets a fresh 3000 ms window.
        focusRequested = false;
        inputWaitTime = 0;
        sendInputMessage(INPUT_METHOD_SHOW, v);
    }

    private PermissionCallback permissionCallback;

    /**
     * Returns the status bar height measured in onCreate, which stays 0 if the styling block there
     * did not run. MainActivity passes this value to DrawerHeaderController.
     */
    @Override
    public int getRequestCode() {
        return statusBarHeight;
    }

    @Override
    public void requestPermissions(String[] permissions, final PermissionCallback callback) {
        this.permissionCallback = callback;
        List<String> postponed = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // When targeting M or later, a permission that is not granted goes to postponed if a
        // rationale should be shown, and to denied otherwise. The denied list is what gets sent to
        // the system request.
        for (String p : permissions) {
            if (com.melnodex.child.story.AppConfig.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                        postponed.add(p);
                    } else {
                        denied.add(p);
                    }
                }
            } else {
                if (PermissionChecker.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(p);
                }
            }
        }
        if (com.melnodex.child.story.AppConfig.TARGET_SDK_VER >= Build.VERSION_CODES.M) {
            // Any postponed permission reports onDenied at once and skips the system request.
            // Otherwise the denied set is requested with code 1, which onRequestPermissionsResult
            // matches.
            if (!postponed.isEmpty()) {
                callback.onDenied(postponed);
            } else if (!denied.isEmpty()) {
                ActivityCompat.requestPermissions(this, denied.toArray(new String[denied.size()]), 1);
            } else {
                callback.onAllGranted();
            }
        } else {
            if (!denied.isEmpty()) {
                callback.onDenied(denied);
            } else {
                callback.onAllGranted();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = ((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE));
        final int minSdk = Math.max(Build.VERSION_CODES.LOLLIPOP, getMinSdkVersion());
        if (Build.VERSION.SDK_INT >= minSdk) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            statusBarHeight = StatusBarUtil.getStatusBarHeight(this);
            // A measured height of 0 falls back to 66.
            if (statusBarHeight == 0) {
                statusBarHeight = 66;
            }
        }
    }


    /**
     * Does not call super, so no state is written to outState by this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    protected int getMinSdkVersion() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected void onDestroy() {
        // Drops pending keyboard retries, so none run against a view after the activity is gone.
        inputHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && permissionCallback != null) {
            // An empty result array, as when the request is interrupted, reports onDenied with an
            // empty list. With partial grants, onDenied is called before onGranted. onAllGranted
            // is used only when nothing was denied.
            if (grantResults.length > 0) {
                List<String> denied = new ArrayList<>();
                List<String> granted = new ArrayList<>();
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(permissions[i]);
                    } else {
                        granted.add(permissions[i]);
                    }
                }
                if (denied.isEmpty()) {
                    permissionCallback.onAllGranted();
                } else {
                    permissionCallback.onDenied(denied);
                    permissionCallback.onGranted(granted);
                }
            } else {
                permissionCallback.onDenied(new ArrayList<String>());
            }
            // Clearing the callback makes a repeated or late result with code 1 a no-op.
            permissionCallback = null;
        }
    }

    public interface PermissionCallback {
        void onGranted(List<String> granted);

        void onAllGranted();

        void onDenied(List<String> denied);
    }
}
