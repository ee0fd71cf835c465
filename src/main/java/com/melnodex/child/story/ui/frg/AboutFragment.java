/*
 * Builds the about screen's content view by inflating the about layout, filling the app-name label
 * with the app name plus version code and channel, and setting a fixed notice text under the title
 * from getTitle.
 */
package com.melnodex.child.story.ui.frg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;

import base.common.app.log.Logger;

public class AboutFragment extends BaseTitleFragment {
    private static final String TAG = "AboutFragment";

    @Override
    protected View createContentView(ViewGroup container) {
        Logger.debug(TAG, "onCreateView");
        LayoutInflater inflater = getInflater();
        View v = inflater.inflate(R.layout.fragment_about, container, false);
        TextView textView = v.findViewById(R.id.about_app_name);
        if (textView != null) {
            String appName = AppConfig.getString(R.string.app_name);
            // Yields text of the form name(code_channel), where the version code and the channel
            // value are joined by an underscore inside parentheses after the app name.
            String appInfo = String.format("%s(%s_%s)", appName,
                    AppConfig.VERSION_CODE,
                    AppConfig.UMENG_CHANNEL);
            textView.setText(appInfo);
        }
        // Unlike the app-name label above, this view is used without a null check, so the layout
        // must contain custom_about or setText throws.
        TextView about = v.findViewById(R.id.custom_about);
        String aboutString =  "星星乐园属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，月亮乐园平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n" +
                "如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知月亮乐园平台。\n" +
                "权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。";
        about.setText(aboutString);
        return v;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }
}
