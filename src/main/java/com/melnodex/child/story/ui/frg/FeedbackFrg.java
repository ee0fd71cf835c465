/*
 * Feedback page with a content field and a contact field. Tapping submit checks the network and
 * that the content is not empty. It then sends a hand-built JSON string through AppReporter, shows
 * a success toast and closes the page.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import lib.core.app.toast.ToastUtil;
import lib.core.util.text.StringUtil;
import lib.core.ui.view.ViewHelper;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.helper.ui.PageHelper;
import com.melnodex.child.story.net.report.AppReporter;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.json.JSONObject;

public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {
    private EditText contentEdit = null;
    private EditText contactEdit = null;

    /**
     * Each failed check stops with a toast. A blank contact is allowed and is sent as an empty
     * JSON string.
     */
    private void addShadows() {
        if (!NetworkStateUtil.isNetworkAvailable()) {
            ToastUtil.show("当前网络不可用，请稍后重试。");
            return;
        }
        String msg = contentEdit.getText().toString();
        if (StringUtil.isEmpty(msg)) {
            ToastUtil.show("请输入反馈内容");
            return;
        }
        String contact = contactEdit.getText().toString();
        StringBuilder sb = new StringBuilder();
        // Only Msg and Contact go through JSONObject.quote, which adds the quotes and escapes the
        // user text. The other string values are wrapped in literal quotes here, Ver is written as
        // a bare number, and the network name fills both Network and YYS.
        sb.append("{\"AppId\":204,").append("\"SVer\":\"")
                .append(AppConfig.VERSION_NAME).append("\"").append(",\"Ver\":")
                .append(AppConfig.VERSION).append(",\"OSVer\":")
                .append("\"").append(android.os.Build.VERSION.RELEASE)
                .append("\"").append(",\"Brand\":").append("\"")
                .append(android.os.Build.BRAND).append("\"").append(",\"Network\":\"")
                .append(NetworkStateUtil.getNetworkName()).append("\"").append(",\"YYS\":\"")
                .append(NetworkStateUtil.getNetworkName()).append("\"")
                .append(",\"Msg\":").append(JSONObject.quote(msg))
                .append(",\"Contact\":").append(JSONObject.quote(contact))
                .append(",\"Device\":\"").append(android.os.Build.MODEL).append("\"").append(",\"Uid\":\"")
                .append(AppConfig.ANDROID_ID).append("\"}");
        String content = sb.toString();
        // No result is checked: the success toast and the page close follow the send call
        // directly.
        AppReporter.sendFeedback(content);
        ToastUtil.show("反馈成功");
        PageHelper.closePage();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = obtainInflater().inflate(
                R.layout.frg_feedback, container, false);
        contentEdit = rootView.findViewById(R.id.et_fb_content);
        contactEdit = rootView
                .findViewById(R.id.et_fb_contact);
        postInputMessage(0, contentEdit);
        contentEdit.requestFocus();
        ViewHelper.setTextAndClickListener(rootView, R.id.tv_btn_submit, "发送建议", this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the submit button is handled; any other id falls through with no action.
        switch (id) {
            case R.id.tv_btn_submit:
                addShadows();
                break;
        }
    }

    @Override
    protected String getHeaderTitle() {
        return "意见反馈";
    }
}
