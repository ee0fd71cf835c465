/*
 * Shows a non-cancelable consent dialog whose text holds two tappable spans, which open the
 * privacy policy and the user agreement in WebViewActivity. Agree stores a preference flag,
 * dismisses, then calls onAgree. Disagree and close only call onDisagree and leave the dialog
 * showing. show() must be used, because it sets the activity that the spans and page opening read.
 */
package com.melnodex.child.story.popup;

import androidx.annotation.NonNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.util.PrefsUtils;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.WebViewActivity;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Opened by the first bracketed span in the dialog text.
     */
    public static final String PRIVACY_POLICY_URL = "https://www.storyapp.example/baby/private_policy/policy.html";

    /**
     * Opened by the second bracketed span in the dialog text.
     */
    public static final String PRIVACY_AGREEMENT_URL =
            "http://cdn.storyapp.example/bb/private_policy/user_protocol.html";


    public interface PrivacyCallback {
        void onAgree();

        void onDisagree();
    }
    private PrivacyCallback callback;
    /**
     * Set only by show(). The span colours and openWebPage both read it.
     */
    private Activity activity;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }

    /**
     * Turns the first two 《…》 pairs in the text into links, and each span covers both brackets
     * because its end is right + 1. If either bracket of a pair is missing, that span is skipped.
     */
    private void setupPrivacyText() {
        TextView tv_content = (TextView) findViewById(R.id.tv_content);
        String s = getContext().getResources().getString(R.string.privacy_dialog_des);
        SpannableString ss = new SpannableString(s);
        int left = s.indexOf("《");
        int right = s.indexOf("》");
        // LinkMovementMethod, which makes spans respond to taps, is installed only inside this
        // branch.
        if (left >= 0 && right >= 0) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("隐私政策", PRIVACY_POLICY_URL);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // The link colour is taken from the activity's resources, not from the
                    // dialog's context.
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }
            };
            ss.setSpan(span, left, right + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        }
        // The second search starts just after the first 》. When no 》 was found, right is -1 and
        // Math.max makes the search start at 0.
        left = s.indexOf("《", Math.max(right + 1, 0));
        right = s.indexOf("》", Math.max(right + 1, 0));
        if (left >= 0 && right >= 0) {
            ClickableSpan span = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openWebPage("用户协议", PRIVACY_AGREEMENT_URL);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }
            };
            ss.setSpan(span, left, right + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv_content.setText(ss);
    }

    private void openWebPage(String webTitle,String url){
        // Opens WebViewActivity with the page title and URL in the adTitle and adUrl extras.
        Intent intent= new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", webTitle);
        intent.putExtra("adUrl",  url);
        activity.startActivity(intent);
    }
    public static void show(Activity activity, PrivacyCallback callback) {
        // A null activity means nothing is shown and no callback runs.
        if (activity == null) {
            return;
        }
        PrivacyDialog dialog = new PrivacyDialog(activity);
        dialog.callback = callback;
        dialog.activity = activity;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_agree:
                //同意
                PrefsUtils.putBoolean("key_pricavy",true);
                dismiss();
                if (callback != null) {
                    callback.onAgree();
                }
                break;
            case R.id.bt_disagree:
            // Disagree and close share one branch. Neither of them dismisses, so the dialog stays
            // up unless the callback closes it.
            case R.id.iv_close:
                if (callback != null) {
                    callback.onDisagree();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_privacy);
        // Back presses and outside taps are both ignored, so only the three bound buttons react.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setupPrivacyText();
        bindButtons();
    }
}
