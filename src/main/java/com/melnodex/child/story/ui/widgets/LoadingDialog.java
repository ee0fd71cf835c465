/*
 * A ProgressDialog in the CustomProgressDialog style whose content is replaced by the load_dialog
 * layout. The three setDialog setters only store values, and onCreate applies them. They must
 * therefore be called before the dialog is first shown to take effect.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import base.core.lib.util.StringUtils;

import com.melnodex.child.story.R;

public class LoadingDialog extends ProgressDialog {
    private String message;
    private boolean cancelable;
    private boolean canceledOnTouchOutside;

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
    }

    public LoadingDialog(Context context, int theme) {
        super(context, R.style.CustomProgressDialog);
    }


    private void initView(Context context) {
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Runs after super.onCreate, so this layout replaces the one ProgressDialog built, and
        // tv_load_dialog can only be looked up after this call.
        this.setContentView(R.layout.load_dialog);
        // Without a message, the text already in the layout's tv_load_dialog stays.
        if (!StringUtils.isEmpty(message))
            ((TextView) findViewById(R.id.tv_load_dialog)).setText(message);

        // 宽高自适应内容
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
    }


    public void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDialogCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setDialogMessage(String message) {
        this.message=message;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getContext());
    }
}
