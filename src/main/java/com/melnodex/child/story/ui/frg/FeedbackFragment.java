/*
 * Collects feedback text and an optional contact from two edit fields and sends them as one JSON
 * string through LogHelper.sendFeedbackLog. The submit button leads to submitFeedback, which
 * checks the network and the text first, then builds the JSON with the app version, OS version,
 * brand, network label, device model and Android id, and closes the page.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.json.JSONObject;

import app.util.ToastUtils;
import base.core.lib.util.StringUtils;
import lib.core.ui.view.ViewFinder;

/**
 * 意见反馈页面
 */
public class FeedbackFragment extends BaseTitleFragment implements
        View.OnClickListener {

    private EditText feedbackEdit = null;
    private EditText contactEdit = null;

    @Override
    protected View createContentView(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.frg_feedback, parent, false);
        feedbackEdit = (EditText) root.findViewById(R.id.et_fb_content);
        contactEdit = (EditText) root.findViewById(R.id.et_fb_contact);

        sendInputMessage(0, feedbackEdit);
        feedbackEdit.requestFocus();

        // The submit button's text is set here and its clicks go to onClick.
        ViewFinder.setTextAndClick(root, R.id.tv_btn_submit, "发送建议", this);

        return root;
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback() {

        // Each check shows a toast and returns before anything is sent.
        if (!NetworkStateUtil.isConnected()) {
            ToastUtils.showShortToast("当前网络不可用，请稍后重试。");
            return;
        }

        String content = this.feedbackEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.showShortToast("请输入反馈内容");
            return;
        }

        String contact = this.contactEdit.getText().toString();
        StringBuilder uriBuilder = new StringBuilder();
        // The JSON is built by hand: only Msg and Contact go through JSONObject.quote, which adds
        // the surrounding quotes and escapes the user's text, while the other values sit inside
        // literal quotes as they are. An empty contact becomes an empty JSON string, and Network
        // and YYS both take getNetworkLabel.
        uriBuilder.append("{\"AppId\":")
                .append(204).append(",\"SVer\":\"").append(AppConfig.VERSION_NAME)
                .append("\",\"Ver\":").append(AppConfig.VERSION)
                .append(",\"OSVer\":\"").append(Build.VERSION.RELEASE).append("\",\"Brand\":\"")
                .append(Build.BRAND).append("\",\"Network\":\"").append(NetworkStateUtil.getNetworkLabel())
                .append("\",\"YYS\":\"").append(NetworkStateUtil.getNetworkLabel())
                .append("\",\"Msg\":").append(JSONObject.quote(content))
                .append(",\"Contact\":").append(JSONObject.quote(contact))
                .append(",\"Device\":\"").append(Build.MODEL)
                .append("\",\"Uid\":\"").append(AppConfig.ANDROID_ID).append("\"}");
        LogHelper.sendFeedbackLog(uriBuilder.toString());
        // Success is shown and the page closes right after sendFeedbackLog is called, without waiting
        // for any answer.
        ToastUtils.showShortToast("反馈成功");
        FragmentNavigator.popMainFragment();

    }

    @Override
    public void onClick(View v) {
        // Only the submit button is handled.
        if (v.getId() == R.id.tv_btn_submit) {
            submitFeedback();
        }
    }

    @Override
    protected String getTitle() {
        return "意见反馈";
    }
}
