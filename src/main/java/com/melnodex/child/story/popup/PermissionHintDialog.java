/*
 * Shows a non-cancelable dialog that lists one row, with an icon, a title and a description, for
 * each recognised permission string, then calls back when the agree button is pressed. The static
 * show method sets the permission array and the callback before showing. onCreate builds the rows
 * from those fields, so they must be set before the dialog is first shown. A permission string
 * with no match adds no row.
 */
package com.melnodex.child.story.popup;

import androidx.annotation.NonNull;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;

public class PermissionHintDialog extends Dialog implements View.OnClickListener {

    /**
     * Called only from the agree button, after the dialog has been dismissed. The dialog offers no
     * decline path.
     */
    public interface PermissionCallback {
        void onConfirm();
    }

    private String[] permissions;
    private PermissionCallback listener;

    public PermissionHintDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    /**
     * Both storage permissions share the storage icon and title but get different descriptions.
     * Any string not listed here adds nothing. A duplicate in the array produces a duplicate row.
     */
    private void addPermissionItem(String permission) {
        if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            addPermissionView(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage);
        } else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            addPermissionView(R.drawable.ic_permission_storage, R.string.permission_title_storage, R.string.permission_des_storage_read);
        } else if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
            addPermissionView(R.drawable.ic_permission_camera, R.string.permission_title_camera, R.string.permission_des_camera);
        } else if (TextUtils.equals(permission, Manifest.permission.RECORD_AUDIO)) {
            addPermissionView(R.drawable.ic_permission_audio, R.string.permission_title_audio, R.string.permission_des_audio);
        } else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
            addPermissionView(R.drawable.ic_permission_device, R.string.permission_title_device, R.string.permission_des_device);
        }
    }

    private void addPermissionView(int iconId, int titleId, int desId) {
        // The row is inflated without a parent and then appended to ll_permissions, so rows appear
        // in the same order as the array.
        ConstraintLayout cl_permission = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_permission_item, null);
        ((ImageView) cl_permission.findViewById(R.id.iv_permission)).setImageResource(iconId);
        ((TextView) cl_permission.findViewById(R.id.tv_title)).setText(titleId);
        ((TextView) cl_permission.findViewById(R.id.tv_des)).setText(desId);
        ((LinearLayout) findViewById(R.id.ll_permissions)).addView(cl_permission);
    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
    }

    /**
     * Needs permissions to be non-null. Dialogs created through show() always meet this, because
     * show() returns early on a null or empty array.
     */
    private void addAllItems() {
        for (int i = 0; i < permissions.length; i++) {
            addPermissionItem(permissions[i]);
        }
    }

    /**
     * A null activity falls back to MainActivity.Instance. If that is also null, or there are no
     * permissions, nothing is shown and the callback never runs.
     */
    public static void show(Activity activity, String[] permissions, PermissionCallback callback) {
        if (activity == null) {
            activity = MainActivity.Instance;
        }
        if (activity == null) {
            return;
        }
        if (permissions == null || permissions.length == 0) {
            return;
        }
        PermissionHintDialog dialog = new PermissionHintDialog(activity);
        dialog.listener = callback;
        dialog.permissions = permissions;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                // The dialog closes before onConfirm runs. A null listener just closes it.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_permission_hint);
        // Back presses and outside taps are both ignored, so the agree button is the only way to
        // close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        addAllItems();
        bindButtons();
    }
}
